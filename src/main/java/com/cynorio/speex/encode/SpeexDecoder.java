/*
 * Plays an in-memory Speex stream through an AudioTrack on the thread that calls decode. The first
 * pass copies an 80-byte header and parses it in readSpeexHeader, which creates the track and sets
 * the per-frame byte length from the header's reserved1 field. Later passes copy fixed-length
 * frames after the header, decode each into PCM samples and write them to the track. Stop, pause
 * and interruption are checked before each frame. The finally block releases the track, notifies
 * the stop listener, clears SpeexPlayer's playing flag for this id and gives up audio focus.
 */
package com.cynorio.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RecoverySystem;
import android.text.TextUtils;

import com.cynorio.speex.SpeexPlayer;
import com.cynorio.speex.SpeexStopListener;
import com.cynorio.util.AppSetting;
import com.cynorio.util.AudioUtil;
import com.cynorio.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeexDecoder {

    protected String srcFile;
    protected Speex speexDecoder;

    protected boolean enhanced = false;

    private boolean paused = false;

    private List<RecoverySystem.ProgressListener> listenerList = new ArrayList<RecoverySystem.ProgressListener>();

    /**
     * Byte length of one encoded frame: it starts at 80, so the first copy in decode takes exactly
     * the header, and readSpeexHeader then replaces it with the header's reserved1 value.
     */
    private int reservedValue = 80;

    private boolean isStop = false;

    private SpeexStopListener speexStopListener;

    private AudioTrack track;

    private byte[] buffer;
    private String id;

    public SpeexDecoder(File file) throws Exception {
    }

    public SpeexDecoder(String id, byte[] buffer) {
        this.id = id;
        this.buffer = buffer;
    }

    /**
     * 初始化Android音频流
     *
     * @param sampleRate  采样率
     * @param framePerBuf 帧长
     */
    private void initializeAndroidAudio(int sampleRate, int framePerBuf) throws Exception {
        // AudioTrack 所需的最小缓冲区大小
        final int minBufSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports failure with a negative error code rather than an exception.
        if (minBufSize < 0) {
            throw new Exception("Failed to get minimum buffer size: " + Integer.toString(minBufSize));
        }

        // 根据听筒模式选择音频流类型
        if (AppSetting.getInstance().isEarphoneMode()) {
            // The track always plays mono 16-bit PCM at 8000 Hz; earphone mode routes it through
            // the voice-call stream, otherwise the music stream is used.
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        } else {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);
        }

        // From here on, decode's offset arithmetic uses this as the size of each encoded frame.
        reservedValue = framePerBuf;
    }

    public void addOnMetadataListener(RecoverySystem.ProgressListener l) {
        listenerList.add(l);
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setSpeexStopListener(SpeexStopListener speexStopListener) {
        this.speexStopListener = speexStopListener;
    }

    public void decode() throws Exception {
        AudioUtil.getInstance().requestAudioFocus();
        // 65536-byte scratch area; each copy fills only its first reservedValue bytes, and the
        // header check keeps reserved1 no larger than this.
        int packetSize = 512 * 128;
        byte[] frame = new byte[packetSize];

        // Each decode call builds and opens its own native codec instance.
        speexDecoder = new Speex();
        speexDecoder.init();
        int frameCount = 0;


        try {

            // Every exit (interrupt, stop flag, a bad header or the end of the data) passes through
            // finally, which frees the track and notifies listeners.
            while (true) {

                if (Thread.interrupted()) {
                    track.stop();
                    break;
                }

                // The exception is only logged by the catch below, so stopping ends playback
                // quietly through finally.
                if (isStop()) {
                    track.stop();
                    throw new Exception("stop");
                }

                // Polls every 100 ms while paused; an interrupt during sleep throws and ends
                // playback through catch and finally.
                while (isPaused()) {
                    Thread.sleep(100);
                }

                if (!isPaused()) {

                    // 读头部信息，失败则结束播放
                    if (frameCount == 0) {
                        System.arraycopy(buffer, reservedValue * frameCount, frame, 0, reservedValue);
                        if (!readSpeexHeader(frame, 0, 80, true)) {
                            break;
                        }
                        frameCount++;
                        continue;
                    }

                    // 开始读音频帧，剩余数据不足一帧时结束播放
                    int copyLength;
                    // Frame k (k = frameCount - 1) starts at reservedValue * k + 80; with 38-byte
                    // frames, k = 1 starts at offset 118. A short or empty tail ends playback.
                    if (buffer.length - (reservedValue * (frameCount - 1) + 80) < reservedValue) {
                        break;
                    } else {
                        copyLength = reservedValue;
                    }
                    System.arraycopy(buffer, reservedValue * (frameCount - 1) + 80, frame, 0, copyLength);
                    frameCount++;
                    // 160 samples is one 20 ms narrowband frame at 8000 Hz, and decoded.length
                    // caps what the native decoder may write.
                    short[] decoded = new short[160];
                    int decsize = speexDecoder.decode(frame, decoded, decoded.length);
                    // A frame that decodes to zero or fewer samples is skipped, and playback moves
                    // on to the next one.
                    if (decsize > 0) {
                        track.write(decoded, 0, decsize);
                        track.setStereoVolume(0.95f, 0.95f);
                        // play is called after every write; the first write queues audio before
                        // playback starts.
                        track.play();
                    }

                }
            }
        } catch (Exception e) {
            Log.d("yyt", "catch speexStopListener stop...");

        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }

            if (speexStopListener != null) {
                Log.d("yyt", "speexStopListener stop...");
                speexStopListener.onStop(id);
            }

            // The flag is cleared only if the player still points at this id, so a playback that
            // has since become current keeps its state.
            if (TextUtils.equals(SpeexPlayer.getInstance().getId(), id)) {
                Log.d("yyt", "\u8bed\u97f3\u64ad\u653e\u5f7b\u5e95\u7ed3\u675f");
                SpeexPlayer.getInstance().setPlaying(false);
            }

            AudioUtil.getInstance().loseAudioFocus();
        }
    }

    private boolean readSpeexHeader(byte[] packet, int offset, int nbBytes, boolean debug)
            throws Exception {
        // decode always passes 80, the fixed size of the header this parser reads.
        if (nbBytes != 80) {
            Log.d("SpeexDecoder", "Oooops");
            return false;
        }

        String magic = new String(packet, offset, 8);

        // The magic is the first 8 bytes, "Speex" followed by three spaces, decoded with the
        // platform default charset.
        if (!"Speex   ".equals(magic))
            return false;

        // Header fields sit at fixed offsets and are little-endian; the mode is taken from the low
        // byte of its field.
        int mode = packet[offset + 40] & 0xFF;

        int header_size = readInt(packet, offset + 32);

        int rate = readInt(packet, offset + 36);

        int nb_channels = readInt(packet, offset + 48);

        int frames_per_packet = readInt(packet, offset + 64);

        int frame_size = readInt(packet, offset + 56);

        int bitrate = readInt(packet, offset + 52);

        int reserved1 = readInt(packet, offset + 72);

        Log.d("SpeexDecoder",
                "bitrate=" + bitrate + "headersize=" + header_size + "mode=" + mode + " sampleRate==" + rate
                        + " channels=" + nb_channels + "nframes=" + frames_per_packet + "framesize=" + frame_size);

        Log.d("SpeexDecoder", "speex_version=" + new String(packet, offset + 8, 20));

        Log.d("SpeexDecoder", "speex_version_id=" + readInt(packet, offset + 28));

        Log.d("SpeexDecoder", "reserved1=" + reserved1);

        Log.d("SpeexDecoder", "reserved2=" + readInt(packet, offset + 76));

        // The track is created before reserved1 is validated, so an invalid value still leaves a
        // track that the finally block in decode releases.
        initializeAndroidAudio(rate, reserved1);

        if (reserved1 <= 0 || reserved1 > packet.length - offset) {
            throw new Exception("Invalid frame size: " + reserved1);
        }

        return true;
    }

    protected static long readLong(byte[] packet, int offset) {
        // Little-endian 64-bit read; the top byte is left unmasked, but shifting by 56 keeps only
        // its 8 bits, so the sign comes out right.
        long nb = (packet[offset]
                    & 0xFF) |
                ((packet[offset + 1] & 0xFF) << 8) |
                ((packet[offset + 2] & 0xFF) << 16) |
                ((long) (packet[offset + 3] & 0xFF) << 24) |
                ((long) (packet[offset + 4] & 0xFF) << 32) |
                ((long) (packet[offset + 5] & 0xFF) << 40) |
                ((long) (packet[offset + 6] & 0xFF) << 48) |
                ((long) packet[offset + 7] << 56);
        return nb;
    }

    protected static int readInt(byte[] packet, int offset) {
        // Little-endian 32-bit read: for example, bytes 26 00 00 00 give 38. The unmasked top byte
        // makes the result signed.
        int nb = (packet[offset] & 0xFF) |
                ((packet[offset + 1] & 0xFF) << 8) |
                ((packet[offset + 2] & 0xFF) << 16) |
                (packet[offset + 3] << 24);
        return nb;
    }

    protected static int readShort(byte[] packet, int offset) {
        // Little-endian 16-bit read whose unmasked high byte sign-extends: for example, bytes FF
        // FF give -1, and bytes 50 00 give 80.
        return (packet[offset] & 0xFF) | (packet[offset + 1] << 8);
    }
}
