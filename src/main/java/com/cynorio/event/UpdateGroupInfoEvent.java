/*
 * Carries one string tid, which stays null until the chained setter is called.
 */
package com.cynorio.event;

public class UpdateGroupInfoEvent {
    public String getTid() {
        return tid;
    }

    public UpdateGroupInfoEvent setTid(String tid) {
        this.tid = tid;
        return this;
    }

    private String tid;
}
