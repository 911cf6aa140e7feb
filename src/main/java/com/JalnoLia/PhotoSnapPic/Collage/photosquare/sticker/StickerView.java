/*
 * Keeps one bitmap and a Matrix that maps it onto the view. Drawing, hit tests and handle
 * positions all go through that matrix, so moving, scaling and rotating only change the matrix.
 * setBitmap and onSizeChanged share placeBitmap, which sets the first position once the view has a
 * size. onTouchEvent picks a mode on ACTION_DOWN, applies it on each ACTION_MOVE relative to the
 * previous point in lastX and lastY, and clears it on ACTION_UP or ACTION_CANCEL.
 */
package com.JalnoLia.PhotoSnapPic.Collage.photosquare.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.JalnoLia.PhotoSnapPic.Collage.R;

/**
 * A bitmap placed over the editor's canvas; the view itself fills its container. In edit mode it
 * shows a frame, a delete handle at the top left corner and a scale and rotate handle at the
 * bottom right corner. Dragging the bitmap moves it; dragging the corner handle scales and rotates
 * it about its centre; tapping the delete handle asks for removal. A touch on the bitmap asks for
 * the edit state (onEdit) and, when the finger lifts, to be brought to the top (onTop). Touches
 * outside the bitmap pass on to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Whether the current bitmap already has its first position. setBitmap clears it so a new
     * bitmap is centred again, while later size changes leave the user's placement alone.
     */
    private boolean placed = false;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Bitmap deleteIcon;
    private final float handleRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        this(context, true);
    }

    /**
     * @param inEdit whether the sticker starts in edit mode
     */
    public StickerView(Context context, boolean inEdit) {
        super(context);
        this.inEdit = inEdit;
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_delete);
        // 12 dp in pixels, so 36 px at density 3; touch targets use 1.5 times this, 54 px.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        handlePaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** The first time the view has a size, the bitmap is centred at up to half the view's width. */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Shrinks to at most half the view's width and never enlarges. On a 1080 px wide view an
        // 800 px bitmap gets 540 / 800 = 0.675, while a 300 px bitmap keeps scale 1. Only the
        // width is considered.
        float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /** Corners of the bitmap on the view: left-top, right-top, right-bottom, left-bottom. */
    private float[] corners() {
        // The four corners in bitmap coordinates as x, y pairs, mapped in place so that scale and
        // rotation are included.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Each pass joins corner i to the next; the modulo closes the frame from left-bottom
            // back to left-top.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The delete icon is centred on the mapped left-top corner and the circle on the
            // right-bottom one, so both follow the bitmap's rotation.
            RectF deleteRect = new RectF(c[0] - handleRadius, c[1] - handleRadius, c[0] + handleRadius, c[1] + handleRadius);
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    /**
     * Maps the touch back into bitmap coordinates with the inverse matrix, so the test follows the
     * rotated outline rather than an axis-aligned box.
     */
    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private static boolean isNear(float x, float y, float px, float py, float radius) {
        return Math.hypot(x - px, y - py) <= radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested first, so where it overlaps the bitmap a tap deletes instead of
                // dragging. The handles respond only in edit mode.
                if (inEdit && isNear(x, y, c[0], c[1], handleRadius * 1.5f)) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (inEdit && isNear(x, y, c[4], c[5], handleRadius * 1.5f)) {
                    mode = MODE_SCALE_ROTATE;
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_MOVE;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    // Not consuming ACTION_DOWN outside the bitmap lets the views below take this
                    // touch and its later events.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE_ROTATE) {
                    float[] center = center();
                    double lastDistance = Math.hypot(lastX - center[0], lastY - center[1]);
                    double distance = Math.hypot(x - center[0], y - center[1]);
                    // Skips the step while the previous point sits on the centre, which would
                    // divide by zero, or while the finger is within handleRadius of it, where
                    // small moves give large jumps in scale and angle.
                    if (lastDistance > 0 && distance > handleRadius) {
                        // Scale is the ratio of distances from the centre, so 100 px growing to
                        // 120 px gives 1.2; rotation is the change in angle around that centre.
                        float scale = (float) (distance / lastDistance);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                                - Math.atan2(lastY - center[1], lastX - center[0]));
                        // Both act about the mapped centre, so the centre stays put while the
                        // corners move.
                        matrix.postScale(scale, scale, center[0], center[1]);
                        matrix.postRotate(degrees, center[0], center[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // onTop follows only a drag of the bitmap, not a scale or a rotation.
                if (mode == MODE_MOVE && operationListener != null) {
                    operationListener.onTop(this);
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
