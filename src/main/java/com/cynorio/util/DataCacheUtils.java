package com.cynorio.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps lists of Serializable objects in the app's files directory, one file per key.
 */
public class DataCacheUtils {

    private static File cacheFile(Context context, String key) {
        return new File(context.getFilesDir(), "listcache_" + key);
    }

    /**
     * Replaces the list stored under key; a null list deletes it.
     */
    public static synchronized void saveListCache(Context context, ArrayList list, String key) {
        File file = cacheFile(context, key);
        if (list == null) {
            file.delete();
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The list stored under key, or null when none is stored or it cannot be read.
     */
    public static synchronized ArrayList loadListCache(Context context, String key) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            Object obj = in.readObject();
            return obj instanceof ArrayList ? (ArrayList) obj : null;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
