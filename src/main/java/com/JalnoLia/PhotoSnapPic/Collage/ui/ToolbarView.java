/*
 * Builds the screens' top bar from the view_toolbar layout and passes each button's click to
 * whichever listener is set when the click happens. Listeners can therefore be set or replaced at
 * any time after construction, and a click with no listener does nothing. Visibility follows
 * calls, not the layout alone. setOnMenuClickListener shows the menu button and showNextButton
 * shows next. The save button changes only when setupView runs, so call setupView after
 * setOnSaveClickListener.
 */
package com.JalnoLia.PhotoSnapPic.Collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoLia.PhotoSnapPic.Collage.R;

/**
 * The screens' top bar: a back button (its text set by setTextBack), the title, a save button,
 * a menu button and a next button. Menu and next show once asked for (a menu listener, or
 * showNextButton); the save button shows from setupView when a save listener is set.
 */
public class ToolbarView extends LinearLayout {
    private TextView btnBack;
    private TextView tvTitle;
    private TextView btnSave;
    private TextView btnMenu;
    private ImageView btnNext;

    /**
     * Read at click time rather than captured in init, so a null field makes that button's click a
     * no-op.
     */
    private OnBackClickListener onBackClickListener;
    private OnSaveClickListener onSaveClickListener;
    private OnMenuClickListener onMenuClickListener;
    private OnNextClickListener onNextClickListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnSaveClickListener {
        void onSaveClick();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    public interface OnNextClickListener {
        void onNextClick();
    }

    public ToolbarView(Context context) {
        super(context);
        init(context);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as parent and attaches the result, so the layout's views become
        // children of this LinearLayout and the lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        // A background already given through the XML attributes is kept; only a toolbar without
        // one gets the primary colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.colorPrimary);
        }
        btnBack = findViewById(R.id.toolbarBack);
        tvTitle = findViewById(R.id.toolbarTitle);
        btnSave = findViewById(R.id.toolbarSave);
        btnMenu = findViewById(R.id.toolbarMenu);
        btnNext = findViewById(R.id.toolbarNext);

        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClickListener != null) onBackClickListener.onBackClick();
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveClickListener != null) onSaveClickListener.onSaveClick();
            }
        });
        btnMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuClickListener != null) onMenuClickListener.onMenuClick();
            }
        });
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNextClickListener != null) onNextClickListener.onNextClick();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTextBack(String text) {
        btnBack.setText(text);
    }

    public void setSaveText(String text) {
        btnSave.setText(text);
    }

    /**
     * Shows the save button if a save listener is set, else hides it.
     */
    public void setupView() {
        btnSave.setVisibility(onSaveClickListener != null ? VISIBLE : GONE);
    }

    public void showNextButton() {
        btnNext.setVisibility(VISIBLE);
    }

    public void setNextIcon(int resId) {
        btnNext.setImageResource(resId);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    public void setOnSaveClickListener(OnSaveClickListener listener) {
        // Only stores the listener; the save button's visibility follows it once setupView is
        // called.
        this.onSaveClickListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
        // The menu button is shown even when the listener passed is null; its clicks then do
        // nothing.
        btnMenu.setVisibility(VISIBLE);
    }

    public void setOnNextClickListener(OnNextClickListener listener) {
        // Unlike the menu setter, this leaves the button's visibility as it is; showNextButton is
        // what makes it visible.
        this.onNextClickListener = listener;
    }
}
