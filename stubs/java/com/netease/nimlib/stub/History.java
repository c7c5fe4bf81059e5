// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: one account's local history and recent contacts, in memory and in
// the app's files/nim/<account>.json ({"msgs":[message...],"recents":[{"unread":n,"msg":message}...]}).
package com.netease.nimlib.stub;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class History {
    final String account;
    private final File file;
    private final List<MessageImpl> msgs = new ArrayList<>();
    private final List<RecentContactImpl> recents = new ArrayList<>();

    /** account null: nobody logged in, nothing kept. context null: kept in memory only. */
    History(Context context, String account) {
        this.account = account;
        this.file = context == null || account == null ? null
                : new File(new File(context.getFilesDir(), "nim"), account.replaceAll("[^\\w.-]", "_") + ".json");
        load();
    }

    synchronized MessageImpl find(String uuid) {
        int i = indexOf(uuid);
        return i >= 0 ? msgs.get(i) : null;
    }

    /** Adds or replaces (by uuid) a message, in time order. */
    synchronized void put(MessageImpl m) {
        if (account == null) {
            return;
        }
        int old = indexOf(m.getUuid());
        if (old >= 0) {
            msgs.remove(old);
        }
        int at = msgs.size();
        while (at > 0 && msgs.get(at - 1).getTime() > m.getTime()) {
            at--;
        }
        msgs.add(at, m);
        save();
    }

    /** Replaces a kept message by this one; false when it is not (or no longer) kept. */
    synchronized boolean update(MessageImpl m) {
        int i = indexOf(m.getUuid());
        if (i < 0) {
            return false;
        }
        msgs.set(i, m);
        save();
        return true;
    }

    synchronized void remove(String uuid) {
        int i = indexOf(uuid);
        if (i >= 0) {
            msgs.remove(i);
            save();
        }
    }

    synchronized void clear(String sessionId, SessionTypeEnum type) {
        for (Iterator<MessageImpl> it = msgs.iterator(); it.hasNext(); ) {
            MessageImpl m = it.next();
            if (sessionId.equals(m.getSessionId()) && m.getSessionType() == type) {
                it.remove();
            }
        }
        save();
    }

    synchronized List<IMMessage> byUuids(List<String> uuids) {
        List<IMMessage> out = new ArrayList<>();
        for (String uuid : uuids) {
            int i = indexOf(uuid);
            if (i >= 0) {
                out.add(msgs.get(i));
            }
        }
        return out;
    }

    /** Up to limit messages of the anchor's session next to it (by position when kept, else by time). */
    synchronized List<IMMessage> query(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        List<MessageImpl> session = new ArrayList<>();
        for (MessageImpl m : msgs) {
            if (m.getSessionType() == anchor.getSessionType() && m.getSessionId().equals(anchor.getSessionId())) {
                session.add(m);
            }
        }
        int at = -1;
        for (int i = 0; i < session.size(); i++) {
            if (session.get(i).getUuid().equals(anchor.getUuid())) {
                at = i;
            }
        }
        List<IMMessage> out = new ArrayList<>();
        boolean old = direction == QueryDirectionEnum.QUERY_OLD;
        for (int k = 0; k < session.size() && out.size() < limit; k++) {
            int i = old ? session.size() - 1 - k : k;
            MessageImpl m = session.get(i);
            boolean take = at >= 0 ? (old ? i < at : i > at)
                    : (old ? m.getTime() <= anchor.getTime() : m.getTime() >= anchor.getTime());
            if (take) {
                out.add(m);
            }
        }
        if (old == asc) {
            Collections.reverse(out);
        }
        return out;
    }

    /** Makes m the session's last message when it is not older; counts it as unread if asked. Answers a copy. */
    synchronized RecentContactImpl touch(MessageImpl m, boolean unread) {
        RecentContactImpl c = null;
        for (RecentContactImpl r : recents) {
            if (r.is(m.getSessionId(), m.getSessionType())) {
                c = r;
            }
        }
        if (c == null) {
            c = new RecentContactImpl(m.getSessionId(), m.getSessionType());
            recents.add(c);
        }
        if (c.last == null || m.getTime() >= c.last.getTime() || c.last.getUuid().equals(m.getUuid())) {
            c.last = m;
        }
        if (unread) {
            c.unread++;
        }
        if (account != null) {
            save();
        }
        return c.copy();
    }

    /** Sets the unread count to 0; answers a copy, null when it was 0 already. */
    synchronized RecentContactImpl clearUnread(String contactId, SessionTypeEnum type) {
        for (RecentContactImpl r : recents) {
            if (r.is(contactId, type) && r.unread > 0) {
                r.unread = 0;
                save();
                return r.copy();
            }
        }
        return null;
    }

    synchronized RecentContactImpl removeRecent(String contactId, SessionTypeEnum type) {
        for (Iterator<RecentContactImpl> it = recents.iterator(); it.hasNext(); ) {
            RecentContactImpl r = it.next();
            if (r.is(contactId, type)) {
                it.remove();
                save();
                return r;
            }
        }
        return null;
    }

    /** Copies, newest first. */
    synchronized List<RecentContact> recents() {
        List<RecentContact> out = new ArrayList<>();
        for (RecentContactImpl r : recents) {
            out.add(r.copy());
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return out;
    }

    private int indexOf(String uuid) {
        for (int i = msgs.size() - 1; i >= 0; i--) {
            if (msgs.get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            JSONObject o = new JSONObject(new String(bytes, 0, n, StandardCharsets.UTF_8));
            JSONArray a = o.optJSONArray("msgs");
            for (int i = 0; a != null && i < a.length(); i++) {
                msgs.add(MsgJson.fromJson(a.getJSONObject(i)));
            }
            JSONArray r = o.optJSONArray("recents");
            for (int i = 0; r != null && i < r.length(); i++) {
                MessageImpl last = MsgJson.fromJson(r.getJSONObject(i).getJSONObject("msg"));
                MessageImpl kept = find(last.getUuid());
                RecentContactImpl c = new RecentContactImpl(last.getSessionId(), last.getSessionType());
                c.last = kept != null ? kept : last;
                c.unread = r.getJSONObject(i).optInt("unread");
                recents.add(c);
            }
        } catch (IOException | JSONException e) {
            android.util.Log.w("nim-stub", "history file unreadable: " + file, e);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        JSONArray a = new JSONArray();
        for (MessageImpl m : msgs) {
            a.put(MsgJson.toJson(m, false));
        }
        JSONArray r = new JSONArray();
        for (RecentContactImpl c : recents) {
            r.put(Json.obj("unread", c.unread, "msg", MsgJson.toJson(c.last, false)));
        }
        File tmp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(Json.obj("msgs", a, "recents", r).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("nim-stub", "history file not written: " + file, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            android.util.Log.w("nim-stub", "history file not replaced: " + file);
        }
    }
}
