/*
 * Thin JNI bridge to the native speex library: init loads it, printing rather than rethrowing a
 * load failure, then opens the codec at compression 4; the other methods are native codec calls.
 */
package com.cynorio.speex.encode;

public class Speex {

    public static final int DEFAULT_COMPRESSION = 4;

    Speex() {

    }

    public void init() {

        load();
        open(DEFAULT_COMPRESSION);
    }

    private void load() {
        try {
            System.loadLibrary("speex");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native int open(int compression);

    public native int encode(short[] lin, int offset, byte[] encoded, int size);

    public native int decode(byte[] encoded, short[] lin, int size);

    public native void close();

    public native int getFrameSize();
}
