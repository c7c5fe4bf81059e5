/*
 * Stand-in for the FaceUnity beauty filter (a native renderer): no filter is applied. Items get
 * ids from a counter, parameters are accepted, and the render calls leave the frame unchanged
 * (fuRenderToNV21Image answers texture 0, as no texture was made).
 */
package com.faceunity.wrapper;

public class faceunity {
    private static int nextItem = 1;

    public static void fuSetup(byte[] v3data, byte[] ardata, byte[] authdata) {
    }

    public static void fuSetMaxFaces(int maxFaces) {
    }

    public static synchronized int fuCreateItemFromPackage(byte[] data) {
        return nextItem++;
    }

    public static void fuItemSetParam(int item, String name, double value) {
    }

    public static void fuItemSetParam(int item, String name, String value) {
    }

    public static void fuDestroyItem(int item) {
    }

    public static void fuDestroyAllItems() {
    }

    public static void fuOnDeviceLost() {
    }

    public static void fuOnCameraChange() {
    }

    public static int fuDualInputToTexture(byte[] img, int texIn, int flags, int w, int h, int frameId,
                                           int[] items, int readbackW, int readbackH, byte[] readback) {
        return texIn;
    }

    public static int fuRenderToNV21Image(byte[] img, int w, int h, int frameId, int[] items, int flags) {
        return 0;
    }
}
