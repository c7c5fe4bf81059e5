/*
 * Stand-in for the image viewer library's com.liudengjian.imageviewer.config.ITConfig. Read mode (long
 * images shown at full width, from the top) is kept as a flag the viewer reads.
 */
package com.liudengjian.imageviewer.config;

public class ITConfig {

    private boolean readMode;

    public ITConfig() {
    }

    public ITConfig enableReadMode(boolean readMode) {
        this.readMode = readMode;
        return this;
    }

    public boolean isReadMode() {
        return readMode;
    }
}
