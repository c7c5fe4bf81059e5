package com.cynorio.util.view.sibohome;

import android.view.View;
import android.view.ViewGroup;

import com.cynorio.util.DisplayUtil;

/**
 * 卡片式横向列表的条目大小：每张卡片比屏幕窄，左右露出相邻卡片的一部分
 */
public class CardAdapterHelper {

    /** 相邻卡片露出的宽度 */
    private static final int PEEK_DP = 30;
    /** 卡片之间的间隔 */
    private static final int MARGIN_DP = 4;

    public void onCreateViewHolder(View itemView) {
        // 用列表作parent加载的条目，布局参数是RecyclerView.LayoutParams
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int margin = DisplayUtil.dip2px(MARGIN_DP);
        lp.width = DisplayUtil.getWidth() - 2 * DisplayUtil.dip2px(PEEK_DP) - 2 * margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        itemView.setLayoutParams(lp);
    }
}
