/*
 * Wraps the SQLite database cihi.db, which holds a user table and a charm ranking table, through
 * one shared SQLiteOpenHelper. init must run first, because open and close pass the stored context
 * to that helper. Several public methods create a fresh instance, open it, do one operation and
 * close it. queryValue, update(ContentValues, ...) and the charm methods instead use this
 * instance's mDb, so the caller must call open() before them. Because every instance gets its
 * database from the same helper, close() on any instance affects them all.
 */
package com.cynorio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynorio.util.SPUtil;
import com.upyun.normal.api.utils.Base64Coder;

import java.util.HashMap;
import java.util.Map;

public class DBHelperUtil {

	/**
	 * Context shared by all instances; it stays null until init is called.
	 */
	private static Context ctx;

	/**
	 * Call this before any open(); the helper singleton is built from this context on the first
	 * open().
	 */
	public static void init(Context ctx) {
		DBHelperUtil.ctx = ctx;
	}
	
    private static final String DB_NAME = "cihi.db";
	/**
	 * Rows are keyed by username; a loginflag value of "1" marks the row that queryNameByFlag and
	 * getLoginUser treat as logged in.
	 */
	private static final String CREATE_TBL1 = "create table user(username text primary key, "
		+ "password text, name text, loginflag text, head_img text)";

    /**
     * The later table-name field may be used here because it is a compile-time constant and is
     * inlined; if it became non-constant, this string would read "null" during class
     * initialization.
     */
    private static final String CREATE_CHARM_RANKING_TABLE = "create table "
        + DBHelperUtil.DATABASE_TABLE_CHARMRANKING + " (hino varchar(32) primary key, rank varchar(6))";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, so each new value needs a
     * matching branch there.
     */
    private static final int version = 6;

    private static class DBSQLHelper extends SQLiteOpenHelper
    {
        private static DBSQLHelper helper;

        /**
         * The context is used only when the singleton is first created; later calls ignore their
         * argument.
         */
        public static DBSQLHelper getInstance(Context context){
            if(helper == null){
                synchronized (DBSQLHelper.class){
                    if(helper == null){
                        helper = new DBSQLHelper(context);
                    }
                }
            }
            return helper;
        }


		public DBSQLHelper(Context context)
		{
			super(context, DB_NAME, null, version);
		}

		/**
		 * Fresh installs get both tables in their current shape, so none of the onUpgrade steps
		 * run for them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_TBL1);
            db.execSQL(CREATE_CHARM_RANKING_TABLE);
		}

		/**
		 * The branches are separate ifs rather than else-ifs, so one upgrade runs every step above
		 * its old version; for example, going from 2 to 6 runs the head_img, drop, charm-table and
		 * preference steps in that order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if (oldVersion < 3)
			{
				// 添加user表的head_img字段
				String headImgSql = "ALTER TABLE user ADD head_img text;";
				db.execSQL(headImgSql);
			}

			if (oldVersion < 4)
			{
			    // Failures here are printed and ignored, so the later upgrade steps still run.
			    try {
                    String chatDelSql = "DROP TABLE chatlist;";
                    db.execSQL(chatDelSql);
                    String rosterDelSql = "DROP TABLE roster;";
                    db.execSQL(rosterDelSql);
                } catch (Exception e) {
			        e.printStackTrace();
			    }
			}

            if (oldVersion < 5) {
                // 数据库更新，创建魅力榜记录表
                db.execSQL(CREATE_CHARM_RANKING_TABLE);
            }

            // This step changes a stored preference rather than the schema, and it runs once, when
            // an older database is opened at version 6.
            if(oldVersion < 6){
                SPUtil.getInstance().setStringPreferences("year", "29");
            }
		}
	}

	/**
	 * Set by open(); it is null until then, so methods that use it directly need open() first.
	 */
	private SQLiteDatabase mDb;

	public DBHelperUtil() {
	}
	
	/**
	 * Works on its own opened instance; exceptions are printed and swallowed, and the insert's
	 * returned row id is discarded.
	 */
	public void insert(String table, ContentValues values) {
	    try {
	        DBHelperUtil dbHelperUtil = new DBHelperUtil();
	        dbHelperUtil.open();
	        dbHelperUtil.insertValue(table, null, values);
	        dbHelperUtil.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private void insertValue(String table, String nullColumnHack, ContentValues values) {
		mDb.insert(table, nullColumnHack, values);
	}
	
	private Cursor queryUser() {
		return mDb.query("user", null, null, null, null, null, null);
	}
	
	/**
	 * Scans every user row, so when several rows carry flag "1" the last one wins. It returns an
	 * empty string if none match; on an exception it returns whatever name was found before the
	 * error.
	 */
	public String queryNameByFlag() {
	    String name = "";
	    
	    try {
            DBHelperUtil dbHelperUtil = new DBHelperUtil();
            dbHelperUtil.open();
            Cursor cursor = dbHelperUtil.queryUser();
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("loginflag")).equals("1")) {
                    name = cursor.getString(cursor.getColumnIndex("username"));
                }
            }
            cursor.close();
            dbHelperUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
        
        return name;
	}
	
	/**
	 * The array is sized from the row count and filled by cursor position. An empty table yields a
	 * zero-length array; an error before sizing yields null.
	 */
	public String[] queryAllUser() {
	    Cursor cursor = null;
	    String[] allUser = null;
	    
	    try {
            DBHelperUtil dbHelperUtil = new DBHelperUtil();
            dbHelperUtil.open();
            cursor = dbHelperUtil.queryUser();
            
            allUser = new String[cursor.getCount()];
            
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex("username"));
                allUser[cursor.getPosition()] = username;
            }
            
            cursor.close();
            dbHelperUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return allUser;
        }
	    
	    return allUser;
	}

	/**
	 * Runs raw SQL with no bound arguments; the caller must have opened this instance and must
	 * close the returned cursor.
	 */
	public Cursor queryValue(String sql) {
		return mDb.rawQuery(sql, null);
	}

	/**
	 * Since username is the primary key, the count is 0 or 1. A null argument becomes the literal
	 * text "null" through String.valueOf.
	 */
	public int queryUserName(String username) {
		DBHelperUtil dbHelperUtil = new DBHelperUtil();
		dbHelperUtil.open();
		Cursor cursor = dbHelperUtil.mDb.rawQuery("select * from user where username = ?",
				new String[]{String.valueOf(username)});
		int count = cursor.getCount();
		cursor.close();
		dbHelperUtil.close();
		return count;
	}
    /**
     * Returns head_img from the first matching row, or null when no row matches.
     */
    public String queryUserHeadImg(String username) {
        DBHelperUtil dbHelperUtil = new DBHelperUtil();
        dbHelperUtil.open();
        Cursor cursor = dbHelperUtil.mDb.rawQuery("select head_img from user where username = ?",
                new String[]{String.valueOf(username)});
        String headImg = null;
        if(cursor.moveToFirst()){
            headImg = cursor.getString(cursor.getColumnIndex("head_img"));
        }
        cursor.close();
        dbHelperUtil.close();
        return headImg;
    }

    private void updateValue(String table, ContentValues value, String where, String whereValue[]) {
		mDb.update(table, value, where, whereValue);
	}

    /**
     * Opens a separate instance; exceptions are printed, and the number of affected rows is not
     * reported.
     */
    public void update(String table, ContentValues value, String where, String whereValue[]) {
        try {
            DBHelperUtil dbHelperUtil = new DBHelperUtil();
            dbHelperUtil.open();
            dbHelperUtil.updateValue(table, value, where, whereValue);
            dbHelperUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first row flagged '1'; the stored password is Base64-decoded. If decoding throws,
     * the bundle holds only the username; with no flagged row, the bundle is empty.
     */
    public Bundle getLoginUser() {
        Bundle bundle = new Bundle();
        DBHelperUtil dbHelperUtil = new DBHelperUtil();
        dbHelperUtil.open();
        String sql = "select username,password from user where loginflag='1'";
        Cursor cursor = dbHelperUtil.queryValue(sql);
        if (cursor.moveToFirst()) {
            bundle.putString("username", cursor.getString(cursor.getColumnIndex("username")));
            try {
                bundle.putString("password", Base64Coder.decodeString(cursor.getString(cursor.getColumnIndex("password"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        dbHelperUtil.close();
        return bundle;
    }

    /**
     * Applies to the user table through this instance's mDb; it returns true only when at least
     * one row changed, and false on an exception.
     */
    public boolean update(ContentValues values, String where, String whereArgs[]) {
        boolean flag = false;
        try {
            int value = mDb.update("user", values, where, whereArgs);
            if (value > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

	/**
	 * Write-ahead logging is enabled only on API level 11 and above; returning this allows
	 * chaining.
	 */
	public DBHelperUtil open() throws SQLException {
		mDb = DBSQLHelper.getInstance(ctx).getWritableDatabase();
        if(Build.VERSION.SDK_INT >= 11){
            mDb.enableWriteAheadLogging();
        }
		return this;
	}
	
	/**
	 * Closes the shared helper, so the database behind every instance's mDb is closed, not just
	 * this one's.
	 */
	public void close() {
		DBSQLHelper.getInstance(ctx).close();
	}

    public static final String DATABASE_TABLE_CHARMRANKING = "tb_charm";
    public static final String[] CHARM_RANKING_KEYS = { "hino",
            "rank" };
    public static final String CHARM_RANKING_HINO = "hino";
    public static final String CHARM_RANKING_RANK = "rank";

    /**
     * A null or empty hino is ignored; otherwise any existing row for hino is deleted before the
     * insert, leaving at most one row per hino.
     */
    public void insertOrUpdateCharms(String hino, String rank) {
        if (TextUtils.isEmpty(hino)) {
            return;
        }
        // 先删除老的数据
        mDb.delete(DATABASE_TABLE_CHARMRANKING, CHARM_RANKING_HINO + "=?", new String[]{hino});

        ContentValues newValues = new ContentValues();
        newValues.put(CHARM_RANKING_HINO, hino);
        newValues.put(CHARM_RANKING_RANK, rank);
        mDb.insert(DATABASE_TABLE_CHARMRANKING, null, newValues);
    }

    /**
     * A null or empty map leaves the table untouched; otherwise the table is cleared first, so a
     * map of two entries leaves exactly two rows.
     */
    public void insertALLCharms(HashMap<String, String> rankList) {
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        mDb.execSQL("delete from " + DATABASE_TABLE_CHARMRANKING);
        for (Map.Entry<String, String> entry : rankList.entrySet()) {
            insertOrUpdateCharms(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    /**
     * 获取所有的魅力榜数据
     *
     * @return Map<key:hino,value:ranking>
     */
    public Map<String, String> getAllCharms() {
        Map<String, String> map = new HashMap<String, String>();
        // Distinct query over hino and rank, read by column position 0 and 1 in the key order.
        Cursor cursor = mDb.query(true, DATABASE_TABLE_CHARMRANKING,
                CHARM_RANKING_KEYS, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                map.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
        }

        // An empty table yields null rather than an empty map, so callers must check for null.
        if (map.size() == 0)
            return null;
        else
            return map;
    }
}
