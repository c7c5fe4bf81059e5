/*
 * Declares the hook the header container asks whether downward scrolling may continue from the
 * top.
 */
package com.cynorio.common.ultiheader;

import android.view.View;

public interface HeaderBehaviour {
    /**
     * 判断整个view是否可以滚动
     */
    boolean checkCanScrollDownWhenTop(HeaderContainerLayout parent,View child , View header);
}
