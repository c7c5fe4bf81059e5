/*
 * Tracks whether the account is logged in, and drives login and logout. loginCihi reads the saved
 * credentials, posts them with device details, and sets the flag from the reply; an error reply
 * logs out through out(). out() stops playback, ends the NIM session, clears the saved credentials
 * and token, closes activities, resets the cart and unread counts, and then opens the login
 * screen.
 */
package com.cynorio.globalstate;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cynorio.event.AddCartEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.util.SiboMediaPlayer;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.util.CihiApp;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.im.util.DeviceUuidFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此刻登录
 */
public class CihiLoginState {
    private static CihiLoginState state;
    private boolean logined = false;

    /**
     * Double-checked lazy singleton; the first unsynchronized check skips the lock once the
     * instance exists.
     */
    public static CihiLoginState getInstance() {
        if (state == null) {
            synchronized (CihiLoginState.class) {
                if (state == null) {
                    state = new CihiLoginState();
                }
            }
        }
        return state;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    /**
     * 此刻 账户  登录
     *
     */
    public void loginCihi() {
        // Does nothing when already logged in or when either saved credential is empty, so
        // repeated calls send no second request.
        if (!isLogined()) {
            String account = SPUtil.getInstance().getStringPreferences("cihiAccount", "");
            String passwd = SPUtil.getInstance().getStringPreferences("cihiPasswd", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)) {
                // The API user name is set before any reply arrives, so it stays set even if the
                // login then fails.
                Api.getInstance().setUserName(account);
                UserLoginMode.getInstance().changeToNormal(CihiApp.getInstance());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("password", passwd);
                    jsonObject.put("systemtype", "android");
                    jsonObject.put("version", CihiApp.versionName());
                    jsonObject.put("logintype", "online");
                    jsonObject.put("phoneid",
                            new DeviceUuidFactory(CihiApp.getInstance()).getDeviceUuid().toString());
                    // attachinfo has the form "BRAND MODEL-RELEASE", and phoneid comes from
                    // DeviceUuidFactory.
                    jsonObject.put("attachinfo", Build.BRAND + " " + Build.MODEL + "-"
                            + Build.VERSION.RELEASE);
                    String url = "https://b.service.example/cihimobile/login/on/";
                    // The account goes in the URL path, while the body carries the password and
                    // device fields.
                    url += account;
                    CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback(200) {
                        @Override
                        public void onSuccess(JSONObject json) {
                            setLogined(true);
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            super.onError(errorCode, msg);
                            setLogined(false);

                            ToastUtil.show(msg);
                            out();
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            super.onFailure(errorCode, message);
                            setLogined(false);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 此刻退出登录
     */
    public void out() {
        SiboMediaPlayer.getInstance().stopPlay();

        NIMClient.getService(AuthService.class).logout();
        setLogined(false);
        // Emptying the account and password makes loginCihi skip until credentials are saved
        // again.
        SPUtil.getInstance().setStringPreferences("cihiAccount", "");
        SPUtil.getInstance().setStringPreferences("cihiPasswd", "");
        SPUtil.getInstance().setStringPreferences("cihiToken", "");

        // These steps are best effort: an exception stops the remaining ones, for example the
        // login screen never opens, and it is only printed.
        try {
            //关闭所有页面
            CihiApp.getInstance().exit();
            SPUtil.getInstance().setBoolPreferences("CIHIisLogout", true);

            SPUtil.getInstance().setBoolPreferences("refresh", true);
            CihiApp.getInstance().clearActivity();

            //更新消息数量
            if (MessageTask.getInstance().getUnreadHandler() != null) {
                MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(115);
            }

            AddCartEvent cartEvent = new AddCartEvent(0);
            cartEvent.setReset(true);
            EventBus.getDefault().post(cartEvent);

            /** 账号退出成功，跳转到登录页面 */
            Intent intent = new Intent(CihiApp.getInstance(), LoginActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            CihiApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
