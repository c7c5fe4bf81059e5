/*
 * Bundles an int fuTex, an EGLContext from the javax.microedition.khronos API and a float array;
 * each is set through a setter that returns this.
 */
package com.cynorio.event;

import javax.microedition.khronos.egl.EGLContext;

public class RtcPushEvent {

    public int getFuTex() {
        return fuTex;
    }

    public RtcPushEvent setFuTex(int fuTex) {
        this.fuTex = fuTex;
        return this;
    }

    public EGLContext getEglContext11() {
        return eglContext11;
    }

    public RtcPushEvent setEglContext11(EGLContext eglContext11) {
        this.eglContext11 = eglContext11;
        return this;
    }

    public float[] getTransform() {
        return transform;
    }

    /**
     * Stores the array reference as passed, so later writes to the caller's array show through
     * getTransform.
     */
    public RtcPushEvent setTransform(float[] transform) {
        this.transform = transform;
        return this;
    }

    int fuTex;
    EGLContext eglContext11;
    float[] transform;
}
