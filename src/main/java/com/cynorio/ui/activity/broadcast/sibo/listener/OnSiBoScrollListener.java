/*
 * Scroll callback pair: one carries an offset and a total count, the other carries nothing.
 */
package com.cynorio.ui.activity.broadcast.sibo.listener;

public interface OnSiBoScrollListener {
    public void onscroll(int scrollx, int allcount);

    void onscrolled();

}
