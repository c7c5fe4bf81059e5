/*
 * Describes one folder holding images: its path, a display name derived from that path, its first
 * image path and its image count.
 */
package com.cynorio.imgchooser;

/**
 * 一个有图片的文件夹：路径、名字、第一张图和图片数
 */
public class ImageFloder {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /** 同时取路径的最后一段作为名字 */
    public void setDir(String dir) {
        this.dir = dir;
        // Example: "/sdcard/DCIM/Camera" gives "Camera"; a path with no '/' is used whole, a null
        // dir leaves name null, and a trailing '/' gives an empty name.
        int index = dir == null ? -1 : dir.lastIndexOf('/');
        this.name = index >= 0 ? dir.substring(index + 1) : dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
