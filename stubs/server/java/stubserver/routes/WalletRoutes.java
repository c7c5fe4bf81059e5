package stubserver.routes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.Db;

/**
 * Money: shells (virmoney), gold, points (integral) and earnings of each user; gifts; recharge and VIP orders (their
 * payment goes through the pay stand-ins, which answer unpaid, so nothing here marks an order paid); withdrawals;
 * props bought with points; daily tasks and the inviter.
 */
public final class WalletRoutes {

    private WalletRoutes() {
    }

    static int balance(JsonObject user, String field) {
        try {
            return (int) Double.parseDouble(Db.str(user, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** takes n shells from the user, or refuses when the balance is short */
    static void spend(String hino, int n) throws Api.ApiError {
        take(hino, "virmoney", n, "海贝余额不足");
    }

    static void take(String hino, String field, int n, String shortMsg) throws Api.ApiError {
        JsonObject u = AccountRoutes.user(hino);
        synchronized (Db.LOCK) {
            int have = balance(u, field);
            if (have < n) {
                throw Api.error("400", shortMsg);
            }
            u.addProperty(field, have - n);
        }
    }

    static void add(JsonObject u, String field, double n) {
        synchronized (Db.LOCK) {
            double have;
            try {
                have = Double.parseDouble(Db.str(u, field));
            } catch (NumberFormatException e) {
                have = 0;
            }
            u.addProperty(field, have + n);
        }
    }

    private static JsonObject msg(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject order(String hino, String kind, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("orderid", Db.newId());
        o.addProperty("hino", hino);
        o.addProperty("kind", kind);
        o.addProperty("item", id);
        o.addProperty("paid", "0");
        Db.insert("payorders", o);
        return o;
    }

    private static JsonObject wxPayReq(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "YOUR_WX_APP_ID");
        o.addProperty("partnerid", "stub");
        o.addProperty("prepayid", Db.str(order, "orderid"));
        o.addProperty("noncestr", Db.newId());
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("sign", "unsigned");
        return o;
    }

    public static void register() {
        Api.on("gift/send", req -> {
            JsonObject gift = Db.find("stickers", "giftid", req.str("giftid"));
            if (gift == null) {
                throw Api.error("400", "礼物不存在");
            }
            JsonObject to = AccountRoutes.user(req.str("dest"));
            int num = Math.max(1, req.num("num", 1));
            spend(req.id, num * balance(gift, "value"));
            add(to, "charmvalue", num * balance(gift, "charm"));
            JsonObject me = AccountRoutes.user(req.id);
            JsonObject g = new JsonObject();
            g.addProperty("hino", req.str("dest"));
            g.addProperty("giftid", req.str("giftid"));
            g.addProperty("name", Db.str(gift, "name"));
            g.addProperty("image", Db.str(gift, "image"));
            g.addProperty("date", ContactRoutes.now());
            g.addProperty("fromname", Db.str(me, "username"));
            g.addProperty("fromhino", req.id);
            g.addProperty("fromhead", Db.str(me, "inithead"));
            g.addProperty("num", String.valueOf(num));
            g.addProperty("value", Db.str(gift, "value"));
            g.addProperty("charm", Db.str(gift, "charm"));
            Db.insert("giftsreceived", g);
            if (!req.str("aid").isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("aid", req.str("aid"));
                t.addProperty("hino", req.id);
                t.addProperty("nickname", Db.str(me, "username"));
                t.addProperty("head", Db.str(me, "inithead"));
                t.addProperty("giftname", Db.str(gift, "name"));
                t.addProperty("num", String.valueOf(num));
                t.addProperty("viptime", Db.str(me, "viptime"));
                Db.insert("tips", t);
            }
            return msg("success");
        });
        Api.on("gift/view", req -> Api.items(Db.array(Db.where("giftsreceived", "hino", req.str("hino")))));
        Api.on("gift/detaillist", req -> {
            JsonArray item = new JsonArray();
            String before = req.str("fromdate");
            for (JsonObject g : Db.where("giftsreceived", "hino", req.str("hino"))) {
                if (item.size() < req.num("pagenum", 20) && (before.isEmpty() || Db.str(g, "date").compareTo(before) < 0)) {
                    item.add(g.deepCopy());
                }
            }
            return Api.items(item);
        });

        Api.on("vip/getasset", req -> {
            JsonObject u = AccountRoutes.user(req.str("hino").isEmpty() ? req.id : req.str("hino"));
            JsonObject o = new JsonObject();
            o.addProperty("total", balance(u, "earnings") + 0.0);
            o.addProperty("lastmoney", balance(u, "earnings") - balance(u, "withdrawn") + 0.0);
            o.addProperty("withdrawals", balance(u, "withdrawn") + 0.0);
            o.addProperty("limit", Db.str(Db.config(), "withdrawlimit").isEmpty() ? 100.0 : Double.parseDouble(Db.str(Db.config(), "withdrawlimit")));
            o.addProperty("virmoney", balance(u, "virmoney"));
            o.addProperty("gold", balance(u, "gold"));
            return o;
        });
        Api.on("vip/virmoneylist", req -> Api.items(Db.array(Db.table("shellpacks"), "id", "name", "rmb", "scale")));
        Api.on("vip/getrsa", req -> {
            JsonObject pack = Db.find("shellpacks", "id", req.str("id"));
            if (pack == null) {
                throw Api.error("400", "缺少参数");
            }
            JsonObject order = order(req.id, "shell", req.str("id"));
            JsonObject o = new JsonObject();
            o.addProperty("sign", "out_trade_no=\"" + Db.str(order, "orderid") + "\"&total_fee=\"" + Db.str(pack, "rmb") + "\"");
            o.addProperty("signed", "unsigned");
            return o;
        });
        Api.on("vip1_5_7/getrsa", req -> {
            JsonObject pack = Db.find("vippacks", "id", req.str("id"));
            if (pack == null) {
                throw Api.error("400", "缺少参数");
            }
            JsonObject order = order(req.id, "vip", req.str("id"));
            JsonObject o = new JsonObject();
            o.addProperty("sign", "out_trade_no=\"" + Db.str(order, "orderid") + "\"&total_fee=\"" + Db.str(pack, "newprice") + "\"");
            o.addProperty("signed", "unsigned");
            return o;
        });
        Api.on("vip/wxprepay", req -> wxPayReq(order(req.id, "1".equals(req.str("type")) ? "shell" : "vip", req.str("id"))));
        Api.on("vip/paylist", req -> Api.items(Db.array(Db.table("vippacks"), "id", "expires", "oldprice", "newprice", "discount")));
        Api.on("vip/withdrawals", req -> {
            JsonObject u = AccountRoutes.user(req.id);
            if (req.str("acount").trim().isEmpty()) {
                throw Api.error("400", "请输入支付宝账号");
            }
            double left = balance(u, "earnings") - balance(u, "withdrawn");
            double limit = Db.str(Db.config(), "withdrawlimit").isEmpty() ? 100 : Double.parseDouble(Db.str(Db.config(), "withdrawlimit"));
            if (left < limit) {
                throw Api.error("400", "可提现金额不足" + (int) limit + "元");
            }
            add(u, "withdrawn", left);
            JsonObject w = new JsonObject();
            w.addProperty("hino", req.id);
            w.addProperty("rmb", left);
            w.addProperty("time", ContactRoutes.now());
            w.addProperty("acount", req.str("acount"));
            Db.insert("withdrawals", w);
            return msg("提现申请已提交");
        });
        Api.on("vip/getincomelist", req -> records("income", req));
        Api.on("vip/getwithdrawalslist", req -> records("withdrawals", req));

        Api.on("integral/view", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("integral", balance(AccountRoutes.user(req.id), "integral"));
            return o;
        });
        Api.on("integral/tasks", req -> Api.items(Db.array(Db.table("tasks"), "content", "isfinish", "value", "num", "hinos")));
        Api.on("integral/addinviter", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            String inviter = req.str("inviter").trim();
            if (inviter.equals(req.id) || Db.find("users", "hino", inviter) == null) {
                throw Api.error("437", "邀请人嗨号无效");
            }
            if (!Db.str(me, "inviter").isEmpty()) {
                throw Api.error("437", "已设置过邀请人");
            }
            synchronized (Db.LOCK) {
                me.addProperty("inviter", inviter);
            }
            return msg("success");
        });
        Api.on("integral/tools", req -> {
            JsonArray item = new JsonArray();
            for (JsonObject t : Db.table("tools")) {
                JsonObject o = Db.pick(t, "id", "type", "title", "des", "imgurl", "time", "value", "tagimg");
                for (JsonObject mine : Db.where("mytools", "hino", req.id, "id", Db.str(t, "id"))) {
                    o.addProperty("buytime", Db.str(mine, "buytime"));
                    o.addProperty("endtime", Db.str(mine, "endtime"));
                }
                item.add(o);
            }
            return Api.items(item);
        });
        Api.on("integral/buytool", req -> {
            JsonObject t = Db.find("tools", "id", req.str("id"));
            if (t == null) {
                throw Api.error("400", "道具不存在");
            }
            take(req.id, "integral", balance(t, "value"), "积分不足");
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, Math.max(1, balance(t, "time")));
            String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
            Db.delete("mytools", "hino", req.id, "id", req.str("id"));
            JsonObject mine = Db.pick(t, "id", "type", "title", "des", "imgurl", "tagimg");
            mine.addProperty("hino", req.id);
            mine.addProperty("buytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mine.addProperty("endtime", endtime);
            mine.addProperty("type3timeout", Db.str(t, "type3timeout").isEmpty() ? 0 : balance(t, "type3timeout"));
            Db.insert("mytools", mine);
            JsonObject o = msg("success");
            o.addProperty("endtime", endtime);
            return o;
        });
        Api.on("integral/mytools", req -> Api.items(Db.array(Db.where("mytools", "hino", req.id),
                "id", "type", "title", "des", "imgurl", "buytime", "endtime", "tagimg", "type3timeout")));
    }

    private static JsonObject records(String table, Api.Req req) {
        JsonArray item = new JsonArray();
        for (JsonObject r : Db.page(Db.where(table, "hino", req.id), Math.max(0, req.num("page", 1) - 1), 20)) {
            item.add(Db.pick(r, "name", "rmb", "time"));
        }
        if (item.size() == 0) {
            return msg("暂无记录");
        }
        return Api.items(item);
    }
}
