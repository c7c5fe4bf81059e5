/*
 * RecyclerView adapter for the messages of one chat conversation. Older history is put at the
 * front by addItem(List) and new messages are appended by addItem(IMMessage), and both pass
 * through IMMessageUtil, which can add time rows. modifyItem, notifyItem and removeItem post their
 * work to a Handler and then notify only the rows that the LinearLayoutManager shows, using a
 * payload. The payload bind turns that into a light doRefresh for the user's own image messages.
 * The static fields are shared by every instance.
 */
package com.cynorio.chat.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.IMMessageUtil;
import com.cynorio.event.AudioRecyclableEvent;
import com.cynorio.protocol.Api;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.SPUtil;
import com.im.audodelte.AutoDeleteControl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IMChatAdapter extends RecyclerView.Adapter<IMChatViewHolder> {

    private List<IMMessage> imMessages;
    private IMChatListener listener;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * adapter, and every posted list change runs there.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    public static String needAutoPlayId = "";// 需要自动播放音频的id
    public static Map<String, Integer> progress = new HashMap<>();
    /**
     * removeItem takes the UUIDs of deleted messages out of this list.
     */
    public static List<String> delLists = new LinkedList<>();

    public IMChatAdapter(RecyclerView recyclerView, List<IMMessage> imMessages, IMChatListener listener) {
        this.recyclerView = recyclerView;
        this.imMessages = imMessages;
        this.listener = listener;
    }

    public IMChatAdapter setImMessages(List<IMMessage> imMessages) {
        this.imMessages = imMessages;
        notifyDataSetChanged();
        return this;
    }

    public void addItem(List<IMMessage> imMessages) {
        if (ArrayUtils.isEmpty(imMessages)) return;
        if (ArrayUtils.isEmpty(this.imMessages)) {
            this.imMessages = new ArrayList<>();
        }
        // The batch is first reduced by AutoDeleteControl, then given time rows, and the processed
        // list is what gets inserted at 0. For example, 20 messages that gain 3 time rows insert
        // 23 rows at position 0.
        imMessages = IMMessageUtil.getIMMessagesWithTime(AutoDeleteControl.getInstance().getActualMessages(imMessages));
        this.imMessages.addAll(0, imMessages);
        notifyItemRangeInserted(0, imMessages.size());
    }

    public void addItem(IMMessage imMessage) {
        if (imMessage == null) return;


        // When audio is playing, its id is marked recyclable before the insert and not recyclable
        // after it, so the insert happens between the two events.
        boolean playing = SpeexPlayer.getInstance().isPlaying();
        if (playing){
            AudioRecyclableEvent event = new AudioRecyclableEvent();
            event.setId(SpeexPlayer.getInstance().getId());
            event.setRecycleable(true);
            EventBus.getDefault().post(event);
        }

        // An empty but non-null list is also replaced with a new ArrayList, and this ends the
        // sharing with any list the caller passed in.
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }

        List<IMMessage> addIMMessages = IMMessageUtil.addIMMessageWithTime(imMessages, imMessage);
        this.imMessages.addAll(addIMMessages);
        // The start is the size after adding, minus the count added. With 10 rows and 2 rows added
        // (a time row and the message), the size is 12, so the insert starts at 10 and covers 2
        // rows.
        notifyItemRangeInserted(imMessages.size() - addIMMessages.size(), addIMMessages.size());

        if (playing){
            // 回收
            AudioRecyclableEvent event = new AudioRecyclableEvent();
            event.setId(SpeexPlayer.getInstance().getId());
            event.setRecycleable(false);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Skips tip messages and returns the first other message. If the list is empty or holds only
     * tips, it builds an empty message for the session stamped with the current time.
     */
    public IMMessage getFirstValidMessage(ChatTransferData chatTransferData) {
        if (ArrayUtils.isEmpty(imMessages))
            return MessageBuilder.createEmptyMessage(chatTransferData.getSessionId(), chatTransferData.getSessionType(), System.currentTimeMillis());

        for (IMMessage imMessage : imMessages) {
            if (imMessage.getMsgType() != MsgTypeEnum.tip) {
                return imMessage;
            }
        }
        return MessageBuilder.createEmptyMessage(chatTransferData.getSessionId(), chatTransferData.getSessionType(), System.currentTimeMillis());
    }

    public IMMessage getItem(int position) {
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }
        // A position outside 0 to size-1 gives null instead of throwing.
        if (position < 0 || position >= imMessages.size()) return null;
        return imMessages.get(position);
    }

    public IMMessage getItem(String id) {
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }
        for (IMMessage imMessage : imMessages) {
            if (TextUtils.equals(id, imMessage.getUuid()))
                return imMessage;
        }
        return null;
    }

    /**
     * Linear search by UUID. The result is -1 when no message matches.
     */
    public int getPoi(String id) {
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }
        for (int index = 0; index < imMessages.size(); index++) {
            if (TextUtils.equals(id, imMessages.get(index).getUuid()))
                return index;
        }
        return -1;
    }

    public void modifyItem(String id, IMMessage imMessage) {
        if (ArrayUtils.isEmpty(imMessages) || TextUtils.isEmpty(id) || imMessage == null) return;

        // The index is found when the posted task runs, not at call time, so rows inserted or
        // removed in the meantime are taken into account.
        handler.post(() -> {

            int index = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (TextUtils.equals(id, imMessages.get(i).getUuid())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < imMessages.size()) {
                imMessages.remove(index);
                imMessages.add(index, imMessage);

                // The layout manager must be a LinearLayoutManager, or this cast throws.
                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // Only visible rows are notified. Other rows show the replaced message when they
                // are next bound.
                if (index - first >= 0 && index <= last) {
                    // The payload text is never checked. Any non-empty payload sends the bind to
                    // the payload overload of onBindViewHolder.
                    notifyItemChanged(index, "withPayLoads");
                }
            }
        });
    }

    /**
     * Same lookup and visible-row refresh as modifyItem, but the stored message is not replaced.
     */
    public void notifyItem(String id) {
        if (ArrayUtils.isEmpty(imMessages) || TextUtils.isEmpty(id)) return;

        handler.post(() -> {

            int index = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (TextUtils.equals(id, imMessages.get(i).getUuid())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0 && index < imMessages.size()) {

                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                if (index - first >= 0 && index <= last) {
                    notifyItemChanged(index, "withPayLoads");
                }
            }
        });
    }

    public void removeItem(IMMessage imMessage) {
        if (ArrayUtils.isEmpty(imMessages) || imMessage == null) return;

        handler.post(() -> {

            // The event is posted before the list changes, so whatever holds audio for this UUID
            // sees it while the row still exists.
            AudioRecyclableEvent event = new AudioRecyclableEvent();
            event.setId(imMessage.getUuid());
            event.setRecycleable(true);
            EventBus.getDefault().post(event);

            int index = imMessages.indexOf(imMessage);
            if (index >= 0 && index < imMessages.size()) {

                // delIMMessageWithTime gives the rows to drop, either the message alone or the
                // message with its time row. The index was taken before removal.
                List<IMMessage> removeList = IMMessageUtil.delIMMessageWithTime(imMessages, imMessage);
                this.imMessages.removeAll(removeList);

                if (removeList.size() == 1) {
                    notifyItemRangeRemoved(index, 1);
                } else {
                    // This branch assumes the time row sits just before the message. If the
                    // message is at 7 and its time row at 6, rows 6 and 7 are removed.
                    notifyItemRangeRemoved(index - 1, removeList.size());
                }

                // Each removed row is also deleted from the NIM chat history, its burn time is
                // cleared, playback stops if it is the audio now playing, and its UUID is removed
                // from delLists.
                for (IMMessage message : removeList) {
                    // 同时删掉这条消息的聊天记录
                    NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                    // 焚毁时间清理
                    SPUtil.getInstance().romoveBurnMsgTime(message.getUuid());
                    // 音频播放处理
                    if (SpeexPlayer.getInstance().isPlaying() && TextUtils.equals(message.getUuid(), SpeexPlayer.getInstance().getId())) {
                        SpeexPlayer.getInstance().stop();
                    }
                    // 删除自动删除
                    delLists.remove(message.getUuid());
                }

            }
        });
    }

    public boolean containItem(IMMessage imMessage) {
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }
        return imMessages.contains(imMessage);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemViewType and onCreateViewHolder both defer to IMMessageUtil, so the mapping from
        // message to view type and holder lives there.
        return IMMessageUtil.getItemViewType(imMessages.get(position));
    }

    @Override
    public IMChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return IMMessageUtil.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(IMChatViewHolder holder, int position) {
        holder.onBind(imMessages, imMessages.get(position), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull IMChatViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A row is the user's own when its sender equals Api's user name. Only the user's own
        // image rows with a payload take the doRefresh path, and every other row gets a full
        // onBind.
        boolean fromSelf = TextUtils.equals(Api.getInstance().getUserName(), imMessages.get(position).getFromAccount());
        if (ArrayUtils.isEmpty(payloads)
                || !fromSelf
                || imMessages.get(position).getMsgType() != MsgTypeEnum.image) {
            onBindViewHolder(holder, position);
        } else {
            holder.doRefresh(imMessages.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Like the other accessors, this replaces an empty list so later calls never see null.
        if (ArrayUtils.isEmpty(imMessages)) {
            imMessages = new ArrayList<>();
        }
        return imMessages.size();
    }


}
