/*
 * Stand-in for Aria's com.arialyy.aria.core.download.DownloadTask: one running or finished download, as
 * handed to @Download.onTaskRunning / @Download.onTaskComplete.
 */
package com.arialyy.aria.core.download;

public class DownloadTask {

    private final String url;
    private final int percent;

    DownloadTask(String url, int percent) {
        this.url = url;
        this.percent = percent;
    }

    /** The download's URL. */
    public String getKey() {
        return url;
    }

    /** 0..100. */
    public int getPercent() {
        return percent;
    }
}
