/*
 * A GLSurfaceView set up for OpenGL ES 2 with a MyContextFactory, drawing only when a render is
 * requested. Its inner GLRenderer passes the surface-created, surface-changed and draw-frame
 * callbacks, which GLSurfaceView calls on its GL thread, to the OnGLSurfaceListener from
 * setListener and skips them while none is set.
 */
package com.cynorio.ui.activity.broadcast.sibo.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.cynorio.ui.activity.broadcast.live.MyContextFactory;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SiBoGLSurfaceView extends GLSurfaceView {

    MyContextFactory factory;
    OnGLSurfaceListener listener;

    public SiBoGLSurfaceView(Context context) {
        super(context);
        // The context factory and client version must be set before setRenderer, which
        // GLSurfaceView requires; the factory is kept so getFactory can return it.
        this.setEGLContextFactory(factory = new MyContextFactory());
        this.setEGLContextClientVersion(2);
        this.setRenderer(new GLRenderer());
        // In this mode onDrawFrame runs only after requestRender or a surface change.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public SiBoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEGLContextFactory(factory = new MyContextFactory());
        this.setEGLContextClientVersion(2);
        this.setRenderer(new GLRenderer());
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public SiBoGLSurfaceView setListener(OnGLSurfaceListener listener) {
        this.listener = listener;
        return this;
    }

    public MyContextFactory getFactory() {
        return factory;
    }

    class GLRenderer implements Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (listener != null)
                listener.onSurfaceCreated(gl, config);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (listener != null)
                listener.onSurfaceChanged(gl, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (listener != null)
                listener.onDrawFrame(gl);
        }
    }

    public interface OnGLSurfaceListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
