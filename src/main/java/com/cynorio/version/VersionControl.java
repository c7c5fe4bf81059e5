package com.cynorio.version;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cynorio.util.CihiApp;

import java.io.File;

/**
 * 按系统版本给文件生成 Uri：7.0 起通过清单里的 FileProvider（com.cynorio.fileprovider）
 * 生成 content:// Uri，之前用 file:// Uri。
 */
public class VersionControl {

    private static final String FILE_PROVIDER_AUTHORITY = "com.cynorio.fileprovider";

    private static VersionControl instance;

    public static synchronized VersionControl getInstance() {
        if (instance == null) {
            instance = new VersionControl();
        }
        return instance;
    }

    /**
     * @param isCropOutput true for the file a crop activity writes its result to: that stays a
     *                     file:// Uri, since the image is then read back by its path.
     */
    public Uri getUriFromFile(File file, boolean isCropOutput) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isCropOutput) {
            return FileProvider.getUriForFile(CihiApp.getInstance(), FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
