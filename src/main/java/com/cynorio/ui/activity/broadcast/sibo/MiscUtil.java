package com.cynorio.ui.activity.broadcast.sibo;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录制视频用的小工具
 */
public class MiscUtil {

    /**
     * 新录制文件的路径(不含扩展名)：外部存储 cihi/video/ 下以当前时间命名，目录不存在时创建
     */
    public static String createFileName() {
        File dir = new File(Environment.getExternalStorageDirectory(), "cihi/video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(dir, time).getAbsolutePath();
    }
}
