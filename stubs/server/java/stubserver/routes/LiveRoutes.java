package stubserver.routes;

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
 * {"type":"live","data":{"subtype":...,AttachLive fields}}), stickers and dice.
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

    static String price(JsonObject host) {
        String p = Db.str(host, "liveprice");
        return p.isEmpty() ? Db.str(Db.config(), "liveprice") : p;
    }

    private static void tell(String account, String subtype, JsonObject attach) {
        JsonObject data = attach.deepCopy();
        data.addProperty("subtype", subtype);
        JsonObject content = new JsonObject();
        content.addProperty("type", "live");
        content.add("data", data);
        JsonObject note = new JsonObject();
        note.addProperty("sessionId", account);
        note.addProperty("sessionType", "P2P");
        note.addProperty("content", content.toString());
        ImRelay.notify(account, note);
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
            d.addProperty("type", Db.str(host, "livetype").isEmpty() ? "1" : Db.str(host, "livetype"));
            d.addProperty("leavetime", Db.str(host, "leavetime"));
            d.addProperty("isfree", "0");
            d.addProperty("reconnect", "0");
            d.addProperty("id", "");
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
                me.addProperty("leavetime", String.valueOf(System.currentTimeMillis()));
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
                o.addProperty("type", Db.str(u, "livetype").isEmpty() ? "1" : Db.str(u, "livetype"));
                o.addProperty("livePrice", price(u));
                data.add(o);
            }
            return Api.ok200(data);
        });
        Api.on("live/services", req -> {
            String owner = req.str("hino").isEmpty() ? req.id : req.str("hino");
            JsonArray data = new JsonArray();
            for (JsonObject s : Db.table("services")) {
                if ("1".equals(Db.str(s, "issystem")) || owner.equals(Db.str(s, "hino"))) {
                    JsonObject o = Db.pick(s, "serviceid", "servicename", "issystem");
                    boolean set = !Db.where("hostservices", "hino", owner, "serviceid", Db.str(s, "serviceid")).isEmpty();
                    o.addProperty("isset", set ? "1" : "0");
                    if (!"1".equals(req.str("type")) && !set && !Db.where("hostservices", "hino", owner).isEmpty()) {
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
            if (WalletRoutes.balance(AccountRoutes.user(req.id), "virmoney") < Integer.parseInt(price(host))) {
                throw Api.error("400", "海贝余额不足");
            }
            JsonObject c = req.body.deepCopy();
            c.addProperty("fromhino", req.id);
            c.addProperty("state", "apply");
            Db.insert("calls", c);
            tell(Db.str(host, "hino"), "apply", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingcancel", req -> {
            JsonObject c = call(req.str("id"));
            state(c, "cancel");
            tell(Db.str(c, "livehino"), "cancel", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingaccept", req -> {
            JsonObject c = call(req.str("id"));
            if (!"apply".equals(Db.str(c, "state"))) {
                throw Api.error("400", "对方已取消");
            }
            WalletRoutes.spend(Db.str(c, "fromhino"), Integer.parseInt(price(AccountRoutes.user(req.id))));
            state(c, "accept");
            tell(Db.str(c, "fromhino"), "accept", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingrefuse", req -> {
            JsonObject c = call(req.str("id"));
            state(c, "refuse");
            tell(Db.str(c, "fromhino"), "refuse", req.body);
            return Api.ok200(null);
        });
        Api.on("live/livingstart", req -> {
            JsonObject c = call(req.str("id"));
            state(c, "start");
            return Api.ok200(null);
        });
        Api.on("live/livingclose", req -> {
            JsonObject c = Db.find("calls", "id", req.str("id"));
            if (c != null && !"close".equals(Db.str(c, "state"))) {
                state(c, "close");
                String other = req.id.equals(Db.str(c, "livehino")) ? Db.str(c, "fromhino") : Db.str(c, "livehino");
                tell(other, "close", req.body);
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
            WalletRoutes.spend(req.id, Integer.parseInt(Db.str(s, "value").isEmpty() ? "0" : Db.str(s, "value")));
            return Api.ok200(null);
        });

        Api.on("dice/paylist", req -> Api.ok200(Db.array(Db.table("dicebets"), "id", "value")));
        Api.on("dice/game", req -> {
            String type = req.str("type");
            JsonObject d = new JsonObject();
            if ("0".equals(type)) {
                JsonObject bet = Db.find("dicebets", "id", req.str("saleset"));
                if (bet == null) {
                    throw Api.error("400", "缺少参数");
                }
                WalletRoutes.spend(req.id, Integer.parseInt(Db.str(bet, "value")));
                ThreadLocalRandom r = ThreadLocalRandom.current();
                int l1 = r.nextInt(1, 7), u1 = r.nextInt(1, 7), l2 = r.nextInt(1, 7), u2 = r.nextInt(1, 7);
                d.addProperty("ispay", "1");
                d.addProperty("liveres1", String.valueOf(l1));
                d.addProperty("userres1", String.valueOf(u1));
                d.addProperty("liveres2", String.valueOf(l2));
                d.addProperty("userres2", String.valueOf(u2));
                d.addProperty("value", Db.str(bet, "value"));
                JsonObject game = new JsonObject();
                game.addProperty("orderid", req.str("orderid"));
                game.addProperty("hino", req.id);
                game.addProperty("state", "play");
                Db.insert("dicegames", game);
            } else {
                JsonObject game = Db.find("dicegames", "orderid", req.str("orderid"));
                if (game == null) {
                    throw Api.error("456", "游戏已结束");
                }
                if ("4".equals(type) && "start".equals(Db.str(game, "state"))) {
                    throw Api.error("453", "对方已接受");
                }
                synchronized (Db.LOCK) {
                    game.addProperty("state", "3".equals(type) ? "start" : "close");
                }
            }
            JsonObject o = Api.ok200(d);
            return o;
        });
    }
}
