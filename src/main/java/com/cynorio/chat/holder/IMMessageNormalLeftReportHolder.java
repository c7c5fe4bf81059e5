/*
 * Renders the notice shown after a private broadcast ends, parsed from the custom attachment's
 * JSON. If SPUtil already records a complaint for that broadcast, a thank-you line is shown.
 * Otherwise the final word "投诉" becomes a clickable span that opens FeedbackActivity, unless
 * DateUtil finds the message too old.
 */
package com.cynorio.chat.holder;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.ui.activity.chat.FeedbackActivity;
import com.cynorio.ui.widget.MyClickText;
import com.cynorio.util.DateUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachLive;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * @Description 聊天（自定义消息 私播投诉）
 */
public class IMMessageNormalLeftReportHolder extends IMChatViewHolder {
    @ViewInject(R.id.text)
    TextView text;

    public IMMessageNormalLeftReportHolder(View mItemView) {
        super(mItemView);
    }

    @Override
    public void onBind(List<IMMessage> list,final IMMessage item, final IMChatListener listener) {
        Gson gson = new Gson();
        AttachBaseBean<AttachLive> msgBean = gson.fromJson(item.getAttachment().toJson(false),
                new TypeToken<AttachBaseBean<AttachLive>>() {}.getType());
        final AttachLive msg = msgBean.getData();
        // The preference key is the first half of the broadcast id plus "report", so the id
        // "abcdef" gives "abcreport". A stored "1" means the complaint was accepted, and "0" is
        // the default.
        String str = SPUtil.getInstance().getStringPreferences(msg.getId().substring(0,msg.getId().length()/2)+"report","0");
        if(TextUtils.equals(str,"1")){
            text.setText("你对本次私播的投诉已受理，感谢你的参与");
        }else {
            final SpannableStringBuilder builder = new SpannableStringBuilder(FaceConvertUtil.getSpannedFromStr("私播已结束，过程中如有问题，可点击投诉"));
            final String sharecontent = "私播已结束，过程中如有问题，可点击投诉";
            // The text has 19 characters and "投诉" starts at index 17, so the span set below covers
            // 17 to 19, exactly that word. Changing the string means updating the literal 19 as
            // well.
            final int index = sharecontent.indexOf("投诉");
            ClickableSpan clickableSpan = new MyClickText(getRootView().getRootView().getContext(), Color.parseColor("#7260ce"), false, () -> {
                // DateUtil.checkDataDistance compares the message time with the current time
                // against a limit of 21600. When it returns true, a "valid time has passed" toast
                // is shown instead of the feedback screen.
                if(DateUtil.checkDataDistance(DateUtil.transferLongToDate(item.getTime()),DateUtil.getCurrentTime(),21600)){
                    ToastUtil.show("已过有效时间");
                }else {
                    Intent intent = new Intent(getRootView().getRootView().getContext(),FeedbackActivity.class);
                    intent.putExtra("hino",item.getFromAccount());
                    intent.putExtra("liveid",msg.getId());
                    intent.putExtra("id",item.getUuid());
                    getRootView().getContext().startActivity(intent);
                }
            });
            builder.setSpan(clickableSpan,index,19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(builder);
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight hides the pressed-state background.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setHighlightColor(Color.TRANSPARENT);

    }
}
