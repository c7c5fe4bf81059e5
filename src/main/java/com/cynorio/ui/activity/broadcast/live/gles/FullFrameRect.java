/*
 * Draws a texture over the whole viewport by passing fixed vertex and texture-coordinate buffers
 * to a Texture2dProgram, which also creates the textures. The four points form a triangle strip
 * over clip space −1..1, with texture coordinates 0..1 in the same order. release drops the
 * program reference and deletes the GL program only when asked.
 */
package com.cynorio.ui.activity.broadcast.live.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 铺满整个视口的矩形，用 Texture2dProgram 把纹理画上去
 */
public class FullFrameRect {

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertices = floats(VERTICES);
    private final FloatBuffer texCoords = floats(TEX_COORDS);
    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    /** texMatrix 为纹理变换(如 SurfaceTexture.getTransformMatrix 所得) */
    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(vertices, texCoords, 4, textureId, texMatrix);
    }

    /**
     * @param doEglCleanup 为true时删除GL程序(需要当前线程有EGL上下文)；上下文已销毁时传false
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    private static FloatBuffer floats(float[] values) {
        // Direct native-order buffer, 4 bytes per float, rewound to 0 so GL reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
