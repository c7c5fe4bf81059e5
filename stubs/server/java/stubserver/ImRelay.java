package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The IM relay behind the IM stand-in: one session per account, a queue of events per session (kept for an account
 * that is offline until it logs in), long polling. Teams are the app's groups (table "groups", members in "groupmembers").
 */
public final class ImRelay {

    private static final class Session {
        final String account;
        final String id = UUID.randomUUID().toString();
        final LinkedList<JsonObject> events = new LinkedList<JsonObject>();
        boolean kicked;

        Session(String account) {
            this.account = account;
        }
    }

    private static final Map<String, Session> CURRENT = new HashMap<String, Session>();
    private static final Map<String, Session> BY_ID = new HashMap<String, Session>();
    private static final Map<String, List<JsonObject>> OFFLINE = new HashMap<String, List<JsonObject>>();

    private ImRelay() {
    }

    /** Queues an event for the account's current session, or until it logs in. */
    public static void deliver(String account, JsonObject event) {
        synchronized (CURRENT) {
            Session s = CURRENT.get(account);
            if (s != null) {
                s.events.add(event);
                CURRENT.notifyAll();
            } else {
                List<JsonObject> q = OFFLINE.get(account);
                if (q == null) {
                    q = new ArrayList<JsonObject>();
                    OFFLINE.put(account, q);
                }
                q.add(event);
            }
        }
    }

    /** Sends a custom notification (as the server) to an account. */
    public static void notify(String account, JsonObject notification) {
        JsonObject ev = new JsonObject();
        ev.addProperty("kind", "customNotification");
        ev.add("notification", notification);
        deliver(account, ev);
    }

    /** true when the account has a current IM session */
    public static boolean online(String account) {
        synchronized (CURRENT) {
            return CURRENT.containsKey(account);
        }
    }

    /** Sends the app's custom notification content (JSON text) to an account, as sent by from (null: by the server). */
    public static void notifyFrom(String to, String from, String content) {
        JsonObject note = new JsonObject();
        note.addProperty("sessionId", to);
        note.addProperty("sessionType", "P2P");
        note.addProperty("content", content);
        if (from != null) {
            note.addProperty("fromAccount", from);
        }
        notify(to, note);
    }

    /**
     * Delivers a team notification message (msgType "notification") about the group to each receiver, the actor
     * included: {"type":InviteMember|KickMember|...,"targets":[...],"extension":{},"mute":false}.
     */
    public static void teamNotice(JsonObject group, String actor, String type, List<String> targets, List<String> receivers) {
        JsonObject attach = new JsonObject();
        attach.addProperty("type", type);
        JsonArray t = new JsonArray();
        for (String a : targets) {
            t.add(a);
        }
        attach.add("targets", t);
        // an invitation carries its text under "ext": "<actor>邀请<targets>加入了群聊"
        JsonObject ext = new JsonObject();
        if ("InviteMember".equals(type)) {
            StringBuilder names = new StringBuilder();
            for (String a : targets) {
                names.append(names.length() == 0 ? "" : "、").append(Db.str(Db.find("users", "hino", a), "username"));
            }
            ext.addProperty("ext", Db.str(Db.find("users", "hino", actor), "username") + "邀请" + names + "加入了群聊");
        }
        attach.add("extension", ext);
        attach.addProperty("mute", false);
        JsonObject msg = new JsonObject();
        msg.addProperty("uuid", UUID.randomUUID().toString());
        msg.addProperty("from", actor);
        msg.addProperty("fromNick", Db.str(Db.find("users", "hino", actor), "username"));
        msg.addProperty("sessionId", Db.str(group, "tid").isEmpty() ? Db.str(group, "id") : Db.str(group, "tid"));
        msg.addProperty("sessionType", "Team");
        msg.addProperty("msgType", "notification");
        msg.addProperty("content", "");
        msg.addProperty("time", System.currentTimeMillis());
        msg.addProperty("attach", attach.toString());
        JsonObject ev = new JsonObject();
        ev.addProperty("kind", "msg");
        ev.add("msg", msg);
        for (String to : new LinkedHashSet<String>(receivers)) {
            deliver(to, ev);
        }
    }

    /** Sends a system message (as the server) to an account. */
    public static void system(String account, JsonObject system) {
        JsonObject ev = new JsonObject();
        ev.addProperty("kind", "systemMessage");
        ev.add("system", system);
        deliver(account, ev);
    }

    /** Delivers a message (as its sender) to a P2P peer or to every team member but the sender. */
    public static void message(JsonObject msg) {
        JsonObject ev = new JsonObject();
        ev.addProperty("kind", "msg");
        ev.add("msg", msg);
        String from = Db.str(msg, "from");
        for (String to : receivers(msg)) {
            if (!to.equals(from)) {
                deliver(to, ev);
            }
        }
    }

    private static List<String> receivers(JsonObject msg) {
        List<String> out = new ArrayList<String>();
        String to = Db.str(msg, "sessionId");
        if ("Team".equals(Db.str(msg, "sessionType"))) {
            JsonObject g = team(to);
            if (g != null) {
                for (JsonObject m : Db.where("groupmembers", "id", Db.str(g, "id"))) {
                    out.add(Db.str(m, "hino"));
                }
            }
        } else {
            out.add(to);
        }
        return out;
    }

    /** the group whose IM team id (tid) or group id is given */
    public static JsonObject team(String tid) {
        JsonObject g = Db.find("groups", "tid", tid);
        return g != null ? g : Db.find("groups", "id", tid);
    }

    private static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    private static Session session(JsonObject req) {
        synchronized (CURRENT) {
            Session s = BY_ID.get(Db.str(req, "session"));
            return s == null || s.kicked ? null : s;
        }
    }

    /** Answers one relay call ("login", "send" ...). */
    public static JsonObject handle(String call, JsonObject req) throws InterruptedException {
        if ("login".equals(call)) {
            JsonObject user = Db.find("users", "hino", Db.str(req, "account"));
            if (user == null || !Db.str(user, "imtoken").equals(Db.str(req, "token")) || Db.str(req, "token").isEmpty()) {
                return code(302, "account or token refused");
            }
            synchronized (CURRENT) {
                Session old = CURRENT.get(Db.str(req, "account"));
                if (old != null) {
                    old.kicked = true;
                    JsonObject kick = new JsonObject();
                    kick.addProperty("kind", "kickout");
                    old.events.add(kick);
                }
                Session s = new Session(Db.str(req, "account"));
                CURRENT.put(s.account, s);
                BY_ID.put(s.id, s);
                List<JsonObject> q = OFFLINE.remove(s.account);
                if (q != null) {
                    s.events.addAll(q);
                }
                CURRENT.notifyAll();
                JsonObject o = code(200, null);
                o.addProperty("session", s.id);
                return o;
            }
        }
        if ("logout".equals(call)) {
            synchronized (CURRENT) {
                Session s = session(req);
                if (s != null) {
                    CURRENT.remove(s.account);
                    BY_ID.remove(s.id);
                    CURRENT.notifyAll();
                }
            }
            return code(200, null);
        }
        if ("poll".equals(call)) {
            long end = System.currentTimeMillis() + Math.min(30000, Math.max(0, req.has("waitMs") ? req.get("waitMs").getAsLong() : 0));
            synchronized (CURRENT) {
                Session s = BY_ID.get(Db.str(req, "session"));
                if (s == null) {
                    return code(302, "no session");
                }
                while (s.events.isEmpty() && !s.kicked && System.currentTimeMillis() < end) {
                    CURRENT.wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (s.events.isEmpty() && s.kicked) {
                    BY_ID.remove(s.id);
                    return code(302, "session replaced");
                }
                JsonArray events = new JsonArray();
                for (JsonObject e : s.events) {
                    events.add(e);
                }
                s.events.clear();
                JsonObject o = code(200, null);
                o.add("events", events);
                return o;
            }
        }
        if ("users".equals(call)) {
            JsonArray users = new JsonArray();
            if (req.has("accounts")) {
                for (JsonElement a : req.getAsJsonArray("accounts")) {
                    JsonObject u = Db.find("users", "hino", a.getAsString());
                    if (u != null) {
                        JsonObject x = new JsonObject();
                        x.addProperty("account", Db.str(u, "hino"));
                        x.addProperty("name", Db.str(u, "username"));
                        x.addProperty("avatar", Db.str(u, "inithead"));
                        users.add(x);
                    }
                }
            }
            JsonObject o = code(200, null);
            o.add("users", users);
            return o;
        }
        if ("blacklist".equals(call)) {
            JsonObject o = code(200, null);
            o.addProperty("black", !Db.where("blacklist", "hino", Db.str(req, "account"), "dest", Db.str(req, "target")).isEmpty());
            return o;
        }
        if ("team".equals(call)) {
            JsonObject g = team(Db.str(req, "teamId"));
            if (g == null) {
                return code(404, "no such team");
            }
            JsonObject o = code(200, null);
            o.add("team", teamJson(g));
            JsonArray members = new JsonArray();
            for (JsonObject m : Db.where("groupmembers", "id", Db.str(g, "id"))) {
                JsonObject x = new JsonObject();
                x.addProperty("account", Db.str(m, "hino"));
                x.addProperty("type", Db.str(m, "relation"));
                members.add(x);
            }
            o.add("members", members);
            return o;
        }
        if ("myTeams".equals(call)) {
            JsonArray teams = new JsonArray();
            for (JsonObject m : Db.where("groupmembers", "hino", Db.str(req, "account"))) {
                JsonObject g = Db.find("groups", "id", Db.str(m, "id"));
                if (g != null) {
                    teams.add(teamJson(g));
                }
            }
            JsonObject o = code(200, null);
            o.add("teams", teams);
            return o;
        }
        Session s = session(req);
        if (s == null) {
            return code(302, "not logged in");
        }
        if ("send".equals(call)) {
            JsonObject msg = req.getAsJsonObject("msg");
            msg.addProperty("from", s.account);
            msg.addProperty("time", System.currentTimeMillis());
            String to = Db.str(msg, "sessionId");
            if ("Team".equals(Db.str(msg, "sessionType"))) {
                JsonObject g = team(to);
                if (g == null || Db.where("groupmembers", "id", Db.str(g, "id"), "hino", s.account).isEmpty()) {
                    return code(403, "not a member of the team");
                }
            } else if (!Db.where("blacklist", "hino", to, "dest", s.account).isEmpty()) {
                return code(403, "blacklisted by the receiver");
            }
            message(msg);
            JsonObject o = code(200, null);
            o.addProperty("time", Db.str(msg, "time"));
            return o;
        }
        if ("notify".equals(call)) {
            JsonObject n = req.getAsJsonObject("notification");
            n.addProperty("fromAccount", s.account);
            JsonObject fake = new JsonObject();
            fake.addProperty("sessionId", Db.str(n, "sessionId"));
            fake.addProperty("sessionType", Db.str(n, "sessionType"));
            for (String to : receivers(fake)) {
                if (!to.equals(s.account)) {
                    notify(to, n);
                }
            }
            return code(200, null);
        }
        return code(404, "unknown call " + call);
    }

    private static JsonObject teamJson(JsonObject g) {
        JsonObject t = new JsonObject();
        t.addProperty("id", Db.str(g, "tid").isEmpty() ? Db.str(g, "id") : Db.str(g, "tid"));
        t.addProperty("groupid", Db.str(g, "id"));
        t.addProperty("name", Db.str(g, "name"));
        t.addProperty("creator", Db.str(g, "owner"));
        t.addProperty("memberCount", Db.where("groupmembers", "id", Db.str(g, "id")).size());
        t.addProperty("icon", Db.str(g, "head"));
        return t;
    }
}
