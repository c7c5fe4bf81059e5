/*
 * Callback that receives the position of an item whose resend control was clicked.
 */
package com.cynorio.ui.activity.chat;

public interface OnResendClickListener {
    void onclick(int pos);
}
