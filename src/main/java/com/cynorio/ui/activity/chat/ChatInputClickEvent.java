/*
 * Implements every OnChatInputClickListener callback as a no-op, so subclasses override only the
 * callbacks they need. Nothing here keeps state or calls anything.
 */
package com.cynorio.ui.activity.chat;

import java.util.List;

/**
 * 聊天输入控件监听
 */

public class ChatInputClickEvent implements OnChatInputClickListener{
    @Override
    public void onSiboClick() {

    }

    @Override
    public void onGiftClick() {

    }

    @Override
    public void onFinishedRecord(boolean isCancelled, String recordPath, int recordTime) {

    }

    @Override
    public void onBeginRecord() {

    }

    @Override
    public void onSendButtonClick(String text) {

    }

    @Override
    public void onAudioClick() {

    }

    @Override
    public void onExtraFaceClick(String url, String emotionName,
                                 String height, String width, String type) {

    }

    @Override
    public void onLayoutChange() {

    }

    @Override
    public void onStateChange(boolean isOpen) {

    }

    @Override
    public void onVideoClick() {
    }

    @Override
    public void onAlbumClick(List<String> list) {
    }

    @Override
    public void onCameraClick() {
    }

    @Override
    public void onImageClick() {

    }

    @Override
    public void onImageSelected(List<String> list) {

    }

    @Override
    public void onLocationClick() {

    }
}
