/*
 * Stores objects as JSON text in SQLite, with one table per entity class and an integer type
 * column that groups rows inside it. The constructor opens the file and, when the stored version
 * is lower, runs the upgrade listener once. Each public method first creates the class's table, so
 * reading or deleting a class that was never saved works on an empty table. save, delete and
 * findAll share one open database and are synchronized on the instance.
 */
package com.litesuits.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.litesuits.common.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A small object store on SQLite. Each entity class has its own table (named after the class) in
 * which an object is kept as its Gson JSON, under the int type the caller files it with; findAll
 * gives the objects of one type back in the order they were saved.
 */
public class DbManager {

    /**
     * Called from the constructor with the database already open. The new version is written only
     * after this returns, so if it throws, the stored version stays old.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Where the database lives and which version it has.
     */
    public static class DaoConfig {
        /**
         * No default. When this is null, getDbFile resolves dbName against the current working
         * directory.
         */
        private File dbDir;
        private String dbName = "cihi.db";
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public File getDbFile() {
            return new File(dbDir, dbName);
        }
    }

    private static final String COLUMN_TYPE = "dbtype";
    private static final String COLUMN_JSON = "json";

    private final DaoConfig config;
    private final SQLiteDatabase database;
    private final Gson gson = new Gson();

    public DbManager(DaoConfig config) {
        this.config = config;
        File file = config.getDbFile();
        File dir = file.getParentFile();
        // openOrCreateDatabase creates the file but needs its directory to exist, so missing
        // parents are made first.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = database.getVersion();
        // A freshly created file reports version 0, so it skips the listener and just gets the
        // configured version. A lower non-zero version runs the listener. A higher stored version
        // is overwritten without any call. Example: stored 1 and configured 3 calls onUpgrade(db,
        // 1, 3) and then sets 3.
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && oldVersion < config.dbVersion && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            database.setVersion(config.dbVersion);
        }
    }

    public DaoConfig getDaoConfig() {
        return config;
    }

    /**
     * The simple class name is the table name, so two classes with the same simple name in
     * different packages use one table.
     */
    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private void createTableIfNeed(Class<?> type) {
        // Names are double-quoted so a class name that is an SQL keyword still works.
        // AUTOINCREMENT _id keeps insertion order, and findAll sorts by it.
        database.execSQL("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_TYPE + " INTEGER, " + COLUMN_JSON + " TEXT)");
    }

    /**
     * Appends the entities under type; null entries are skipped.
     */
    public synchronized void save(List<?> entities, int type) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            // With transactions off, each insert commits by itself, so a failure midway leaves the
            // earlier entities saved.
            if (config.allowTransaction) {
                database.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    // The table is chosen per element from its runtime class, so a mixed list is
                    // spread over several tables.
                    createTableIfNeed(entity.getClass());
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TYPE, type);
                    values.put(COLUMN_JSON, gson.toJson(entity));
                    database.insertOrThrow("\"" + table(entity.getClass()) + "\"", null, values);
                }
                // Marked successful only after every insert has gone through. If one throws,
                // endTransaction in finally rolls back all of them.
                if (config.allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (config.allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (SQLiteException e) {
            // Only SQLite failures become DbException. A Gson failure while serializing passes
            // through unchecked.
            throw new DbException("save failed", e);
        }
    }

    /**
     * Deletes every entity of this class stored under type.
     */
    public synchronized void delete(Class<?> entityType, int type) throws DbException {
        try {
            createTableIfNeed(entityType);
            // Deletes by type only. Rows of other types in the same table stay.
            database.delete("\"" + table(entityType) + "\"", COLUMN_TYPE + " = ?",
                    new String[]{String.valueOf(type)});
        } catch (SQLiteException e) {
            throw new DbException("delete failed", e);
        }
    }

    /**
     * The entities of this class stored under type, oldest first; an empty list when there are none.
     */
    public synchronized <T> List<T> findAll(Class<T> entityType, int type) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            createTableIfNeed(entityType);
            cursor = database.query("\"" + table(entityType) + "\"", new String[]{COLUMN_JSON},
                    COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, "_id");
            while (cursor.moveToNext()) {
                T item = gson.fromJson(cursor.getString(0), entityType);
                // A row whose JSON is the literal null parses to null and is skipped, so the
                // returned list never holds null.
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (RuntimeException e) { // SQLiteException or bad JSON
            throw new DbException("findAll failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
