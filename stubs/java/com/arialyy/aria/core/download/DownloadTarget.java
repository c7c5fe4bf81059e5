/*
 * Stand-in for Aria's single-download target (com.arialyy.aria.core.download.DownloadTarget):
 * load(url).setDownloadPath(file).start() downloads the URL into the file over HTTP(S) and reports
 * progress and completion to the target's $$DownloadListenerProxy.
 */
package com.arialyy.aria.core.download;

import java.io.File;

public class DownloadTarget {

    private final DownloadReceiver receiver;
    private final String url;
    private String path;

    DownloadTarget(DownloadReceiver receiver, String url) {
        this.receiver = receiver;
        this.url = url;
    }

    public DownloadTarget setDownloadPath(String path) {
        this.path = path;
        return this;
    }

    public void start() {
        if (path == null) {
            throw new IllegalStateException("no download path for " + url);
        }
        Downloader.single(receiver.target(), url, new File(path));
    }
}
