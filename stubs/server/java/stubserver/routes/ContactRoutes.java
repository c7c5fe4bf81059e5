package stubserver.routes;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Api;
import stubserver.BackendServer;
import stubserver.Db;

/** Follows and fans, frequent contacts, remarks, the blacklist, user search, the address-book match and user reports. */
public final class ContactRoutes {

    private ContactRoutes() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** an address-book number as the accounts keep it: digits only, without the country code 86 */
    static String phone(String s) {
        String d = s.replaceAll("[^0-9]", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /** a user as the contact lists show it, plus the given extra fields of the relation row */
    static JsonObject card(JsonObject u) {
        JsonObject o = Db.pick(u, "hino", "age", "province", "city", "career", "sex", "viptime", "livestatus", "signature");
        o.addProperty("nickname", Db.str(u, "username"));
        o.addProperty("head", Db.str(u, "inithead"));
        o.addProperty("distance", "");
        return o;
    }

    private static JsonObject type(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }

    /** adds or removes the row (hino=me, dest=dest) of a relation table; type "0" adds, "1" removes */
    private static void relate(String table, String me, String dest, String type, String dateField) {
        Db.delete(table, "hino", me, "dest", dest);
        if ("0".equals(type)) {
            JsonObject row = new JsonObject();
            row.addProperty("hino", me);
            row.addProperty("dest", dest);
            row.addProperty(dateField, now());
            Db.insert(table, row);
        }
    }

    public static void register() {
        // the report server (ProfileActivity.sendReport): form field report = {hid, rid, rtype, ctype, content, hdsid};
        // "6002" is its answer for a report taken
        BackendServer.raw("/Mobilejb", (method, query, body) -> {
            String report = BackendServer.formField(new String(body, StandardCharsets.UTF_8), "report");
            JsonObject r = JsonParser.parseString(report == null || report.isEmpty() ? "{}" : report).getAsJsonObject();
            r.addProperty("time", now());
            Db.insert("userreports", r);
            return "{\"errorcode\":\"6002\"}";
        });
        Api.on("roster/modify", req -> {
            AccountRoutes.user(req.str("dest"));
            if (req.id.equals(req.str("dest"))) {
                throw Api.error("400", "不能关注自己");
            }
            relate("follows", req.id, req.str("dest"), req.str("type"), "date");
            return type(req.str("type"));
        });
        Api.on("roster/view", req -> {
            boolean fans = "1".equals(req.str("type"));
            JsonArray item = new JsonArray();
            for (JsonObject f : Db.where("follows", fans ? "dest" : "hino", req.id)) {
                JsonObject u = Db.find("users", "hino", Db.str(f, fans ? "hino" : "dest"));
                if (u != null) {
                    JsonObject c = card(u);
                    c.addProperty("date", Db.str(f, "date"));
                    c.addProperty("iscontact", Db.where("recontacts", "hino", req.id, "dest", Db.str(u, "hino")).isEmpty() ? "0" : "1");
                    item.add(c);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("version", String.valueOf((req.id + item).hashCode()));
            o.add("item", item);
            return o;
        });
        Api.on("roster/rosternum", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("concern", String.valueOf(Db.where("follows", "hino", req.id).size()));
            o.addProperty("concerned", String.valueOf(Db.where("follows", "dest", req.id).size()));
            return o;
        });
        Api.on("roster/recontact", req -> {
            AccountRoutes.user(req.str("dest"));
            relate("recontacts", req.id, req.str("dest"), req.str("type"), "date");
            return Api.ok200(null);
        });
        Api.on("roster/remark", req -> {
            Db.delete("remarks", "hino", req.id, "dest", req.str("dest"));
            if (!req.str("remark").isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("hino", req.id);
                row.addProperty("dest", req.str("dest"));
                row.addProperty("remark", req.str("remark"));
                Db.insert("remarks", row);
            }
            return Api.ok();
        });
        Api.on("roster/getremarks", req -> {
            JsonArray item = new JsonArray();
            for (JsonObject r : Db.where("remarks", "hino", req.id)) {
                JsonObject x = new JsonObject();
                x.addProperty("hino", Db.str(r, "dest"));
                x.addProperty("remark", Db.str(r, "remark"));
                item.add(x);
            }
            return Api.items(item);
        });
        Api.on("roster/black", req -> {
            AccountRoutes.user(req.str("dest"));
            relate("blacklist", req.id, req.str("dest"), req.str("type"), "blacktime");
            return type(req.str("type"));
        });
        Api.on("roster/blacklist", req -> {
            JsonArray item = new JsonArray();
            for (JsonObject b : Db.page(Db.where("blacklist", "hino", req.id), Math.max(0, req.num("page", 1) - 1), 20)) {
                JsonObject u = Db.find("users", "hino", Db.str(b, "dest"));
                if (u != null) {
                    JsonObject c = card(u);
                    c.addProperty("blacktime", Db.str(b, "blacktime"));
                    item.add(c);
                }
            }
            return Api.items(item);
        });
        Api.on("roster/search", req -> {
            String key = req.str("key").trim();
            JsonArray item = new JsonArray();
            List<JsonObject> users = new ArrayList<JsonObject>(Db.table("users"));
            for (JsonObject u : users) {
                // only the user's roster: those followed and the fans
                boolean roster = !Db.where("follows", "hino", req.id, "dest", Db.str(u, "hino")).isEmpty()
                        || !Db.where("follows", "hino", Db.str(u, "hino"), "dest", req.id).isEmpty();
                if (roster && !key.isEmpty() && (Db.str(u, "hino").equals(key) || Db.str(u, "username").contains(key))) {
                    JsonObject x = new JsonObject();
                    x.addProperty("hino", Db.str(u, "hino"));
                    item.add(x);
                }
            }
            JsonObject o = Api.items(item);
            o.addProperty("unique", req.str("unique"));
            return o;
        });
        Api.on("roster/getcontacts", req -> {
            JsonArray registered = new JsonArray();
            StringBuilder concerned = new StringBuilder();
            for (String phone : req.str("phones").split(",")) {
                JsonObject u = phone(phone).isEmpty() ? null : Db.find("users", "phone", phone(phone));
                if (u == null) {
                    continue;
                }
                JsonObject x = new JsonObject();
                x.addProperty("hino", Db.str(u, "hino"));
                x.addProperty("nickname", Db.str(u, "username"));
                x.addProperty("head", Db.str(u, "inithead"));
                x.addProperty("phone", phone.trim());
                registered.add(x);
                if (!Db.where("follows", "hino", req.id, "dest", Db.str(u, "hino")).isEmpty()) {
                    concerned.append(concerned.length() == 0 ? "" : ",").append(phone.trim());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("concerned", concerned.toString());
            o.add("registered", registered);
            return o;
        });
    }
}
