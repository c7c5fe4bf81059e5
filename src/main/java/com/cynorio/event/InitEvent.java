/*
 * Carries a single url, null until setUrl is called.
 */
package com.cynorio.event;

public class InitEvent {
    String url;

    public String getUrl() {
        return url;
    }

    public InitEvent setUrl(String url) {
        this.url = url;
        return this;
    }
}
