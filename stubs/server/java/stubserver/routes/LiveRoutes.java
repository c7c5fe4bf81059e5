package stubserver.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Api;
import stubserver.Db;
import stubserver.ImRelay;

/**
 * Private calls with hosts: host state and duty, the host list, services, host applications, the call requests
 * (apply, cancel, accept, refuse, start, close: each one told to the other side as a custom notification
 * {"type":"live","data":{"subtype":...,AttachLive fields,"from"}}; the guest pays the host's price when the host
 * accepts; a gift given in an open call is told to both), stickers, dice and the behaviour log.
 */
public final class LiveRoutes {

    private LiveRoutes() {
    }

    /** "0" off duty, "1" free, "2" in a call */
    static String status(JsonObject host) {
        if (!"1".equals(Db.str(host, "workstatus"))) {
            return "0";
        }
        for (JsonObject call : Db.where("calls", "livehino", Db.str(host, "hino"))) {
            if (Db.str(call, "state").matches("accept|start")) {
                return "2";
            }
        }
        return "1";
    }

    /** the host's sale set: "1".."3" (an index into live_public_saleset of the data file; "3" is for members only) */
    static String saleset(JsonObject host) {
        String t = Db.str(host, "livetype");
        return t.matches("[123]") ? t : "1";
    }

    /** the host's price of a call in shells: their own, else the value of their sale set */
    static String price(JsonObject host) {
        String p = Db.str(host, "liveprice");
        List<JsonObject> sets = Db.table("live_public_saleset");
        int i = Integer.parseInt(saleset(host)) - 1;
        return !p.isEmpty() ? p : i < sets.size() ? Db.str(sets.get(i), "value") : "0";
    }

    /** tells account about a call ({"type":"live","data":{"subtype",AttachLive fields,"from"}}), as sent by from */
    private static void tell(String account, String from, String subtype, JsonObject attach) {
        JsonObject data = attach.deepCopy();
        data.addProperty("subtype", subtype);
        data.addProperty("from", from);
        ImRelay.notifyFrom(account, from, AccountRoutes.custom("live", data));
    }

    /** the guest's accepted call with the host that has not been closed, or null */
    private static JsonObject openCall(String guest, String host) {
        for (JsonObject c : Db.where("calls", "fromhino", guest, "livehino", host)) {
            if (Db.str(c, "state").matches("accept|start")) {
                return c;
            }
        }
        return null;
    }

    /**
     * a gift given while a call between the two is open (accepted or started): the receiver's call screen gets it as
     * {"type":"common","data":{"subtype":"giftmsg","message":"<message ...>"}} (the XML that CommonManager reads), and
     * both parties the banner {"type":"live","data":{"subtype":"giftnotice","sendname","receivename","giftid"}}
     */
    static void giftInCall(JsonObject from, JsonObject to, JsonObject gift) {
        String a = Db.str(from, "hino");
        String b = Db.str(to, "hino");
        if (openCall(a, b) == null && openCall(b, a) == null) {
            return;
        }
        String xml = "<message from='" + a + "@stub' to='" + b + "@stub' id='" + Db.newId() + "'><body type='gift'/><username>"
                + FeedRoutes.esc(Db.str(from, "username")) + "</username><headaddress>" + FeedRoutes.esc(Db.str(from, "inithead"))
                + "</headaddress><giftname>" + FeedRoutes.esc(Db.str(gift, "name")) + "</giftname><giftid>"
                + FeedRoutes.esc(Db.str(gift, "giftid")) + "</giftid><maximageurl>" + FeedRoutes.esc(Db.str(gift, "image"))
                + "</maximageurl><value>" + FeedRoutes.esc(Db.str(gift, "value")) + "</value></message>";
        JsonObject d = new JsonObject();
        d.addProperty("subtype", "giftmsg");
        d.addProperty("message", xml);
        ImRelay.notifyFrom(b, a, AccountRoutes.custom("common", d));
        JsonObject n = new JsonObject();
        n.addProperty("subtype", "giftnotice");
        n.addProperty("sendname", Db.str(from, "username"));
        n.addProperty("receivename", Db.str(to, "username"));
        n.addProperty("giftid", Db.str(gift, "giftid"));
        ImRelay.notifyFrom(a, null, AccountRoutes.custom("live", n));
        ImRelay.notifyFrom(b, null, AccountRoutes.custom("live", n));
    }

    private static JsonObject call(String id) throws Api.ApiError {
        JsonObject c = Db.find("calls", "id", id);
        if (c == null) {
            throw Api.error("400", "连线已结束");
        }
        return c;
    }

    private static void state(JsonObject call, String state) {
        synchronized (Db.LOCK) {
            call.addProperty("state", state);
        }
    }

    public static void register() {
        Api.on("live/status", req -> {
            JsonObject host = AccountRoutes.user(req.str("hino").isEmpty() ? req.id : req.str("hino"));
            JsonObject d = new JsonObject();
            d.addProperty("hino", Db.str(host, "hino"));
            d.addProperty("status", status(host));
            d.addProperty("type", saleset(host));
            d.addProperty("leavetime", Db.str(host, "leavetime"));
            d.addProperty("isfree", "0");
            // a call that was accepted and not closed can be joined again without paying
            JsonObject open = openCall(req.id, Db.str(host, "hino"));
            d.addProperty("reconnect", open != null ? "1" : "0");
            d.addProperty("id", Db.str(open, "id"));
            d.addProperty("livePrice", price(host));
            return Api.ok200(d);
        });
        Api.on("live/work", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            if (!"1".equals(Db.str(me, "livestatus"))) {
                throw Api.error("403", "您还不是播主");
            }
            synchronized (Db.LOCK) {
                me.addProperty("workstatus", "on".equals(req.str("type")) ? "1" : "0");
                if (!"on".equals(req.str("type"))) {
                    me.addProperty("leavetime", ContactRoutes.now());
                }
            }
            return Api.ok200(null);
        });
        Api.on("live/livelist", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject u : Db.where("users", "livestatus", "1")) {
                JsonObject o = Db.pick(u, "hino", "inithead", "age", "previewphoto", "previewurl", "constellation", "sex",
                        "leavetime", "identificationimgurl", "activename", "posterurl");
                o.addProperty("nickname", Db.str(u, "username"));
                o.addProperty("status", status(u));
                o.addProperty("type", saleset(u));
                o.addProperty("livePrice", price(u));
                data.add(o);
            }
            return Api.ok200(data);
        });
        Api.on("live/services", req -> {
            String owner = req.str("hino").isEmpty() ? req.id : req.str("hino");
            // "1": every service the host may choose; "2" (lottery wheel), "3" (dice): the 8 chosen, else the first 8
            boolean chosen = !Db.where("hostservices", "hino", owner).isEmpty();
            JsonArray data = new JsonArray();
            for (JsonObject s : new ArrayList<JsonObject>(Db.table("services"))) {
                if ("1".equals(Db.str(s, "issystem")) || owner.equals(Db.str(s, "hino"))) {
                    JsonObject o = Db.pick(s, "serviceid", "servicename", "issystem");
                    boolean set = !Db.where("hostservices", "hino", owner, "serviceid", Db.str(s, "serviceid")).isEmpty();
                    o.addProperty("isset", set ? "1" : "0");
                    if (!"1".equals(req.str("type")) && (chosen ? !set : data.size() >= 8 || !"1".equals(Db.str(s, "issystem")))) {
                        continue;
                    }
                    data.add(o);
                }
            }
            return Api.ok200(data);
        });
        Api.on("live/serviceset", req -> {
            JsonArray ids = JsonParser.parseString(req.str("services").isEmpty() ? "[]" : req.str("services")).getAsJsonArray();
            if (ids.size() != 8) {
                throw Api.error("400", "请选择8项服务");
            }
            Db.delete("hostservices", "hino", req.id);
            for (JsonElement id : ids) {
                JsonObject row = new JsonObject();
                row.addProperty("hino", req.id);
                row.addProperty("serviceid", id.getAsString());
                Db.insert("hostservices", row);
            }
            return Api.ok200(null);
        });
        Api.on("live/serviceupdate", req -> {
            String type = req.str("type");
            JsonObject d = new JsonObject();
            if ("add".equals(type)) {
                JsonObject s = new JsonObject();
                s.addProperty("serviceid", Db.newId());
                s.addProperty("servicename", req.str("servicename"));
                s.addProperty("issystem", "0");
                s.addProperty("hino", req.id);
                Db.insert("services", s);
                d.addProperty("id", Db.str(s, "serviceid"));
            } else {
                List<JsonObject> own = Db.where("services", "serviceid", req.str("serviceid"), "hino", req.id);
                if (own.isEmpty()) {
                    throw Api.error("400", "服务不存在");
                }
                if ("delete".equals(type)) {
                    Db.delete("services", "serviceid", req.str("serviceid"));
                    Db.delete("hostservices", "serviceid", req.str("serviceid"));
                } else {
                    synchronized (Db.LOCK) {
                        own.get(0).addProperty("servicename", req.str("servicename"));
                    }
                }
                d.addProperty("id", req.str("serviceid"));
            }
            return Api.ok200(d);
        });
        Api.on("live/applyauth", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            if (req.str("name").isEmpty() || req.str("card").isEmpty() || req.str("cardimg").isEmpty()) {
                throw Api.error("400", "缺少参数");
            }
            JsonObject a = req.body.deepCopy();
            a.addProperty("hino", req.id);
            Db.insert("hostapplications", a);
            synchronized (Db.LOCK) {
                me.addProperty("livestatus", "2");
            }
            return Api.ok200(null);
        });
        Api.on("live/upvideo", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            synchronized (Db.LOCK) {
                me.addProperty("previewphoto", req.str("previewphoto"));
                me.addProperty("previewurl", req.str("previewurl"));
                me.addProperty("livepreviewphoto", req.str("previewphoto"));
                me.addProperty("livepreviewurl", req.str("previewurl"));
            }
            return Api.ok200(null);
        });
        Api.on("live/livingapply", req -> {
            JsonObject host = AccountRoutes.user(req.str("livehino"));
            if (!"1".equals(status(host))) {
                throw Api.error("400", "0".equals(status(host)) ? "播主已下班" : "播主连线中");
            }
            if (!Db.where("blacklist", "hino", Db.str(host, "hino"), "dest", req.id).isEmpty()) {
                throw Api.error("403", "对方已将你拉黑");
            }
            JsonObject me = AccountRoutes.user(req.id);
            if ("3".equals(saleset(host)) && !WalletRoutes.vip(me)) {
                throw Api.error("403", "播主为会员专区播主，成为会员即可与Ta连线");
            }
            if (WalletRoutes.intOf(me, "virmoney") < Integer.parseInt(price(host))) {
                throw Api.error("400", "海贝余额不足");
            }
            if (req.str("id").isEmpty()) {
                throw Api.error("400", "缺少参数");
            }
            JsonObject c = req.body.deepCopy();
            c.addProperty("fromhino", req.id);
            c.addProperty("price", price(host));
            c.addProperty("state", "apply");
            Db.insert("calls", c);
            tell(Db.str(host, "hino"), req.id, "apply", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingcancel", req -> {
            JsonObject c = call(req.str("id"));
            if (!"apply".equals(Db.str(c, "state"))) {
                throw Api.error("400", "连线已开始");
            }
            state(c, "cancel");
            tell(Db.str(c, "livehino"), req.id, "cancel", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingaccept", req -> {
            JsonObject c = call(req.str("id"));
            if (!"apply".equals(Db.str(c, "state"))) {
                throw Api.error("400", "对方已取消");
            }
            if (!req.id.equals(Db.str(c, "livehino"))) {
                throw Api.error("403", "不是发给你的连线");
            }
            // the guest pays when the host accepts
            int price = Integer.parseInt(Db.str(c, "price").isEmpty() ? "0" : Db.str(c, "price"));
            WalletRoutes.spend(Db.str(c, "fromhino"), price);
            WalletRoutes.income(req.id, "私播连线", price);
            state(c, "accept");
            tell(Db.str(c, "fromhino"), req.id, "accept", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingrefuse", req -> {
            JsonObject c = call(req.str("id"));
            if (!"apply".equals(Db.str(c, "state"))) {
                throw Api.error("400", "对方已取消");
            }
            state(c, "refuse");
            tell(Db.str(c, "fromhino"), req.id, "refuse", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingstart", req -> {
            JsonObject c = call(req.str("id"));
            if (!Db.str(c, "state").matches("accept|start")) {
                throw Api.error("400", "连线已结束");
            }
            state(c, "start");
            return Api.ok200(null);
        });
        Api.on("live/livingclose", req -> {
            JsonObject c = Db.find("calls", "id", req.str("id"));
            if (c != null && !"close".equals(Db.str(c, "state"))) {
                state(c, "close");
                String other = req.id.equals(Db.str(c, "livehino")) ? Db.str(c, "fromhino") : Db.str(c, "livehino");
                tell(other, req.id, "close", req.body);
            }
            return Api.ok200(null);
        });
        Api.on("live/surprise", req -> Api.ok200(null));
        Api.on("live/report", req -> {
            JsonObject r = req.body.deepCopy();
            r.addProperty("from", req.id);
            Db.insert("livereports", r);
            return Api.ok200(null);
        });

        Api.on("stickers/list", req -> {
            List<JsonObject> all = Db.where("stickers", "type", req.str("type"));
            JsonObject o = Api.ok200(Db.array(all));
            o.addProperty("version", String.valueOf(all.toString().hashCode()));
            return o;
        });
        Api.on("stickers/send", req -> {
            JsonObject s = Db.find("stickers", "id", req.str("id"));
            if (s == null) {
                throw Api.error("400", "贴纸不存在");
            }
            if ("1".equals(Db.str(s, "vipmark")) && !WalletRoutes.vip(AccountRoutes.user(req.id))) {
                throw Api.error("403", "该贴纸为会员专享");
            }
            int value = WalletRoutes.intOf(s, "value");
            WalletRoutes.spend(req.id, value);
            WalletRoutes.income(req.str("dest"), "贴纸：" + Db.str(s, "name"), value);
            JsonObject d = new JsonObject();
            d.addProperty("subtype", "stickers");
            d.addProperty("id", Db.str(s, "id"));
            d.addProperty("liveid", req.str("liveid"));
            ImRelay.notifyFrom(req.str("dest"), req.id, AccountRoutes.custom("live", d));
            return Api.ok200(null);
        });

        Api.on("dice/paylist", req -> Api.ok200(Db.array(Db.table("dicebets"), "id", "value")));
        Api.on("dice/game", req -> {
            // "0": the guest bets (the host is to accept); "3": the game is played, the loser of the bet ("ispay":"1") pays;
            // "4": closed before it was played
            String type = req.str("type");
            JsonObject d = new JsonObject();
            if ("0".equals(type)) {
                JsonObject bet = Db.find("dicebets", "id", req.str("saleset"));
                if (bet == null || req.str("orderid").isEmpty()) {
                    throw Api.error("400", "缺少参数");
                }
                if (WalletRoutes.intOf(AccountRoutes.user(req.id), "virmoney") < WalletRoutes.intOf(bet, "value")) {
                    throw Api.error("456", "海贝余额不足");
                }
                JsonObject game = new JsonObject();
                game.addProperty("orderid", req.str("orderid"));
                game.addProperty("hino", req.id);
                game.addProperty("livehino", req.str("livehino"));
                game.addProperty("value", Db.str(bet, "value"));
                game.addProperty("content", req.str("content"));
                game.addProperty("state", "play");
                Db.insert("dicegames", game);
                d.addProperty("value", Db.str(bet, "value"));
                return Api.ok200(d);
            }
            JsonObject game = Db.find("dicegames", "orderid", req.str("orderid"));
            if (game == null || "close".equals(Db.str(game, "state"))) {
                throw Api.error("456", "游戏已结束");
            }
            if ("4".equals(type)) {
                if ("start".equals(Db.str(game, "state"))) {
                    throw Api.error("453", "对方已接受");
                }
                synchronized (Db.LOCK) {
                    game.addProperty("state", "close");
                }
                return Api.ok200(d);
            }
            if (!"3".equals(type)) {
                throw Api.error("400", "缺少参数");
            }
            if ("start".equals(Db.str(game, "state"))) {
                return Api.ok200(game.getAsJsonObject("result").deepCopy());
            }
            ThreadLocalRandom r = ThreadLocalRandom.current();
            int l1 = r.nextInt(1, 7), u1 = r.nextInt(1, 7), l2 = r.nextInt(1, 7), u2 = r.nextInt(1, 7);
            boolean lost = u1 + u2 <= l1 + l2;
            if (lost) {
                WalletRoutes.spend(Db.str(game, "hino"), WalletRoutes.intOf(game, "value"));
                WalletRoutes.income(Db.str(game, "livehino"), "骰子", WalletRoutes.intOf(game, "value"));
            }
            d.addProperty("ispay", lost ? "1" : "0");
            d.addProperty("liveres1", String.valueOf(l1));
            d.addProperty("userres1", String.valueOf(u1));
            d.addProperty("liveres2", String.valueOf(l2));
            d.addProperty("userres2", String.valueOf(u2));
            d.addProperty("value", Db.str(game, "value"));
            synchronized (Db.LOCK) {
                game.addProperty("state", "start");
                game.add("result", d.deepCopy());
            }
            return Api.ok200(d);
        });
        Api.on("live/behavior", req -> {
            JsonObject b = req.body.deepCopy();
            b.addProperty("hino", req.id);
            b.addProperty("time", ContactRoutes.now());
            Db.insert("behaviors", b);
            return Api.ok200(null);
        });
    }
}
