/*
 * Holds process-wide live-session flags in one lazily created shared instance: whether a request
 * is shown, live streaming, playback, a pending request, an exit and a game. Every flag starts
 * false and changes only through its setter. Nothing here resets them, so their values last as
 * long as the instance does.
 */
package com.cynorio.ui.activity.broadcast.live;

public class LiveRequestUtil {

    private static LiveRequestUtil requestUtil;

    /**
     * Creates the instance on the first call and checks again inside the class lock, so only the
     * first caller to take the lock creates it.
     */
    public static LiveRequestUtil getInstance() {
        if(requestUtil==null) {
            synchronized (LiveRequestUtil.class) {
                if(requestUtil == null) {
                    requestUtil = new LiveRequestUtil();
                }
            }
        }
        return requestUtil;
    }

    private boolean showRequest = false;

    public boolean isShowRequest() {
        return showRequest;
    }

    public void setShowRequest(boolean showRequest) {
        this.showRequest = showRequest;
    }

    private boolean isLiving = false;

    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean isLiving) {
        this.isLiving = isLiving;
    }

    private boolean isPlaying = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    private boolean isRequesting = false;

    public boolean isRequesting() {
        return isRequesting;
    }

    public void setRequesting(boolean isRequesting) {
        this.isRequesting = isRequesting;
    }

    private boolean isSiBoExit = false;

    public boolean isSiBoExit() {
        return isSiBoExit;
    }

    public void setSiBoExit(boolean siBoExit) {
        isSiBoExit = siBoExit;
    }

    private boolean isGaming = false;

    public boolean isGaming() {
        return isGaming;
    }

    /**
     * Unlike the other setters, it returns the instance so that calls can be chained.
     */
    public LiveRequestUtil setGaming(boolean gaming) {
        isGaming = gaming;
        return this;
    }
}
