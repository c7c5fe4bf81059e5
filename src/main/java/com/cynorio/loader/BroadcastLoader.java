/*
 * Loader that either reads the current user's broadcast list from the local database or replaces
 * that list with data given at construction. A null data list selects reading and returns the
 * stored rows. A non-null list selects writing and returns null.
 */
package com.cynorio.loader;

import android.content.Context;

import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.cynorio.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class BroadcastLoader extends BaseBroadcastLoader {
    private boolean isAttention;
    private List<BroadcastInfo> data;

    public BroadcastLoader(Context context, boolean isAttention, List<BroadcastInfo> data) {
        super(context);
        this.isAttention = isAttention;
        this.data = data;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Starts a background load each time the loader is started.
        forceLoad();
    }

    @Override
    public List<BroadcastInfo> loadInBackground() {
        List<BroadcastInfo> list = new ArrayList<BroadcastInfo>();
        if (data == null) {
            list = DatabaseUtil.findBroadcastInfos(Api.getInstance().getUserName(), false);
        } else {
            // The given data is inserted only when clearing the old rows reports success;
            // otherwise the old rows stay and nothing new is written.
            if (DatabaseUtil.removeAllNearList(Api.getInstance().getUserName())) {
                DatabaseUtil.inserBroadcastInfos(data, isAttention);
            }
            // A null result marks a write, as against the list returned by a read.
            list = null;
        }
        return list;
    }
}
