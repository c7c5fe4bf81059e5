/*
 * Glide target that saves the loaded bitmap to the gallery through the chat activity. It then
 * shows the saveimagesuccess string on success, or a fixed failure toast.
 */
package com.cynorio.chat.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynorio.R;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.ToastUtil;

class SaveImageTarget extends SimpleTarget<Bitmap> {
    final IMChatActivity chatActivity;

    SaveImageTarget(IMChatActivity chatActivity) {
        super();
        this.chatActivity = chatActivity;
    }

    /**
     * Runs only when the bitmap loads; a failed load reaches neither the save nor either toast.
     */
    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        //保存图片
        if (ImageUtil.saveImageToGallery(chatActivity, bitmap))
            ToastUtil.showToast(chatActivity, null, R.string.saveimagesuccess);
        else
            ToastUtil.show("图片保存失败");
    }
}
