/*
 * Stand-in for Aria's com.arialyy.aria.core.download.DownloadReceiver: register() finds the target's
 * generated "<class>$$DownloadListenerProxy" and "<class>$$DownloadGroupListenerProxy" by reflection,
 * creates them and hands them the target (setListener); unRegister() forgets them; load(...) starts a single or a group download.
 */
package com.arialyy.aria.core.download;

import java.util.List;

public class DownloadReceiver {

    private final Object target;

    public DownloadReceiver(Object target) {
        this.target = target;
    }

    Object target() {
        return target;
    }

    public void register() {
        Downloader.register(target);
    }

    public void unRegister() {
        Downloader.unRegister(target);
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(this, url);
    }

    public DownloadGroupTarget load(List<String> urls) {
        return new DownloadGroupTarget(this, urls);
    }
}
