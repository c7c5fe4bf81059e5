/*
 * Holds static, process-wide state for local album image picking: the selected paths, the
 * selection limit, and separate flag and list pairs for the "my photos" and send flows. Only
 * clearImages resets anything, and only the main picker state.
 */
package com.cynorio.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册 - 选中了的图片的集合。
 */
public class ChoosedBitmap {

    public static boolean actbool = true;
    // 初始化图片列表
    public static List<String> filePaths = new ArrayList<>();// 内存中保存图片的容器
    //最多可选图片
    public static int max;
    //已选的图片数目路径
    public static List<String> returnedPaths = new ArrayList<>();


    //我的相册获取图片
    public static int myPhotosMax=0;
    public static boolean myPhotosActbool = true;
    public static List<String> myPhotosImgPaths = new ArrayList<String>();

    //到底返回的控制器和集合
    public static boolean sendPhotosActbool =true;
    public static List<String> sendPhotosImgPaths = new ArrayList<>();


    /**
     * Empties filePaths and returnedPaths, calls ChooseImageFileUtils.deleteDir and sets max to 0,
     * while the myPhotos and sendPhotos fields keep their values.
     */
    public static void clearImages() {
        filePaths.clear();
        ChooseImageFileUtils.deleteDir();
        if (returnedPaths != null) {
            returnedPaths.clear();
        }
        max = 0;

    }

}
