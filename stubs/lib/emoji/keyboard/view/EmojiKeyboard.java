/*
 * Stand-in for the unserved emoji keyboard library lib.emoji.keyboard (its EmojiKeyboard): a small
 * row of emoji shown at the bottom of the given root view; the button toggles it and a tapped
 * emoji is inserted into the edit box at its cursor.
 */
package lib.emoji.keyboard.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EmojiKeyboard {

    public interface KeyboardStateListener {
        void onKeyboardClose();

        void onKeyboardOpen();
    }

    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22",
            "\uD83D\uDE21", "\u2764\uFE0F", "\uD83D\uDC4D", "\uD83C\uDF89", "\u2B50"};

    private final Activity activity;
    private final ViewGroup rootView;
    private final EditText editText;
    private final View emojiButton;
    private HorizontalScrollView panel;
    private KeyboardStateListener keyboardStateListener;

    public EmojiKeyboard(Activity activity, ViewGroup rootView, EditText editText, View emojiButton) {
        this.activity = activity;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    /** Builds the hidden emoji row in the root view and lets the button toggle it. */
    public void setUp() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (final String emoji : EMOJIS) {
            TextView key = new TextView(activity);
            key.setText(emoji);
            key.setTextSize(24);
            key.setTextColor(Color.BLACK);
            key.setPadding(12, 8, 12, 8);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(key);
        }
        panel = new HorizontalScrollView(activity);
        panel.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        panel.addView(row);
        panel.setVisibility(View.GONE);
        ViewGroup.LayoutParams params;
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = rlp;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootView.addView(panel, params);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                } else {
                    show();
                }
            }
        });
    }

    private boolean isShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    private void show() {
        panel.setVisibility(View.VISIBLE);
        panel.bringToFront();
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardOpen();
        }
    }

    /** Hides the emoji row if it is open. */
    public void dismiss() {
        if (isShowing()) {
            panel.setVisibility(View.GONE);
            if (keyboardStateListener != null) {
                keyboardStateListener.onKeyboardClose();
            }
        }
    }
}
