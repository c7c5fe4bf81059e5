/*
 * Deletes the plain files in the album temp folder on external storage, leaving subfolders and the
 * folder itself in place.
 */
package com.cynorio.album;

import android.os.Environment;

import java.io.File;

/**
 * 相册选图时生成的临时图片所在的目录(外部存储的 cihi/album)
 */
public class ChooseImageFileUtils {

    private static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), "cihi/album");
    }

    /** 删掉目录里的临时图片 */
    public static void deleteDir() {
        File[] files = getDir().listFiles();
        // listFiles returns null when the folder is missing or unreadable, so there is then
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
