/*
 * Lazily created holder for a single pending LiveEvent. getInstance is synchronized so concurrent
 * first calls share one instance, while getEvent and setEvent themselves are not synchronized.
 */
package com.cynorio.globalstate;

import com.cynorio.event.LiveEvent;

/**
 * 暂存一条尚未处理的私播请求：锁屏时收到或主播页面未处理就关闭时保存，
 * 回到前台后据此重新打开主播页面；请求取消时清空。
 */
public class SiBoCome {

    private static SiBoCome instance;

    private LiveEvent event;

    public static synchronized SiBoCome getInstance() {
        if (instance == null) {
            instance = new SiBoCome();
        }
        return instance;
    }

    public LiveEvent getEvent() {
        return event;
    }

    public void setEvent(LiveEvent event) {
        this.event = event;
    }
}
