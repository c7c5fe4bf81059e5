/*
 * Top-level type tags for CustomAttachment; IMSend and AutoDeleteControl use CHAT for burn and
 * destroy messages.
 */
package com.im.attachment;

public interface CustomAttachmentType {
    // 类型
    String COMMON = "common";         // 通用类型
    String TIP = "tip";         // 提示类型
    String GROUP = "group";
    String OFFICIAL = "official";           // 官方消息类型

    String PRAISE = "praise";
    String BUSINESS = "business";

    String CHAT = "chat";
    String REMIND = "remind";
    String LIVE="live";

}
