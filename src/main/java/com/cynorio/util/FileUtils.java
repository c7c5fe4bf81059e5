package com.cynorio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 存储空间与内存
 */
public class FileUtils {

    /**
     * Free space (KB) on the external storage, or on the data partition when no external storage
     * is mounted.
     */
    public static long getFreeDiskSpace() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return dir.getUsableSpace() / 1024;
    }

    /**
     * Memory (KB) still available to apps, as the system reports it (ActivityManager; the
     * kernel's MemAvailable when that reports nothing).
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (info.availMem > 0) {
                return info.availMem / 1024;
            }
        }
        return readMemAvailable();
    }

    private static long readMemAvailable() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemAvailable:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return 0;
    }
}
