/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz and hands it to a SpeexEncoder running
 * on its own thread. Encoded frames collect in a list that getEncodebytes joins behind an 80-byte
 * Speex header. run must be started on its own thread and blocks until setRecording(true);
 * setRecording(false) ends the read loop. The mutex guards the flag and the frame list shared by
 * the recording thread, the encoder and callers.
 */
package com.cynorio.speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cynorio.speex.encode.SpeexEncoder;
import com.cynorio.speex.writer.AudioFileWriter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexRecorder implements Runnable {
    class EncodeData {
        /**
         * Holds at most 64 bytes, so putData fails for a larger frame.
         */
        private byte[] encoded = new byte[64];
        private int size;
    }

    private volatile boolean isRecording;
    private final Object mutex = new Object();
    protected int channels = 1;
    protected int nframes = 1;
    protected boolean vbr = false;
    List<EncodeData> list = null;

    /**
     * Samples per read and the size of tempBuffer: at 8000 Hz, 160 samples are 20 ms.
     */
    public static int packagesize = 160;

    private static final int frequency = 8000;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private static final int sampleRate = 8001;
    private VoiceListener listener;
    private static final int mode = 0;

    public interface VoiceListener {
        void onVoice(int vol);
    }

    public void run() {

        SpeexEncoder encoder = null;
        Thread encodeThread;
        short[] tempBuffer = null;
        AudioRecord recordInstance = null;
        try {
            encoder = new SpeexEncoder();
            encodeThread = new Thread(encoder);

            // The encoder thread starts before the wait, so it is already running when samples
            // arrive; setRecorder gives it this object.
            encoder.setRecording(true);
            encoder.setRecorder(this);
            encodeThread.start();

            int sampleRate = 8000;
            // The loop rechecks the flag after each wakeup, so a spurious wakeup does not start
            // recording early.
            synchronized (mutex) {
                while (!this.isRecording) {
                    try {
                        mutex.wait();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException("Wait() interrupted!", e);
                    }
                }
            }
            // 设置线程的优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            tempBuffer = new short[packagesize];

            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,bufferSize );

            recordInstance.startRecording();


            while (this.isRecording) {
                int r = recordInstance.read(tempBuffer, 0, packagesize);
                if (r == AudioRecord.ERROR_INVALID_OPERATION) {
                    throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
                } else if (r == AudioRecord.ERROR_BAD_VALUE) {
                    throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
                } else if (r == AudioRecord.ERROR_INVALID_OPERATION) {
                    throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
                }
                // r is the count actually read, which may be less than packagesize.
                encoder.putData(tempBuffer, r);
                // The level scans the whole buffer, including samples left from an earlier read
                // when r < 160. Trace with r = 160: a first sample of 3200 sets per to 20, a later
                // 16000 exceeds 20 and sets 100, and samples of magnitude 100 or less then change
                // nothing.
                int per = 0; // 当前块的数据量
                for (short tempSample : tempBuffer) {
                    if (Math.abs(tempSample) > per) {
                        per = Math.abs(tempSample) / r;
                    }
                }
                // The offset and clamp keep the level in 1..100: silence reports 20, and 100
                // becomes 120 and is clamped to 100.
                per = per + 20;
                per = per < 0 ? 1 : (per > 100 ? 100 : per);
                if (listener != null) {
                    listener.onVoice(per);
                }
            }
            recordInstance.stop();
            encoder.setRecording(false);
            recordInstance.release();
        } catch (Exception e) {
            // recording ends quietly on failure
        } finally {
            // Runs after a normal or failed exit, so the encoder is told to stop and the
            // AudioRecord released either way.
            if (encoder != null) {
                encoder.setRecording(false);
            }
            if (recordInstance != null) {
                recordInstance.release();
            }
        }

    }

    /**
     * true replaces the frame list, dropping the previous recording's frames, and wakes run; false
     * only clears the flag, so the frames stay for getEncodebytes.
     */
    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;
            if (this.isRecording) {
                list = Collections.synchronizedList(new LinkedList<EncodeData>());
                mutex.notify();
            }
        }
    }

    public boolean isRecording() {
        synchronized (mutex) {
            return isRecording;
        }

    }

    /**
     * Returns null before any recording or when no frames arrived. Example: three 20-byte frames
     * give 140 bytes, with frames at offsets 80, 100 and 120 after the header.
     */
    public byte[] getEncodebytes() {
        synchronized (mutex) {
            if (list != null && list.size() > 0) {
                int count = 0;
                for (EncodeData temp : list) {
                    count += temp.size;
                }

                byte[] encoded = new byte[80 + count];
                // header
                byte[] header = AudioFileWriter.buildSpeexHeader(frequency, mode, channels, vbr, nframes);
                System.arraycopy(header, 0, encoded, 0, 80);
                int encodedIndex = 0;
                for (EncodeData temp : list) {
                    System.arraycopy(temp.encoded, 0, encoded, 80 + encodedIndex, temp.size);
                    encodedIndex += temp.size;
                }
                return encoded;
            }
        }
        return null;
    }

    /**
     * Needs setRecording(true) to have created the list first, otherwise list is null. The bytes
     * are copied, so the caller may reuse data.
     */
    public void putData(byte[] data, int encodedCount) {
        EncodeData tempData = new EncodeData();
        synchronized (mutex) {
            tempData.size = encodedCount;
            System.arraycopy(data, 0, tempData.encoded, 0, encodedCount);
            list.add(tempData);
        }

    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setVoiceListener(VoiceListener listener) {
        this.listener = listener;
    }
}
