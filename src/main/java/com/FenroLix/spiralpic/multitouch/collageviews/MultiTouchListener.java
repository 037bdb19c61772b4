/*
 * Turns touches on a view into changes of its translation, scale and rotation. Each event is
 * reduced to one point (the first pointer, or the midpoint of the first two) and, with two
 * pointers, their distance and angle. A MOVE applies the change since the previous event, and the
 * current values are stored after every event. Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL reach
 * the optional callback.
 */
package com.FenroLix.spiralpic.multitouch.collageviews;

import android.view.MotionEvent;
import android.view.View;

import com.FenroLix.spiralpic.multitouch.interfaces.OnViewTouched;

// One finger drags, two fingers scale and rotate; other (if any) follows the same change
public class MultiTouchListener implements View.OnTouchListener {
    private final OnViewTouched listener;
    private final View other;
    /**
     * Subclasses can switch rotation off; dragging and scaling still apply.
     */
    protected boolean rotate = true;
    /**
     * Values from the previous event, which each delta is measured against.
     */
    private float lastX, lastY, lastDist, lastAngle;
    private int lastCount;

    public MultiTouchListener(OnViewTouched listener, View other) {
        this.listener = listener;
        this.other = other;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // pointers in the parent's frame, so moving the view doesn't feed back
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        // Pointers beyond the second are ignored.
        int n = e.getPointerCount();
        float x = e.getX(0), y = e.getY(0), dist = 0, angle = 0;
        if (n > 1) {
            float dx = e.getX(1) - x, dy = e.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            dist = (float) Math.hypot(dx, dy);
            // Example: fingers at (0,0) and (100,0) give a distance of 100 and an angle of 0.
            // Moving the second finger to (0,150) gives a distance of 150 and an angle of 90, so
            // the next MOVE scales by 1.5 and rotates by 90 degrees.
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        e.recycle();
        int action = event.getActionMasked();
        // Deltas are taken only when the pointer count matches the previous event, so a finger
        // landing or lifting does not make the point jump to or from the midpoint.
        if (action == MotionEvent.ACTION_MOVE && n == lastCount) {
            // lastDist is 0 after a single-finger event, and the guard keeps that from being used
            // as a divisor.
            float scale = n > 1 && lastDist > 0 ? dist / lastDist : 1;
            float rot = rotate ? angle - lastAngle : 0;
            apply(view, x - lastX, y - lastY, scale, rot);
            if (other != null) apply(other, x - lastX, y - lastY, scale, rot);
        }
        lastX = x;
        lastY = y;
        lastDist = dist;
        lastAngle = angle;
        lastCount = n;
        if (listener != null) {
            if (action == MotionEvent.ACTION_DOWN) listener.viewTouchDown(view);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) listener.viewTouchUp(view);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The changes are relative: translation and rotation add to the view's current values and
     * scale multiplies its current scale.
     */
    private static void apply(View v, float dx, float dy, float scale, float rot) {
        v.setTranslationX(v.getTranslationX() + dx);
        v.setTranslationY(v.getTranslationY() + dy);
        v.setScaleX(v.getScaleX() * scale);
        v.setScaleY(v.getScaleY() * scale);
        v.setRotation(v.getRotation() + rot);
    }
}
