/*
 * Callback that receives the position of a long-pressed chat item.
 */
package com.cynorio.ui.activity.chat;

public interface OnChatItemLongClickListener {
    void onItemLongClick(int pos);
}
