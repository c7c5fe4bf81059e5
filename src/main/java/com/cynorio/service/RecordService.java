/*
 * Records the screen in consecutive segments: a MediaProjection feeds a VirtualDisplay whose
 * surface is the MediaRecorder input, and the RtcEngine writes a matching .aac file under the same
 * number. A client binds, sets the engine, projection and config, then calls startRecord. When the
 * recorder reaches its max duration, its info listener posts a message to mHanlder, which stops
 * the segment. Unless the moment state is MEMONT_CASE1, it then bumps mSrIndex and starts a new
 * 15-second segment. siboMemont, received over EventBus while bound, decides that moment state
 * from the elapsed times.
 */
package com.cynorio.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.annotation.RequiresApi;

import com.cynorio.event.SiBoRecordMemontEvent;
import com.cynorio.instance.RecordServiceUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

import java.io.IOException;

public class RecordService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * True only between a successful startRecord and the next stopRecord; both methods use it as a
     * guard so segments never overlap.
     */
    private boolean running;
    private int width = DisplayUtil.getWidth();
    private int height = DisplayUtil.getHeight();
    /**
     * Stays 0 until setConfig is called, and is passed as-is to createVirtualDisplay.
     */
    private int dpi;
    private RtcEngine mRtcEngine;
    private Context mContext;
    private HandlerThread serviceThread;


    // projection start time and current segment start time
    private long mSiboStartTime;
    /**
     * Reset by setMediaProject and again by each startRecord, so siboMemont measures time into the
     * current segment.
     */
    private long mSrTime;

    // base number for the recording file names
    private long mSrNum = Long.parseLong(DateUtil.getYYYYMMDDTime() + "000");
    /**
     * Offset added to mSrNum; a segment's .mp4 and .aac files both use mSrNum + mSrIndex, and the
     * three appended zeros make the base the date times 1000, so indices 0 to 999 leave the date
     * digits intact, e.g. index 3 ends the name in 003.
     */
    private int mSrIndex = 0;
    /**
     * Built with no Looper argument, so it binds to the looper of the thread constructing the
     * service and the segment restart runs there rather than in the recorder callback; what 1 is
     * the max-duration signal posted from onCreate.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                stopRecord();
                // In MEMONT_CASE1 the chain ends after this stop; any other state keeps segments
                // going, provided a context was stored by an earlier startRecord.
                if (RecordServiceUtil.getInstance().getMemont() != RecordServiceUtil.MEMONT_CASE1) {
                    // Incremented before startRecord so the new segment gets fresh .mp4 and .aac
                    // names; stopRecord has already passed the previous index to compase.
                    ++mSrIndex;
                    if (mContext!=null) {
                        startRecord(15, mContext);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    public void setRtcEngine(RtcEngine rtcEngine){
        mRtcEngine = rtcEngine;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Registration happens on every bind and is undone only in onDestroy; it is what lets
        // siboMemont receive events.
        EventBus.getDefault().register(this);
        return new RecordBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        serviceThread = new HandlerThread("service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();

        running = false;
        // One recorder instance serves every segment: stopRecord stops it and initRecorder
        // configures it again for the next file.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnInfoListener((mr, what, extra) -> {
            // Fires once the limit set by setMaxDuration in initRecorder is reached; posting to
            // mHanlder moves the stop and restart out of this listener.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                mHanlder.sendEmptyMessage(1);
            }
        });

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping before release lets the current segment end and its audio recording stop first.
        stopRecord();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        serviceThread.quit();
    }

    public RecordService setMediaRecorder(MediaRecorder mediaRecorder) {
        this.mediaRecorder = mediaRecorder;
        return this;
    }

    /**
     * Must be called before startRecord, which does nothing while the projection is null.
     */
    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
        // From target SDK 34 on, capture needs a registered callback before createVirtualDisplay.
        if (project != null) {
            project.registerCallback(new MediaProjection.Callback() {
            }, null);
        }

        // record time
        mSiboStartTime = System.currentTimeMillis();
        mSrTime = System.currentTimeMillis();
    }

    /**
     * Takes effect at the next segment, since initRecorder and createVirtualDisplay read these
     * fields when a segment starts.
     */
    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    /**
     * Requires setRtcEngine first, because the engine is used once the recorder starts. The
     * recorder is prepared before its surface is handed to the virtual display, and started last.
     * Returns silently if there is no projection, a segment is running, or the recorder was
     * released.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startRecord(int sr,Context context) {
        mContext = context;
        if (mediaProjection == null || running) {
            return;
        }
        if (mediaRecorder == null) {
            return;
        }
        // video start time
        mSrTime = System.currentTimeMillis();

        try {
            initRecorder(sr);
            createVirtualDisplay();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.reset();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            return;
        }
        // Audio uses the same number as the video, so base + 2 gives a 002.aac beside the 002.mp4.
        this.mRtcEngine.startAudioRecording(RecordServiceUtil.getsaveAudioDirectory()+""+(mSrNum + mSrIndex)+".aac", Constants.AUDIO_RECORDING_QUALITY_HIGH);
        running = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopRecord() {
        // The early return makes repeated calls harmless, e.g. onDestroy after the handler already
        // stopped the segment.
        if (mediaRecorder == null || !running) {
            return;
        }
        // Cleared before stop so a failing stop still leaves the service ready for the next
        // startRecord.
        running = false;
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setPreviewDisplay(null);
        try {
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so audio stops and the segment index is passed on even when stop throws.
            this.mRtcEngine.stopAudioRecording();
            RecordServiceUtil.getInstance().compase(mSrIndex);
        }
        // Released after the recorder stops so the surface is not torn down under an active
        // recording.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createVirtualDisplay() {
        virtualDisplay = mediaProjection.createVirtualDisplay("SiBoRecord",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mediaRecorder.getSurface(), null, null);
    }

    /**
     * The output name uses the index current at this call, which is why the handler increments
     * before startRecord. Max duration is sr seconds in milliseconds: 15 gives 15000.
     */
    private void initRecorder(int sr) {
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setOutputFile(RecordServiceUtil.getsaveVideoDirectory()+""+(mSrNum + mSrIndex)+".mp4");
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 5 × 1024 × 1024 = 5,242,880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        // Height drops the navigation bar height when DisplayUtil reports room for it, so the
        // recorded frame can be shorter than the screen.
        mediaRecorder.setVideoSize(width, height - DisplayUtil.getNavigationBarHeightIfRoom(mContext));
        mediaRecorder.setVideoFrameRate(60);
        mediaRecorder.setMaxDuration(sr * 1000);
        // A prepare failure is only printed here; it does not reach startRecord's catch.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void siboMemont(SiBoRecordMemontEvent siboRecordMemontEvent) {
        RecordServiceUtil.getInstance().setStartSrMemont(RecordServiceUtil.STARTSRMEMONT_ING);
        long now = System.currentTimeMillis();
        // Integer division truncates: 4999 ms counts as 4 seconds.
        long siboElapsedSeconds = (now - mSiboStartTime) / 1000;
        long segmentElapsedSeconds = (now - mSrTime) / 1000;
        // Example: projection started 20 s ago and the segment 3 s ago gives 20 > 15 and 3 < 5, so
        // CASE1 and the next max-duration message stops without restarting; at 12 s overall, or 6
        // s into the segment, it is CASE2.
        if (siboElapsedSeconds > 15 && segmentElapsedSeconds < 5) {
            RecordServiceUtil.getInstance().setMemont(RecordServiceUtil.MEMONT_CASE1);
        } else {
            RecordServiceUtil.getInstance().setMemont(RecordServiceUtil.MEMONT_CASE2);
        }
    }

}
