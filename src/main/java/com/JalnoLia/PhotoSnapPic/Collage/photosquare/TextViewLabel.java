/*
 * Paints its own background in onDraw as a rounded rectangle that fills the whole view, before the
 * text is drawn over it. The paint starts transparent, so nothing shows until setLabelColor is
 * called; both setters call invalidate so the change is redrawn.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn over a rounded rectangle of its label colour with the given corner radius.
 */
public class TextViewLabel extends AppCompatTextView {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF labelRect = new RectF();
    private float cornerRadius = 0;

    public TextViewLabel(Context context) {
        super(context);
        labelPaint.setColor(Color.TRANSPARENT);
    }

    public TextViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.TRANSPARENT);
    }

    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        labelRect.set(0, 0, getWidth(), getHeight());
        // With the default radius of 0 this is a plain rectangle. It is drawn before super.onDraw
        // so that the text lies on top of it.
        canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, labelPaint);
        super.onDraw(canvas);
    }
}
