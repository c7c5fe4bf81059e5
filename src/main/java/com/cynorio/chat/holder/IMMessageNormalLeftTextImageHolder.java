/*
 * Binds an official message that has one image by parsing the attachment JSON into AttachOfficial,
 * whose title, content and image URL fill the card. Tapping the card opens HotCampaignActivity
 * with the detail URL, the share text, the title, the image URL and a top bar name.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.ui.activity.found.HotCampaignActivity;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachOfficial;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * @Description 只有一个图片的元素
 */
public class IMMessageNormalLeftTextImageHolder extends IMChatViewHolder{

    @ViewInject(R.id.business)
    LinearLayout business;

    @ViewInject(R.id.img)
    SimpleDraweeView img;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.description)
    TextView description;



    public IMMessageNormalLeftTextImageHolder(View mItemView) {
        super(mItemView);
    }

    @Override
    public void onBind(List<IMMessage> list,IMMessage item, IMChatListener listener) {

        // The custom attachment is serialized with toJson(false) and read back by Gson, where the
        // TypeToken keeps the AttachBaseBean<AttachOfficial> generic type.
        String msgStr = item.getAttachment().toJson(false);
        Gson gson = new Gson();
        AttachBaseBean<AttachOfficial> msgBean = gson.fromJson(msgStr,
                new TypeToken<AttachBaseBean<AttachOfficial>>() {
                }.getType());
        AttachOfficial msg = msgBean.getData();
        FaceConvertUtil.setTextKeepEmoji(title,msg.getTitle());
        FaceConvertUtil.setTextKeepEmoji(description,msg.getContent());
        // The grey background is set on the image view itself, so it shows wherever the loaded
        // image does not cover the view.
        img.setBackgroundColor(Color.parseColor("#E3E3E3"));
        ImageLoaderHelper.displayImage(msg.getImageurl(),img);

        //点击按钮
        business.setOnClickListener((v)->{
            Bundle bundle=new Bundle();
            bundle.putString("contenturl",msg.getDetailurl());
            bundle.putString("sharecontent", msg.getContent());
            bundle.putString("title", msg.getTitle());
            bundle.putString("picurl", msg.getImageurl());
            // The top bar name is looked up from the session id rather than the sender account,
            // with the sender nick as fallback.
            bundle.putString("topbarname", UserInfoUtil.getName(item.getSessionId(),item.getFromNick()));
            UIhelper.startAcitvity((Activity) getRootView().getContext(),HotCampaignActivity.class,bundle);
        });

    }
}
