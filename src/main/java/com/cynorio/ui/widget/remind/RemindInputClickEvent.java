/*
 * Gives every callback of OnRemindInputClickListener an empty body, so a caller can subclass it
 * and override only the events it needs; events it does not override are ignored.
 */
package com.cynorio.ui.widget.remind;

import java.util.List;

public class RemindInputClickEvent implements OnRemindInputClickListener {

	@Override
	public void onExtraFaceClick(String faceGroup, String faceId, String faceDesc, String faceUrl,
			String faceBase64) {
	}

	@Override
	public void onSendButtonClick(String content) {
	}

	@Override
	public void onImageClick() {
	}

	@Override
	public void onAudioClick() {
	}

	@Override
	public void onCameraClick() {
	}

	@Override
	public void onBeginRecord() {
	}

	/**
	 * Ignores the recording; data may be null when there is none.
	 */
	@Override
	public void onFinishedRecord(boolean isCancel, String data, int seconds) {
	}

	@Override
	public void onLayoutChange() {
	}

	@Override
	public void onAlbumClick(List<String> imgs) {

	}

	@Override
	public void onImageSelected(List<String> paths) {

	}
}
