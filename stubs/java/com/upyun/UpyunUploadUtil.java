/*
 * Stand-in for the UPYUN upload helper com.upyun.UpyunUploadUtil (video uploads). uploadFiles takes the
 * files to store as a map from local file to remote path (what BroadcastUtil.getUpyunFile(local, remote)
 * builds), reads each file and really stores its bytes under its remote path in the backend stand-in's file
 * store. Progress (bytes written, total bytes) and the result go to the listeners on the main thread:
 * onComplete(true, stored path, null), or onComplete(false, message, exception) when a file cannot be read,
 * the store refuses it, or the expiration time (epoch seconds) has already passed.
 */
package com.upyun;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpyunUploadUtil {

    public interface UpProgressListener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    public interface UpCompleteListener {
        void onComplete(boolean isSuccess, String result, Object error);
    }

    /** params: extra form fields of the SDK; the file store takes none, so they are not sent. */
    public static void uploadFiles(Map<File, String> files, Map<String, Object> params,
                                   final UpProgressListener progress, final UpCompleteListener complete,
                                   final long expiration) {
        final Map<File, String> todo = new LinkedHashMap<File, String>(files);
        FileStore.background(new Runnable() {
            @Override
            public void run() {
                String result = null;
                Exception error = null;
                try {
                    if (todo.isEmpty()) {
                        throw new IllegalArgumentException("no file to upload");
                    }
                    if (System.currentTimeMillis() / 1000 > expiration) {
                        throw new IllegalStateException("upload expired");
                    }
                    final long total = totalLength(todo);
                    List<String> paths = new ArrayList<String>();
                    long done = 0;
                    for (Map.Entry<File, String> e : todo.entrySet()) {
                        final long before = done;
                        byte[] data = FileStore.readAll(new FileInputStream(e.getKey()));
                        paths.add(FileStore.put(e.getValue(), data, 60000, progress == null || total == 0 ? null
                                : new FileStore.Progress() {
                            @Override
                            public void onProgress(final long written, long size) {
                                FileStore.onMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.onRequestProgress(before + written, total);
                                    }
                                });
                            }
                        }));
                        done += data.length;
                    }
                    result = paths.size() == 1 ? paths.get(0) : paths.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                final String answer = result;
                final Exception failure = error;
                FileStore.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (complete == null) {
                            return;
                        }
                        if (failure == null) {
                            complete.onComplete(true, answer, null);
                        } else {
                            complete.onComplete(false, failure.getMessage(), failure);
                        }
                    }
                });
            }
        });
    }

    private static long totalLength(Map<File, String> files) {
        long total = 0;
        for (File f : files.keySet()) {
            total += f.length();
        }
        return total;
    }
}
