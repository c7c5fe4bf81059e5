package com.cynorio.speex.encode;

import com.cynorio.speex.SpeexRecorder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encoding thread of SpeexRecorder: takes the PCM blocks handed to putData (one 160-sample frame
 * each), encodes them with Speex and hands every packet to the recorder's putData. After
 * setRecording(false) it encodes what is still queued, then closes the codec.
 */
public class SpeexEncoder implements Runnable {

    private static class RawData {
        short[] data;
        int size;
    }

    private final LinkedBlockingQueue<RawData> queue = new LinkedBlockingQueue<RawData>();
    private final Speex speex = new Speex();
    private volatile boolean isRecording;
    private SpeexRecorder recorder;

    public SpeexEncoder() {
        speex.init();
    }

    public void setRecorder(SpeexRecorder recorder) {
        this.recorder = recorder;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /** 复制一块PCM排队等待编码 */
    public void putData(short[] data, int size) {
        if (size <= 0) {
            return;
        }
        RawData raw = new RawData();
        raw.data = new short[size];
        raw.size = size;
        System.arraycopy(data, 0, raw.data, 0, size);
        queue.offer(raw);
    }

    @Override
    public void run() {
        // 一帧160个采样编码后不超过几十个字节
        byte[] encoded = new byte[SpeexRecorder.packagesize];
        try {
            while (isRecording || !queue.isEmpty()) {
                RawData raw = queue.poll(20, TimeUnit.MILLISECONDS);
                if (raw == null) {
                    continue;
                }
                int count = speex.encode(raw.data, 0, encoded, raw.size);
                if (count > 0 && recorder != null) {
                    recorder.putData(encoded, count);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            speex.close();
        }
    }
}
