package com.cynorio.common.ptlm;

import android.view.View;

/**
 * 做加载更多可实现此接口
 */
public interface PtlmHandler {

    // 判断当前是否可以加载更多
    boolean checkCanDoLoadMore(PtlmFrameLayout frame, View contentView, View footerView);

    // 开始加载更多时回调
    void onLoadMoreBegin(PtlmFrameLayout frame);
}
