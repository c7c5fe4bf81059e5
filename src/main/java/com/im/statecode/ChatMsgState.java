package com.im.statecode;

/**
 * States carried by ChatMsgStateEvent. ChatTask posts DELETE_MESSAGE after a burn notice.
 */
public enum ChatMsgState {
    //主会话页面
    REMIND_APPLY,

    //聊天页面
    ADD_LOCAL_MESSAGE,//新增本地消息
    DELETE_MESSAGE,//删除消息
    CLEAR_CHAT_HISTORY,//清楚聊天记录
    UPDATE_MESSAGE,//更新消息状态
    UPDATE_INPUT_STATE,//更新录音输入状态
    UPLOAD_PROGRESS,//上传进度
    MSG_RECEIVED,//收到新的消息（所有会话）
    MSG_SENDING,//发送中
    MSG_SENDERROR,//发送失败
}
