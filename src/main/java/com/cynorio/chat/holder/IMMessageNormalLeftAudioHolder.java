/*
 * Binds an incoming voice message row: the avatar comes from the message's remote extension, the
 * SoundButton gets the clip and its length, the sender name shows only in team chats, and an
 * unread marker stays until the status is read. Playback state lives in the SpeexPlayer singleton,
 * which every row shares. Starting a clip pins this holder so RecyclerView keeps its view, and
 * stopping releases it. While the row is attached, AudioRecyclableEvent can pin or release the
 * holder by message id. A tap marks the message read through the NIM MsgService and announces the
 * change with ChatMsgStateEvent.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.AudioAnimEvent;
import com.cynorio.event.AudioRecyclableEvent;
import com.cynorio.listener.PlayStateChangedListener;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * Row for an incoming voice message. It subscribes to EventBus while attached to the window so that
 * AudioRecyclableEvent can pin or release it while its clip plays.
 */
public class IMMessageNormalLeftAudioHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.sound)
    SoundButton sound;
    @ViewInject(R.id.unread)
    ImageView unread;
    /**
     * Uuid of the bound message, set at the start of each onBind; changeAudioAnim compares event
     * ids against it so that it reacts only to events for this row.
     */
    String id;
    public IMMessageNormalLeftAudioHolder(View rootView) {
        super(rootView);
        //注册事件，接收可回收状态的变化
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Attach can fire more than once across recycling, and EventBus throws when the
                // same subscriber is registered twice, so the check comes first.
                if (!EventBus.getDefault().isRegistered(IMMessageNormalLeftAudioHolder.this)) {
                    EventBus.getDefault().register(IMMessageNormalLeftAudioHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Once detached, the holder stops receiving AudioRecyclableEvent, so a row that is
                // off screen cannot be pinned or released.
                EventBus.getDefault().unregister(IMMessageNormalLeftAudioHolder.this);
            }
        });
    }

    @Override
    public void onBind(final List<IMMessage> listMessages, final IMMessage message,final IMChatListener listener) {
        id = message.getUuid();
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if(remoteExtension!=null&& remoteExtension.get("sendheadAddress")!=null){
//            头像处理,读取消息中附带的头像地址
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), (String) remoteExtension.get("sendheadAddress")) , head);
        }else{
//            消息中没有附带头像地址
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(message.getFromAccount(), "") , head);
        }

        AudioAttachment audio = (AudioAttachment) message.getAttachment();

        if (audio != null) {
            sound.setVoice64(message.getUuid(), "", audio.getUrl());
            // NIM reports duration in milliseconds; integer division truncates, so 4800 ms shows
            // as 4.
            sound.setSoundSec("" + (audio.getDuration() / 1000));
        }

        // Only Team and P2P are handled; any other session type leaves the name view as the
        // previous bind left it.
        switch (message.getSessionType()) {
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name, UserInfoUtil.getName(message.getFromAccount(), message.getFromNick()));
                break;
            case P2P:
                name.setVisibility(View.GONE);
                break;
        }

        // Every status other than read, including unread and fail, shows the marker.
        switch (message.getStatus()) {
            case read:
                unread.setVisibility(View.GONE);
                break;
            default:
                unread.setVisibility(View.VISIBLE);
                break;
        }

        // The adapter's static needAutoPlayId names the message to play as soon as its row binds.
        // If an auto-play run is already sounding, the flag is cleared first so this start is
        // treated as a manual one.
        if (TextUtils.equals(IMChatAdapter.needAutoPlayId  , message.getUuid())) {
            if (SpeexPlayer.getInstance().isAutoPlay() && SpeexPlayer.getInstance().isPlaying()) {
                SpeexPlayer.getInstance().setAutoPlay(false);
            }
            sound.playSound();
        }

        // A reused row must show the animation for the message it now holds: start when the shared
        // player is on this uuid, otherwise stop for this uuid.
        if (SpeexPlayer.getInstance().isPlaying() && TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())) {
            EventBus.getDefault().post(new AudioAnimEvent().setStart(true).setVoiceId(SpeexPlayer.getInstance().getId()));
        } else {
            EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));

        }

        sound.setAutoMode(false);
        // onPlayStart pins the holder and, for an unread message, turns on auto-play. When the
        // same clip stops while auto-play is on, onPlayStop hands the message to
        // listener.autoPlay. onPlayStop also clears needAutoPlayId, so a later rebind does not
        // replay the clip.
        sound.setPlayStateChangedListener(new PlayStateChangedListener() {
            @Override
            public void onPlayStop(String id) {
                setIsRecyclable(true);
                IMChatAdapter.needAutoPlayId = "";
                if (TextUtils.equals(id, SpeexPlayer.getInstance().getId()) && SpeexPlayer.getInstance().isAutoPlay()) {
                    listener.autoPlay(message);
                }
            }

            @Override
            public void onPlayStart(String id) {
                setIsRecyclable(false);
                if (message.getStatus() != MsgStatusEnum.read) {
                    SpeexPlayer.getInstance().setAutoPlay(true);
                }
            }
        });


        // A manual tap cancels a running auto-play before playing. Only the first tap on an unread
        // message updates the status: it is set locally, saved through NIM, and announced as
        // UPDATE_MESSAGE keyed by uuid and session id.
        sound.setOnClickListener(view->{
            if (SpeexPlayer.getInstance().isAutoPlay() && SpeexPlayer.getInstance().isPlaying()) {
                SpeexPlayer.getInstance().setAutoPlay(false);
            }
            sound.playSound();
            if (message.getStatus() != MsgStatusEnum.read) {
                //设置语音消息已读
                message.setStatus(MsgStatusEnum.read);
                //通过NIM SDK更新消息状态为已读
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                //更新指定id消息的状态
                EventBus.getDefault().post(
                        new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setMessage(message).setState(ChatMsgState.UPDATE_MESSAGE));
            }
        });

        // The playing clip is stopped only if it belongs to this message, and then the long press
        // goes to the listener. Returning true consumes the event, so no click follows.
        sound.setOnLongClickListener(view->{
            if(SpeexPlayer.getInstance().isPlaying() && TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())){
                EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));
                SpeexPlayer.getInstance().stop();
            }
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });


//        跳到个人界面
        head.setOnClickListener(view->{
            // HiNum carries the sender account, and isFromChat is added only for P2P. The result
            // is requested with code 12. The casts require the row's context to be an Activity.
            Intent it = new Intent(getRootView().getContext() , ProfileActivity.class);
            if(message.getSessionType() == SessionTypeEnum.P2P){
                it.putExtra("isFromChat" , true);
            }
            it.putExtra("HiNum" , message.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(it , 12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold,R.anim.hold_on_left);
        });
    }




    /**
     * Despite its name, this handler only changes recyclability, and only for the event whose id
     * matches this row's message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeAudioAnim(AudioRecyclableEvent event) {
        if (!TextUtils.equals(event.getId(), id)) {
            return;
        }
        if (event.isRecycleable()) {
            setIsRecyclable(true);
        } else {
            setIsRecyclable(false);
        }
    }
}
