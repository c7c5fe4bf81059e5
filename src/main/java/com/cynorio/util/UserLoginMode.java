/*
 * Holds the process-wide login state: a mode that starts as TOURIST and a head-loading flag.
 * toLogin closes the menu by broadcast and opens LoginActivity with a slide-in animation.
 * changeToNormal and changeToTourist set the mode and broadcast a refresh of the main screen,
 * which setCurrentMode does not do.
 */
package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynorio.R;
import com.cynorio.ui.activity.login.LoginActivity;

public class UserLoginMode {

    public enum LoginModeType {
        NORMAL,
        TOURIST
    }

    /**
     * Stays TOURIST until changeToNormal or setCurrentMode changes it.
     */
    private LoginModeType type = LoginModeType.TOURIST;

    private boolean isLoadHead = false;

    private static UserLoginMode userMode;

    private UserLoginMode() {

    }


    /**
     * getInstance checks without the lock, and this method checks again under the lock, so two
     * racing first calls still create a single instance.
     */
    private synchronized static void syncInit() {
        if (userMode == null) {
            userMode = new UserLoginMode();
        }
    }

    public static UserLoginMode getInstance() {
        if (userMode == null) {
            syncInit();
        }
        return userMode;
    }

    public void setCurrentMode(LoginModeType type) {
        this.type = type;
    }

    public LoginModeType getCurrentMode() {
        return type;
    }

    public boolean isLoadHead() {
        return isLoadHead;
    }

    public void setIsLoadHead(boolean mode) {
        isLoadHead = mode;
    }

    /**
     * 跳转到登录页面
     * @param context
     */
    public void toLogin(Context context) {
        // The context must be an Activity, because it is cast for the transition call after
        // startActivity. Any other Context throws ClassCastException there.
        Intent intent = new Intent();
        intent.setAction("action.closeMenu");
        context.sendBroadcast(intent);
        context.startActivity(new Intent(context, LoginActivity.class));
        ((Activity) context).overridePendingTransition(R.anim.bottom_to_hold, R.anim.anim_none);
    }

    /**
     * 改变到普通模式
     */
    public void changeToNormal(Context context) {
        type = LoginModeType.NORMAL;

        // Receivers of "action.RefreshMain" are told to refresh after the mode has already
        // changed.
        Intent intent = new Intent();
        intent.setAction("action.RefreshMain");
        context.sendBroadcast(intent);

    }

    /**
     * 改变到游客模式
     */
    public void changeToTourist(Context context) {
        type = LoginModeType.TOURIST;

        Intent intent = new Intent();
        intent.setAction("action.RefreshMain");
        context.sendBroadcast(intent);
    }

}
