/*
 * Downloads SVGA animation files for gift props as one Aria download group. When the group
 * completes, it deletes files in the SVGA directory that no current gift prop needs. Only intents
 * whose type equals the SVGA value start work. Every SVGA prop with a non-empty source is queued,
 * with no check for files already on disk. Files are named by gift id plus the SVGA suffix both
 * when downloading and when cleaning up. Aria registration spans onCreate to onDestroy.
 */
package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arialyy.annotations.DownloadGroup;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadGroupTarget;
import com.arialyy.aria.core.download.DownloadGroupTask;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.Log;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * svga动画的文件下载
 */
public class GiftService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Aria.download(this).register();
    }

    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if (TextUtils.equals(DaoJuState.SVGA.getValue(), type)) {
                List<DaojuBean> daojuSvga = DaojuUtils.getInstance().getDaojuSvga();
                if (!ArrayUtils.isEmpty(daojuSvga)) {
                    List<String> urls = new ArrayList<>();
                    List<String> filenames = new ArrayList<>();
                    for (DaojuBean bean : daojuSvga) {
                        // Props without a source are skipped so urls and filenames stay paired by
                        // index; each file is named by gift id, not by prop id.
                        if (TextUtils.isEmpty(bean.getSource())) {
                            continue;
                        }
                        urls.add(bean.getSource());
                        filenames.add(bean.getGiftid() + DaojuUtils.DAOJU_SVGA_SUFFIX);
                    }
                    // No group starts when no prop has a source, so the cleanup callback does not
                    // run either.
                    if (!ArrayUtils.isEmpty(urls) && !ArrayUtils.isEmpty(filenames)) { // 有要下载的礼物
                        Log.d("yyt","开始下载 svga 了");
                        // The download directory is DAOJU_SVGA_PATH without its final character,
                        // while the cleanup lists DAOJU_SVGA_PATH itself.
                        DownloadGroupTarget target = Aria.download(this).load(urls);
                        ((DownloadGroupTarget) target.setDownloadDirPath(DaojuUtils.DAOJU_SVGA_PATH.substring(0, DaojuUtils.DAOJU_SVGA_PATH.length() - 1)))
                                .setSubFileName(filenames)
                                .start();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 整个下载组的回调
     */
    @DownloadGroup.onTaskComplete
    void taskComplete(DownloadGroupTask task) {
        // 全部完了之后，删除不需要的svga文件
        List<String> neededSvgas = new ArrayList<>();
        // The list of needed files is rebuilt from the SVGA prop list as it stands at completion;
        // two props with the same gift id give one name.
        if (!ArrayUtils.isEmpty(DaojuUtils.getInstance().getDaojuSvga())) {
            for (DaojuBean bean : DaojuUtils.getInstance().getDaojuSvga()) {
                neededSvgas.add(bean.getGiftid() + DaojuUtils.DAOJU_SVGA_SUFFIX);
            }
        }
        File svgas = new File(DaojuUtils.DAOJU_SVGA_PATH);
        File[] fileList = svgas.listFiles();
        // A missing or unreadable directory makes listFiles return null, and then nothing is
        // deleted.
        if (fileList != null && !ArrayUtils.isEmpty(fileList)) {
            for (File file : fileList) {
                if (!neededSvgas.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }
}
