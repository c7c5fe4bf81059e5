/*
 * Same read-or-replace loader as BroadcastLoader, but keyed by dbType through DaoUtil: null data
 * reads all broadcasts of that type, while non-null data deletes them, inserts the new list and
 * yields null.
 */
package com.cynorio.loader;

import android.content.Context;

import com.cynorio.db.DaoUtil;
import com.cynorio.entity.broadcast.BroadcastInfo;

import java.util.List;

public class CommonBroadcastLoader extends BaseBroadcastLoader {
    private List<BroadcastInfo> data;
    private int dbType;

    public CommonBroadcastLoader(Context context, List<BroadcastInfo> data, int dbType) {
        super(context);
        this.data = data;
        this.dbType = dbType;
    }

    @Override
    public List<BroadcastInfo> loadInBackground() {
        List<BroadcastInfo> list;
        if (data == null) {
            list = DaoUtil.findAllBroadcasts(dbType);
        } else {
            // The insert follows the delete unconditionally.
            DaoUtil.deleteAllBroadcasts(dbType);
            DaoUtil.insertBroadcasts(data, dbType);
            list = null;
        }
        return list;
    }
}
