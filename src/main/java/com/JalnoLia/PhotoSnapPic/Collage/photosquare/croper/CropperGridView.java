/*
 * A transparent overlay: onDraw paints nothing unless the flag is on, and setShowGrid redraws at
 * once so the lines appear or vanish with the call.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Thin lines dividing the cropper into thirds, drawn only while setShowGrid(true).
 */
public class CropperGridView extends View {
    private final Paint paint = new Paint();
    private boolean showGrid = false;

    public CropperGridView(Context context) {
        super(context);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(1);
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showGrid) {
            return;
        }
        // Two passes give lines at one third and two thirds, so a 300 px wide view gets lines at x
        // = 100 and x = 200.
        for (int i = 1; i < 3; i++) {
            float x = getWidth() * i / 3f;
            float y = getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, getHeight(), paint);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }
}
