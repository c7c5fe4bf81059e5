package stubserver.routes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.BackendServer;
import stubserver.Db;

/**
 * Money: shells (virmoney), gold, points (integral) and earnings of each user; gifts; recharge and VIP orders (their
 * payment goes through the pay stand-ins, which answer unpaid; only the pay provider's notice GET /stub/paid?orderid=,
 * which a test alone sends, marks a shell order paid and credits its shells); hosts' income and
 * withdrawals; props (free for members); daily tasks with their points, and the inviter.
 */
public final class WalletRoutes {

    private WalletRoutes() {
    }

    static int intOf(JsonObject row, String field) {
        try {
            return (int) Double.parseDouble(Db.str(row, field));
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
            int have = intOf(u, field);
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
            double sum = have + n;
            if (sum == Math.rint(sum)) {
                u.addProperty(field, (long) sum);
            } else {
                u.addProperty(field, sum);
            }
        }
    }

    static double amount(JsonObject row, String field) {
        try {
            return Double.parseDouble(Db.str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** the withdrawal limit of the data file (100 when unset) */
    static double withdrawLimit() {
        String limit = Db.str(Db.config(), "withdrawlimit");
        return limit.isEmpty() ? 100 : Double.parseDouble(limit);
    }

    /** what the user can withdraw now: earnings less withdrawn once that reaches the limit, else 0 */
    static double withdrawable(JsonObject user) {
        double left = amount(user, "earnings") - amount(user, "withdrawn");
        return left < withdrawLimit() ? 0 : left;
    }

    static boolean vip(JsonObject user) {
        return Db.str(user, "viptime").compareTo(ContactRoutes.now()) > 0;
    }

    /** the host's share of shells spent on them: earnings (rmb, at the rate "incomerate" of the data file) and a record */
    static void income(String hino, String name, int shells) {
        JsonObject u = Db.find("users", "hino", hino);
        double rmb = Math.round(shells * amount(Db.config(), "incomerate") * 100) / 100.0;
        if (u == null || rmb <= 0) {
            return;
        }
        add(u, "earnings", rmb);
        JsonObject r = new JsonObject();
        r.addProperty("hino", hino);
        r.addProperty("name", name);
        r.addProperty("rmb", rmb);
        r.addProperty("time", ContactRoutes.now());
        Db.insert("income", r);
    }

    /**
     * Marks the task of that kind (tasks of the data file) done for the user and pays its points once ("login": once a
     * day); answers the points paid, 0 when it was done already.
     */
    static int taskDone(JsonObject user, String kind) {
        JsonObject task = Db.find("tasks", "kind", kind);
        if (task == null) {
            return 0;
        }
        String mark = "login".equals(kind) ? ContactRoutes.today() : "1";
        synchronized (Db.LOCK) {
            if (mark.equals(Db.str(user, "task_" + kind))) {
                return 0;
            }
            user.addProperty("task_" + kind, mark);
        }
        add(user, "integral", intOf(task, "value"));
        return intOf(task, "value");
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
        // As in the shop's prepay answer, "sign" is a fixed word rather than a signature over
        // these fields made with the merchant key. WeChat Pay rejects such a request, so payment
        // by WeChat never completes here. Only a GET to /stub/paid marks a shell order paid.
        o.addProperty("sign", "unsigned");
        return o;
    }

    public static void register() {
        BackendServer.raw("/stub/paid", (method, query, body) -> {
            JsonObject o = Db.find("payorders", "orderid", query == null ? "" : query.replaceFirst("^orderid=", ""));
            JsonObject pack = o == null ? null : Db.find("shellpacks", "id", Db.str(o, "item"));
            if (pack == null || !"shell".equals(Db.str(o, "kind")) || "1".equals(Db.str(o, "paid"))) {
                return "fail";
            }
            synchronized (Db.LOCK) {
                o.addProperty("paid", "1");
            }
            add(AccountRoutes.user(Db.str(o, "hino")), "virmoney", intOf(pack, "name"));
            return "success";
        });
        Api.on("gift/send", req -> {
            JsonObject gift = Db.find("stickers", "giftid", req.str("giftid"));
            if (gift == null) {
                throw Api.error("400", "礼物不存在");
            }
            JsonObject to = AccountRoutes.user(req.str("dest"));
            JsonObject me = AccountRoutes.user(req.id);
            JsonObject post = req.str("aid").isEmpty() ? null : Db.find("appeals", "aid", req.str("aid"));
            if (!req.str("aid").isEmpty() && post == null) {
                throw Api.error("414", "该广播已删除");
            }
            if ("1".equals(Db.str(gift, "vipmark")) && !vip(me)) {
                throw Api.error("403", "该礼物为会员专享");
            }
            int num = Math.max(1, req.num("num", 1));
            spend(req.id, num * intOf(gift, "value"));
            add(to, "charmvalue", num * intOf(gift, "charm"));
            income(req.str("dest"), "礼物：" + Db.str(gift, "name"), num * intOf(gift, "value"));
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
            LiveRoutes.giftInCall(me, to, gift);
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
                FeedRoutes.remindPraise(post, req.id, "tip");
            }
            return msg("success");
        });
        Api.on("gift/view", req -> {
            // the gift wall: each gift once, with how many were received
            Map<String, JsonObject> wall = new LinkedHashMap<String, JsonObject>();
            for (JsonObject g : Db.where("giftsreceived", "hino", req.str("hino"))) {
                JsonObject x = wall.get(Db.str(g, "giftid"));
                if (x == null) {
                    x = Db.pick(g, "giftid", "name", "image", "value", "charm");
                    x.addProperty("num", "0");
                    wall.put(Db.str(g, "giftid"), x);
                }
                x.addProperty("num", String.valueOf(intOf(x, "num") + intOf(g, "num")));
            }
            return Api.items(Db.array(new ArrayList<JsonObject>(wall.values())));
        });
        Api.on("gift/detaillist", req -> {
            JsonArray item = new JsonArray();
            String before = req.str("fromdate");
            List<JsonObject> received = Db.where("giftsreceived", "hino", req.str("hino"));
            Collections.reverse(received);
            for (JsonObject g : received) {
                if (item.size() < req.num("pagenum", 20) && (before.isEmpty() || Db.str(g, "date").compareTo(before) < 0)) {
                    item.add(g.deepCopy());
                }
            }
            return Api.items(item);
        });

        Api.on("vip/getasset", req -> {
            JsonObject u = AccountRoutes.user(req.str("hino").isEmpty() ? req.id : req.str("hino"));
            JsonObject o = new JsonObject();
            o.addProperty("total", amount(u, "earnings"));
            o.addProperty("lastmoney", amount(u, "earnings") - amount(u, "withdrawn"));
            o.addProperty("withdrawals", withdrawable(u));
            o.addProperty("limit", withdrawLimit());
            o.addProperty("virmoney", intOf(u, "virmoney"));
            o.addProperty("gold", intOf(u, "gold"));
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
            // The order string carries no signature, which Alipay requires. The order made above
            // therefore stays at paid "0" unless a GET to /stub/paid names it.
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
            double left = withdrawable(u);
            if (left <= 0) {
                throw Api.error("400", "可提现金额不足" + (int) withdrawLimit() + "元");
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
            o.addProperty("integral", intOf(AccountRoutes.user(req.id), "integral"));
            return o;
        });
        Api.on("integral/tasks", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            JsonArray item = new JsonArray();
            for (JsonObject t : new ArrayList<JsonObject>(Db.table("tasks"))) {
                String kind = Db.str(t, "kind");
                JsonObject o = Db.pick(t, "content", "value");
                StringBuilder hinos = new StringBuilder();
                int n = 0;
                if ("invite".equals(kind)) {
                    for (JsonObject u : Db.where("users", "inviter", req.id)) {
                        hinos.append(hinos.length() == 0 ? "" : ",").append(Db.str(u, "hino"));
                        n++;
                    }
                }
                boolean done = "invite".equals(kind) ? n > 0
                        : ("login".equals(kind) ? ContactRoutes.today() : "1").equals(Db.str(me, "task_" + kind));
                o.addProperty("isfinish", done ? "1" : "0");
                o.addProperty("num", String.valueOf(n));
                o.addProperty("hinos", hinos.toString());
                item.add(o);
            }
            return Api.items(item);
        });
        Api.on("integral/addinviter", req -> {
            JsonObject me = AccountRoutes.user(req.id);
            String inviter = req.str("inviter").trim();
            if (inviter.equals(req.id) || Db.find("users", "hino", inviter) == null) {
                // SetInviterActivity shows its "无效的嗨号" dialog for status 437 without msg
                JsonObject o = new JsonObject();
                o.addProperty("status", "437");
                return o;
            }
            if (!Db.str(me, "inviter").isEmpty()) {
                throw Api.error("437", "已设置过邀请人");
            }
            synchronized (Db.LOCK) {
                me.addProperty("inviter", inviter);
            }
            taskDone(me, "inviter");
            return msg("success");
        });
        Api.on("integral/tools", req -> {
            JsonArray item = new JsonArray();
            for (JsonObject t : Db.table("tools")) {
                JsonObject o = Db.pick(t, "id", "type", "title", "des", "imgurl", "time", "value", "tagimg");
                for (JsonObject mine : myTools(req.id)) {
                    if (Db.str(mine, "id").equals(Db.str(t, "id"))) {
                        o.addProperty("buytime", Db.str(mine, "buytime"));
                        o.addProperty("endtime", Db.str(mine, "endtime"));
                    }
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
            // props are free for members and for members only; a new one replaces the one of its type in use
            if (!vip(AccountRoutes.user(req.id))) {
                throw Api.error("403", "超能道具为会员专享特权");
            }
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, Math.max(1, intOf(t, "time")));
            String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
            Db.delete("mytools", "hino", req.id, "type", Db.str(t, "type"));
            JsonObject mine = Db.pick(t, "id", "type", "title", "des", "imgurl", "tagimg");
            mine.addProperty("hino", req.id);
            mine.addProperty("buytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            mine.addProperty("endtime", endtime);
            mine.addProperty("type3timeout", Db.str(t, "type3timeout").isEmpty() ? 0 : intOf(t, "type3timeout"));
            Db.insert("mytools", mine);
            JsonObject o = msg("success");
            o.addProperty("endtime", endtime);
            return o;
        });
        Api.on("integral/mytools", req -> Api.items(Db.array(myTools(req.id),
                "id", "type", "title", "des", "imgurl", "buytime", "endtime", "tagimg", "type3timeout")));
    }

    /** the user's props still in use */
    static List<JsonObject> myTools(String hino) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : Db.where("mytools", "hino", hino)) {
            if (Db.str(t, "endtime").compareTo(ContactRoutes.now()) > 0) {
                out.add(t);
            }
        }
        return out;
    }

    private static JsonObject records(String table, Api.Req req) {
        JsonArray item = new JsonArray();
        List<JsonObject> rows = Db.where(table, "hino", req.id);
        Collections.reverse(rows);
        for (JsonObject r : Db.page(rows, Math.max(0, req.num("page", 1) - 1), 20)) {
            item.add(Db.pick(r, "name", "rmb", "time"));
        }
        if (item.size() == 0) {
            return msg("暂无记录");
        }
        return Api.items(item);
    }
}
