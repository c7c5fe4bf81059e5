package stubserver.routes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.BackendServer;
import stubserver.Db;
import stubserver.ImRelay;

/**
 * Accounts: SMS codes (recorded, not sent: GET /stub/sms?phone=N answers the last code for the number), registration,
 * login and logout, the id server's password reset, user info, profile changes, photos and feedback.
 */
public final class AccountRoutes {

    static final String[] VIEW = {"hino", "username", "age", "sex", "province", "city", "career", "hobby", "signature",
        "distance", "birth", "constellation", "inithead", "homepage", "charmlevel", "charmvalue", "iscontact", "usertype",
        "closed", "viptime", "livestatus", "livepreviewphoto", "livepreviewurl", "relation"};

    private AccountRoutes() {
    }

    /** the user row of a HiNo, or the error the app shows for an unknown user */
    static JsonObject user(String hino) throws Api.ApiError {
        JsonObject u = Db.find("users", "hino", hino);
        if (u == null) {
            throw Api.error("402", "用户不存在");
        }
        return u;
    }

    /** the bare number of "+86-13800000000" or "13800000000" */
    static String bare(String phone) {
        return phone.substring(phone.lastIndexOf('-') + 1).trim();
    }

    private static String newSmsCode(String phone) {
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
        Db.delete("sms", "phone", phone);
        JsonObject row = new JsonObject();
        row.addProperty("phone", phone);
        row.addProperty("code", code);
        Db.insert("sms", row);
        System.out.println("SMS " + phone + " " + code);
        return code;
    }

    private static boolean smsMatches(String phone, String code) {
        return !code.isEmpty() && !Db.where("sms", "phone", phone, "code", code).isEmpty();
    }

    /** the clear text of the id server's cmd: its Base64 interleaved with Base64("cihimobile"), '=' as O0O0O */
    static String idServerParams(String cmd) {
        String s = cmd.replace("O0O0O", "=");
        int q = Base64.getEncoder().encodeToString("cihimobile".getBytes(StandardCharsets.UTF_8)).length();
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (int j = 0; i < s.length(); j++) {
            b.append(s.charAt(i++));
            if (j < q) {
                i++;
            }
        }
        return new String(Base64.getDecoder().decode(b.toString()), StandardCharsets.UTF_8);
    }

    private static String param(String params, String name) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static JsonObject msg(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        return o;
    }

    public static void register() {
        BackendServer.raw("/stub/sms", (method, query, body) -> {
            JsonObject row = Db.find("sms", "phone", param(query == null ? "" : query, "phone"));
            return row == null ? "" : Db.str(row, "code");
        });

        Api.on("register/getphonecode", req -> {
            String phone = bare(req.str("phone"));
            if (phone.isEmpty()) {
                throw Api.error("400", "缺少参数");
            }
            if (Db.find("users", "phone", phone) != null) {
                throw Api.error("422", "该手机号已注册");
            }
            newSmsCode(phone);
            return Api.ok200(null);
        });
        Api.on("register/authcode", req -> {
            if (!smsMatches(bare(req.str("phone")), req.str("authcode"))) {
                throw Api.error("449", "验证码错误或已超时");
            }
            return Api.ok200(null);
        });
        Api.on("register/finish", req -> {
            String phone = bare(req.str("phone"));
            if (req.str("password").isEmpty() || req.str("username").isEmpty()) {
                throw Api.error("400", "缺少参数");
            }
            if (Db.find("users", "phone", phone) != null) {
                throw Api.error("422", "该手机号已注册");
            }
            JsonObject u = new JsonObject();
            u.addProperty("hino", Db.newId());
            u.addProperty("phone", phone);
            for (String f : new String[] {"password", "username", "sex", "province", "city", "age", "birth", "constellation"}) {
                u.addProperty(f, req.str(f));
            }
            u.addProperty("inithead", req.str("head"));
            Db.insert("users", u);
            JsonObject data = new JsonObject();
            data.addProperty("hino", Db.str(u, "hino"));
            return Api.ok200(data);
        });

        Api.on("login/on", req -> {
            JsonObject u = Db.find("users", "hino", req.id);
            if (u == null || !Db.str(u, "password").equals(req.str("password"))) {
                throw Api.error("403", "账号或密码错误");
            }
            if ("1".equals(Db.str(u, "closed"))) {
                throw Api.error("403", "账号已被封禁");
            }
            // forced logout of another device while it is signed in to the IM (told as the notification LoginOutManager reads)
            String old = Db.str(u, "phoneid");
            if (!old.isEmpty() && !old.equals(req.str("phoneid")) && "login".equals(req.str("logintype")) && ImRelay.online(req.id)) {
                JsonObject d = new JsonObject();
                d.addProperty("subtype", "loginout");
                d.addProperty("reason", "账号在其他设备登录");
                ImRelay.notifyFrom(req.id, null, custom("notify", d));
            }
            boolean firstToday;
            synchronized (Db.LOCK) {
                u.addProperty("phoneid", req.str("phoneid"));
                if (Db.str(u, "imtoken").isEmpty()) {
                    u.addProperty("imtoken", UUID.randomUUID().toString().replace("-", ""));
                }
                firstToday = !Db.str(u, "lastlogin").equals(ContactRoutes.today());
                u.addProperty("lastlogin", ContactRoutes.today());
            }
            if (firstToday) {
                WalletRoutes.taskDone(u, "login");
            }
            JsonObject data = new JsonObject();
            data.addProperty("hino", Db.str(u, "hino"));
            data.addProperty("token", Db.str(u, "imtoken"));
            return Api.ok200(data);
        });
        Api.on("login/off", req -> Api.ok200(null));

        BackendServer.raw("/password/get_auth_code.do", (method, query, body) -> {
            String phone = bare(param(idServerParams(param(query, "cmd")), "phone"));
            if (Db.find("users", "phone", phone) == null) {
                return "{\"status\":\"fail\",\"error\":\"1\"}";
            }
            newSmsCode(phone);
            return "{\"status\":\"success\"}";
        });
        BackendServer.raw("/password/phoneSetpwd.do", (method, query, body) -> {
            String params = idServerParams(param(query, "cmd"));
            String phone = bare(param(params, "phone"));
            JsonObject u = Db.find("users", "phone", phone);
            if (u == null) {
                return "{\"status\":\"fail\",\"error\":\"1\"}";
            }
            if (!smsMatches(phone, param(params, "code"))) {
                return "{\"status\":\"fail\",\"error\":\"6\"}";
            }
            String pwd = param(params, "password");
            if (pwd.isEmpty()) {
                return "{\"status\":\"fail\",\"error\":\"3\"}";
            }
            synchronized (Db.LOCK) {
                u.addProperty("password", pwd);
            }
            Db.delete("sms", "phone", phone);
            return "{\"status\":\"success\"}";
        });

        Api.on("userinfo/view", req -> view(req.id, req.str("dest")));
        Api.on("userinfo/infopage", req -> {
            JsonObject o = new JsonObject();
            o.add("userinfo", view(req.id, req.str("dest")));
            List<JsonObject> appeals = Db.where("appeals", "hino", req.str("dest"));
            if (!appeals.isEmpty()) {
                o.add("appeals", FeedRoutes.post(appeals.get(appeals.size() - 1), req.id, "", ""));
            }
            return o;
        });
        Api.on("userinfo/modify", req -> {
            JsonObject u = user(req.id);
            String type = req.str("type");
            JsonObject o = msg("success");
            synchronized (Db.LOCK) {
                if ("location".equals(type)) {
                    u.addProperty("province", req.str("province"));
                    u.addProperty("city", req.str("city"));
                } else if ("birth".equals(type)) {
                    u.addProperty("birth", req.str("birthday"));
                    u.addProperty("age", req.str("age"));
                    u.addProperty("constellation", req.str("constellation"));
                } else if ("password".equals(type)) {
                    if (!Db.str(u, "password").equals(req.str("oldpwd"))) {
                        throw Api.error("403", "原密码错误");
                    }
                    u.addProperty("password", req.str("newpwd"));
                    o.addProperty("token", Db.str(u, "imtoken"));
                } else if (type.matches("username|signature|career|hobby|inithead")) {
                    u.addProperty(type, req.str("value"));
                    o.addProperty("inithead", Db.str(u, "inithead"));
                } else {
                    throw Api.error("400", "缺少参数");
                }
            }
            return o;
        });
        Api.on("userinfo/isbindedphone", req -> {
            JsonObject u = user(req.id);
            if (Db.str(u, "phone").isEmpty()) {
                throw Api.error("432", "未绑定手机");
            }
            JsonObject o = new JsonObject();
            o.addProperty("phone", Db.str(u, "phone"));
            return o;
        });
        Api.on("userinfo/opinion", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("hino", req.id);
            row.addProperty("opinion", req.str("opinion"));
            row.addProperty("contact", req.str("contact"));
            Db.insert("opinions", row);
            return Api.ok200(null);
        });

        Api.on("photo/view", req -> {
            JsonObject o = new JsonObject();
            o.add("item", Db.array(Db.where("photos", "hino", req.str("hino")), "photoid", "url"));
            return o;
        });
        Api.on("photo/add", req -> {
            JsonArray urls = req.body.has("urls") && req.body.get("urls").isJsonArray() ? req.body.getAsJsonArray("urls") : new JsonArray();
            if (Db.where("photos", "hino", req.id).size() + urls.size() > 20) {
                throw Api.error("433", "照片数量已达上限");
            }
            StringBuilder ids = new StringBuilder();
            for (JsonElement url : urls) {
                JsonObject p = new JsonObject();
                p.addProperty("photoid", Db.newId());
                p.addProperty("hino", req.id);
                p.addProperty("url", url.getAsString());
                Db.insert("photos", p);
                ids.append(ids.length() == 0 ? "" : ",").append(Db.str(p, "photoid"));
            }
            JsonObject o = msg("success");
            o.addProperty("photoids", ids.toString());
            // the album task ("完善相册") pays its points once, when the album has enough photos
            JsonObject album = Db.find("tasks", "kind", "album");
            int award = album != null && Db.where("photos", "hino", req.id).size() >= WalletRoutes.intOf(album, "min")
                    ? WalletRoutes.taskDone(user(req.id), "album") : 0;
            o.addProperty("addition", award > 0 ? String.valueOf(award) : "");
            return o;
        });
        Api.on("photo/delete", req -> {
            if (req.body.has("photoids") && req.body.get("photoids").isJsonArray()) {
                for (JsonElement id : req.body.getAsJsonArray("photoids")) {
                    Db.delete("photos", "hino", req.id, "photoid", id.getAsString());
                }
            }
            return msg("success");
        });
        Api.on("photo/update", req -> {
            JsonObject p = null;
            for (JsonObject row : Db.where("photos", "hino", req.id, "photoid", req.str("photoid"))) {
                p = row;
            }
            if (p == null) {
                throw Api.error("410", "照片不存在");
            }
            synchronized (Db.LOCK) {
                p.addProperty("url", req.str("url"));
            }
            return msg("success");
        });
    }

    /** the content of one of the app's custom notifications: {"type":type,"data":data} */
    static String custom(String type, JsonObject data) {
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.add("data", data);
        return c.toString();
    }

    /** the "view" answer for dest as seen by me */
    static JsonObject view(String me, String dest) throws Api.ApiError {
        JsonObject u = Db.find("users", "hino", dest);
        if (u == null) {
            u = Db.find("users", "phone", dest);
        }
        if (u == null) {
            throw Api.error("402", "用户不存在");
        }
        String hino = Db.str(u, "hino");
        JsonObject o = Db.pick(u, VIEW);
        o.addProperty("iscontact", Db.where("recontacts", "hino", me, "dest", hino).isEmpty() ? "0" : "1");
        // relation: "1" I follow the user, "0" I don't, "2" it is me
        o.addProperty("relation", hino.equals(me) ? "2" : Db.where("follows", "hino", me, "dest", hino).isEmpty() ? "0" : "1");
        JsonObject mine = Db.find("users", "hino", me);
        o.addProperty("distance", FeedRoutes.distance(Db.str(mine, "location-x"), Db.str(mine, "location-y"),
                Db.str(u, "location-x"), Db.str(u, "location-y")));
        return o;
    }
}
