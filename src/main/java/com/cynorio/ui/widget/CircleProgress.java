package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 录制按钮和挂件下载用的圆形进度：白色底环上画进度
 */
public class CircleProgress extends RoundProgressBar {

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringColor = Color.parseColor("#CCFFFFFF");
        progressColor = Color.parseColor("#00A5C4");
    }
}
