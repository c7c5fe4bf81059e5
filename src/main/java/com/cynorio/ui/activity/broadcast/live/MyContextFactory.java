/*
 * Creates GLES 2 contexts for a GLSurfaceView and remembers the newest one, clearing it when that
 * context is destroyed, so other code can share it through getEglContext while it lives.
 */
package com.cynorio.ui.activity.broadcast.live;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 创建 OpenGL ES 2.0 上下文，并记住当前上下文供其他线程共享。
 */
public class MyContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private EGLContext eglContext;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // Requests client version 2, ended by EGL_NONE; EGL_NO_CONTEXT means the new context
        // shares with none.
        int[] attribList = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList);
        return eglContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
        if (context == eglContext) {
            eglContext = null;
        }
    }

    public EGLContext getEglContext() {
        return eglContext;
    }
}
