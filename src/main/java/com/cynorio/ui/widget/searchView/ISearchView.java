/*
 * Declares what SearchView provides and what SearchWindow calls back into: expand and collapse the
 * search, swap its header, content and search layouts, and show or hide progress.
 */
package com.cynorio.ui.widget.searchView;

import android.graphics.Color;
import android.view.View;

public interface ISearchView {
    /**
     * 动画的开始、结束颜色
     */
    int START_COLOR = Color.parseColor("#FFE9E9E9");
    /**
     * Both colors are parsed once, when the interface is initialized; the six-digit form is read
     * as fully opaque.
     */
    int END_COLOR = Color.parseColor("#FFFFFF");

    /**
     * 展开
     */
    void expand();

    /**
     * 折叠
     */
    void collapse();

    /**
     * 设置搜索布局
     */
    void setSearchView(View searchView);

    /**
     * 设置头部布局
     */
    void setHeaderView(View headerView);

    /**
     * 设置内容布局
     */
    void setContentView(View contentView);

    /**
     * 获取头部布局
     */
    View getHeaderView();

    /**
     * 获取内容布局
     */
    View getContentView();

    /**
     * 获取搜索内容布局
     */
    View getSearchView();

    void showProgresss();

    void hideProgress();
}
