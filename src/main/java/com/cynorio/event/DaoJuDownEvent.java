/*
 * Reports progress for one download keyed by its URL. percent is stored as given with no range
 * check, and ok stays false until set.
 */
package com.cynorio.event;

/**
 * 通知下载道具的进度
 */

public class DaoJuDownEvent {
    private String downloadUrl;     // 下载地址，作为标记
    private int percent;            // 下载进度
    /**
     * Package-private, so code in this package may read it without the getter.
     */
    boolean ok = false;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DaoJuDownEvent setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public int getPercent() {
        return percent;
    }

    public DaoJuDownEvent setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    public boolean isOk() {
        return ok;
    }

    public DaoJuDownEvent setOk(boolean ok) {
        this.ok = ok;
        return this;
    }
}
