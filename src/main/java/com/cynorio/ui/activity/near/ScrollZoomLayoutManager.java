package com.cynorio.ui.activity.near;

import android.content.Context;
import android.view.View;

import com.cynorio.ui.widget.nearperson.NearPersonLayoutManager;

/**
 * 附近的人横向列表：居中的条目原大，离中心越远缩得越小(最多缩到80%)
 */
public class ScrollZoomLayoutManager extends NearPersonLayoutManager {

    private static final float MIN_SCALE = 0.8f;

    public ScrollZoomLayoutManager(Context context, int dividerWidth) {
        super(context, dividerWidth);
    }

    @Override
    protected void onChildLaid(View child, float distance) {
        float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(distance));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
