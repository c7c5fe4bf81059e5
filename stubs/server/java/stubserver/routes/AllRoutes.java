package stubserver.routes;

/** Registers every family of routes. */
public final class AllRoutes {

    private AllRoutes() {
    }

    public static void register() {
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
