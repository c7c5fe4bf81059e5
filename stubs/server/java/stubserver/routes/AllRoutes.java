package stubserver.routes;

import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

import stubserver.BackendServer;
import stubserver.Db;

/**
 * Registers every family of routes, and /stub/db?table=NAME: GET shows a table to the tests and the start, POST adds the
 * body's row to it (a test's own data, such as a coupon the shop hands out).
 */
public final class AllRoutes {

    private AllRoutes() {
    }

    public static void register() {
        BackendServer.raw("/stub/db", (method, query, body) -> {
            String table = query == null ? "" : query.replaceFirst("^table=", "");
            if ("POST".equals(method)) {
                Db.insert(table, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            synchronized (Db.LOCK) {
                return Db.array(Db.table(table)).toString();
            }
        });
        AccountRoutes.register();
        ContactRoutes.register();
        FeedRoutes.register();
        LiveRoutes.register();
        WalletRoutes.register();
        GroupRoutes.register();
        ShopRoutes.register();
        SettingsRoutes.register();
    }
}
