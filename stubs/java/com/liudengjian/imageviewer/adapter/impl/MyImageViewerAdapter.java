/*
 * Stand-in for the image viewer library's com.liudengjian.imageviewer.adapter.impl.MyImageViewerAdapter:
 * the viewer's page decoration, here the page indicator it draws.
 */
package com.liudengjian.imageviewer.adapter.impl;

import com.liudengjian.imageviewer.adapter.indicator.IndicatorType;

public class MyImageViewerAdapter {

    private final IndicatorType indicatorType;

    public MyImageViewerAdapter(IndicatorType indicatorType) {
        this.indicatorType = indicatorType;
    }

    public IndicatorType getIndicatorType() {
        return indicatorType;
    }
}
