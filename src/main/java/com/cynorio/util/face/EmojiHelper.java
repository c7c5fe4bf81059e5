/*
 * Holds a two-way mapping between emoji and their converted string forms, read from a bundled
 * SQLite database. On first use the database is copied from raw resources into the app's files
 * directory. The lazily created singleton's constructor loads the whole table into two maps once.
 * query and update reopen the database if it was closed, but they never refresh the maps.
 */
package com.cynorio.util.face;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynorio.R;
import com.cynorio.util.CihiApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EmojiHelper {
    private static EmojiHelper sEmojiHelper = null;
    private static final String DB_NAME = "emojidb.db";
    private static final String tableName = "emojlist";
    private SQLiteDatabase db = null;
    /**
     * Keyed by the converted string; duplicate keys keep the value from the last row read.
     */
    private Map<String, String> str2Emoji = new HashMap<String, String>();
    private Map<String, String> emoji2Str = new HashMap<String, String>();
    /**
     * If openDatabase returns null, the instance is still created, with both maps empty.
     */
    private EmojiHelper() {
        if (db == null) {
            db = openDatabase();
        }
        if (db != null) {
            Cursor c = db.query(tableName, null, null, null, null, null, null);
            while (c.moveToNext()) {
                // Each row adds one entry in each direction, from the "emoj" and "convEmoj"
                // columns.
                emoji2Str.put(c.getString(c.getColumnIndex("emoj")), c.getString(c.getColumnIndex("convEmoj")));
                str2Emoji.put(c.getString(c.getColumnIndex("convEmoj")), c.getString(c.getColumnIndex("emoj")));
            }
            c.close();
        }
    }

    public static EmojiHelper getInstance() {
        if (sEmojiHelper == null) {
            synchronized (EmojiHelper.class) {
                if (sEmojiHelper == null) {
                    sEmojiHelper = new EmojiHelper();
                }
            }
        }
        return sEmojiHelper;
    }

    public Map<String, String> getEmoji2Str() {
        return emoji2Str;
    }

    public Map<String, String> getStr2EmojiMap() {
        return str2Emoji;
    }

    /**
     * The database is closed after every update. Changed rows only reach the maps if a new
     * instance reloads them, which getInstance never creates once one exists.
     */
    public void update(ContentValues values, String whereClause, String[] whereArgs) {
        if (db == null || !db.isOpen()) db = openDatabase();
        db.update(tableName, values, whereClause, whereArgs);
        db.close();
    }

    /**
     * The returned cursor belongs to the caller, who must close it before close() or update closes
     * the database underneath it.
     */
    public Cursor query() {
        if (db == null || !db.isOpen()) db = openDatabase();
        return db.query(tableName, null, null, null, null, null, null);
    }

    public void close() {
        if (db != null) {
            db.close();
        }
        // After close the maps remain readable; query and update open the database again.
        db = null;
    }

    /**
     * The resource is copied only when the file is absent, so later changes to the bundled
     * resource do not replace an existing copy. Any exception is printed and null is returned.
     */
    public SQLiteDatabase openDatabase() {
        try {
            String DATABASE_PATH = CihiApp.getInstance().getFilesDir().getAbsolutePath();
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }
            String databaseFilename = DATABASE_PATH + File.separator + DB_NAME;
            File dbf = new File(databaseFilename);
            if (!dbf.exists()) {
                // Copy the bundled database out of the raw resources on first use
                InputStream is = CihiApp.getInstance().getResources().openRawResource(R.raw.emojidb);
                try {
                    FileOutputStream fos = new FileOutputStream(databaseFilename);
                    try {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    // The partly written file is removed so that the next call copies again
                    // instead of opening a truncated database.
                    dbf.delete();
                    throw e;
                } finally {
                    is.close();
                }
            }
            return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
