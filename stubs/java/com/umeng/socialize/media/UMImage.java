/*
 * Stand-in for the Umeng share SDK: an image (by URL) attached to a share. Nothing is shared, so
 * it is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
