package com.litesuits;

import com.litesuits.common.db.DbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the litesuits database: one open DbManager per database file.
 */
public final class x {

    private static final Map<String, DbManager> sDbs = new HashMap<String, DbManager>();

    private x() {
    }

    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        String path = config.getDbFile().getAbsolutePath();
        DbManager db = sDbs.get(path);
        if (db == null) {
            db = new DbManager(config);
            sDbs.put(path, db);
        }
        return db;
    }
}
