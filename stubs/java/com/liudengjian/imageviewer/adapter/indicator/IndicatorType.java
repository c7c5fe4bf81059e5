/*
 * Stand-in for the image viewer library's com.liudengjian.imageviewer.adapter.indicator.IndicatorType:
 * how the viewer shows which page is open. NUMBER_BOTTOM: "page/total" at the bottom.
 */
package com.liudengjian.imageviewer.adapter.indicator;

public enum IndicatorType {
    NUMBER_BOTTOM
}
