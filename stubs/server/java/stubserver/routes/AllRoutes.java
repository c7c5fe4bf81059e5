package stubserver.routes;

import stubserver.BackendServer;
import stubserver.Db;

/** Registers every family of routes, and GET /stub/db?table=NAME, which shows a table to the tests and the start. */
public final class AllRoutes {

    private AllRoutes() {
    }

    public static void register() {
        BackendServer.raw("/stub/db", (method, query, body) -> {
            String table = query == null ? "" : query.replaceFirst("^table=", "");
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
