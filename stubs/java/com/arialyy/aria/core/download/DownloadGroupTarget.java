/*
 * Stand-in for Aria's group-download target (com.arialyy.aria.core.download.DownloadGroupTarget):
 * load(urls).setDownloadDirPath(dir).setSubFileName(names).start() downloads urls[i] to dir/names[i]
 * (the URL's last path segment where no name is given) and, once every file is written, reports the
 * group's completion to the target's $$DownloadGroupListenerProxy.
 */
package com.arialyy.aria.core.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadGroupTarget {

    private final DownloadReceiver receiver;
    private final List<String> urls;
    private String dir;
    private List<String> names = new ArrayList<String>();

    DownloadGroupTarget(DownloadReceiver receiver, List<String> urls) {
        this.receiver = receiver;
        this.urls = new ArrayList<String>(urls);
    }

    public DownloadGroupTarget setDownloadDirPath(String dir) {
        this.dir = dir;
        return this;
    }

    public DownloadGroupTarget setSubFileName(List<String> names) {
        this.names = new ArrayList<String>(names);
        return this;
    }

    public void start() {
        if (dir == null) {
            throw new IllegalStateException("no download folder");
        }
        Downloader.group(receiver.target(), urls, dir, names);
    }
}
