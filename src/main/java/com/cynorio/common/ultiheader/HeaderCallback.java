/*
 * Declares two scroll-direction codes and the callbacks a listener gets as a header is covered,
 * reset, starts to appear, prepares to expand, starts scrolling or changes position. SCROLL_UP and
 * SCROLL_DOWN are plain int codes (1 and 2), and onScrollBegin takes its direction as an int.
 */
package com.cynorio.common.ultiheader;

public interface HeaderCallback {
    /**
     * 向上滚动
     */
    int SCROLL_UP = 1;
    /**
     * 向下滚动
     */
    int SCROLL_DOWN = 2;

    /**
     * 判断是否可以自动展开和关闭
     */
    boolean checkIsAutoOpenAndClose(HeaderContainerLayout parent);

    /**
     * 手动向上推，头被完全推到界面顶部
     */
    void onCompleteCovered();

    /**
     * 恢复到初始状态
     */
    void onReset(int dy);

    /**
     * 头开始出现在界面上
     */
    void onBeginAppear();

    /**
     * 准备向下展开
     */
    void onPrepareExpand();

    /**
     * 表示开始滚动
     */
    void onScrollBegin(ScrollHelper detailParam, int scrollDirection);

    /**
     * 在移动过程中，位置发生变化
     */
    void onPositionChanged(HeaderContainerLayout view, int verticalOffset, int verticalOffsetHight);
}
