// Stands in for the NetEase IM SDK (com.netease.nimlib): a system message from the server (poll event "systemMessage").
package com.netease.nimlib.sdk.msg.model;

public class SystemMessage {
    private final String content;
    private final String attach;

    public SystemMessage(String content, String attach) {
        this.content = content;
        this.attach = attach;
    }

    public String getContent() {
        return content;
    }

    public String getAttach() {
        return attach;
    }
}
