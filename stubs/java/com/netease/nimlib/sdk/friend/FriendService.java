// Stands in for the NetEase IM SDK (com.netease.nimlib): the blacklist question, answered by the relay (/nim/blacklist).
package com.netease.nimlib.sdk.friend;

public interface FriendService {
    /** true when the logged-in account has blacklisted account (short blocking request, cached answer on failure). */
    boolean isInBlackList(String account);
}
