/*
 * Carries one string id, which is public and can also be set by chaining.
 */
package com.cynorio.event;

public class NotifyChatEvent {
    public String getId() {
        return id;
    }

    public NotifyChatEvent setId(String id) {
        this.id = id;
        return this;
    }

    public String id;
}
