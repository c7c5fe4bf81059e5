/*
 * Describes one kind of substitution for LinkBuilder. It holds a regex pattern, a delegate that
 * turns each matched string into a Drawable, the height passed to that delegate, and the ImageSpan
 * alignment. Setters return this for chaining, and LinkBuilder reads the values through
 * package-private getters.
 */
package com.cynorio.common.linkbuilder;

import android.graphics.drawable.Drawable;

import java.util.regex.Pattern;

/**
 * 一种要在文字里替换显示的片段：匹配pattern的文字显示为DrawableDelegater给出的图片(如表情)
 */
public class Link {

    /**
     * 按匹配到的文字给出图片；imageHeightPx <= 0 时用图片本身的大小。返回null则该处保持文字
     */
    public interface DrawableDelegater {
        Drawable getDrawable(String text, int imageHeightPx);
    }

    /**
     * If this is null, LinkBuilder skips the link entirely.
     */
    private final Pattern pattern;
    private DrawableDelegater drawableDelegater;
    /**
     * If never set it stays 0, so the delegate is asked for the image at its own size.
     */
    private int drawableHeight;
    /** 图片的对齐方式，取值同ImageSpan：0 底部对齐，1 基线对齐 */
    private int verticalAlignment;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setDrawableDelegater(DrawableDelegater drawableDelegater) {
        this.drawableDelegater = drawableDelegater;
        return this;
    }

    public Link setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
        return this;
    }

    public Link setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        return this;
    }

    Pattern getPattern() {
        return pattern;
    }

    DrawableDelegater getDrawableDelegater() {
        return drawableDelegater;
    }

    int getDrawableHeight() {
        return drawableHeight;
    }

    int getVerticalAlignment() {
        return verticalAlignment;
    }
}
