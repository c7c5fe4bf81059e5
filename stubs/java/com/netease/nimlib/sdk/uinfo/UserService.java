// Stands in for the NetEase IM SDK (com.netease.nimlib): user names and avatars, answered by the relay (/nim/users).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserService {
    /** The user, or null when unknown (cached; a short blocking request the first time). */
    UserInfo getUserInfo(String account);
}
