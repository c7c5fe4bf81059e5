/*
 * Serializable record for one folder row. It holds a sample file path, which serves as the cover
 * and locates the folder through its parent directory, the folder's display name, and how many
 * pictures it holds, which defaults to 0.
 */
package com.cynorio.util.imageselect;

import java.io.Serializable;

/**
 * 文件夹的 Bean类
 *
 */
public class ImageFolderBean implements Serializable {

    private static final long serialVersionUID = 6645873496414509455L;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String path;

    public int getPisNum() {
        return pisNum;
    }

    public void setPisNum(int pisNum) {
        this.pisNum = pisNum;
    }

    // 文件夹中的图片数量
    public int pisNum = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // 文件夹的名字
    public String fileName;


}
