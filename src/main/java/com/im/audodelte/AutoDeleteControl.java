/*
 * Tracks messages marked for timed self-deletion and rewrites history once they expire. Entries
 * (message uuid plus a deadline in minutes) live in a list lazily loaded from a named disk cache
 * and written back after each add or successful remove. getActualMessages filters a loaded message
 * list: it drops view type 0 outright and replaces expired burn messages with a locally saved
 * destroy placeholder, using removeItem as the expiry test.
 */
package com.im.audodelte;

import android.text.TextUtils;

import com.cynorio.chat.util.IMMessageUtil;
import com.cynorio.protocol.Api;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DataCacheUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.SPUtil;
import com.im.attachment.CustomAttachment;
import com.im.attachment.CustomAttachmentType;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理自动删除信息 需要入库
 * 根据时间进行管理
 */

public class AutoDeleteControl {

    private static AutoDeleteControl control;
    private boolean isAutoDelete = false;
    private int deadline = 60;//分钟为单位

    /**
     * Null until first use; addItem and removeItem load it on demand, while getLists replaces it
     * with a fresh load on each call.
     */
    private List<AutoDeleteSub> lists = null;

    public static AutoDeleteControl getInstance() {
        if (control == null) {
            synchronized (AutoDeleteControl.class) {
                if (control == null) {
                    control = new AutoDeleteControl();
                }
            }
        }
        return control;
    }

    private static String AUTO_DELETE_STORE = "autoDelteStore";

    public List<IMMessage> getActualMessages(List<IMMessage> result) {
        if (ArrayUtils.isEmpty(result)) {
            return new ArrayList<IMMessage>();
        }
        List<IMMessage> tmp = new ArrayList<>();
        for (IMMessage msg : result) {
            // True when someone other than the logged-in user sent the message; this decides which
            // account the placeholder shows as sender.
            boolean other = !TextUtils.equals(Api.getInstance().getUserName(), msg.getFromAccount());
            Map<String, Object> map = msg.getRemoteExtension();
            // A missing extension map or a missing isburn key counts as not burnable.
            boolean isburn = map != null && map.get("isburn") != null ? (boolean) map.get("isburn") : false;
            if (IMMessageUtil.getItemViewType(msg) == 0) {
                NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
            } else {
                //如果过期 删除原来的 添加一条自定义消息
                if (isburn && removeItem(msg.getUuid(), DateUtil.transferLongToDate(msg.getTime()), false)) {
                    AttachNormalChat data = new AttachNormalChat();
                    data.setSubtype("destroy");
                    IMMessage message = MessageBuilder.createCustomMessage(msg.getSessionId(),
                            msg.getSessionType(),
                            "",
                            new CustomAttachment(CustomAttachmentType.CHAT, data));

                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enableUnreadCount = false;//不计入未读数
                    message.setConfig(config);
                    if (other) {
                        message.setFromAccount(msg.getSessionId());
                    } else {
                        message.setFromAccount(Api.getInstance().getUserName());
                    }
                    // Saved with the original message's time so the placeholder keeps its place in
                    // the conversation, then the original is deleted.
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, false, msg.getTime());
                    NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                    tmp.add(message);
                } else {
                    tmp.add(msg);
                }
            }
        }
        return tmp;
    }

    public List<AutoDeleteSub> getLists() {
        lists = (List<AutoDeleteSub>) DataCacheUtils.loadListCache(CihiApp.getInstance(), AUTO_DELETE_STORE);
        if (lists == null) {
            lists = new ArrayList<>();
        }
        return lists;
    }

    public void addItem(String uuid, String time) {
        if (lists == null) {
            lists = getLists();
        }
        lists.add(new AutoDeleteSub().setId(uuid).setDeadline(time));
        // Appends without checking for an existing uuid, and removeItem drops only the first
        // match.
        DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList<AutoDeleteSub>) lists, AUTO_DELETE_STORE);
    }

    public boolean removeItem(String uuid, String date, boolean force) {
        if (lists == null) {
            lists = getLists();
        }
        if (ArrayUtils.isEmpty(lists)) {
            return false;
        }
        boolean isremove = false;
        for (AutoDeleteSub sub : lists) {
            if (TextUtils.equals(sub.getId(), uuid)) {
                // The deadline is a minutes string times 60, e.g. "60" gives 3600 for
                // checkDataDistance; a non-numeric deadline throws NumberFormatException, but
                // force short-circuits past the parse.
                if (force || DateUtil.checkDataDistance(date, DateUtil.getCurrentTime(), Integer.parseInt(sub.getDeadline()) * 60)) {
                    isremove = true;
                    lists.remove(sub);
                }
                // break leaves the loop right after any remove, so the for-each iterator is never
                // advanced over the changed list.
                break;
            }
        }
        if (isremove) {
            DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList<AutoDeleteSub>) lists, AUTO_DELETE_STORE);
        }
        return isremove;
    }

    public boolean isAutoDelete() {
        // Needs both the switch and an unexpired VIP end time, as judged by BroadcastUtil.isVip.
        return isAutoDelete && BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime());
    }

    public AutoDeleteControl setAutoDelete(boolean autoDelete) {
        isAutoDelete = autoDelete;
        return this;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }
}
