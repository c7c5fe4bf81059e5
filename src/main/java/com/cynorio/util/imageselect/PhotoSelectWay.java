package com.cynorio.util.imageselect;

/**
 * PhotoSelectWay
 * 文件夹列表   最近照片，本地视频，文件夹
 */
public enum PhotoSelectWay {
    /**
     * Chooses the data source in ImageSelectActivity: a folder's files, local videos, or recent
     * photos.
     */
    NORMAL,
    VIDEO,
    RECENTLY
}
