/*
 * Callbacks for plain, avatar and long clicks on a recent-contact row, each given that
 * RecentContact.
 */
package com.cynorio.chat.listener;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface IMMessageListener {
    void onIMMessageClick(RecentContact recentContact);
    void onAvatarClick(RecentContact recentContact);
    void onIMMessageLongClick(RecentContact recentContact);
}
