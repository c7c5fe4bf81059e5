/*
 * Computes a view's rectangle in screen coordinates in two ways. One uses the full laid-out size;
 * the other keeps the same screen origin but takes its width and height from the part of the view
 * that is currently visible.
 */
package com.cynorio.util.activityoptions.util;

import android.graphics.Rect;
import android.view.View;

public class Position {

    /**
     * Ignores clipping: a view at screen position (10, 20) sized 100×50 gives (10, 20, 110, 70)
     * even if it is partly scrolled off.
     */
    public static Rect getGlobalVisibleRect(View view) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }


    public static Rect getRealVisibleRect(View view) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Rect tempVisibleRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(tempVisibleRect);

        Rect realVisibleRect = new Rect();
        realVisibleRect.left = location[0];
        realVisibleRect.top = location[1];
        // The width and height come from the clipped area, but the origin stays the view's own
        // top-left. If nothing is visible, the result is an empty rectangle at that origin.
        if (visible) {
            realVisibleRect.right = realVisibleRect.left + tempVisibleRect.width();
            realVisibleRect.bottom = realVisibleRect.top + tempVisibleRect.height();
        } else {
            realVisibleRect.right = realVisibleRect.left;
            realVisibleRect.bottom = realVisibleRect.top;
        }

        return realVisibleRect;
    }

}
