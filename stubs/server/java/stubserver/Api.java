package stubserver;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The routes of the app's own API. A URL is {@code /<prefix>/<module><version>/<action>/<id>}; a route is found
 * under {@code module<version>/action} first, then under {@code module/action}, so that every prefix and host serves it.
 */
public final class Api {

    /** One decrypted request. */
    public static final class Req {
        public String method;
        public String host;
        public String path;
        /** the last segment of the path: the caller's HiNo (or the tourist id, or the typed account on login) */
        public String id;
        public String module;
        public String action;
        public JsonObject body = new JsonObject();

        /** a body field as a string, "" when absent */
        public String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int num(String key, int def) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A refused request: answered as {"status":code,"msg":msg}. */
    public static final class ApiError extends Exception {
        public final String status;

        public ApiError(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public interface Route {
        JsonObject handle(Req req) throws ApiError;
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

    private Api() {
    }

    /** Registers a route under "module/action" (any version) or "module1_5_9/action" (that version only). */
    public static void on(String key, Route route) {
        ROUTES.put(key, route);
    }

    public static Route find(String moduleWithVersion, String action) {
        Route r = ROUTES.get(moduleWithVersion + "/" + action);
        if (r == null) {
            r = ROUTES.get(moduleWithVersion.replaceAll("[0-9_]+$", "") + "/" + action);
        }
        return r;
    }

    // ---- answers ----

    public static JsonObject ok() {
        return new JsonObject();
    }

    /** {"status":"200","data":data} for the S200 family */
    public static JsonObject ok200(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "200");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    public static JsonObject items(JsonArray item) {
        JsonObject o = new JsonObject();
        o.add("item", item);
        return o;
    }

    public static ApiError error(String status, String msg) {
        return new ApiError(status, msg);
    }
}
