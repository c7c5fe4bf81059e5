/*
 * Carries a broadcast aid and a from code, both Strings that are null until set. Because from is
 * text, a code like 0 has to be matched with equals, not ==.
 */
package com.cynorio.event;

public class DeleteBroadcastInfoEvent {

    /*
     * 删除广播
     * */
    private String aid;//广播id
    private String from;//0主页删除1个人页面删除

    public String getAid() {
        return aid;
    }

    public DeleteBroadcastInfoEvent setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public DeleteBroadcastInfoEvent setFrom(String from) {
        this.from = from;
        return this;
    }
}
