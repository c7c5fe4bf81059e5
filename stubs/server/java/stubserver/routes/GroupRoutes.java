package stubserver.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.Db;
import stubserver.ImRelay;

/**
 * Groups (each one an IM team: tid): lists, search, types and quota, create and edit, applications (told to the owner
 * as a custom notification {"type":"group","data":{"subtype":"apply","message":"<message ...>","tid"}}), verification,
 * members, invitations, quit, dissolve and reports.
 */
public final class GroupRoutes {

    static final String[] GROUP = {"id", "tid", "name", "des", "head", "background", "typeid", "maxmems", "memnum", "date"};

    private GroupRoutes() {
    }

    static JsonObject group(String id) throws Api.ApiError {
        JsonObject g = Db.find("groups", "id", id);
        if (g == null) {
            throw Api.error("441", "该群已解散");
        }
        return g;
    }

    /** "0" visitor, "1" member, "2" owner */
    static String relation(JsonObject g, String hino) {
        List<JsonObject> m = Db.where("groupmembers", "id", Db.str(g, "id"), "hino", hino);
        return m.isEmpty() ? "0" : Db.str(m.get(0), "relation");
    }

    /** a group as the lists show it: "typeid" is the name of its type (shown as is), "grouptypeid" the type's id */
    static JsonObject listed(JsonObject g, String me) {
        JsonObject o = Db.pick(g, GROUP);
        o.addProperty("typeid", Db.str(Db.find("grouptypes", "id", Db.str(g, "typeid")), "des"));
        o.addProperty("grouptypeid", Db.str(g, "typeid"));
        o.addProperty("memnum", String.valueOf(members(g).size()));
        o.addProperty("relation", relation(g, me));
        return o;
    }

    static List<String> members(JsonObject g) {
        List<String> out = new ArrayList<String>();
        for (JsonObject m : Db.where("groupmembers", "id", Db.str(g, "id"))) {
            out.add(Db.str(m, "hino"));
        }
        return out;
    }

    /** groups that show in the lists and the search: the public ones */
    private static boolean open(JsonObject g) {
        return !"0".equals(Db.str(g, "isopen"));
    }

    /** a team notification message about g to its members and to the extra accounts (those who just left) */
    private static void notice(JsonObject g, String actor, String type, List<String> targets, List<String> extra) {
        List<String> to = members(g);
        to.addAll(extra);
        ImRelay.teamNotice(g, actor, type, targets, to);
    }

    private static void join(JsonObject g, String hino, String relation) {
        Db.delete("groupmembers", "id", Db.str(g, "id"), "hino", hino);
        JsonObject m = new JsonObject();
        m.addProperty("id", Db.str(g, "id"));
        m.addProperty("hino", hino);
        m.addProperty("relation", relation);
        m.addProperty("data", ContactRoutes.now());
        Db.insert("groupmembers", m);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    /** tells an account about a group event in the XML stanza GroupManager reads */
    private static void tellGroup(String to, JsonObject g, String type, String from, String text) {
        JsonObject u = Db.find("users", "hino", from);
        String xml = "<message from='" + from + "@stub' id='" + Db.newId() + "'><body type='" + type + "'>" + esc(text)
                + "</body><groupname>" + esc(Db.str(g, "name")) + "</groupname><groupid>" + Db.str(g, "id")
                + "</groupid><grouphead>" + esc(Db.str(g, "head")) + "</grouphead><sendTime>" + ContactRoutes.now()
                + "</sendTime><nickname>" + esc(Db.str(u, "username")) + "</nickname><head>" + esc(Db.str(u, "inithead"))
                + "</head><groupdes>" + esc(Db.str(g, "des")) + "</groupdes><maxmems>" + Db.str(g, "maxmems")
                + "</maxmems><memnum>" + Db.where("groupmembers", "id", Db.str(g, "id")).size() + "</memnum></message>";
        JsonObject data = new JsonObject();
        data.addProperty("subtype", type);
        data.addProperty("message", xml);
        data.addProperty("tid", Db.str(g, "tid"));
        JsonObject content = new JsonObject();
        content.addProperty("type", "group");
        content.add("data", data);
        JsonObject note = new JsonObject();
        note.addProperty("sessionId", to);
        note.addProperty("sessionType", "P2P");
        note.addProperty("content", content.toString());
        ImRelay.notify(to, note);
    }

    private static int quota(String hino) {
        JsonObject u = Db.find("users", "hino", hino);
        boolean vip = u != null && Db.str(u, "viptime").compareTo(ContactRoutes.now()) > 0;
        int max = vip ? 5 : 1;
        return Math.max(0, max - Db.where("groups", "owner", hino).size());
    }

    public static void register() {
        Api.on("group/grouplist", req -> {
            String type = req.str("type");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            if ("self".equals(type)) {
                for (JsonObject m : Db.where("groupmembers", "hino", req.id)) {
                    JsonObject g = Db.find("groups", "id", Db.str(m, "id"));
                    if (g != null) {
                        rows.add(g);
                    }
                }
            } else {
                // "recruit": the newest public groups that still have room and that I am not in; "hot": the biggest
                for (JsonObject g : new ArrayList<JsonObject>(Db.table("groups"))) {
                    if (open(g) && (!"recruit".equals(type)
                            || "0".equals(relation(g, req.id)) && members(g).size() < Math.max(1, WalletRoutes.intOf(g, "maxmems")))) {
                        rows.add(g);
                    }
                }
                Collections.reverse(rows);
                if ("hot".equals(type)) {
                    rows.sort((a, b) -> Db.where("groupmembers", "id", Db.str(b, "id")).size()
                            - Db.where("groupmembers", "id", Db.str(a, "id")).size());
                }
            }
            JsonArray item = new JsonArray();
            for (JsonObject g : Db.page(rows, Math.max(0, req.num("page", 1) - 1), Math.max(1, req.num("num", 20)))) {
                item.add(listed(g, req.id));
            }
            JsonObject o = Api.items(item);
            o.addProperty("type", type);
            return o;
        });
        Api.on("group/getgroupnum", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", String.valueOf(Db.where("groupmembers", "hino", req.id).size()));
            return o;
        });
        Api.on("group/search", req -> {
            String key = req.str("key").replace("&lt;", "<").replace("&gt;", ">").trim();
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject g : new ArrayList<JsonObject>(Db.table("groups"))) {
                if (!key.isEmpty() && open(g) && (Db.str(g, "name").contains(key) || Db.str(g, "id").equals(key))) {
                    rows.add(g);
                }
            }
            JsonArray item = new JsonArray();
            for (JsonObject g : Db.page(rows, Math.max(0, req.num("page", 1) - 1), 20)) {
                item.add(listed(g, req.id));
            }
            return Api.items(item);
        });
        Api.on("group/types", req -> Api.items(Db.array(Db.table("grouptypes"), "id", "des")));
        Api.on("group/configs", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("enablenum", String.valueOf(quota(req.id)));
            o.addProperty("maxmems", Db.str(Db.config(), "maxmems"));
            return o;
        });
        Api.on("group/groupinfo", req -> {
            JsonObject g = group(req.str("id"));
            JsonObject o = listed(g, req.id);
            // isopen is the group's (public unless "0"), ispush and isshield each member's own
            List<JsonObject> mine = Db.where("groupmembers", "id", Db.str(g, "id"), "hino", req.id);
            o.addProperty("isopen", open(g) ? "1" : "0");
            o.addProperty("ispush", mine.isEmpty() || !"0".equals(Db.str(mine.get(0), "ispush")) ? "1" : "0");
            o.addProperty("isshield", !mine.isEmpty() && "1".equals(Db.str(mine.get(0), "isshield")) ? "1" : "0");
            JsonArray member = new JsonArray();
            for (JsonObject m : Db.where("groupmembers", "id", Db.str(g, "id"))) {
                JsonObject u = Db.find("users", "hino", Db.str(m, "hino"));
                JsonObject x = new JsonObject();
                x.addProperty("nick", Db.str(u, "username"));
                x.addProperty("headurl", Db.str(u, "inithead"));
                x.addProperty("hino", Db.str(m, "hino"));
                if ("2".equals(Db.str(m, "relation"))) {
                    x.addProperty("tid", Db.str(g, "tid"));
                    o.add("manager", x);
                }
                member.add(x);
            }
            o.add("member", member);
            return o;
        });
        Api.on("group/create", req -> {
            if (quota(req.id) <= 0) {
                throw Api.error("400", "可创建的群数量已用完");
            }
            if (req.str("name").trim().isEmpty()) {
                throw Api.error("400", "缺少参数");
            }
            if (req.str("name").matches(".*[<>\\\\].*")) {
                throw Api.error("500", "群名称含有特殊字符");
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", Db.newId());
            g.addProperty("tid", Db.newId());
            for (String f : new String[] {"name", "typeid", "des", "head", "background"}) {
                g.addProperty(f, req.str(f));
            }
            g.addProperty("owner", req.id);
            g.addProperty("maxmems", Db.str(Db.config(), "maxmems"));
            g.addProperty("date", ContactRoutes.now());
            Db.insert("groups", g);
            join(g, req.id, "2");
            JsonObject o = new JsonObject();
            o.addProperty("id", Db.str(g, "id"));
            o.addProperty("tid", Db.str(g, "tid"));
            return o;
        });
        Api.on("group/update", req -> {
            // a member sets their own ispush and isshield; the owner also the group's isopen, name, des, head,
            // background and typeid
            JsonObject g = group(req.str("id"));
            String rel = relation(g, req.id);
            JsonArray items = req.body.has("item") && req.body.get("item").isJsonArray() ? req.body.getAsJsonArray("item") : new JsonArray();
            boolean profile = false;
            for (JsonElement e : items) {
                String type = Db.str(e.getAsJsonObject(), "type");
                if ("0".equals(rel) || !type.matches("ispush|isshield") && !"2".equals(rel)) {
                    throw Api.error("403", "只有群主可以修改");
                }
                profile |= type.matches("background|des|head|name|typeid");
            }
            List<JsonObject> mine = Db.where("groupmembers", "id", Db.str(g, "id"), "hino", req.id);
            synchronized (Db.LOCK) {
                for (JsonElement e : items) {
                    JsonObject it = e.getAsJsonObject();
                    String type = Db.str(it, "type");
                    if (type.matches("ispush|isshield")) {
                        mine.get(0).addProperty(type, Db.str(it, "value"));
                    } else if (type.matches("isopen|background|des|head|name|typeid")) {
                        g.addProperty(type, Db.str(it, "value"));
                    }
                }
            }
            if (profile) {
                notice(g, req.id, "UpdateTeam", new ArrayList<String>(), new ArrayList<String>());
            }
            return Api.ok();
        });
        Api.on("group/apply", req -> {
            JsonObject g = group(req.str("id"));
            if (!"0".equals(relation(g, req.id))) {
                throw Api.error("443", "你已是群成员");
            }
            Db.delete("groupapplies", "id", req.str("id"), "hino", req.id);
            JsonObject a = new JsonObject();
            a.addProperty("id", req.str("id"));
            a.addProperty("hino", req.id);
            a.addProperty("reason", req.str("reason"));
            Db.insert("groupapplies", a);
            tellGroup(Db.str(g, "owner"), g, "apply", req.id, req.str("reason"));
            return Api.ok();
        });
        Api.on("group/verify", req -> {
            JsonObject g = group(req.str("id"));
            if (!"2".equals(relation(g, req.id))) {
                throw Api.error("403", "只有群主可以审核");
            }
            if (members(g).size() >= WalletRoutes.intOf(g, "maxmems")) {
                throw Api.error("400", "群成员已满");
            }
            if (Db.delete("groupapplies", "id", req.str("id"), "hino", req.str("hino")) == 0) {
                throw Api.error("448", "该申请已处理");
            }
            join(g, req.str("hino"), "1");
            tellGroup(req.str("hino"), g, "verify", req.id, "已同意你加入群");
            notice(g, req.id, "PassTeamApply", Collections.singletonList(req.str("hino")), new ArrayList<String>());
            return Api.ok();
        });
        Api.on("group/getmembers", req -> {
            JsonObject g = group(req.str("id"));
            JsonArray item = new JsonArray();
            for (JsonObject m : Db.where("groupmembers", "id", Db.str(g, "id"))) {
                JsonObject u = Db.find("users", "hino", Db.str(m, "hino"));
                JsonObject x = Db.pick(u, "hino", "signature", "province", "city", "career");
                x.addProperty("head", Db.str(u, "inithead"));
                x.addProperty("nickname", Db.str(u, "username"));
                x.addProperty("relation", Db.str(m, "relation"));
                x.addProperty("data", Db.str(m, "data"));
                x.addProperty("distance", "");
                List<JsonObject> r = Db.where("remarks", "hino", req.id, "dest", Db.str(m, "hino"));
                x.addProperty("remark", r.isEmpty() ? "" : Db.str(r.get(0), "remark"));
                item.add(x);
            }
            return Api.items(item);
        });
        Api.on("group/deletemem", req -> {
            JsonObject g = group(req.str("id"));
            if (!"2".equals(relation(g, req.id))) {
                throw Api.error("403", "只有群主可以移除成员");
            }
            List<String> gone = new ArrayList<String>();
            for (String h : req.str("dest").split(",")) {
                if (!h.trim().isEmpty() && !h.trim().equals(req.id) && Db.delete("groupmembers", "id", Db.str(g, "id"), "hino", h.trim()) > 0) {
                    gone.add(h.trim());
                }
            }
            if (!gone.isEmpty()) {
                notice(g, req.id, "KickMember", gone, gone);
            }
            return Api.ok();
        });
        Api.on("group/getroster", req -> {
            JsonObject g = group(req.str("id"));
            JsonArray item = new JsonArray();
            for (JsonObject f : Db.where("follows", "hino", req.id)) {
                JsonObject u = Db.find("users", "hino", Db.str(f, "dest"));
                if (u != null && "0".equals(relation(g, Db.str(u, "hino")))) {
                    JsonObject x = Db.pick(u, "hino", "province", "city", "career");
                    x.addProperty("nickname", Db.str(u, "username"));
                    x.addProperty("head", Db.str(u, "inithead"));
                    item.add(x);
                }
            }
            return Api.items(item);
        });
        Api.on("group/invite", req -> {
            JsonObject g = group(req.str("id"));
            if ("0".equals(relation(g, req.id))) {
                throw Api.error("403", "你不是群成员");
            }
            List<String> invited = new ArrayList<String>();
            for (String h : req.str("dest").split(",")) {
                if (!h.trim().isEmpty() && Db.find("users", "hino", h.trim()) != null && "0".equals(relation(g, h.trim()))) {
                    invited.add(h.trim());
                }
            }
            if (members(g).size() + invited.size() > WalletRoutes.intOf(g, "maxmems")) {
                throw Api.error("400", "群成员已满");
            }
            for (String h : invited) {
                join(g, h, "1");
            }
            if (!invited.isEmpty()) {
                notice(g, req.id, "InviteMember", invited, new ArrayList<String>());
            }
            return Api.ok();
        });
        Api.on("group/quit", req -> {
            JsonObject g = group(req.str("id"));
            if ("2".equals(relation(g, req.id))) {
                throw Api.error("400", "群主不能退出，请解散该群");
            }
            if (Db.delete("groupmembers", "id", Db.str(g, "id"), "hino", req.id) > 0) {
                notice(g, req.id, "LeaveTeam", Collections.singletonList(req.id), Collections.singletonList(req.id));
            }
            return Api.ok();
        });
        Api.on("group/destroy", req -> {
            JsonObject g = group(req.str("id"));
            if (!"2".equals(relation(g, req.id))) {
                throw Api.error("403", "只有群主可以解散");
            }
            List<String> all = members(g);
            notice(g, req.id, "DismissTeam", new ArrayList<String>(), new ArrayList<String>());
            Db.delete("groupmembers", "id", Db.str(g, "id"));
            Db.delete("groups", "id", Db.str(g, "id"));
            Db.delete("groupapplies", "id", Db.str(g, "id"));
            return Api.ok();
        });
        Api.on("group/report", req -> {
            group(req.str("id"));
            JsonObject r = req.body.deepCopy();
            r.addProperty("hino", req.id);
            Db.insert("groupreports", r);
            return Api.ok();
        });
    }
}
