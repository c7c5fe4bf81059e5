package com.cynorio.common.mediachooser;

/**
 * 媒体选择页显示哪些内容
 */
public class MediaChooserConstants {

    /** 显示视频 */
    public static boolean showVideo = true;

    /** 显示图片 */
    public static boolean showImage = true;
}
