/*
 * Stand-in for the waynell video list library: shared holder of the last grabbed video frame and
 * its position, which the app fills and reads itself.
 */
package com.waynell.videolist.control;

import android.graphics.Bitmap;

public class MediaControl {
    public static Bitmap bmFrame;
    public static int currentPosition;
}
