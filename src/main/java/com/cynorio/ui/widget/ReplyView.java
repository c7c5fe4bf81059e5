/*
 * A list item showing one remind entry: the sender's avatar, name, time and reply text or voice
 * clip on top, and below it the target post as a thumbnail, voice button or text. Both
 * constructors inflate item_remind into this layout and cache the child views. setReplyBundle
 * fills the item from a reply bundle, looking the sender up in the database, and
 * setPraiseOrTipBundle fills it from a praise or tip bundle that carries the sender directly. Each
 * setter first calls initData, so every fill starts with the text rows hidden and the colours
 * reset.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.AudioAnimEvent;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.face.FaceConvertUtil;

import de.greenrobot.event.EventBus;

public class ReplyView extends RelativeLayout {
    private String fromAvatar = "";
    private NormalItemView m_from = null;
    private SoundButton m_toSound = null;
    private RoundImageView m_to_userimg = null;
    private ImageView videoIcon;
    private RelativeLayout imgLayout;
    private TextView msg_layout_item;
    private TextView msg_txt;

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout as children of this view, so the
        // following findViewById calls find them.
        LayoutInflater.from(context).inflate(R.layout.item_remind, this, true);
        m_from = (NormalItemView) findViewById(R.id.replyRemind_from_msg);
        m_toSound = (SoundButton) findViewById(R.id.replyRemind_to_Sound);
        m_to_userimg = (RoundImageView) findViewById(R.id.replyRemind_to_userimage);
        videoIcon = (ImageView)findViewById(R.id.video_icon);
        imgLayout = (RelativeLayout)findViewById(R.id.img_layout);
        msg_layout_item = (TextView)findViewById(R.id.msg_layout_item);
        msg_txt = (TextView)findViewById(R.id.msg_txt);

    }

    public ReplyView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_remind, this, true);
        m_from = (NormalItemView) findViewById(R.id.replyRemind_from_msg);
        m_toSound = (SoundButton) findViewById(R.id.replyRemind_to_Sound);
        m_to_userimg = (RoundImageView) findViewById(R.id.replyRemind_to_userimage);
        videoIcon = (ImageView)findViewById(R.id.video_icon);
        imgLayout = (RelativeLayout)findViewById(R.id.img_layout);
        msg_layout_item = (TextView)findViewById(R.id.msg_layout_item);
        msg_txt = (TextView)findViewById(R.id.msg_txt);
    }

    private void initData() {
        // The text rows start hidden; only the text branches of the setters show them again.
        msg_txt.setVisibility(GONE);
        msg_layout_item.setVisibility(GONE);
        m_from.getTopLeftText().setTextColor(ContextCompat.getColor(getRootView().getContext(),R.color.default_gray_999999));
        m_from.getBottomTextView().setTextColor(ContextCompat.getColor(getRootView().getContext(),R.color.default_textColor));
        m_from.getTopRightText().setTextColor(ContextCompat.getColor(getRootView().getContext(),R.color.remind_time_color));
    }

    public void setReplyBundle(Bundle bundle) {
        initData();
        // When no user record exists, the raw fromid stays as the nickname and the avatar stays
        // empty.
        Bundle data = DatabaseUtil.getUserInfo(bundle.getString("fromid"));
        String nickName=bundle.getString("fromid");
        fromAvatar = "";
        if (data != null) {
            nickName=data.getString("username");
            fromAvatar = data.getString("inithead");
        }

        m_from.setAvatar(fromAvatar);
        m_from.setTopRightText(DateUtil.getShorTime(bundle.getString("date")));
        m_from.setTopLeftText(RemarksUtil.getRemarkName(bundle.getString("fromid"), nickName));
        // Sound mode applies only when fromtype is "audio"; a missing fromtype gives false.
        m_from.setIsSound("audio".equals(bundle.getString("fromtype")));

        String tag = "";
        // The reply prefix is added only for remind_type "reply" and is built from tousername,
        // which defaults to empty.
        if (TextUtils.equals(bundle.getString("remind_type"), "reply"))
            tag = "回复 " + bundle.getString("tousername", "") + " ：";

        //回复
        if (m_from.getIsSound()) {
            m_from.setSoundSec(bundle.getString("fromduration"));
            // IdType.valueOf throws if fromvoicetype is missing or isn't an IdType constant name,
            // so reply bundles in sound mode must carry a valid one.
            m_from.setVoiceIdandType(bundle.getString("fromvoiceid"), bundle.getString("fromtext"), SoundButton.IdType.valueOf(bundle.getString("fromvoicetype")));
            m_from.setReplyText(tag, "");

            // If the player is idle or playing another clip, a stop event goes out for this clip;
            // otherwise a start event goes out for the playing id, so the row's animation matches
            // the player.
            if (!SpeexPlayer.getInstance().isPlaying() || !TextUtils.equals(bundle.getString("fromvoiceid"), SpeexPlayer.getInstance().getId()))
                EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(bundle.getString("fromvoiceid")));
            else
                EventBus.getDefault().post(new AudioAnimEvent().setStart(true).setVoiceId(SpeexPlayer.getInstance().getId()));
        } else {
            m_from.getBottomTextView().setVisibility(VISIBLE);
            // Switching on a null String throws, so non-sound bundles need fromtype; images and
            // faces get placeholder text, and other types show fromtext.
            switch (bundle.getString("fromtype")) {
                case "img":
                    m_from.setReplyText(tag, "[图片]");
                    break;
                case "face":
                    m_from.setReplyText(tag, "[动态表情]");
                    break;
                default:
                    m_from.setReplyText(tag, bundle.getString("fromtext"));
                    break;
            }
        }

        String appealPhotoUrl = bundle.getString("appeal_photo","");

        // A missing or empty URL hides the image area; both types load the same URL, and only
        // "video" adds the play icon.
        if(TextUtils.isEmpty(appealPhotoUrl)){
            imgLayout.setVisibility(GONE);
        }else{
            imgLayout.setVisibility(VISIBLE);
            if("video".equals(bundle.getString("appealtype"))){
                ImageLoaderHelper.displayImage(appealPhotoUrl, m_to_userimg);
                videoIcon.setVisibility(VISIBLE);
            }else{
                ImageLoaderHelper.displayImage(appealPhotoUrl, m_to_userimg);
                videoIcon.setVisibility(GONE);
            }
        }

        // The voice button starts hidden; "audioimage" and "audio" show it with the to* keys, and
        // any other type shows appeal_content as emoji text.
        m_toSound.setVisibility(GONE);
        if ("audioimage".equals(bundle.getString("appealtype"))) {
            /**
             * 设置语音按钮
             */
            m_toSound.setVisibility(VISIBLE);
            m_toSound.setVoiceIdandType(bundle.getString("tovoiceid"), bundle.getString("totext"), SoundButton.IdType.valueOf(bundle.getString("tovoicetype")));
            m_toSound.setSoundSec(bundle.getString("toduration"));
        }else if("audio".equals(bundle.getString("appealtype"))){
            m_toSound.setVisibility(VISIBLE);
            m_toSound.setVoiceIdandType(bundle.getString("tovoiceid"), bundle.getString("totext"), SoundButton.IdType.valueOf(bundle.getString("tovoicetype")));
            m_toSound.setSoundSec(bundle.getString("toduration"));
        }else{
            msg_txt.setVisibility(VISIBLE);
            msg_layout_item.setVisibility(VISIBLE);
            FaceConvertUtil.setTextKeepEmoji(msg_txt, bundle.getString("appeal_content"));
        }
    }

    /**
     * Unlike setReplyBundle, this reads sender data from the bundle without a database lookup, and
     * it uses the keys appealphoto and applealtype, so the two setters expect differently built
     * bundles.
     */
    public void setPraiseOrTipBundle(Bundle bundle) {

        initData();
        m_from.setAvatar(bundle.getString("fromhead"));
        m_from.setTopRightText(DateUtil.getShorTime(bundle.getString("date")));

        String appealPhotoUrl = bundle.getString("appealphoto","");

        if(TextUtils.isEmpty(appealPhotoUrl)){
            imgLayout.setVisibility(GONE);
        }else{
            imgLayout.setVisibility(VISIBLE);
            if("video".equals(bundle.getString("applealtype"))){
                ImageLoaderHelper.displayImage(appealPhotoUrl, m_to_userimg);
                videoIcon.setVisibility(VISIBLE);
            }else{
                ImageLoaderHelper.displayImage(appealPhotoUrl, m_to_userimg);
                videoIcon.setVisibility(GONE);
            }
        }

        m_toSound.setVisibility(GONE);
        if ("audioimage".equals(bundle.getString("applealtype"))) {
             /*设置语音按钮*/
            m_toSound.setVisibility(VISIBLE);
            // Both audio types use the fixed IdType.appeal, but "audioimage" reads the to* keys
            // while "audio" reads the appeal* keys.
            m_toSound.setVoiceIdandType(bundle.getString("tovoiceid"), bundle.getString("totext"),SoundButton.IdType.appeal);
            m_toSound.setSoundSec(bundle.getString("toduration"));

        }else if ("audio".equals(bundle.getString("applealtype"))) {

            m_toSound.setVisibility(VISIBLE);
            m_toSound.setVoiceIdandType(bundle.getString("appealvoiceid"), bundle.getString("appealtext"),SoundButton.IdType.appeal);
            m_toSound.setSoundSec(bundle.getString("appealduration"));
        }else{
              msg_txt.setVisibility(VISIBLE);
              msg_layout_item.setVisibility(VISIBLE);
            String msg = bundle.getString("appealtext");
            FaceConvertUtil.setTextKeepEmoji(msg_txt, msg);
        }
        // A type of "0", or no type, selects the praise caption; any other value selects the tip
        // caption.
        String type = bundle.getString("type", "0");
        m_from.setBottomText(TextUtils.equals(type, "0") ? "赞了你的广播" : "打赏了你的广播");
        m_from.setTopLeftText(RemarksUtil.getRemarkName(bundle.getString("fromid"), bundle.getString("fromname")));
    }
}
