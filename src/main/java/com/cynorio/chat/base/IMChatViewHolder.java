/*
 * Base for chat message holders: the constructor injects the subclass's annotated view fields from
 * the item root, so they are filled before any onBind call. Subclasses implement onBind for full
 * binding and may override doRefresh for a lighter status-only update.
 */
package com.cynorio.chat.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.util.view.ViewUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 聊天消息的ViewHolder基类：构造时按 @ViewInject 注入子类的控件
 */
public abstract class IMChatViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;

    public IMChatViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        // Subclass field initializers run after this constructor returns, so an injected field
        // must not also have an initializer or it would overwrite the injected view.
        ViewUtils.inject(this, rootView);
    }

    /** 这一条消息的根布局 */
    public View getRootView() {
        return rootView;
    }

    /**
     * 绑定一条消息
     *
     * @param listMessages 当前列表中的全部消息
     * @param message      这一条消息
     * @param listener     点击、长按等事件回调
     */
    public abstract void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener);

    /**
     * 只刷新状态(如发送进度)，默认什么都不做
     */
    public void doRefresh(IMMessage message) {
    }
}
