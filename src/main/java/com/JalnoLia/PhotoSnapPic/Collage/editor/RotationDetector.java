package com.JalnoLia.PhotoSnapPic.Collage.editor;

import android.view.MotionEvent;

/**
 * Turns a two-finger rotation into an angle: while two fingers are down, getAngle() is how far
 * (degrees) the line between them has turned since the second finger went down, counter-clockwise
 * on screen positive. The listener hears every move.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotate(RotationDetector rotationDetector);
    }

    private RotationListener listener;
    private int firstId = -1;
    private int secondId = -1;
    private float startAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    int index = event.getActionIndex();
                    secondId = event.getPointerId(index);
                    firstId = event.getPointerId(index == 0 ? 1 : 0);
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (secondId != -1) {
                    angle = startAngle - lineAngle(event);
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                secondId = -1;
                break;
        }
        return true;
    }

    /** The screen angle (degrees, clockwise) of the line from the first finger to the second. */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first),
                event.getX(second) - event.getX(first)));
    }
}
