/*
 * Single callback that hands the implementer one string on a click.
 */
package com.cynorio.ui.activity.broadcast.sibo.listener;

public interface OnItemClickListener {
    void onclik(String str);
}
