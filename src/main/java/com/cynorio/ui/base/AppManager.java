package com.cynorio.ui.base;

import android.app.Activity;

import com.cynorio.ui.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈管理。BaseActivity 在 onCreate 时加入、onDestroy 时移除。
 */
public class AppManager {

    private static AppManager appManager;
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (appManager == null) {
            synchronized (AppManager.class) {
                if (appManager == null) {
                    appManager = new AppManager();
                }
            }
        }
        return appManager;
    }

    public void addContext(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeContext(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭主页之外的所有页面，回到主页。
     */
    public void finishToMain() {
        // 先复制一份，finish 触发的 onDestroy 会修改原列表
        List<Activity> copy = new ArrayList<>(activities);
        for (Activity activity : copy) {
            if (!(activity instanceof ActivityMain) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭全部页面。
     */
    public void finishAll() {
        List<Activity> copy = new ArrayList<>(activities);
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
