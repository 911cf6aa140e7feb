/*
 * Draws the colour array as equal-width vertical strips across the view and keeps one selected
 * index, which taps change and report through OnColorChangedListener. setColors resets the
 * selection to the first strip, and setSelectedColor moves it without calling the listener. onDraw
 * reads both on every redraw.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour cells. A tap selects the cell under the finger and reports its colour; the
 * selected cell is marked with a white frame.
 */
public class LineColorPicker extends View {
    private int[] colors = new int[]{Color.WHITE};
    private int selectedIndex = 0;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context) {
        super(context);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selectedIndex = 0;
        invalidate();
    }

    /**
     * Selects the first cell with exactly that colour; an unknown colour leaves the selection as
     * it was.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
                invalidate();
                return;
            }
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / colors.length;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, getHeight(), paint);
        }
        // The frame is inset by half its stroke so it stays inside the cell: a 40 px tall view
        // gives a 4 px stroke drawn 2 px in from each edge.
        float stroke = getHeight() / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        canvas.drawRect(selectedIndex * cell + stroke / 2, stroke / 2,
                (selectedIndex + 1) * cell - stroke / 2, getHeight() - stroke / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Maps x to a cell by proportion: x = 230 on a 500 px view with 5 colours gives 2.3,
            // truncated to cell 2. The clamp covers a finger lifted left of or beyond the view.
            int index = (int) (event.getX() * colors.length / getWidth());
            selectedIndex = Math.max(0, Math.min(colors.length - 1, index));
            invalidate();
            if (listener != null) {
                listener.onColorChanged(colors[selectedIndex]);
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture here so that the
        // ACTION_UP arrives.
        return true;
    }
}
