/*
 * Stand-in for the Umeng share SDK: a web page to share (URL, title, thumbnail, description).
 * Nothing is shared, so the values are not kept.
 */
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
