package com.cynorio.common.ptlm;

/**
 * Receives stage callbacks from a PtlmFrameLayout. onUIPositionChange also passes the touch flag,
 * a status code and the shared indicator, which the handler can read offsets from.
 */
public interface PtlmUIHandler {

    /**
     * 重置状态
     * @param frame
     */
    void onUIReset(PtlmFrameLayout frame);

    /**
     * 加载更多准备好
     * @param frame
     */
    void onUILoadMorePrepare(PtlmFrameLayout frame);

    /**
     * 位置改变
     * @param frame
     * @param isUnderTouch
     * @param status
     * @param ptlmIndicator
     */
    void onUIPositionChange(PtlmFrameLayout frame, boolean isUnderTouch, int status, PtlmIndicator ptlmIndicator);

    /**
     * 加载更多开始
     * @param frame
     */
    void onUILoadMoreBegin(PtlmFrameLayout frame);

    /**
     * 加载更多完成
     * @param frame
     */
    void onUILoadMoreComlete(PtlmFrameLayout frame);
}
