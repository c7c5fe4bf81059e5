/*
 * Holds the string tags for custom IM payloads: top-level type values, the subtype values carried
 * inside a type's data, and the input-state flag values. IMSend.sendInput, for instance, pairs
 * CHAT as the type with INPUTSTATE as the subtype.
 */
package com.im;

public class IMConstant {

    /**
     * Top-level type values; COMMON, CHAT, GROUP, OFFICIAL and PRAISE match the same-named entries
     * of CustomAttachmentType.
     */
    public static final String COMMON = "common";         // 通用类型
    public static final String CHAT = "chat";             // 聊天类型
    public static final String GROUP = "group";           // 入群邀请类型
    public static final String OFFICIAL = "official";           // 官方消息类型

    //点赞类型
    public static final String PRAISE = "praise";         // 点赞类型
    public static final String TICKET = "ticket";

    //活跃类型
    public static final String activity = "activity";         // 活跃类型

    //------------common自定义消息子类型------------
    public static final String NOTIFY = "notify";          // 通知
    /**
     * Same string as CustomAttachmentType.TIP, but here it serves as a subtype under common rather
     * than as a top-level type.
     */
    public static final String TIP = "tip";                // 提示
    //------------common自定义消息子类型------------

    //------------chat自定义消息子类型------------
    //搭讪相关
    public static final String APPLY = "apply";          // 申请搭讪
    public static final String REFUSE = "refuse";          // 拒绝搭讪
    public static final String ACCEPT = "accept";          // 接受搭讪
    //私聊优化
    public static final String AUTHPASS = "authpass";          // 好友授权通过
    public static final String CLOSE = "close";          // 关闭会话
    public static final String CANCEL = "cancel";          // 取消关闭会话
    /**
     * Subtype of the typing-state notification; the state value itself travels in the data's
     * message field.
     */
    public static final String INPUTSTATE = "inputstate";
    public static final String APPEAL = "appeal";          // 申诉
    public static final String LOGINOUT = "loginout";
    //聊天操作
    public static final String COMMENT = "comment";//评论
    public static final String REPLY = "reply";//回复
    //海贝消息
    public static final String HAIBEI = "haibei";
    //房间的建立销毁
    public static final String LIVE = "live";//直播间消息
    public static final String LIVEREMOVE = "liveremove";
    //贴图
    public static final String STICKERS = "stickers";

    //------------chat自定义消息子类型------------

    //------------business自定义消息子类型------------
    public static final String GIFTMSG = "giftmsg";          // 送礼弹幕
    public static final String GIFTNOTICE = "giftnotice";          // 送礼通知
    public static final String ONLINE = "online";          // 上下架广播
    public static final String LUCKY = "lucky";          // 中奖消息

    /**
     * DICEGAME names the game; the five entries after it are its step subtypes (result, apply,
     * accept, refuse, close).
     */
    public static final String DICEGAME = "dicegame";
    public static final String DICEGAME_DICERESULT = "diceresult";
    public static final String DICEGAME_DICEAPPLY = "diceapply";
    public static final String DICEGAME_DICEACCEPT = "diceaccept";
    public static final String DICEGAME_DICEREFUSE = "dicerefuse";
    public static final String DICEGAME_DICECLOSE = "diceclose";
    //------------business自定义消息子类型------------

    //------------输入状态------------
    public interface InputState {
        /**
         * These are strings, so comparisons must use equals against "1" or "0", not a boolean
         * test.
         */
        String VISIBLE = "1";          // 可见
        String GONE = "0";             // 不可见
    }
}
