/*
 * Carries friend broadcast status: lastDate and url as Strings, plus hasViewed, which starts
 * false.
 */
package com.cynorio.event;

public class FriendsBroadcastEvent {

    /*
    * 好友广播
    * */

    private boolean hasViewed;//是否已读
    private String lastDate;//最后一条广播时间
    private String url;//最后一条广播头像


    public String getLastDate() {
        return lastDate;
    }

    /**
     * Inverts hasViewed, so a new instance reports a new broadcast until setHasViewed(true) is
     * called; there is no direct getter for hasViewed.
     */
    public boolean hasNewBroadcast() {
        return !hasViewed;
    }

    public String getUrl() {
        return url;
    }

    public FriendsBroadcastEvent setHasViewed(boolean hasViewed) {
        this.hasViewed = hasViewed;
        return this;
    }

    public FriendsBroadcastEvent setLastDate(String lastDate) {
        this.lastDate = lastDate;
        return this;
    }


    public FriendsBroadcastEvent setUrl(String url) {
        this.url = url;
        return this;
    }

}
