package stubserver.routes;

import com.google.gson.JsonObject;

import stubserver.Api;
import stubserver.BackendServer;
import stubserver.Db;

/**
 * The web-page key, the launch image (from "launch" in the data file), the version check, the app's settings,
 * privacy and push settings.
 */
public final class SettingsRoutes {

    private SettingsRoutes() {
    }

    private static void set(String hino, String field, String value) throws Api.ApiError {
        JsonObject u = AccountRoutes.user(hino);
        synchronized (Db.LOCK) {
            u.addProperty(field, value);
        }
    }

    public static void register() {
        Api.on("config/viewkey", req -> {
            JsonObject u = AccountRoutes.user(req.id);
            synchronized (Db.LOCK) {
                if (Db.str(u, "configkey").isEmpty()) {
                    u.addProperty("configkey", Long.toHexString(Double.doubleToLongBits(Math.random())));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("configkey", Db.str(u, "configkey"));
            return o;
        });
        Api.on("config/launchimages", req -> {
            JsonObject launch = Db.config().has("launch") ? Db.config().getAsJsonObject("launch") : null;
            JsonObject o = new JsonObject();
            if (launch == null || Db.str(launch, "version").equals(req.str("version"))) {
                o.addProperty("type", "0");
                return o;
            }
            o = launch.deepCopy();
            o.addProperty("type", "1");
            return o;
        });
        // the operator publishes a version: GET /stub/version?versioncode=N&version=V&url=U (tests)
        BackendServer.raw("/stub/version", (method, query, body) -> {
            JsonObject v = new JsonObject();
            for (String pair : (query == null ? "" : query).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    v.addProperty(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (Db.LOCK) {
                Db.config().add("version", v);
            }
            return v.toString();
        });
        Api.on("config/version", req -> {
            // the newest version the server offers ("version" of the data file)
            JsonObject v = Db.config().has("version") ? Db.config().getAsJsonObject("version") : new JsonObject();
            return v.deepCopy();
        });
        Api.on("config/view", req -> {
            // the app's settings ("appconfig" of the data file) and its sale sets of calls with hosts
            JsonObject o = Db.config().has("appconfig") ? Db.config().getAsJsonObject("appconfig").deepCopy() : new JsonObject();
            o.addProperty("live_public_saleset", Db.array(Db.table("live_public_saleset")).toString());
            if (Db.config().has("live_play_game")) {
                o.addProperty("live_play_game", Db.config().get("live_play_game").toString());
            }
            return o;
        });
        Api.on("config/setprivacy", req -> {
            set(req.id, "privacy", req.str("privacy"));
            return Api.ok();
        });
        Api.on("config/setvisible", req -> {
            set(req.id, "visible", req.str("visible"));
            return Api.ok();
        });
        Api.on("appeal/pushstatus", req -> {
            set(req.id, "pushstatus", req.str("pushstatus"));
            JsonObject o = new JsonObject();
            o.addProperty("pushstatus", req.str("pushstatus"));
            return o;
        });
    }
}
