/*
 * Carries one string id.
 */
package com.cynorio.event;

public class StickersEvent {
    public String getId() {
        return id;
    }

    public StickersEvent setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Starts empty rather than null.
     */
    String id = "";

}
