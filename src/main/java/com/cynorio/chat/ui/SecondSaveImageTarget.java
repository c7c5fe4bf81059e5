/*
 * Glide target with the same behavior as SaveImageTarget: it saves the loaded bitmap to the
 * gallery and toasts saveimagesuccess or a fixed failure message.
 */
package com.cynorio.chat.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynorio.R;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.ToastUtil;

class SecondSaveImageTarget extends SimpleTarget<Bitmap> {
    final IMChatActivity chatActivity;

    SecondSaveImageTarget(IMChatActivity chatActivity) {
        super();
        this.chatActivity = chatActivity;
    }

    /**
     * Called only once Glide delivers the bitmap; a failed load skips saving and shows no toast.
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
