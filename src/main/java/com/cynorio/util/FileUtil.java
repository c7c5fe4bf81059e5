package com.cynorio.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * Deletes everything inside the directory at path (sub-directories too); the directory itself
     * stays. Nothing happens for a null path.
     */
    public static void deleteDirectoryFile(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirectoryFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
