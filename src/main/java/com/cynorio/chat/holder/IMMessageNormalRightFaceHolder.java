/*
 * Binds a sticker message row by parsing the attachment JSON with Gson into an AttachNormalChat.
 * When a max image URL is present, that image is loaded. Without it, the sticker comes from a
 * local GIF under Configure.faceFilePath, found by face group directory and face id. A fail status
 * shows an error icon whose tap resends the message, and a long press goes to the chat listener.
 */
package com.cynorio.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.config.Configure;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.IMSend;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachNormalChat;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class IMMessageNormalRightFaceHolder extends IMChatViewHolder {


    @ViewInject(R.id.error)
    ImageView error;
    @ViewInject(R.id.msg_face)
    SimpleDraweeView msg_face;

    public IMMessageNormalRightFaceHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void onBind(List<IMMessage> datas, IMMessage message, IMChatListener listener) {

        // The fail status shows the error icon; every other status hides it.
        switch (message.getStatus()) {
            case fail:
                error.setVisibility(View.VISIBLE);
                break;
            default:
                error.setVisibility(View.GONE);
        }

        // The attachment is serialised to JSON and read back as AttachBaseBean<AttachNormalChat>.
        // The TypeToken keeps the generic type, so Gson fills data with the right class.
        String data = message.getAttachment().toJson(false);
        AttachNormalChat face = new Gson().<AttachBaseBean<AttachNormalChat>>fromJson(data, new TypeToken<AttachBaseBean<AttachNormalChat>>() {
        }.getType()).getData();
        if (!TextUtils.isEmpty(face.getMaximageurl())) {
            ImageLoaderHelper.displayImage(face.getMaximageurl(), msg_face);
        } else {
            // The drawable is cleared first, so a recycled row shows nothing rather than the
            // previous sticker when no local GIF is found.
            msg_face.setImageDrawable(null);
            if (!TextUtils.isEmpty(face.getFacegroup()) && !TextUtils.isEmpty(face.getFaceid())) {
                // File.list returns null when the directory is missing or unreadable; substituting
                // an empty array makes the loop skip.
                String[] files = new File(Configure.faceFilePath).list();
                if (files == null) files = new String[0];
                for (String file : files) {
                    // The face group must match a directory entry name exactly before the GIF path
                    // is built.
                    if (TextUtils.equals(face.getFacegroup(), file)) {
                        try {
                            // The path is faceFilePath + group + "/" + id + ".gif", so group g1
                            // and id 7 give faceFilePath + "g1/7.gif". Because the parts are
                            // joined directly, faceFilePath has to end with a separator.
                            File faceFile = new File(Configure.faceFilePath + face.getFacegroup() + "/" + face.getFaceid() + ".gif");
                            if (faceFile.exists()) {

                                GifDrawable gifFromFile = new GifDrawable(faceFile);
                                msg_face.setImageDrawable(gifFromFile);
                            }


                        } catch (IOException e) {
                            // A GIF that cannot be read is only logged, and the view stays empty.
                            e.printStackTrace();
                        }
                    }
                }


            }

        }

        error.setOnClickListener(v -> {
            // A retry marks the message as sending for its uuid and session, then resends it.
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });

        msg_face.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });

    }
}
