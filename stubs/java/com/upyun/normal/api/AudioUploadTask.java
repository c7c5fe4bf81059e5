/*
 * Stand-in for the UPYUN SDK's AudioUploadTask (com.upyun.normal.api.AudioUploadTask). new
 * AudioUploadTask(extra, kind, bytes).execute() really stores the recorded (Speex) bytes in the backend
 * stand-in's file store under "voice/<kind>/<uuid>.spx" and calls onUploadSuccess(url, extra) on the main
 * thread with the URL that loads them, or onUploadFailed(extra). The first argument is handed back as the
 * listener's extra as given (the callers pass their type string or the recording's duration).
 */
package com.upyun.normal.api;

import com.upyun.FileStore;

import java.util.UUID;

public class AudioUploadTask {

    private final Object extra;
    private final int kind;
    private final byte[] data;
    private Uploader.OnUploadListener listener;

    public AudioUploadTask(Object extra, int kind, byte[] data) {
        this.extra = extra;
        this.kind = kind;
        this.data = data;
    }

    public void setOnUploadListener(Uploader.OnUploadListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final Uploader.OnUploadListener l = listener;
        FileStore.background(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    if (data == null || data.length == 0) {
                        throw new IllegalArgumentException("no audio data");
                    }
                    String remote = "voice/" + kind + "/" + UUID.randomUUID().toString() + ".spx";
                    url = FileStore.url(FileStore.put(remote, data, 30000, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = url;
                FileStore.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (l == null) {
                            return;
                        }
                        if (result != null) {
                            l.onUploadSuccess(result, extra);
                        } else {
                            l.onUploadFailed(extra);
                        }
                    }
                });
            }
        });
    }
}
