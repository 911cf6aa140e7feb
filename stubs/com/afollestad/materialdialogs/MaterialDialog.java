// Stand-in for the dialog library's dialog (MaterialDialog) with its builder and button
// callback, built on android.app.AlertDialog: a coloured title, a custom view inflated
// from a layout, and positive / negative buttons that call their callback and then close the
// dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {

    private final View customView;

    /** A dialog button callback: the dialog and the button pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(final Builder builder) {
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
                        builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.onNegative != null) {
                        builder.onNegative.onClick(MaterialDialog.this, DialogAction.NEGATIVE);
                    }
                }
            });
        }
    }

    /** The custom view given to the builder, or null. */
    public final View getCustomView() {
        return customView;
    }

    /** The builder. */
    public static class Builder {
        final Context context;
        CharSequence title;
        int titleColor;
        boolean titleColorSet;
        View customView;
        boolean wrapInScroll;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        Theme theme;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title from a string resource. */
        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Title colour. */
        public Builder titleColor(int color) {
            titleColor = color;
            titleColorSet = true;
            return this;
        }

        /** Positive button text from a string resource. */
        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** Negative button text from a string resource. */
        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        /** Called when the positive button is pressed; the dialog closes afterwards. */
        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** Called when the negative button is pressed; the dialog closes afterwards. */
        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Custom view inflated from a layout, optionally inside a ScrollView. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            wrapInScroll = wrapInScrollView;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        /** Builds the dialog without showing it. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
