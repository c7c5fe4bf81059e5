// Stands in for the NetEase IM SDK (com.netease.nimlib): a user's name and avatar.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getName();

    String getAvatar();
}
