/*
 * Callbacks a chat input panel uses to report sends, text state, layout changes, recording results
 * and requests for media, location, gift and image actions.
 */
package com.cynorio.ui.activity.chat;

import java.util.List;

public interface OnChatInputClickListener {
    public void onSendButtonClick(String content);

    public void onExtraFaceClick(String voiceUrl,String voiceTime,String serviceId,String name,String avatar);

    void onGiftClick();

    public void onLayoutChange();

    public void onStateChange(boolean hasContent);

    //发送视频
    void onVideoClick();
    //发送定位
    void onLocationClick();
    void onSiboClick();

    void onBeginRecord();
    /**
     * Reports whether recording succeeded, with the file path and its length in the recorder's
     * units.
     */
    void onFinishedRecord(boolean isSucess,String path,int time);
    void  onCameraClick();
    void  onAlbumClick(List<String> paths);
    void  onAudioClick();

    void onImageSelected(List<String> paths);

    public void onImageClick();
}
