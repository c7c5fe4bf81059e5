package com.cynorio.speex.writer;

/**
 * Builds the 80-byte Speex header that starts a recorded voice message (read back by SpeexDecoder).
 * Layout, little-endian ints: "Speex   " at 0, version text (20 bytes) at 8, version id 28,
 * header size 32, rate 36, mode 40, mode bitstream version 44, channels 48, bitrate 52,
 * frame size 56, vbr 60, frames per packet 64, extra headers 68, reserved1 72, reserved2 76.
 * reserved1 holds the byte length of one encoded frame, which SpeexDecoder uses as the stride.
 */
public class AudioFileWriter {

    private static final String VERSION = "speex-1.2";
    /** 每帧采样数(窄带 20ms) */
    private static final int NB_FRAME_SIZE = 160;
    /** 窄带、Speex.DEFAULT_COMPRESSION(质量4)时的码率 8kbit/s，每 20ms 一帧 20 字节 */
    private static final int NB_BITRATE = 8000;

    public static byte[] buildSpeexHeader(int sampleRate, int mode, int channels, boolean vbr, int nframes) {
        byte[] header = new byte[80];
        // 录音只用窄带(mode 0)
        int frameSize = NB_FRAME_SIZE;
        int frameBytes = NB_BITRATE * frameSize / 8000 / 8;
        System.arraycopy("Speex   ".getBytes(), 0, header, 0, 8);
        byte[] version = VERSION.getBytes();
        System.arraycopy(version, 0, header, 8, Math.min(version.length, 20));
        writeInt(header, 28, 1);
        writeInt(header, 32, 80);
        writeInt(header, 36, sampleRate);
        writeInt(header, 40, mode);
        writeInt(header, 44, 4);
        writeInt(header, 48, channels);
        writeInt(header, 52, -1);
        writeInt(header, 56, frameSize);
        writeInt(header, 60, vbr ? 1 : 0);
        writeInt(header, 64, nframes);
        writeInt(header, 68, 0);
        writeInt(header, 72, frameBytes * nframes);
        writeInt(header, 76, 0);
        return header;
    }

    private static void writeInt(byte[] buf, int offset, int v) {
        buf[offset] = (byte) v;
        buf[offset + 1] = (byte) (v >> 8);
        buf[offset + 2] = (byte) (v >> 16);
        buf[offset + 3] = (byte) (v >> 24);
    }
}
