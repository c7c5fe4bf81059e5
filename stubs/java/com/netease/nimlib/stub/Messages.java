// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: MsgService, MsgServiceObserve and SystemMessageObserver. Sending goes
// through the relay (/nim/send, /nim/notify); what the poll loop receives is kept and handed to the observers.
package com.netease.nimlib.stub;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Messages implements MsgService, MsgServiceObserve, SystemMessageObserver {
    static volatile MsgAttachmentParser parser;

    final Core.Subject<List<IMMessage>> received = new Core.Subject<>();
    final Core.Subject<IMMessage> status = new Core.Subject<>();
    final Core.Subject<AttachmentProgress> progress = new Core.Subject<>();
    final Core.Subject<CustomNotification> notifications = new Core.Subject<>();
    final Core.Subject<List<RecentContact>> recent = new Core.Subject<>();
    final Core.Subject<RecentContact> recentDeleted = new Core.Subject<>();
    final Core.Subject<SystemMessage> system = new Core.Subject<>();
    private volatile History history = new History(null, null);

    /** Loads the account's history (kept as it is when the account is already open). */
    void open(String account) {
        if (!account.equals(history.account)) {
            history = new History(Core.context(), account);
        }
    }

    void close() {
        history = new History(null, null);
    }

    void clearObservers() {
        received.clear();
        status.clear();
        progress.clear();
        notifications.clear();
        recent.clear();
        recentDeleted.clear();
        system.clear();
    }

    MessageImpl find(String uuid) {
        return uuid == null ? null : history.find(uuid);
    }

    // ---- sending

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        final MessageImpl m = (MessageImpl) message;
        final History h = history;
        final Pending<Void> result = new Pending<>();
        if (m.getFromAccount() == null) {
            m.setFromAccount(Core.account());
        }
        m.setStatus(MsgStatusEnum.sending);
        h.put(m);
        RecentContact contact = h.touch(m, false);
        status.fire(m);
        recent.fire(Collections.singletonList(contact));
        Core.WORK.execute(() -> {
            int code = relay(m);
            m.setStatus(code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail);
            if (h.update(m)) {
                h.touch(m, false);
            }
            status.fire(m);
            result.finish(code);
        });
        return result;
    }

    /** Uploads the message's file if needed, then relays it; answers the relay's code (0 when unreachable). */
    private int relay(MessageImpl m) {
        String session = Core.session();
        if (session == null) {
            return 302;
        }
        try {
            upload(m);
            UserInfo me = Core.infos().getUserInfo(m.getFromAccount());
            if (me != null && m.getFromNick() == null) {
                m.setFromNick(me.getName());
            }
            return Relay.post("/nim/send", Json.obj("session", session, "msg", MsgJson.toJson(m, true)), 10000).optInt("code");
        } catch (IOException e) {
            android.util.Log.w("nim-stub", "not sent: " + m.getUuid(), e);
            return 0;
        }
    }

    /** A file with a local path and no url goes to the file store first (PUT {base}/files/nimfiles/<from>/<uuid>.<ext>). */
    private void upload(final MessageImpl m) throws IOException {
        if (!(m.getAttachment() instanceof FileAttachment)) {
            return;
        }
        FileAttachment a = (FileAttachment) m.getAttachment();
        if (!TextUtils.isEmpty(a.getUrl()) || TextUtils.isEmpty(a.getPath())) {
            return;
        }
        String remote = "nimfiles/" + m.getFromAccount() + "/" + m.getUuid()
                + (TextUtils.isEmpty(a.getExtension()) ? "" : "." + a.getExtension());
        m.setAttachStatus(AttachStatusEnum.transferring);
        try {
            Relay.put(remote, new File(a.getPath()), (done, total) -> {
                if (total > 0) {
                    progress.fire(new AttachmentProgress(m.getUuid(), done, total));
                }
            });
        } catch (IOException e) {
            m.setAttachStatus(AttachStatusEnum.fail);
            throw e;
        }
        a.setUrl(Relay.base() + "/" + remote);
        m.setAttachStatus(AttachStatusEnum.transferred);
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(final CustomNotification n) {
        final Pending<Void> result = new Pending<>();
        Core.WORK.execute(() -> {
            String session = Core.session();
            int code = 302;
            try {
                if (session != null) {
                    code = Relay.post("/nim/notify", Json.obj("session", session, "notification",
                            Json.obj("sessionId", n.getSessionId(), "sessionType", n.getSessionType().name(),
                                    "content", n.getContent())), 10000).optInt("code");
                }
            } catch (IOException e) {
                code = 0;
            }
            result.finish(code);
        });
        return result;
    }

    // ---- receiving (called by the poll loop)

    void receive(List<JSONObject> msgs) {
        History h = history;
        String me = Core.account();
        List<IMMessage> list = new ArrayList<>();
        Map<String, RecentContact> contacts = new LinkedHashMap<>();
        for (JSONObject o : msgs) {
            MessageImpl m = MsgJson.fromJson(o);
            if (m.getUuid() == null || h.find(m.getUuid()) != null) {
                continue;
            }
            boolean mine = TextUtils.equals(me, m.getFromAccount());
            if (m.getSessionType() == SessionTypeEnum.P2P && !mine) {
                m.setSessionId(m.getFromAccount());
            }
            m.setStatus(MsgStatusEnum.success);
            h.put(m);
            contacts.put(m.getSessionType() + "/" + m.getSessionId(), h.touch(m, !mine && countsUnread(m)));
            list.add(m);
        }
        if (!list.isEmpty()) {
            received.fire(list);
            recent.fire(new ArrayList<>(contacts.values()));
        }
    }

    private static boolean countsUnread(MessageImpl m) {
        if (m.getMsgType() == MsgTypeEnum.tip
                || m.getMsgType() == MsgTypeEnum.notification && (Core.options() == null || !Core.options().teamNotificationMessageMarkUnread)) {
            return false;
        }
        return m.getConfig() == null || m.getConfig().enableUnreadCount;
    }

    void notification(JSONObject o) {
        CustomNotification n = new CustomNotification();
        String from = Json.str(o, "fromAccount") != null ? Json.str(o, "fromAccount") : Json.str(o, "from");
        String sessionId = Json.str(o, "sessionId");
        n.setSessionType("Team".equals(o.optString("sessionType")) ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
        if (n.getSessionType() == SessionTypeEnum.P2P && from != null
                && (sessionId == null || sessionId.equals(Core.account()))) {
            sessionId = from;
        }
        n.setSessionId(sessionId);
        n.setFromAccount(from);
        n.setContent(Json.str(o, "content"));
        notifications.fire(n);
    }

    void systemMessage(JSONObject o) {
        Object attach = o.opt("attach");
        system.fire(new SystemMessage(Json.str(o, "content"), attach == null || attach == JSONObject.NULL ? null : attach.toString()));
    }

    // ---- local history

    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        MessageImpl m = (MessageImpl) message;
        History h = history;
        m.setTime(time);
        if (m.getFromAccount() == null) {
            m.setFromAccount(Core.account());
        }
        if (m.getStatus() == MsgStatusEnum.sending) {
            m.setStatus(MsgStatusEnum.success);
        }
        h.put(m);
        RecentContact contact = h.touch(m, false);
        if (notify) {
            received.fire(Collections.<IMMessage>singletonList(m));
            recent.fire(Collections.singletonList(contact));
        }
        Pending<Void> result = new Pending<>();
        result.success(null);
        return result;
    }

    @Override
    public void updateIMMessageStatus(IMMessage message) {
        history.update((MessageImpl) message);
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return history.byUuids(uuids);
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        Pending<List<IMMessage>> result = new Pending<>();
        result.success(history.query(anchor, direction, limit, asc));
        return result;
    }

    @Override
    public void deleteChattingHistory(IMMessage message) {
        history.remove(message.getUuid());
    }

    @Override
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        history.clear(account, sessionType);
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Pending<List<RecentContact>> result = new Pending<>();
        result.success(history.recents());
        return result;
    }

    @Override
    public void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
        RecentContact removed = history.removeRecent(account, sessionType);
        if (removed != null) {
            recentDeleted.fire(removed);
        }
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact cleared = history.clearUnread(account, sessionType);
        if (cleared != null) {
            recent.fire(Collections.singletonList(cleared));
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int n = 0;
        for (RecentContact c : history.recents()) {
            n += c.getUnreadCount();
        }
        return n;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser p) {
        parser = p;
    }

    // ---- observers

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        received.register(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        status.register(observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        progress.register(observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        notifications.register(observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recent.register(observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        recentDeleted.register(observer, register);
    }

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        system.register(observer, register);
    }
}
