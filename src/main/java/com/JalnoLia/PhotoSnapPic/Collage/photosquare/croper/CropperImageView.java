package com.JalnoLia.PhotoSnapPic.Collage.photosquare.croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image inside a square view through an image matrix. One finger pans the image and two
 * fingers pinch it. A new image is placed to fill the square (cropToFill) unless fitInside was
 * chosen; the choice stays for later images. getCroppedBitmap returns what the square shows.
 */
public class CropperImageView extends AppCompatImageView {

    /**
     * Called when a finger first touches the image and when the last finger leaves it.
     */
    public interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private GestureCallback gestureCallback;
    private boolean insideMode = false;
    private float lastX, lastY;
    private int lastPointerCount;

    public CropperImageView(Context context) {
        this(context, null);
    }

    public CropperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        placeImage();
    }

    /** Scales the image so it covers the whole view, centred. */
    public void cropToFill() {
        insideMode = false;
        placeImage();
    }

    /** Scales the image so all of it shows inside the view, centred. */
    public void fitInside() {
        insideMode = true;
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    private void placeImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale = insideMode
                ? Math.min(getWidth() / dw, getHeight() / dh)
                : Math.max(getWidth() / dw, getHeight() / dh);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    /** The part of the image the view shows, as a bitmap of the view's size. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(imageMatrix);
        if (getDrawable() != null) {
            getDrawable().draw(canvas);
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureCallback != null) {
                    gestureCallback.onGestureStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The focus point restarts whenever a finger is added or lifted
                if (pointerCount == lastPointerCount) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(imageMatrix);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureCallback != null) {
                    gestureCallback.onGestureCompleted();
                }
                break;
        }
        lastX = x;
        lastY = y;
        lastPointerCount = pointerCount;
        return true;
    }
}
