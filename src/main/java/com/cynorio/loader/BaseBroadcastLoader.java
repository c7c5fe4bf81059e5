/*
 * Keeps the last list of broadcasts across stop and start; subclasses supply loadInBackground.
 */
package com.cynorio.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cynorio.entity.broadcast.BroadcastInfo;

import java.util.List;

/**
 * 在后台线程读写本地广播的Loader基类：开始时若没有结果就加载，结果缓存到下次开始
 */
public abstract class BaseBroadcastLoader extends AsyncTaskLoader<List<BroadcastInfo>> {

    private List<BroadcastInfo> result;

    public BaseBroadcastLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A kept result is delivered at once, and a reload follows only if there is none or the
        // content changed meanwhile.
        if (result != null) {
            deliverResult(result);
        }
        if (result == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<BroadcastInfo> data) {
        // The list is kept even while stopped so the next start can deliver it.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Dropping the list makes the next start load afresh.
        result = null;
    }
}
