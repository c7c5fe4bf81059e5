/*
 * Uploads a video thumbnail bitmap off the main thread through BroadcastUtil. On a successful
 * upload it puts the returned URL into the chat attachment given to the constructor, wraps it as a
 * "chat" or "group" CustomAttachment, and sends the message through IMSend. Each constructor sets
 * only one attachment field, and that choice decides the branch taken in the success callback.
 * Sending happens inside the upload callback, not in onPostExecute, so the task result is always
 * null. A failed or empty upload never sends the message.
 */
package com.cynorio.ui.activity.chat;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cynorio.util.BroadcastUtil;
import com.im.IMSend;
import com.im.attachment.CustomAttachment;
import com.im.bean.chat.AttachGroupChat;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.UpYunException;

public class VideoConverUploader extends AsyncTask<String, Integer, String> {
    Bitmap bitmap;
    IMMessage customMessage = null;
    AttachNormalChat normalChat = null;
    AttachGroupChat groupChat = null;

    /**
     * Group variant: normalChat stays null, so a successful upload takes the group branch.
     */
    public VideoConverUploader(Bitmap bitmap, IMMessage customMessage, AttachGroupChat attach) {
        this.bitmap = bitmap;
        this.customMessage = customMessage;
        groupChat = attach;

    }

    public VideoConverUploader(Bitmap bitmap, IMMessage customMessage, AttachNormalChat attach) {
        this.bitmap = bitmap;
        this.customMessage = customMessage;
        normalChat = attach;
    }

    @Override
    protected String doInBackground(String... params) {
        uploaderConver(bitmap);
        return null;
    }

    public void uploaderConver(Bitmap bitmaps) {
        try {
            BroadcastUtil.uploadChatVideoThumbnial(bitmaps, new Uploader.OnUploadListener() {
                @Override
                public void onUploadSuccess(String url, Object ret) {
                    // An empty URL is treated like a failure, and the message is not sent.
                    if (!TextUtils.isEmpty(url)) {
                        if (normalChat != null) {
                            normalChat.setContent(url);
                            customMessage.setAttachment(new CustomAttachment<AttachNormalChat>("chat", normalChat));
                        } else if (groupChat != null) {
                            groupChat.setContent(url);
                            customMessage.setAttachment(new CustomAttachment<AttachGroupChat>("group", groupChat));

                        } else {
                            // Reached only when the attachment passed to the constructor was null;
                            // nothing is sent.
                            return;
                        }
                        IMSend.getInstance().sendNormalMessage(customMessage, false);
                    }
                }

                @Override
                public void onUploadFailed(Object err) {

                }
            });
        } catch (UpYunException e) {
            e.printStackTrace();
        }
    }
}
