package stubserver.routes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Api;
import stubserver.Db;

/**
 * The shop: catalogue (table "goods" of the data file), cart, delivery addresses, coupons, orders (unpaid until a paid
 * payment, which the pay stand-ins never report), tracking, refunds and returns.
 */
public final class ShopRoutes {

    static final String[] GOOD = {"goodid", "imgurl", "name", "desc", "newprice", "oldprice", "remainder", "count",
        "recommendhino", "recommendname", "recommendhead"};

    private ShopRoutes() {
    }

    static JsonObject good(String id) throws Api.ApiError {
        JsonObject g = Db.find("goods", "goodid", id);
        if (g == null) {
            throw Api.error("500", "商品不存在");
        }
        return g;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String fmt(double d) {
        return String.format("%.2f", d);
    }

    /** the [{"goodid","num"}] list an order is made of */
    static JsonArray lines(String goods) throws Api.ApiError {
        try {
            return JsonParser.parseString(goods).getAsJsonArray();
        } catch (RuntimeException e) {
            throw Api.error("400", "缺少参数");
        }
    }

    static double total(JsonArray lines) throws Api.ApiError {
        double sum = 0;
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            sum += number(Db.str(good(Db.str(l, "goodid")), "newprice")) * Math.max(1, (int) number(Db.str(l, "num")));
        }
        return sum;
    }

    static double postage(double total) {
        double free = number(Db.str(Db.config(), "freepostage"));
        return total >= free ? 0 : number(Db.str(Db.config(), "postage"));
    }

    static double coupon(String hino, String userticketid) {
        for (JsonObject t : Db.where("tickets", "hino", hino, "userticketid", userticketid, "isused", "0", "istimeout", "0")) {
            return number(Db.str(t, "money"));
        }
        return 0;
    }

    private static JsonObject order(String hino, String orderid) throws Api.ApiError {
        List<JsonObject> o = Db.where("orders", "hino", hino, "orderid", orderid);
        if (o.isEmpty()) {
            throw Api.error("400", "订单不存在");
        }
        return o.get(0);
    }

    private static void set(JsonObject row, String field, String value) {
        synchronized (Db.LOCK) {
            row.addProperty(field, value);
        }
    }

    private static JsonArray cartLines(String hino) {
        JsonArray goods = new JsonArray();
        for (JsonObject c : Db.where("cart", "hino", hino)) {
            JsonObject g = Db.find("goods", "goodid", Db.str(c, "goodid"));
            if (g == null) {
                continue;
            }
            JsonObject o = Db.pick(g, "desc", "imgurl", "oldprice", "remainder", "limit", "type");
            o.addProperty("goodsid", Db.str(g, "goodid"));
            o.addProperty("goodsname", Db.str(g, "name"));
            o.addProperty("nowprice", Db.str(g, "newprice"));
            o.addProperty("count", Db.str(c, "num"));
            o.addProperty("disable", "0".equals(Db.str(g, "isshow")) ? "1" : "0");
            goods.add(o);
        }
        return goods;
    }

    /** puts the goods of a cancelled order back in stock and frees its coupon */
    private static void restock(JsonObject order) {
        synchronized (Db.LOCK) {
            for (JsonElement e : order.getAsJsonArray("goods")) {
                JsonObject l = e.getAsJsonObject();
                for (JsonObject g : Db.where("goods", "goodid", Db.str(l, "goodsid"))) {
                    g.addProperty("remainder", String.valueOf((int) (number(Db.str(g, "remainder")) + number(Db.str(l, "num")))));
                }
            }
            for (JsonObject t : Db.where("tickets", "hino", Db.str(order, "hino"), "userticketid", Db.str(order, "userticketid"))) {
                t.addProperty("isused", "0");
            }
        }
    }

    public static void register() {
        Api.on("goods/goodslist", req -> {
            List<JsonObject> rows = Db.where("goods", "typeid", req.str("typeid"));
            return Api.ok200(Db.array(Db.page(rows, Math.max(0, req.num("page", 1) - 1), 10), GOOD));
        });
        Api.on("goods/recommend", req -> {
            List<JsonObject> rows = Db.where("goods", "recommend", "1");
            return Api.ok200(Db.array(Db.page(rows, Math.max(0, req.num("page", 1) - 1), 10), GOOD));
        });
        Api.on("goods/gooddetail", req -> {
            JsonObject g = good(req.str("goodid"));
            JsonObject o = Db.pick(g, "type", "name", "desc", "images", "imgurl", "detailurl", "newprice", "oldprice", "remainder", "limit");
            o.addProperty("isshow", Db.str(g, "isshow").isEmpty() ? "1" : Db.str(g, "isshow"));
            return o;
        });
        Api.on("goods/baopin", req -> Api.items(Db.array(Db.where("goods", "ad", "1"), "goodid", "name", "imgurl", "type", "sharemsg", "weburl")));
        Api.on("goods/qianggou", req -> {
            List<JsonObject> rows = Db.where("goods", "saletype", req.str("type"));
            JsonArray item = Db.array(Db.page(rows, Math.max(0, req.num("page", 1) - 1), Math.max(1, req.num("pagesize", 10))),
                    "goodid", "name", "desc", "imgurl", "newprice", "oldprice", "goldprice", "remainder", "limit", "begintime", "endtime");
            for (JsonElement e : item) {
                e.getAsJsonObject().addProperty("type", req.str("type")); // an item's type is its list's: 0 hot, 1 coming, 2 gold
            }
            return Api.items(item);
        });
        Api.on("goods/cartgoodscount", req -> {
            int n = 0;
            for (JsonObject c : Db.where("cart", "hino", req.id)) {
                n += (int) number(Db.str(c, "num"));
            }
            JsonObject d = new JsonObject();
            d.addProperty("count", String.valueOf(n));
            return Api.ok200(d);
        });
        Api.on("goods/cart", req -> {
            JsonObject d = new JsonObject();
            d.add("goods", cartLines(req.id));
            return Api.ok200(d);
        });
        Api.on("goods/updatecart", req -> {
            String type = req.str("type");
            if ("remove".equals(type)) {
                for (String id : req.str("removegoodsids").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    Db.delete("cart", "hino", req.id, "goodid", id);
                }
                return Api.ok200(null);
            }
            JsonObject g = good(req.str("goodid"));
            int num = Math.max(1, req.num("goodnum", 1));
            List<JsonObject> line = Db.where("cart", "hino", req.id, "goodid", req.str("goodid"));
            int now = "add".equals(type) && !line.isEmpty() ? (int) number(Db.str(line.get(0), "num")) + num : num;
            if (now > (int) number(Db.str(g, "remainder"))) {
                throw Api.error("400", "库存不足");
            }
            if (line.isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("hino", req.id);
                c.addProperty("goodid", req.str("goodid"));
                c.addProperty("num", String.valueOf(now));
                Db.insert("cart", c);
            } else {
                set(line.get(0), "num", String.valueOf(now));
            }
            return Api.ok200(null);
        });
        Api.on("goods/getaddress", req -> Api.ok200(Db.array(Db.where("addresses", "hino", req.id),
                "addrid", "province", "city", "district", "addrname", "addressee", "phone", "default")));
        Api.on("goods/updateaddress", req -> {
            String type = req.str("type");
            JsonObject d = new JsonObject();
            if ("remove".equals(type)) {
                Db.delete("addresses", "hino", req.id, "addrid", req.str("addrid"));
                d.addProperty("addrid", req.str("addrid"));
                return Api.ok200(d);
            }
            if (req.str("addressee").trim().isEmpty() || req.str("phone").trim().isEmpty() || req.str("addrname").trim().isEmpty()) {
                throw Api.error("400", "请填写完整的收货信息");
            }
            JsonObject a;
            if ("add".equals(type)) {
                a = new JsonObject();
                a.addProperty("addrid", Db.newId());
                a.addProperty("hino", req.id);
                Db.insert("addresses", a);
            } else {
                List<JsonObject> own = Db.where("addresses", "hino", req.id, "addrid", req.str("addrid"));
                if (own.isEmpty()) {
                    throw Api.error("400", "地址不存在");
                }
                a = own.get(0);
            }
            boolean makeDefault = "1".equals(req.str("default")) || Db.where("addresses", "hino", req.id).size() == 1;
            synchronized (Db.LOCK) {
                for (String f : new String[] {"province", "city", "district", "addrname", "addressee", "phone", "post"}) {
                    a.addProperty(f, req.str(f));
                }
                if (makeDefault) {
                    for (JsonObject other : Db.where("addresses", "hino", req.id)) {
                        other.addProperty("default", "0");
                    }
                }
                a.addProperty("default", makeDefault ? "1" : Db.str(a, "default").isEmpty() ? "0" : Db.str(a, "default"));
            }
            d.addProperty("addrid", Db.str(a, "addrid"));
            return Api.ok200(d);
        });
        Api.on("goods/postage", req -> {
            double total = total(lines(req.str("goods")));
            double post = postage(total);
            double discount = Math.min(total, number(req.str("ticketmoney")));
            JsonObject d = new JsonObject();
            d.addProperty("postage", fmt(post));
            d.addProperty("isfree", post == 0 ? "包邮" : "");
            d.addProperty("rmbprice", fmt(total + post - discount));
            d.addProperty("discount", fmt(discount));
            return Api.ok200(d);
        });
        Api.on("goods/submitorder", req -> {
            JsonArray lines = lines(req.str("goods"));
            List<JsonObject> addr = Db.where("addresses", "hino", req.id, "addrid", req.str("addrid"));
            if (addr.isEmpty()) {
                throw Api.error("400", "请选择收货地址");
            }
            for (JsonElement e : lines) {
                JsonObject l = e.getAsJsonObject();
                JsonObject g = good(Db.str(l, "goodid"));
                if (number(Db.str(l, "num")) > number(Db.str(g, "remainder"))) {
                    JsonObject d = new JsonObject();
                    d.addProperty("goodid", Db.str(g, "goodid"));
                    d.addProperty("reason", Db.str(g, "name") + " 库存不足");
                    JsonObject o = Api.ok200(d);
                    o.addProperty("status", "201");
                    return o;
                }
            }
            double total = total(lines);
            double post = postage(total);
            double off = Math.min(total, coupon(req.id, req.str("userticketid")));
            JsonObject o = new JsonObject();
            o.addProperty("orderid", Db.newId());
            o.addProperty("ordersn", "SN" + Db.str(o, "orderid"));
            o.addProperty("hino", req.id);
            o.addProperty("orderstate", "1");
            o.addProperty("date", ContactRoutes.now());
            o.addProperty("createtime", ContactRoutes.now());
            o.addProperty("amount", fmt(total + post));
            o.addProperty("payamount", fmt(total + post - off));
            o.addProperty("postpay", fmt(post));
            o.addProperty("message", req.str("message"));
            o.addProperty("userticketid", req.str("userticketid"));
            o.addProperty("ticketmoney", fmt(off));
            JsonObject a = addr.get(0);
            o.addProperty("address", Db.str(a, "province") + Db.str(a, "city") + Db.str(a, "district"));
            for (String f : new String[] {"addrname", "addressee", "phone"}) {
                o.addProperty(f, Db.str(a, f));
            }
            JsonArray goods = new JsonArray();
            synchronized (Db.LOCK) {
                for (JsonElement e : lines) {
                    JsonObject l = e.getAsJsonObject();
                    JsonObject g = Db.find("goods", "goodid", Db.str(l, "goodid"));
                    JsonObject x = Db.pick(g, "type", "desc", "imgurl", "oldprice");
                    x.addProperty("goodsid", Db.str(g, "goodid"));
                    x.addProperty("goodsname", Db.str(g, "name"));
                    x.addProperty("nowprice", Db.str(g, "newprice"));
                    x.addProperty("num", Db.str(l, "num"));
                    goods.add(x);
                    g.addProperty("remainder", String.valueOf((int) (number(Db.str(g, "remainder")) - number(Db.str(l, "num")))));
                }
                for (JsonObject t : Db.where("tickets", "hino", req.id, "userticketid", req.str("userticketid"))) {
                    t.addProperty("isused", "1");
                }
            }
            o.add("goods", goods);
            Db.insert("orders", o);
            if ("0".equals(req.str("submittype"))) {
                for (JsonElement e : lines) {
                    Db.delete("cart", "hino", req.id, "goodid", Db.str(e.getAsJsonObject(), "goodid"));
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("orderid", Db.str(o, "orderid"));
            return Api.ok200(d);
        });
        Api.on("goods/getorder", req -> {
            // order states: 1 unpaid, 2 paid (to be sent), 3 sent, 4 cancelled, 5 received; tabs: 0 all, 1 unpaid, 2 paid, 3 sent
            String tab = req.str("type");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject o : Db.where("orders", "hino", req.id)) {
                if ("0".equals(tab) || tab.isEmpty() || tab.equals(Db.str(o, "orderstate"))) {
                    rows.add(o);
                }
            }
            Collections.reverse(rows);
            return Api.ok200(Db.array(Db.page(rows, Math.max(0, req.num("page", 1) - 1), Math.max(1, req.num("pagesize", 10))),
                    "orderid", "ordersn", "orderstate", "date", "amount", "payamount", "goods"));
        });
        Api.on("goods/orderdetail", req -> Api.ok200(Db.pick(order(req.id, req.str("orderid")), "postpay", "address", "addrname",
                "addressee", "phone", "message", "createtime", "paytime", "posttime", "userticketid", "ticketmoney")));
        Api.on("goods/operorder", req -> {
            JsonObject o = order(req.id, req.str("orderid"));
            if ("cancel".equals(req.str("type"))) {
                if (!"1".equals(Db.str(o, "orderstate"))) {
                    throw Api.error("400", "订单已支付，不能取消");
                }
                set(o, "orderstate", "4");
                restock(o);
            } else if ("delete".equals(req.str("type"))) {
                if (!Db.str(o, "orderstate").matches("4|5")) {
                    throw Api.error("400", "订单未完成，不能删除");
                }
                Db.delete("orders", "orderid", req.str("orderid"));
            } else {
                throw Api.error("400", "缺少参数");
            }
            return Api.ok200(null);
        });
        Api.on("goods/orderconfirm", req -> {
            JsonObject o = order(req.id, req.str("orderid"));
            if (!"3".equals(Db.str(o, "orderstate"))) {
                throw Api.error("400", "订单尚未发货");
            }
            set(o, "orderstate", "5");
            return Api.ok200(null);
        });
        Api.on("goods/orderpost", req -> {
            JsonObject o = order(req.id, req.str("orderid"));
            JsonObject d = new JsonObject();
            d.addProperty("business", Db.str(o, "posttime").isEmpty() ? "" : "顺丰速运");
            d.addProperty("postid", Db.str(o, "postid"));
            d.add("postdesc", o.has("postdesc") ? o.get("postdesc").deepCopy() : new JsonArray());
            return Api.ok200(d);
        });
        Api.Route refund = req -> {
            JsonObject o = order(req.id, req.str("orderid"));
            if (!Db.str(o, "orderstate").matches("2|3|5")) {
                throw Api.error("400", "订单未支付");
            }
            set(o, "refund", req.action + ":" + req.str("reason"));
            return Api.ok200(null);
        };
        Api.on("goods/orderrefund", refund);
        Api.on("goods/orderreturn", refund);
        Api.on("goods/rsa", req -> {
            JsonObject o = order(req.id, req.str("getrsakey"));
            if (!"1".equals(Db.str(o, "orderstate"))) {
                throw Api.error("400", "订单无需支付");
            }
            JsonObject d = new JsonObject();
            // The order string goes out with "unsigned" in place of a signature. Alipay's app
            // payment accepts only an order string signed with the merchant's key, so a payment
            // started from this answer cannot go through, and the order keeps state 1.
            d.addProperty("sign", "out_trade_no=\"" + Db.str(o, "orderid") + "\"&total_fee=\"" + Db.str(o, "payamount") + "\"");
            d.addProperty("signed", "unsigned");
            return Api.ok200(d);
        });
        Api.on("goods/wxprepay", req -> {
            JsonObject o = order(req.id, req.str("orderid"));
            if (!"1".equals(Db.str(o, "orderstate"))) {
                throw Api.error("400", "订单无需支付");
            }
            JsonObject p = new JsonObject();
            p.addProperty("appid", "YOUR_WX_APP_ID");
            p.addProperty("partnerid", "stub");
            p.addProperty("prepayid", Db.str(o, "orderid"));
            p.addProperty("noncestr", Db.newId());
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.addProperty("package", "Sign=WXPay");
            // The sign here is a fixed word, not a signature. WeChat Pay checks a signature made
            // with the merchant key over these fields and rejects a request without a valid one,
            // so the app's payment call does not complete.
            p.addProperty("sign", "unsigned");
            return p;
        });
        Api.on("goods/ticketcount", req -> {
            JsonObject d = new JsonObject();
            d.addProperty("count", String.valueOf(Db.where("tickets", "hino", req.id, "isused", "0").size()));
            return Api.ok200(d);
        });
        Api.on("goods/tickets", req -> {
            List<JsonObject> rows = "1".equals(req.str("type")) ? Db.where("tickets", "hino", req.id, "isused", "0", "istimeout", "0")
                    : Db.where("tickets", "hino", req.id);
            return Api.ok200(Db.array(Db.page(rows, Math.max(0, req.num("page", 1) - 1), 10),
                    "userticketid", "money", "date_end", "isused", "istimeout"));
        });
    }
}
