/*
 * Binds a row for a received burn-after-reading voice message: it loads the sender avatar, gives
 * the audio attachment to the SoundButton, and resumes or ends the countdown. The countdown only
 * starts after playback stops for the first time. At that point onPlayStop stores a start time in
 * SPUtil, sends a burn notice through IMSend and posts an update event. Later binds then find a
 * start time other than "0" and run the CountDownView. Once no time is left, bind posts a delete
 * event instead. Taps are ignored for uuids in IMChatAdapter.delLists, and a long press stops this
 * row's own playback before handing off to the listener.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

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
import com.cynorio.ui.widget.CountDownView;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.util.DateUtil;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * 阅后即焚-接收-语音
 */
public class IMMessageBurnLeftAudioHolder extends IMChatViewHolder {

    @ViewInject(R.id.head)
    SimpleDraweeView head;
    @ViewInject(R.id.timing)
    CountDownView timing;
    @ViewInject(R.id.burnmsg_ivSound)
    SoundButton burnmsg_ivSound;

    /**
     * Uuid of the message bound most recently; it is reset on every onBind and read by
     * changeAudioAnim.
     */
    String id;

    /**
     * Registers while the row is attached to a window so changeAudioAnim gets AudioRecyclableEvent
     * posts on the main thread.
     */
    public IMMessageBurnLeftAudioHolder(View rootView) {
        super(rootView);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isRegistered guard keeps a row that detaches and reattaches from registering
                // the same holder twice.
                if (!EventBus.getDefault().isRegistered(IMMessageBurnLeftAudioHolder.this)) {
                    EventBus.getDefault().register(IMMessageBurnLeftAudioHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Unregistering on detach means a row that is off screen stops receiving posted
                // events.
                EventBus.getDefault().unregister(IMMessageBurnLeftAudioHolder.this);
            }
        });
    }

    @Override
    public void onBind(List<IMMessage> data, final IMMessage message, final IMChatListener listener) {
        // Stored so that bus events can be matched against the message this recycled row now
        // shows.
        this.id = message.getUuid();
        // The avatar URL comes from the "sendheadAddress" remote extension if present, passed
        // through UserInfoUtil.getAvatar with the sender account; otherwise an empty string is
        // passed as the fallback.
        Map<String, Object> map = message.getRemoteExtension();
        if (map != null && map.get("sendheadAddress") != null) {
            String url = (String) map.get("sendheadAddress");
            url = UserInfoUtil.getAvatar(message.getFromAccount(), url);
            ImageLoaderHelper.displayImage(url, head);
        } else {
            String imageUrl = UserInfoUtil.getAvatar(message.getFromAccount(), "");
            ImageLoaderHelper.displayImage(imageUrl, head);
        }
        AudioAttachment fileAttachment = (AudioAttachment) message.getAttachment();
        if (fileAttachment != null) {
            burnmsg_ivSound.setVoice64(message.getUuid(), "", fileAttachment.getUrl());
            // The duration is in milliseconds and integer division truncates it to whole seconds,
            // so 3500 ms shows as "3".
            burnmsg_ivSound.setSoundSec(fileAttachment.getDuration() / 1000 + "");
        }

        // Cancelled first because the holder is recycled, and a countdown left over from the
        // previous message must not keep running on this row.
        timing.cancel();
        // "0" is the default returned when no start time is stored for this uuid, meaning the
        // voice has not been played yet, so no countdown is shown.
        if (TextUtils.equals("0", SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"))) {
            timing.cancel();
        } else {
            // Remaining seconds for this uuid, based on the voice countdown length.
            int timeLast = MsgCountDown.getInstance().getCurrentCountDown(MsgCountDown.VOICE_COUNTTIME, message.getUuid());
            // A positive value restarts the view; zero or below means the time has run out and the
            // message is posted for deletion.
            if (timeLast > 0) {
                timing.setMessage(message);
                timing.setRowId(message.getUuid());
                // Converts seconds to milliseconds with one second added: 4 seconds left gives
                // 5000 ms.
                timing.setTotalTime((timeLast + 1) * 1000);
                timing.start();
            } else {
                //删除消息
                EventBus.getDefault().post(new ChatMsgStateEvent().setMessage(message).setState(ChatMsgState.DELETE_MESSAGE));
            }
        }

        // Re-syncs the animation for the recycled row. It posts start only if SpeexPlayer is
        // playing this very uuid and stop otherwise, so another message's animation does not carry
        // over.
        if (SpeexPlayer.getInstance().isPlaying() &&
                TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId()))
            EventBus.getDefault().post(new AudioAnimEvent().setStart(true).setVoiceId(message.getUuid()));
        else
            EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));

        burnmsg_ivSound.setPlayStateChangedListener(new PlayStateChangedListener() {

            @Override
            public void onPlayStart(String voiceFileName) {

            }

            @Override
            public void onPlayStop(String voiceFileName) {
                // Playback that ends for a message already queued for deletion changes nothing.
                if (!IMChatAdapter.delLists.contains(voiceFileName)) {
                    // Only the first stop records a start time. Replays leave the stored time, the
                    // burn notice and the countdown untouched.
                    if (TextUtils.equals(SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"), "0")) {
                        // This per-uuid value is what onBind checks to decide whether a countdown
                        // runs.
                        SPUtil.getInstance().setBurnMsgStartTime(DateUtil.getDate(), message.getUuid());
                        // Tells the sender account that this uuid has been consumed.
                        IMSend.getInstance().sendBurnMsg(message.getFromAccount(), message.getUuid());
                        // Posts an update state event carrying the uuid and session id.
                        EventBus.getDefault().post(new ChatMsgStateEvent()
                                .setId(message.getUuid())
                                .setTo(message.getSessionId())
                                .setState(ChatMsgState.UPDATE_MESSAGE));
                    }
                }
            }
        });

        burnmsg_ivSound.setOnClickListener(v -> {
            try {
                // Taps on a message queued for deletion do nothing.
                if (IMChatAdapter.delLists.contains(message.getUuid())) {
                    return;
                }
                // A manual tap while auto-play is running switches auto-play off before this sound
                // is played.
                if (SpeexPlayer.getInstance().isAutoPlay() && SpeexPlayer.getInstance().isPlaying()) {
                    SpeexPlayer.getInstance().setAutoPlay(false);
                }
                burnmsg_ivSound.playSound();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        burnmsg_ivSound.setOnLongClickListener(v -> {

            // A long press first stops playback if this message is the one playing, posting the
            // stop animation before stopping the player.
            if (SpeexPlayer.getInstance().isPlaying() &&
                    TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())) {
                EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));
                SpeexPlayer.getInstance().stop();
            }

            // Returning true consumes the long press so the click handler does not also fire.
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        // Opens ProfileActivity for the sender account under "HiNum"; "isFromChat" is added only
        // in P2P sessions.
        head.setOnClickListener(v -> {
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", message.getFromAccount());
            ((Activity) getRootView().getContext()).startActivityForResult(intent, 12);
            ((Activity) getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);

        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeAudioAnim(AudioRecyclableEvent event) {
        if (!TextUtils.equals(event.getId(), id)) {

        }
    }

}
