package com.cynorio.ui.widget;

/**
 * MaterialBroadcastRefresh 的下拉头要响应的各个阶段
 */
public interface MaterialHeaderListener {

    /** 刷新完成 */
    void onComplete(MaterialBroadcastRefresh materialBroadcastRefresh);

    /** 开始下拉 */
    void onBegin(MaterialBroadcastRefresh materialBroadcastRefresh);

    /** 下拉中，percent 为下拉距离占刷新距离的比例(0-1) */
    void onPull(MaterialBroadcastRefresh materialBroadcastRefresh, float percent);

    /** 松手 */
    void onRelease(MaterialBroadcastRefresh materialBroadcastRefresh, float percent);

    /** 进入刷新 */
    void onRefreshing(MaterialBroadcastRefresh materialBroadcastRefresh);
}
