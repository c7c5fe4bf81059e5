/*
 * Static helpers that save, delete and load BroadcastInfo lists in the database of the user
 * currently reported by Api. Each call resolves that database anew through DaoHelper. DbException
 * is printed and swallowed rather than passed to the caller.
 */
package com.cynorio.db;

import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.litesuits.common.db.DbManager;
import com.litesuits.common.ex.DbException;
import com.litesuits.x;

import java.util.List;

public class DaoUtil {

    /**
     * The list and id are handed to DbManager.save unchanged.
     */
    public static void insertBroadcasts(List<BroadcastInfo> broadcastInfos, int id) {
        DbManager db = getDbManager();
        try {
            db.save(broadcastInfos, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looked up on every call, so a change of user name switches later calls to that user's
     * database file.
     */
    private static DbManager getDbManager() {
        DaoHelper mDaoHelper = DaoHelper.getInstance(Api.getInstance().getUserName());
        DbManager.DaoConfig mDaoConfig = mDaoHelper.getDaoConfig();
        return x.getDb(mDaoConfig);
    }

    public static void deleteAllBroadcasts(int id) {
        DbManager db = getDbManager();
        try {
            db.delete(BroadcastInfo.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the lookup throws a DbException.
     */
    public static List<BroadcastInfo> findAllBroadcasts(int id) {
        List<BroadcastInfo> mInfos = null;
        DbManager db = getDbManager();
        try {
            mInfos = db.findAll(BroadcastInfo.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mInfos;
    }
}
