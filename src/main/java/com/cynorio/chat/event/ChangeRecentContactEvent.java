/*
 * Carries a RecentContact plus an integer type as an event payload. Both setters return this, so
 * the two fields can be set in one chained expression.
 */
package com.cynorio.chat.event;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class ChangeRecentContactEvent {

    int type ;
    RecentContact message;

    public int getType() {
        return type;
    }

    public ChangeRecentContactEvent setType(int type) {
        this.type = type;
        return this;
    }

    public RecentContact getMessage() {
        return message;
    }

    public ChangeRecentContactEvent setMessage(RecentContact message) {
        this.message = message;
        return this;
    }
}
