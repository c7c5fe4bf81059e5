/*
 * Carries one Bitmap; the setter returns this so it can be chained.
 */
package com.cynorio.event;

import android.graphics.Bitmap;

public class NotifyVideoConver {
    public Bitmap getBm() {
        return bm;
    }

    public NotifyVideoConver setBm(Bitmap bm) {
        this.bm = bm;
        return this;
    }

    Bitmap bm;
}
