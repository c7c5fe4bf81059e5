/*
 * Carries one Bitmap; the setter returns this, so creating and filling fit in one expression.
 */
package com.cynorio.event;

import android.graphics.Bitmap;

public class NotifyTakePicture {
    public Bitmap getBm() {
        return bm;
    }

    public NotifyTakePicture setBm(Bitmap bm) {
        this.bm = bm;
        return this;
    }

    Bitmap bm;
}
