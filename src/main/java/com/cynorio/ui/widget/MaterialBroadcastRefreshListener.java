/*
 * One-method callback that receives the refreshing widget itself as its argument.
 */
package com.cynorio.ui.widget;

/**
 * MaterialBroadcastRefresh 下拉到位松手后回调，刷新结束后调用 finishRefresh()
 */
public interface MaterialBroadcastRefreshListener {
    void onRefresh(MaterialBroadcastRefresh materialBroadcastRefresh);
}
