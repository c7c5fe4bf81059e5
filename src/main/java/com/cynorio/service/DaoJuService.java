/*
 * Downloads prop bundle files with Aria and reports single-file progress and completion as
 * DaoJuDownEvent on EventBus. The intent's type picks the job. A video-record type downloads one
 * bean's source to a file named by its id. A SIBO type batches every SIBO prop not yet on disk
 * into one download group. When that group completes, files in the SIBO directory that match no
 * current SIBO prop id are deleted. Aria registration spans onCreate to onDestroy, and the service
 * returns no binder.
 */
package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arialyy.annotations.Download;
import com.arialyy.annotations.DownloadGroup;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadGroupTarget;
import com.arialyy.aria.core.download.DownloadGroupTask;
import com.arialyy.aria.core.download.DownloadTask;
import com.cynorio.event.DaoJuDownEvent;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.Log;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 道具的后台下载服务
 */
public class DaoJuService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets Aria deliver the annotated callbacks to this instance through the
        // DaoJuService$$ listener proxies; onDestroy undoes it.
        Aria.download(this).register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            DaojuBean daojuBean = (DaojuBean) intent.getSerializableExtra("bean");
            // A video-record type with a null bean or an empty source matches neither branch, so
            // the intent is ignored.
            if (TextUtils.equals(DaoJuState.VIDEO_RECORD.getValue(), type) && daojuBean != null && !TextUtils.isEmpty(daojuBean.getSource())) {
                // 视频录制类道具，只需要下载当前使用道具的bundle文件
                Aria.download(this).load(daojuBean.getSource())
                        .setDownloadPath(DaojuUtils.DAOJU_VIDEORECORD_PATH + daojuBean.getId() + DaojuUtils.DAOJU_BUNDLE_SUFFIX)
                        .start();
            } else if (TextUtils.equals(DaoJuState.SIBO.getValue(), type)) {
                // 道具私播类需要下载所有的bundle文件
                List<DaojuBean> daojusibo = DaojuUtils.getInstance().getDaojuSiBo();
                if (!ArrayUtils.isEmpty(daojusibo)) {
                    List<String> urls = new ArrayList<>();
                    List<String> filenames = new ArrayList<>();
                    for (DaojuBean bean : daojusibo) {
                        // A non-empty local source means the bundle is already on disk, so it is
                        // skipped; urls and filenames are added in pairs and stay aligned by
                        // index.
                        if (!TextUtils.isEmpty(DaojuUtils.getInstance().getLocalSource(bean.getId()))) {
                            continue; // 说明该bundle文件早已下载好了
                        }
                        urls.add(bean.getSource());
                        filenames.add(bean.getId() + DaojuUtils.DAOJU_BUNDLE_SUFFIX);
                    }
                    // If every SIBO bundle is already local, no group starts, so the cleanup in
                    // the group callback does not run either.
                    if (!ArrayUtils.isEmpty(urls) && !ArrayUtils.isEmpty(filenames)) { // 有要下载的私播道具
                        Log.d("yyt","开始下载 私播道具 了");
                        // setDownloadDirPath receives DAOJU_SIBO_PATH without its final character;
                        // each sub-file is named id plus the bundle suffix, the same form the
                        // cleanup checks.
                        DownloadGroupTarget target = Aria.download(this).load(urls);
                        ((DownloadGroupTarget) target.setDownloadDirPath(DaojuUtils.DAOJU_SIBO_PATH.substring(0, DaojuUtils.DAOJU_SIBO_PATH.length() - 1)))
                                .setSubFileName(filenames)
                                .start();
                    }

                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载中 发送当前百分比
     */
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        // 发送下载进度事件
        EventBus.getDefault().post(new DaoJuDownEvent().setOk(false).setDownloadUrl(task.getKey()).setPercent(task.getPercent()));
    }

    /**
     * 下载完了
     */
    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        // Completion sends the same event type with ok true; the task key goes in as the download
        // URL in both the progress and the completion events.
        EventBus.getDefault().post(new DaoJuDownEvent().setOk(true).setDownloadUrl(task.getKey()).setPercent(task.getPercent()));
    }

    /**
     * 整个下载组的回调
     */
    @DownloadGroup.onTaskComplete
    void taskComplete(DownloadGroupTask task) {
        // 全部完了之后，删除不需要的bundle文件
        List<String> neededBundles = new ArrayList<>();
        // The list of needed files comes from the SIBO prop list as it stands at completion, not
        // from the list the group was started with.
        if (!ArrayUtils.isEmpty(DaojuUtils.getInstance().getDaojuSiBo())) {
            for (DaojuBean bean : DaojuUtils.getInstance().getDaojuSiBo()) {
                neededBundles.add(bean.getId() + DaojuUtils.DAOJU_BUNDLE_SUFFIX);
            }
        }
        File sibofiles = new File(DaojuUtils.DAOJU_SIBO_PATH);
        File[] fileList = sibofiles.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted; any other file whose name is not a current id plus suffix is removed.
        if (fileList != null && !ArrayUtils.isEmpty(fileList)) {
            for (File file : fileList) {
                if (!neededBundles.contains(file.getName())) {
                    file.delete();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops Aria routing callbacks to this instance.
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
