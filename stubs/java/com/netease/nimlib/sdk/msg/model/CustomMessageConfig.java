// Stands in for the NetEase IM SDK (com.netease.nimlib): per-message settings; enableUnreadCount=false keeps the message out
// of the receiver's unread count.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
}
