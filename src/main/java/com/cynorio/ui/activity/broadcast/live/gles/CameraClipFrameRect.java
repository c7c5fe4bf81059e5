/*
 * Keeps a width ratio and a height ratio, fixed at construction as final fields.
 */
package com.cynorio.ui.activity.broadcast.live.gles;

/**
 * 相机预览的有效区域：宽、高各占画面的比例(居中)
 */
public class CameraClipFrameRect {

    private final float widthRatio;
    private final float heightRatio;

    public CameraClipFrameRect(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }
}
