// Stand-in for the dialog library's dialog (c.a.a.f) with its builder (f.d_2) and button
// callback (f.n), built on android.app.AlertDialog: a coloured title, a custom view inflated
// from a layout, and positive / negative buttons that call their callback and then close the
// dialog.
package c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class f extends AlertDialog {

    private final View customView;

    /** A dialog button callback: the dialog and the button pressed. */
    public interface n {
        void a(f dialog, b_2 which);
    }

    protected f(final d_2 builder) {
        super(builder.context, builder.theme == null ? 0 : builder.theme.style);
        if (builder.title != null) {
            SpannableString title = new SpannableString(builder.title);
            if (builder.titleColorSet) {
                title.setSpan(new ForegroundColorSpan(builder.titleColor), 0, title.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setTitle(title);
        }
        customView = builder.customView;
        if (customView != null) {
            if (builder.wrapInScroll) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(customView);
                setView(scrollView);
            } else {
                setView(customView);
            }
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.onPositive != null) {
                        builder.onPositive.a(f.this, b_2.POSITIVE);
                    }
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.onNegative != null) {
                        builder.onNegative.a(f.this, b_2.NEGATIVE);
                    }
                }
            });
        }
    }

    /** The custom view given to the builder, or null. */
    public final View d() {
        return customView;
    }

    /** The builder. */
    public static class d_2 {
        final Context context;
        CharSequence title;
        int titleColor;
        boolean titleColorSet;
        View customView;
        boolean wrapInScroll;
        CharSequence positiveText;
        CharSequence negativeText;
        n onPositive;
        n onNegative;
        p theme;

        public d_2(Context context) {
            this.context = context;
        }

        /** Title from a string resource. */
        public d_2 d(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Title colour. */
        public d_2 e(int color) {
            titleColor = color;
            titleColorSet = true;
            return this;
        }

        /** Positive button text from a string resource. */
        public d_2 c(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** Negative button text from a string resource. */
        public d_2 b(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        /** Called when the positive button is pressed; the dialog closes afterwards. */
        public d_2 c(n callback) {
            onPositive = callback;
            return this;
        }

        /** Called when the negative button is pressed; the dialog closes afterwards. */
        public d_2 a(n callback) {
            onNegative = callback;
            return this;
        }

        /** Custom view inflated from a layout, optionally inside a ScrollView. */
        public d_2 a(int layoutRes, boolean wrapInScrollView) {
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            wrapInScroll = wrapInScrollView;
            return this;
        }

        public d_2 a(p theme) {
            this.theme = theme;
            return this;
        }

        /** Builds the dialog without showing it. */
        public f a() {
            return new f(this);
        }

        /** Builds and shows the dialog. */
        public f c() {
            f dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
