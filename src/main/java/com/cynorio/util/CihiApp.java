/*
 * Sets up the process once in onCreate. It stores the singleton, registers lifecycle counting,
 * creates the HTTP helper on the main thread, starts the databases, toast and emoji helpers, then
 * the NetEase IM SDK with its parser, push handler and message observer, and then the two image
 * loaders, analytics and the download library. Static helpers such as versionCode depend on
 * instance, so they work only after onCreate has run. The nested callbacks class tracks started
 * and living Activities for foreground checks and for finding the current page.
 */
package com.cynorio.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.arialyy.aria.core.Aria;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.ui.base.AppManager;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.im.config.NimSDKOptionConfig;
import com.im.lifecycle.ActivityState;
import com.im.observer.ObserveReceiveMessage;
import com.im.parser.CustomAttachParser;
import com.im.push.CihiPushMessageHandler;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化云信IM、图片加载、统计和下载组件，并记录前后台状态。
 */
public class CihiApp extends Application {

    /**
     * Set at the start of onCreate and never cleared; it stays null until then.
     */
    private static CihiApp instance;

    /**
     * -1 表示进程刚启动、还未经过启动页；启动页（及主页）置为 0。
     * BaseActivity 在 -1 时把被系统恢复的页面转回主页。
     */
    public static int STARTUPSTATE = -1;

    /**
     * 页面生命周期统计，NotificationUtil.isAppOnForeground 通过 isFront() 判断前后台。
     */
    public CustomActivityLifecycleCallbacks customActivityLifecycleCallbacks = new CustomActivityLifecycleCallbacks();

    public static CihiApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, because the helpers started below may call getInstance or
        // versionCode while they start.
        instance = this;
        // Registered before any Activity is created, so startedCount and the list see every page
        // from the first one.
        registerActivityLifecycleCallbacks(customActivityLifecycleCallbacks);
        // ApiByHTTP 内部的 Handler 绑定创建线程的 Looper，先在主线程创建
        ApiByHTTP.getInstance();
        DBHelperUtil.init(this);
        DatabaseUtil.init(this);
        ToastUtil.init(this);
        // 表情：符号与图片的对照表（聊天输入框的表情面板按它取符号）
        FaceConvertUtil.initEmojiHelper();

        // 云信IM：读取本地账号（没有账号时为游客模式，传 null）
        NIMClient.init(this, NimSDKOptionConfig.getLoginInfo(), NimSDKOptionConfig.getSDKOptions(this));
        // The custom attachment parser is registered right after NIMClient.init, so it is in place
        // before the observer below starts taking messages.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NIMPushClient.registerMixPushMessageHandler(new CihiPushMessageHandler());
        // Starts listening for incoming IM messages for the rest of the process.
        ObserveReceiveMessage.getInstance().startObserver();

        initImageLoader();
        initFresco();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "cihi", UMConfigure.DEVICE_TYPE_PHONE, null);
        Aria.init(this);
    }

    private void initFresco() {
        // 只使用 Java 解码管线，不加载 native 库
        SoLoader.setInTestMode();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config);
    }

    private void initImageLoader() {
        // Thread priority 5 − 2 = 3 sits below normal. Images are cached on disk for at most 50 ×
        // 1024 × 1024 = 52,428,800 bytes under MD5 file names, and LIFO means the newest request
        // (for example the row just scrolled in) is loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static int versionCode() {
        PackageInfo info = getPackageInfo();
        // Falls back to 0 when the package cannot be read, so CheckUpdate treats any server
        // versioncode of 1 or more as newer.
        return info == null ? 0 : info.versionCode;
    }

    public static String versionName() {
        PackageInfo info = getPackageInfo();
        // Never returns null; a missing name becomes an empty string, which CheckUpdate sends as
        // is.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Reads this app's own package with flags 0, the basic info only.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 退出当前账号时调用：关闭主页以外的所有页面并清除通知栏。
     */
    public void exit() {
        // Keeps the main page and closes every other page; clearActivity below also closes the
        // main page.
        AppManager.getAppManager().finishToMain();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * 关闭全部页面（包括主页），用于被踢下线后重新登录。
     */
    public void clearActivity() {
        AppManager.getAppManager().finishAll();
    }

    /**
     * 记录已启动（started）的页面数，数量大于 0 即在前台。
     */
    public static class CustomActivityLifecycleCallbacks implements ActivityLifecycleCallbacks, ActivityState {
        /**
         * Goes up in onActivityStarted and down in onActivityStopped, so it counts the pages that
         * are visible now. During a switch between pages it stays above 0, because the new page
         * starts before the old one stops.
         */
        private int startedCount = 0;
        /**
         * Holds the living Activities in the order they were created. Each one is removed when it
         * is destroyed.
         */
        private final List<Activity> activities = new LinkedList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public boolean isFront() {
            return startedCount > 0;
        }

        @Override
        public int count() {
            return activities.size();
        }

        @Override
        public Activity current() {
            // This is the most recently created page that still exists, which need not be the page
            // in focus if an older page was brought back to the front. It is null when no page is
            // alive.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
