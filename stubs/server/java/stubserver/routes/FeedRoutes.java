package stubserver.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.Db;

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

    /** distance in metres between two "x"/"y" (longitude/latitude) pairs, "" when one is unknown */
    static String distance(String x1, String y1, String x2, String y2) {
        if (x1.isEmpty() || y1.isEmpty() || x2.isEmpty() || y2.isEmpty()) {
            return "";
        }
        double dx = (num(x1) - num(x2)) * 111320 * Math.cos(Math.toRadians(num(y1)));
        double dy = (num(y1) - num(y2)) * 110540;
        return String.valueOf((long) Math.sqrt(dx * dx + dy * dy));
    }

    /** a post as the feed shows it to me at (x, y) */
    static JsonObject post(JsonObject a, String me, String x, String y) {
        JsonObject o = a.deepCopy();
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
            o.add("userinfo", info);
        }
        String aid = Db.str(a, "aid");
        o.addProperty("commentnum", String.valueOf(Db.where("comments", "aid", aid).size()));
        o.addProperty("praisenum", String.valueOf(Db.where("praises", "aid", aid, "type", "1").size()));
        o.addProperty("treadnum", String.valueOf(Db.where("praises", "aid", aid, "type", "0").size()));
        o.addProperty("praise", Db.where("praises", "aid", aid, "type", "1", "hino", me).isEmpty() ? "0" : "1");
        o.addProperty("tread", Db.where("praises", "aid", aid, "type", "0", "hino", me).isEmpty() ? "0" : "1");
        o.addProperty("distance", distance(x, y, Db.str(a, "location-x"), Db.str(a, "location-y")));
        JsonArray tips = new JsonArray();
        for (JsonObject t : Db.where("tips", "aid", aid)) {
            tips.add(Db.pick(t, "hino", "nickname", "head", "giftname", "viptime", "num"));
        }
        o.add("tipusers", tips);
        o.addProperty("totaltipuser", String.valueOf(tips.size()));
        o.addProperty("totaltipnum", String.valueOf(tips.size()));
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
            a.addProperty("status", "1");
            JsonArray viptool = new JsonArray();
            for (JsonObject t : Db.where("mytools", "hino", req.id)) {
                viptool.add(Db.pick(t, "type", "tagimg"));
            }
            a.add("viptool", viptool);
            Db.insert("appeals", a);
            JsonObject o = echo("aid", Db.str(a, "aid"));
            o.add("viptool", viptool);
            return o;
        });
        Api.on("appeal/near", req -> withNum(posts(null, req.id, req.str("location-x"), req.str("location-y"), req.str("date"), 20)));
        Api.on("appeal/attention", req -> withNum(posts(followed(req.id), req.id, req.str("location-x"), req.str("location-y"), "", 20)));
        Api.on("appeal/hasnewattappeal", req -> {
            JsonArray url = new JsonArray();
            String since = req.str("firstdate");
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
            appeal(req.str("tid"));
            JsonObject me = AccountRoutes.user(req.id);
            JsonObject c = new JsonObject();
            c.addProperty("cid", Db.newId());
            c.addProperty("aid", req.str("tid"));
            c.addProperty("hino", req.id);
            c.addProperty("nickname", Db.str(me, "username"));
            c.addProperty("name", Db.str(me, "username"));
            c.addProperty("head", Db.str(me, "inithead"));
            c.addProperty("date", ContactRoutes.now());
            for (String f : new String[] {"type", "contenttype", "content", "duration", "url"}) {
                c.addProperty(f, req.str(f));
            }
            c.addProperty("targethino", "1".equals(req.str("type")) ? req.str("dest") : "");
            JsonObject t = Db.find("users", "hino", req.str("dest"));
            c.addProperty("targetnickname", "1".equals(req.str("type")) && t != null ? Db.str(t, "username") : "");
            Db.insert("comments", c);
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
        Api.on("appeal/verify", req -> echo("aid", Db.str(appeal(req.str("aid")), "aid")));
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
            List<JsonObject> users = new ArrayList<JsonObject>(Db.table("users"));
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
