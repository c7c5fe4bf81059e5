package com.im.audodelte;

import java.io.Serializable;

/**
 * A persisted auto-delete entry holding a message uuid and a deadline in minutes as a string; it
 * is Serializable so the list can go to the disk cache, and its setters chain.
 */
public class AutoDeleteSub implements Serializable{
    String id;
    String deadline;

    public String getId() {
        return id;
    }

    public AutoDeleteSub setId(String id) {
        this.id = id;
        return this;
    }

    public String getDeadline() {
        return deadline;
    }

    public AutoDeleteSub setDeadline(String deadline) {
        this.deadline = deadline;
        return this;
    }
}
