/*
 * Builds the messaging SDK's start-up settings and the login stored for it. getSDKOptions fills a
 * status-bar notification config and passes it to both the options and DemoCache. It then sets the
 * storage root to getAppCacheDir plus "/nim" and attaches third-party push settings. getLoginInfo
 * reads the saved account and token from preferences. As a side effect it also switches the app's
 * login mode and the API user name, and it returns null when either value is empty.
 */
package com.im.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.start.CihiStartActivity;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.im.DemoCache;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

import java.io.IOException;

/**
 * 功能描述：网易云信IM功能初始化配置
 */

public class NimSDKOptionConfig {
    /**
     * 配置 SDK 的初始化参数：通知栏提醒、存储根目录、缩略图及第三方推送配置。
     */
    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();
        // 新消息通知提醒托管给 SDK 完成
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = CihiStartActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.drawable.logo;
        // 通知颜色与铃声
        config.notificationColor = context.getResources().getColor(R.color.blue);
        // An Android resource URI names the package and a raw resource; if the application package
        // changes, this lookup no longer matches.
        config.notificationSound = "android.resource://com.cynorio/raw/push";
        config.notificationFolded = true;//折叠状态。
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The light timings are in milliseconds: 1000 on and then 1500 off gives a 2.5 second
        // blink cycle.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.showBadge = true;
        //显示角标
        options.statusBarNotificationConfig = config;
        DemoCache.setNotificationConfig(config);
        // With an external cache directory of /storage/emulated/0/Android/data/<package>/cache,
        // the SDK root becomes that path followed by /nim.
        options.sdkStorageRootPath = getAppCacheDir(context) + "/nim"; // 配置保存图片，文件，日志等数据的目录
        options.preloadAttach = true;
        //预加载附件
        options.thumbnailSize = DisplayUtil.getWidth();
        //缩略图大小
        options.animatedImageThumbnailEnabled = true;
        //下载图片和视频的缩略图时，是否允许下载gif
        options.teamNotificationMessageMarkUnread = true;
        //群通知消息是否计入未读数
        options.asyncInitSDK = true;
        // 异步初始化 SDK
        //第三方推送参数在初始化时由 SDKOptions.mixPushConfig 传递
        MixPushConfig mixPushConfig = new MixPushConfig();
        mixPushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        mixPushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        mixPushConfig.xmCertificateName = "cihi";
        mixPushConfig.hwCertificateName = "hwcihi";
        mixPushConfig.mzAppId = "YOUR_MEIZU_APP_ID";
        mixPushConfig.mzAppKey = "YOUR_MEIZU_APP_KEY";
        mixPushConfig.mzCertificateName = "mzcihi";
        options.mixPushConfig = mixPushConfig;
        return options;
    }

    /**
     * Returns the external cache path when one is available, else a package-named folder under
     * external storage. The result is never empty, since the fallback always contains a slash, but
     * it is not checked for existence or write access.
     */
    public static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        // An IOException while resolving the canonical path leaves storageRootPath null, and the
        // fallback below then replaces it.
        try {
            // SD卡应用扩展存储区(APP卸载后，该目录下被清除)
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 扩展缓存目录不可用时，退回到外部存储下以包名命名的目录
        if (TextUtils.isEmpty(storageRootPath)) {
            // For example, with a storage root of /storage/emulated/0 this gives
            // /storage/emulated/0/com.cynorio. Unlike the cache dir, it is not app-specific and is
            // not cleared on uninstall.
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        }
        return storageRootPath;
    }

    /**
     * 读取本地保存的账号和 token 构造登录信息，缺失时切换为游客模式并返回 null
     */
    public static LoginInfo getLoginInfo() {
        // The empty-string defaults mean a missing preference and a stored blank value are handled
        // the same way by the isEmpty checks.
        String accout = SPUtil.getInstance().getStringPreferences("cihiAccount","");
        String token = SPUtil.getInstance().getStringPreferences("cihiToken","");
        // Account and token must both be non-empty; for example, a saved account with an empty
        // token falls to the tourist branch and returns null.
        if (!TextUtils.isEmpty(accout) && !TextUtils.isEmpty(token)) {
            UserLoginMode.getInstance().setCurrentMode(UserLoginMode.LoginModeType.NORMAL);
            // The API user name is set only on this path; the tourist branch leaves any earlier
            // name unchanged.
            Api.getInstance().setUserName(accout);
            return new LoginInfo(accout, token);
        } else {
            UserLoginMode.getInstance().setCurrentMode(UserLoginMode.LoginModeType.TOURIST);
            return null;
        }
    }
}
