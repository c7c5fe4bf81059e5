/*
 * Carries an id and a recycleable flag that defaults to false; the fields are public, so they can
 * be set directly or through the chaining setters.
 */
package com.cynorio.event;

public class AudioRecyclableEvent {
    public String id;
    public boolean recycleable = false;

    public String getId() {
        return id;
    }

    public AudioRecyclableEvent setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isRecycleable() {
        return recycleable;
    }

    public AudioRecyclableEvent setRecycleable(boolean recycleable) {
        this.recycleable = recycleable;
        return this;
    }

}
