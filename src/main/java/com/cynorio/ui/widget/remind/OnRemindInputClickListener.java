package com.cynorio.ui.widget.remind;

import java.util.List;

/**
 * Callbacks from the message input panel: face, send, image, audio, album and camera clicks,
 * recording start and end, selected images, and layout size changes not caused by typing.
 */
public interface OnRemindInputClickListener {

	/**
	 * 点击表情
	 */
	void onExtraFaceClick(String faceGroup, String faceId, String faceDesc, String faceUrl,
			String faceBase64);

	/**
	 * 点击发送
	 */
	void onSendButtonClick(String content);

	/**
	 * 点击图片按钮
	 */
	void onImageClick();

	/**
	 * 点击音频按钮
	 */
	void onAudioClick();

	/**
	 * 点击专辑
	 */
	void onAlbumClick(List<String> imgs);

	/**
	 * 点击相机
	 */
	void onCameraClick();

	/**
	 * 开始录音
	 */
	void onBeginRecord();

	/**
	 * 结束录音
	 * 
	 * @param isCancel
	 *            录音是否已取消
	 * @param data
	 *            录音的 Base64 数据，没有数据时为 null
	 * @param seconds
	 *            录音时长（秒）
	 */
	void onFinishedRecord(boolean isCancel, String data, int seconds);

	/**
	 * 消息布局尺寸改变（输入消息事件外的）
	 */
	void onLayoutChange();

	/**
	 * 选中图片
	 */
	void onImageSelected(List<String> paths);

}
