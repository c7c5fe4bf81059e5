package com.cynorio.chat.event;

import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * A chat image was tapped: all image urls of the chat with their message ids, the index of the
 * tapped one, its view and its message. The chat screen opens the image pager from it.
 */
public class IMMessageImageEvent {

    private int nowIndex;
    private List<String> imgs;
    private List<String> msgIds;
    private ShapedDraweeView shapedDraweeView;
    private IMMessage message;

    public int getNowIndex() {
        return nowIndex;
    }

    public void setNowIndex(int nowIndex) {
        this.nowIndex = nowIndex;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getMsgIds() {
        return msgIds;
    }

    public void setMsgIds(List<String> msgIds) {
        this.msgIds = msgIds;
    }

    public ShapedDraweeView getShapedDraweeView() {
        return shapedDraweeView;
    }

    public void setShapedDraweeView(ShapedDraweeView shapedDraweeView) {
        this.shapedDraweeView = shapedDraweeView;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
