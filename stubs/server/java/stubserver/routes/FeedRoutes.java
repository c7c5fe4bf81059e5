package stubserver.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.Db;
import stubserver.ImRelay;

/** Posts ("appeals") with comments, praise, tread, tips and reports; people nearby; gifts and the charm ranking. */
public final class FeedRoutes {

    private FeedRoutes() {
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** distance in metres between two "x"/"y" (latitude/longitude) pairs, "" when one is unknown */
    static String distance(String x1, String y1, String x2, String y2) {
        if (x1.isEmpty() || y1.isEmpty() || x2.isEmpty() || y2.isEmpty()) {
            return "";
        }
        double dx = (num(y1) - num(y2)) * 111320 * Math.cos(Math.toRadians(num(x1)));
        double dy = (num(x1) - num(x2)) * 110540;
        return String.valueOf((long) Math.sqrt(dx * dx + dy * dy));
    }

    private static double far(String distance) {
        return distance.isEmpty() ? Double.MAX_VALUE : num(distance);
    }

    /** a post as the feed shows it to me at (x, y) */
    static JsonObject post(JsonObject a, String me, String x, String y) {
        JsonObject o = a.deepCopy();
        o.remove("status");
        JsonObject u = Db.find("users", "hino", Db.str(a, "hino"));
        if (u != null) {
            o.addProperty("nickname", Db.str(u, "username"));
            o.addProperty("inithead", Db.str(u, "inithead"));
            o.addProperty("age", Db.str(u, "age"));
            o.addProperty("sex", Db.str(u, "sex"));
            o.addProperty("constellation", Db.str(u, "constellation"));
            o.addProperty("usertype", Db.str(u, "usertype"));
            JsonObject info = new JsonObject();
            info.addProperty("nickname", Db.str(u, "username"));
            info.addProperty("head", Db.str(u, "inithead"));
            info.addProperty("sex", Db.str(u, "sex"));
            info.addProperty("viptime", Db.str(u, "viptime"));
            info.addProperty("livestatus", Db.str(u, "livestatus"));
            o.add("userinfo", info);
        }
        String aid = Db.str(a, "aid");
        o.addProperty("commentnum", String.valueOf(Db.where("comments", "aid", aid).size()));
        o.addProperty("praisenum", String.valueOf(Db.where("praises", "aid", aid, "type", "1").size()));
        o.addProperty("treadnum", String.valueOf(Db.where("praises", "aid", aid, "type", "0").size()));
        o.addProperty("praise", Db.where("praises", "aid", aid, "type", "1", "hino", me).isEmpty() ? "0" : "1");
        o.addProperty("tread", Db.where("praises", "aid", aid, "type", "0", "hino", me).isEmpty() ? "0" : "1");
        o.addProperty("distance", distance(x, y, Db.str(a, "location-x"), Db.str(a, "location-y")));
        o.addProperty("isverify", "1".equals(Db.str(a, "isverify")) ? "1" : "0");
        // "1": I reported it (the detail screen then closes)
        o.addProperty("isreport", Db.where("reports", "hino", me, "id", aid, "type", "0").isEmpty() ? "0" : "1");
        // tippers, each once with the sum of their tips, the biggest first
        Map<String, JsonObject> tippers = new LinkedHashMap<String, JsonObject>();
        int total = 0;
        for (JsonObject t : Db.where("tips", "aid", aid)) {
            int n = Math.max(1, (int) num(Db.str(t, "num")));
            total += n;
            JsonObject tip = tippers.get(Db.str(t, "hino"));
            if (tip == null) {
                tip = Db.pick(t, "hino", "nickname", "head", "giftname", "viptime");
                tip.addProperty("num", "0");
                tippers.put(Db.str(t, "hino"), tip);
            }
            tip.addProperty("num", String.valueOf((int) num(Db.str(tip, "num")) + n));
        }
        List<JsonObject> sorted = new ArrayList<JsonObject>(tippers.values());
        sorted.sort((p, q) -> Double.compare(num(Db.str(q, "num")), num(Db.str(p, "num"))));
        JsonArray tips = new JsonArray();
        for (JsonObject tip : sorted) {
            tips.add(tip);
        }
        o.add("tipusers", tips);
        o.addProperty("totaltipuser", String.valueOf(tips.size()));
        o.addProperty("totaltipnum", String.valueOf(total));
        return o;
    }

    /** posts newest first, filtered by owners (null = all), older than the cursor date (""= newest) */
    static JsonArray posts(List<String> owners, String me, String x, String y, String before, int max) {
        List<JsonObject> all = new ArrayList<JsonObject>(Db.table("appeals"));
        Collections.reverse(all);
        JsonArray out = new JsonArray();
        for (JsonObject a : all) {
            if (out.size() >= max) {
                break;
            }
            if ((owners == null || owners.contains(Db.str(a, "hino")))
                    && (before.isEmpty() || Db.str(a, "appealtime").compareTo(before) < 0)) {
                out.add(post(a, me, x, y));
            }
        }
        return out;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** how a reminder names the kind of a post: "video", "image" or "text" */
    private static String kind(JsonObject a) {
        return "5".equals(Db.str(a, "type")) ? "video" : photo(a).isEmpty() ? "text" : "image";
    }

    private static String photo(JsonObject a) {
        JsonElement urls = a.get("urls");
        return urls != null && urls.isJsonArray() && urls.getAsJsonArray().size() > 0 ? urls.getAsJsonArray().get(0).getAsString() : "";
    }

    /**
     * Tells the owner of post a (or the user replied to) about comment c: the custom notification
     * {"type":"appeal","data":{"subtype":"comment"|"reply","message":"<message ...>"}} that RemindManager reads.
     */
    static void remindComment(JsonObject c, JsonObject a, String to, JsonObject target) {
        if (to.isEmpty() || to.equals(Db.str(c, "hino"))) {
            return;
        }
        String ct = Db.str(c, "contenttype");
        String ftype = "1".equals(ct) ? "audio" : "2".equals(ct) ? "img" : "3".equals(ct) ? "face" : "text";
        String toText = target != null ? Db.str(target, "content") : Db.str(a, "appealcontent");
        JsonObject toUser = Db.find("users", "hino", to);
        String xml = "<message from='" + Db.str(c, "hino") + "@stub' to='" + to + "@stub' id='" + Db.str(c, "cid") + "'>"
                + "<fromuser><body type='" + ftype + "'><text>" + esc(Db.str(c, "content")) + "</text><duration>"
                + esc(Db.str(c, "duration")) + "</duration><voiceid type='comment'>" + Db.str(c, "cid") + "</voiceid></body></fromuser>"
                + "<touser><body type='text'><text>" + esc(toText) + "</text></body></touser>"
                + "<commentid>" + Db.str(c, "cid") + "</commentid><tousername>" + esc(Db.str(toUser, "username"))
                + "</tousername><date>" + Db.str(c, "date") + "</date><appealid>" + Db.str(a, "aid") + "</appealid><appealphoto>"
                + esc(photo(a)) + "</appealphoto><appealtype>" + kind(a) + "</appealtype><appealcontent>"
                + esc(Db.str(a, "appealcontent")) + "</appealcontent><type>" + ("1".equals(Db.str(c, "type")) ? "reply" : "comment")
                + "</type></message>";
        JsonObject d = new JsonObject();
        d.addProperty("subtype", "1".equals(Db.str(c, "type")) ? "reply" : "comment");
        d.addProperty("message", xml);
        ImRelay.notifyFrom(to, Db.str(c, "hino"), AccountRoutes.custom("appeal", d));
    }

    /** Tells the owner of post a that from praised ("praise") or tipped ("tip") it, as PraiseAndTipManager reads it. */
    static void remindPraise(JsonObject a, String from, String subtype) {
        String to = Db.str(a, "hino");
        if (to.equals(from)) {
            return;
        }
        JsonObject u = Db.find("users", "hino", from);
        String xml = "<message from='" + from + "@stub' to='" + to + "@stub' id='" + UUID.randomUUID() + "'><body type='"
                + kind(a) + "'/><opername>" + esc(Db.str(u, "username")) + "</opername><head>" + esc(Db.str(u, "inithead"))
                + "</head><date>" + ContactRoutes.now() + "</date><appealid>" + Db.str(a, "aid") + "</appealid><destname>"
                + esc(Db.str(Db.find("users", "hino", to), "username")) + "</destname><text>" + esc(Db.str(a, "appealcontent"))
                + "</text><appealphoto>" + esc(photo(a)) + "</appealphoto></message>";
        JsonObject d = new JsonObject();
        d.addProperty("subtype", subtype);
        d.addProperty("message", xml);
        ImRelay.notifyFrom(to, from, AccountRoutes.custom("appeal", d));
    }

    private static JsonObject withNum(JsonArray item) {
        JsonObject o = Api.items(item);
        o.addProperty("num", String.valueOf(item.size()));
        return o;
    }

    private static JsonObject appeal(String aid) throws Api.ApiError {
        JsonObject a = Db.find("appeals", "aid", aid);
        if (a == null) {
            throw Api.error("414", "该广播已删除");
        }
        return a;
    }

    private static List<String> followed(String me) {
        List<String> out = new ArrayList<String>();
        for (JsonObject f : Db.where("follows", "hino", me)) {
            out.add(Db.str(f, "dest"));
        }
        return out;
    }

    private static JsonObject echo(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    public static void register() {
        Api.on("appeal/add", req -> {
            JsonObject a = new JsonObject();
            a.addProperty("aid", Db.newId());
            a.addProperty("hino", req.id);
            for (String f : new String[] {"type", "duration", "supertype", "topicid", "topic", "location-x", "location-y"}) {
                a.addProperty(f, req.str(f));
            }
            a.addProperty("appealcontent", req.str("content"));
            a.add("urls", req.body.has("urls") && req.body.get("urls").isJsonArray() ? req.body.get("urls") : new JsonArray());
            a.addProperty("appealtime", ContactRoutes.now());
            JsonArray viptool = new JsonArray();
            for (JsonObject t : Db.where("mytools", "hino", req.id)) {
                // the props a post carries: anti-tread ("1") and background ("2"), while they last
                if (Db.str(t, "type").matches("1|2") && Db.str(t, "endtime").compareTo(ContactRoutes.now()) > 0) {
                    viptool.add(Db.pick(t, "type", "tagimg"));
                }
            }
            a.add("viptool", viptool);
            Db.insert("appeals", a);
            JsonObject o = echo("aid", Db.str(a, "aid"));
            o.addProperty("appid", req.str("appid")); // the client's own id of the post, echoed
            o.add("viptool", viptool);
            return o;
        });
        Api.on("appeal/near", req -> withNum(posts(null, req.id, req.str("location-x"), req.str("location-y"), req.str("date"), 20)));
        Api.on("appeal/attention", req -> {
            JsonArray item = posts(followed(req.id), req.id, req.str("location-x"), req.str("location-y"), req.str("lastdate"),
                    Math.max(1, req.num("pagenum", 20)));
            if (req.str("lastdate").isEmpty()) {
                // a refresh: what it shows is no longer new for hasnewattappeal
                String seen = item.size() > 0 ? Db.str(item.get(0).getAsJsonObject(), "appealtime") : ContactRoutes.now();
                JsonObject me = AccountRoutes.user(req.id);
                synchronized (Db.LOCK) {
                    me.addProperty("attseen", seen);
                }
            }
            return withNum(item);
        });
        Api.on("appeal/hasnewattappeal", req -> {
            JsonArray url = new JsonArray();
            String since = req.str("firstdate").isEmpty() ? Db.str(AccountRoutes.user(req.id), "attseen") : req.str("firstdate");
            for (JsonElement e : posts(followed(req.id), req.id, "", "", "", 99)) {
                if (since.isEmpty() || Db.str(e.getAsJsonObject(), "appealtime").compareTo(since) > 0) {
                    url.add(Db.str(e.getAsJsonObject(), "inithead"));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", url.size() > 0 ? "1" : "0");
            o.addProperty("hasnew", url.size() > 0 ? "1" : "0");
            o.add("url", url);
            return o;
        });
        Api.on("appeal/detail", req -> post(appeal(req.str("aid")), req.id, req.str("location-x"), req.str("location-y")));
        Api.on("appeal/self", req -> withNum(posts(Collections.singletonList(req.id), req.id, req.str("location-x"), req.str("location-y"), req.str("date"), req.num("num", 20))));
        Api.on("appeal/other", req -> withNum(posts(Collections.singletonList(req.str("dest")), req.id, req.str("location-x"), req.str("location-y"), req.str("date"), req.num("num", 20))));
        Api.on("appeal/comments", req -> {
            appeal(req.str("aid"));
            JsonArray item = new JsonArray();
            String before = req.str("date");
            List<JsonObject> all = Db.where("comments", "aid", req.str("aid"));
            Collections.reverse(all);
            for (JsonObject c : all) {
                if (item.size() < 10 && (before.isEmpty() || Db.str(c, "date").compareTo(before) < 0)) {
                    item.add(c.deepCopy());
                }
            }
            return Api.items(item);
        });
        Api.on("appeal/addcomment", req -> {
            // tid: the post of a comment ("0"), the comment answered by a reply ("1")
            JsonObject target = "1".equals(req.str("type")) ? Db.find("comments", "cid", req.str("tid")) : null;
            JsonObject a = appeal(target != null ? Db.str(target, "aid") : req.str("tid"));
            JsonObject me = AccountRoutes.user(req.id);
            JsonObject c = new JsonObject();
            c.addProperty("cid", Db.newId());
            c.addProperty("aid", Db.str(a, "aid"));
            c.addProperty("hino", req.id);
            c.addProperty("nickname", Db.str(me, "username"));
            c.addProperty("name", Db.str(me, "username"));
            c.addProperty("head", Db.str(me, "inithead"));
            c.addProperty("date", ContactRoutes.now());
            for (String f : new String[] {"type", "tid", "contenttype", "content", "duration", "url"}) {
                c.addProperty(f, req.str(f));
            }
            c.addProperty("targethino", "1".equals(req.str("type")) ? req.str("dest") : "");
            JsonObject t = Db.find("users", "hino", req.str("dest"));
            c.addProperty("targetnickname", "1".equals(req.str("type")) && t != null ? Db.str(t, "username") : "");
            Db.insert("comments", c);
            remindComment(c, a, "1".equals(req.str("type")) ? req.str("dest") : Db.str(a, "hino"), target);
            return echo("cid", Db.str(c, "cid"));
        });
        Api.on("appeal/praise", req -> {
            JsonObject a = appeal(req.str("aid"));
            String type = req.str("type");
            if ("0".equals(type)) {
                for (JsonElement t : a.has("viptool") ? a.getAsJsonArray("viptool") : new JsonArray()) {
                    if ("1".equals(Db.str(t.getAsJsonObject(), "type"))) {
                        throw Api.error("400", "对方使用了反踩特权");
                    }
                }
            }
            if (Db.where("praises", "aid", req.str("aid"), "hino", req.id).isEmpty()) {
                JsonObject p = new JsonObject();
                p.addProperty("aid", req.str("aid"));
                p.addProperty("hino", req.id);
                p.addProperty("type", type);
                p.addProperty("date", ContactRoutes.now());
                Db.insert("praises", p);
                if ("1".equals(type)) {
                    remindPraise(a, req.id, "praise");
                }
            }
            return echo("type", "0");
        });
        Api.on("appeal/delete", req -> {
            JsonObject a = appeal(req.str("aid"));
            if (!Db.str(a, "hino").equals(req.id)) {
                throw Api.error("403", "只能删除自己的广播");
            }
            Db.delete("appeals", "aid", req.str("aid"));
            Db.delete("comments", "aid", req.str("aid"));
            return echo("aid", req.str("aid"));
        });
        Api.on("appeal/report", req -> {
            JsonObject r = req.body.deepCopy();
            r.addProperty("hino", req.id);
            Db.insert("reports", r);
            return Api.ok();
        });
        Api.on("appeal/verify", req -> {
            JsonObject a = appeal(req.str("aid"));
            synchronized (Db.LOCK) {
                a.addProperty("isverify", "1");
            }
            // "我要上头条": a post of the user chosen as one of the best
            WalletRoutes.taskDone(AccountRoutes.user(Db.str(a, "hino")), "best");
            return echo("aid", Db.str(a, "aid"));
        });
        Api.on("appeal/pushappeal", req -> echo("aid", Db.str(appeal(req.str("aid")), "aid")));
        Api.on("appeal/praisedusers", req -> {
            JsonArray item = new JsonArray();
            List<JsonObject> ps = Db.where("praises", "aid", req.str("aid"), "type", "1");
            for (JsonObject p : Db.page(ps, Math.max(0, req.num("page", 1) - 1), 20)) {
                JsonObject u = Db.find("users", "hino", Db.str(p, "hino"));
                if (u != null) {
                    JsonObject c = ContactRoutes.card(u);
                    c.addProperty("username", Db.str(u, "username"));
                    c.addProperty("inithead", Db.str(u, "inithead"));
                    c.addProperty("date", Db.str(p, "date"));
                    c.addProperty("iscontact", "0");
                    item.add(c);
                }
            }
            JsonObject o = Api.items(item);
            o.addProperty("count", String.valueOf(ps.size()));
            return o;
        });
        Api.on("appeal/gettipgift", req -> {
            JsonArray item = new JsonArray();
            for (JsonObject t : Db.page(Db.where("tips", "aid", req.str("aid")), Math.max(0, req.num("page", 1) - 1), 10)) {
                item.add(Db.pick(t, "hino", "nickname", "head", "giftname", "viptime"));
            }
            return Api.items(item);
        });
        Api.on("appeal/voice", req -> {
            JsonObject src = "1".equals(req.str("type")) ? Db.find("comments", "cid", req.str("vid")) : Db.find("appeals", "aid", req.str("vid"));
            if (src == null) {
                throw Api.error("414", "语音不存在");
            }
            JsonElement urls = src.get("urls");
            String content = Db.str(src, "url");
            if (content.isEmpty() && urls != null && urls.isJsonArray() && urls.getAsJsonArray().size() > 0) {
                content = urls.getAsJsonArray().get(0).getAsString();
            }
            return echo("content", content.isEmpty() ? Db.str(src, "content") : content);
        });

        Api.on("nearby/view", req -> {
            String x = req.str("location-x");
            String y = req.str("location-y");
            synchronized (Db.LOCK) {
                JsonObject me = Db.find("users", "hino", req.id);
                if (me != null) {
                    me.addProperty("location-x", x);
                    me.addProperty("location-y", y);
                }
            }
            String sex = "1".equals(req.str("type")) ? "男" : "2".equals(req.str("type")) ? "女" : "";
            List<JsonObject> near = new ArrayList<JsonObject>();
            for (JsonObject u : new ArrayList<JsonObject>(Db.table("users"))) {
                if (!Db.str(u, "hino").equals(req.id) && (sex.isEmpty() || sex.equals(Db.str(u, "sex")))) {
                    near.add(u);
                }
            }
            // the nearest first, users without a known place last
            near.sort((p, q) -> Double.compare(far(distance(x, y, Db.str(p, "location-x"), Db.str(p, "location-y"))),
                    far(distance(x, y, Db.str(q, "location-x"), Db.str(q, "location-y")))));
            JsonArray item = new JsonArray();
            for (JsonObject u : Db.page(near, Math.max(0, req.num("page", 1) - 1), 20)) {
                JsonObject c = ContactRoutes.card(u);
                c.addProperty("constellation", Db.str(u, "constellation"));
                c.addProperty("distance", distance(x, y, Db.str(u, "location-x"), Db.str(u, "location-y")));
                item.add(c);
            }
            return Api.items(item);
        });
        Api.on("nearby/applydaren", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("hino", req.id);
            Db.insert("darenapply", r);
            return echo("msg", "success");
        });
        Api.on("charm/getrank", req -> {
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (JsonObject u : new ArrayList<JsonObject>(Db.table("users"))) {
                if (num(Db.str(u, "charmvalue")) > 0) {
                    users.add(u);
                }
            }
            users.sort((a, b) -> Double.compare(num(Db.str(b, "charmvalue")), num(Db.str(a, "charmvalue"))));
            JsonArray list = new JsonArray();
            for (int i = 0; i < users.size() && i < 50; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("hino", Db.str(users.get(i), "hino"));
                r.addProperty("rank", String.valueOf(i + 1));
                list.add(r);
            }
            JsonObject o = new JsonObject();
            o.add("users", list);
            return o;
        });
    }
}
