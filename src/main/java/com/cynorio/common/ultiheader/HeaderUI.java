/*
 * Receives state callbacks from HeaderContainerLayout during drags and snap animations. Its
 * checkIsAutoOpenAndClose decides whether a release from the top start position snaps the header
 * open or closed.
 */
package com.cynorio.common.ultiheader;

public interface HeaderUI {

    /**判断是否可以自动展开和关闭*/
    boolean checkIsAutoOpenAndClose(HeaderContainerLayout parent);

    /** 完全盖住*/
    void onUICompleteCovered();

    /**  恢复到初始状态*/
    void onUIReset(boolean isUp);

    /** 头开始出现*/
    void onUIBeginAppear();

    /** 在移动过程中，位置发生变化*/
    void onUIPosition(HeaderContainerLayout parent , ScrollHelper scrollHelper);

    /** 准备向下展开*/
    void onUIPrepareExpand();

    /** 开始滚动*/
    void onUIScrollBegin(boolean currentDirection , ScrollHelper helper);

}
