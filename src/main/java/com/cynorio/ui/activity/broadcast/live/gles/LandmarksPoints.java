/*
 * Holds a fixed float buffer sized for face landmark coordinates.
 */
package com.cynorio.ui.activity.broadcast.live.gles;

/**
 * 人脸特征点(每点 x、y，最多75点)
 */
public class LandmarksPoints {

    private final float[] points = new float[150];

    public LandmarksPoints() {
    }
}
