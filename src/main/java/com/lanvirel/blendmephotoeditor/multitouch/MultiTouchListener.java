package com.lanvirel.blendmephotoeditor.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with the fingers: one finger drags it, two fingers also pinch-scale
 * it. Finger positions are taken in the parent's coordinates, so the view's own move and scale do
 * not feed back.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float lastX, lastY, lastSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // A finger that is lifting no longer counts.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float[] points = new float[2 * event.getPointerCount()];
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                points[2 * count] = event.getX(i);
                points[2 * count + 1] = event.getY(i);
                count++;
            }
        }
        // The matrix holds the view's translation and scale, so mapped points stay put in the
        // parent while the view moves.
        view.getMatrix().mapPoints(points);
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += points[2 * i] / count;
            y += points[2 * i + 1] / count;
        }
        // Only the first two remaining fingers count; with fewer, span 0 skips scaling.
        float span = count < 2 ? 0 : (float) Math.hypot(points[2] - points[0], points[3] - points[1]);

        // Other actions only reset the base, so the centre's jump when a finger lands or lifts
        // never moves the view.
        if (action == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            // Fingers 40 px apart moving to 80 px apart double the scale.
            if (span > 0 && lastSpan > 0) {
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleY() * span / lastSpan);
            }
        }
        // After the move the fingers sit at the same places in the parent, which is where the next
        // move is measured from.
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
