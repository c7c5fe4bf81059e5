/*
 * Wraps a support ViewDragHelper and adds a decision per gesture. On ACTION_DOWN it records the
 * touch point. Once a move passes the touch slop, it asks the callback, by the dominant axis,
 * whether the drag may be intercepted. A refusal cancels the helper, and every later intercept
 * call of that gesture returns false until the next down. The other methods pass straight through,
 * except that smoothSlideViewTo also posts a redraw of the parent.
 */
package com.litesuits.common.helper;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewDragHelper whose Callback may also refuse to intercept a drag by its direction
 * (checkInterceptVerticalDrag / checkInterceptHorizontalDrag, asked once the finger has moved past
 * the touch slop). Everything else is the support library's ViewDragHelper.
 */
public class ViewDragHelperCompat {

    private final ViewGroup parent;
    private final Callback callback;
    private final ViewDragHelper helper;
    private float downX;
    private float downY;
    /**
     * Reset on each ACTION_DOWN, and once true it holds until the next down. While the callback
     * keeps allowing the drag, it is asked again on every later move past the slop.
     */
    private boolean refused;

    private ViewDragHelperCompat(ViewGroup parent, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        this.helper = ViewDragHelper.create(parent, callback);
    }

    public static ViewDragHelperCompat create(ViewGroup forParent, Callback cb) {
        return new ViewDragHelperCompat(forParent, cb);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                refused = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Distance is measured from the down point, not from the previous move, and the
                // larger axis is compared with the slop. Example: with slop 8, dx 3 and dy 10 pass
                // the slop and count as vertical because 10 > 3. Equal dx and dy count as
                // horizontal.
                if (!refused && Math.max(Math.abs(dx), Math.abs(dy)) > helper.getTouchSlop()) {
                    // The child is looked up at the down point and may be null when nothing lies
                    // there. In that case the callback gets null.
                    View child = helper.findTopChildUnder((int) downX, (int) downY);
                    refused = Math.abs(dy) > Math.abs(dx)
                            ? !callback.checkInterceptVerticalDrag(child, dx, dy)
                            : !callback.checkInterceptHorizontalDrag(child, dx, dy);
                    if (refused) {
                        // cancel drops the helper's tracking of this gesture, so it does not
                        // capture or drag anything after the refusal.
                        helper.cancel();
                    }
                }
                break;
        }
        if (refused) {
            return false;
        }
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public void captureChildView(View childView, int activePointerId) {
        helper.captureChildView(childView, activePointerId);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        boolean moving = helper.smoothSlideViewTo(child, finalLeft, finalTop);
        // While the slide is unfinished, a redraw is posted so the next frame can advance the
        // settle through continueSettling.
        if (moving) {
            ViewCompat.postInvalidateOnAnimation(parent);
        }
        return moving;
    }

    /**
     * ViewDragHelper.Callback with the two direction checks (both allow the drag by default)
     */
    public static abstract class Callback extends ViewDragHelper.Callback {

        public boolean checkInterceptVerticalDrag(View child, float dx, float dy) {
            return true;
        }

        public boolean checkInterceptHorizontalDrag(View child, float dx, float dy) {
            return true;
        }
    }
}
