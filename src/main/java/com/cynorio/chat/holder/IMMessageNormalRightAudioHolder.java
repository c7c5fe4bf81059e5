/*
 * Binds an audio message row made of an error icon, a burn tip and a SoundButton that plays the
 * attachment. On each bind it stores the message uuid in id and posts an AudioAnimEvent: a start
 * event when SpeexPlayer is playing this uuid, and a stop event otherwise. The holder is kept from
 * recycling while its sound plays, both through the button's play-state listener and through
 * AudioRecyclableEvent. changeAudioAnim receives that event only while the row is attached, and
 * only acts on it when the event's id matches. Tapping the error icon resends the message.
 */
package com.cynorio.chat.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.event.AudioAnimEvent;
import com.cynorio.event.AudioRecyclableEvent;
import com.cynorio.listener.PlayStateChangedListener;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.widget.SoundButton;
import com.cynorio.util.view.annotation.ViewInject;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Map;

public class IMMessageNormalRightAudioHolder extends IMChatViewHolder {


    @ViewInject(R.id.error)
    ImageView error;

    @ViewInject(R.id.sound)
    SoundButton sound;

    @ViewInject(R.id.burn_tip)
    TextView burn_tip;

    /**
     * Holds the uuid of the message bound last. changeAudioAnim compares incoming events against
     * it, so it has to be set before events for the new message arrive.
     */
    String id;

    public IMMessageNormalRightAudioHolder(View itemView) {
        super(itemView);
        // The holder registers while its row is attached to a window. changeAudioAnim then
        // filters incoming events by the message currently bound.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(IMMessageNormalRightAudioHolder.this)) {
                    EventBus.getDefault().register(IMMessageNormalRightAudioHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Unregistering on detach keeps a row that is off screen from reacting to events;
                // the next attach registers it again.
                EventBus.getDefault().unregister(IMMessageNormalRightAudioHolder.this);
            }
        });
    }

    @Override
    public void onBind(List<IMMessage> datas, IMMessage message, IMChatListener listener) {
        id = message.getUuid();
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();

        if (attachment != null) {
            sound.setVoice64(message.getUuid(), "", attachment.getUrl());
            // The duration is in milliseconds, and integer division drops the fraction, so 3500 is
            // shown as "3".
            sound.setSoundSec("" + attachment.getDuration() / 1000);
        }
        Map<String, Object> extension = message.getRemoteExtension();
        // The burn tip shows only when "isburn" exists and is true. An absent key or a false value
        // hides it, so a recycled row does not keep a stale tip.
        if (extension != null && extension.get("isburn") != null && (Boolean) extension.get("isburn")){
            burn_tip.setVisibility(View.VISIBLE);
        } else {
            burn_tip.setVisibility(View.GONE);
        }

        // Only the fail status shows the error icon; every other status hides it.
        switch (message.getStatus()) {
            case fail:
                error.setVisibility(View.VISIBLE);
                break;
            default:
                error.setVisibility(View.GONE);
                break;
        }
        // The start-or-stop decision is made again on every bind because the holder may be reused
        // for another message. A row whose message is not the one playing always gets a stop
        // event.
        if (SpeexPlayer.getInstance().isPlaying()) {
            if (TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())) {
                EventBus.getDefault().post(new AudioAnimEvent().setStart(true).setVoiceId(message.getUuid()));
            } else {
                EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));
            }
        } else {
            EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));
        }

        // While playback runs, the holder is marked non-recyclable so RecyclerView does not hand
        // this view to another message in the middle of playback; it is released when playback
        // stops.
        sound.setPlayStateChangedListener(new PlayStateChangedListener() {
            @Override
            public void onPlayStop(String id) {
                setIsRecyclable(true);
            }

            @Override
            public void onPlayStart(String id) {
                setIsRecyclable(false);
            }
        });
        error.setOnClickListener(v -> {
            // A retry first posts MSG_SENDING for this uuid and session, then resends the same
            // message.
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });
        sound.setOnClickListener(v -> {
            // A manual tap during auto play switches auto play off before playSound runs.
            if (SpeexPlayer.getInstance().isAutoPlay() && SpeexPlayer.getInstance().isPlaying()) {
                SpeexPlayer.getInstance().setAutoPlay(false);
            }
            sound.playSound();
        });
        sound.setOnLongClickListener(v -> {
            // Playback is stopped only if this message is the one playing. The menu is then opened.
            if (SpeexPlayer.getInstance().isPlaying()) {
                if (TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())) {
                    EventBus.getDefault().post(new AudioAnimEvent().setStop(true).setVoiceId(message.getUuid()));
                    SpeexPlayer.getInstance().stop();
                }
            }
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeAudioAnim(AudioRecyclableEvent event) {
        // Events for other messages are ignored. While id is still null, only an event with a null
        // id would pass this check.
        if (!TextUtils.equals(event.getId(), id)) {
            return;
        }
        // The recyclable flag simply mirrors the event: true releases the row and false keeps it.
        if (event.isRecycleable()) {
            setIsRecyclable(true);
        } else {
            setIsRecyclable(false);
        }

    }
}
