/*
 * Keeps a persisted list of ids, saved through DataCacheUtils under one cache key, and stores the
 * time of the last successful add in preferences under the same key. addItem appends an id unless
 * it is already present, but first throws the whole list away when more than three hours have
 * passed since that last add. removeItem deletes the first matching id and saves the list again.
 * Both load the list through getLists on first use.
 */
package com.cynorio.ui.activity.broadcast.live.statecontrol;

import android.text.TextUtils;

import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DataCacheUtils;
import com.cynorio.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveStateControl {


    private static LiveStateControl control = null;
    private static String LIVE_STATE_CONTROL = "live_state_control";

    public static LiveStateControl getInstance() {
        if (control == null) {
            synchronized (LiveStateControl.class) {
                if (control == null) {
                    control = new LiveStateControl();
                }
            }

        }
        return control;
    }

    private List<LiveStateEntity> lists = null;

    /**
     * Reloads from the cache on every call and replaces the in-memory list. A missing cache gives
     * an empty list.
     */
    public List<LiveStateEntity> getLists() {
        lists = DataCacheUtils.loadListCache(CihiApp.getInstance(), LIVE_STATE_CONTROL);
        if (lists == null) {
            lists = new ArrayList<LiveStateEntity>();
        }
        return lists;
    }

    public void addItem(String id) {
        if (TextUtils.isEmpty(id)) return;
        if (lists == null) {
            lists = getLists();
        }
        String time = SPUtil.getInstance().getStringPreferences(LIVE_STATE_CONTROL, "0");
        long times = Long.parseLong(time);
        // Three hours in milliseconds: 3*60*60*1000 = 10,800,000. With the default timestamp "0",
        // the gap is the whole current epoch time, so the first add starts a fresh list.
        long timeMils = 3 * 60 * 60 * 1000;
        long space = System.currentTimeMillis() - times;
        boolean timeEx = space > timeMils;
        if (timeEx) {
            lists = new ArrayList<LiveStateEntity>();
            DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList) lists, LIVE_STATE_CONTROL);
        } else {
            // Duplicates are ignored without refreshing the timestamp.
            for (LiveStateEntity entity : lists) {
                if (TextUtils.equals(entity.getId(), id)) {
                    return;
                }
            }
        }


        lists.add(new LiveStateEntity().setId(id));
        DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList) lists, LIVE_STATE_CONTROL);
        // The timestamp is refreshed only here, so the three-hour window counts from the latest
        // new id, not from the first one.
        SPUtil.getInstance().setStringPreferences(LIVE_STATE_CONTROL, System.currentTimeMillis() + "");
    }

    public boolean removeItem(String id) {
        boolean ok = false;
        if (lists == null) {
            lists = getLists();
        }
        if (ArrayUtils.isEmpty(lists) || TextUtils.isEmpty(id))
            return ok;

        for (LiveStateEntity entity : lists) {
            if (TextUtils.equals(entity.getId(), id)) {
                lists.remove(entity);
                ok = true;
                break;
            }
        }
        // The list is saved even when nothing matched, and the timestamp is left unchanged.
        DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList) lists, LIVE_STATE_CONTROL);
        return ok;
    }
}
