/*
 * Process-wide singleton holding session state for the signed-in or tourist user. This state
 * covers the name used in request URLs, login and notification state, the located province and
 * city, and two shared order-id lists. getUserName decides which name goes out by reading the
 * login mode from UserLoginMode, and connected reports the NIM client's login status.
 */
package com.cynorio.protocol;

import android.text.TextUtils;

import com.cynorio.ui.widget.NotifyType;
import com.cynorio.util.UserLoginMode;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.UUID;

public class Api {

    /**
     * Generated once per process when the class loads: "00", then the 32 hex digits of a random
     * UUID with the dashes removed, then "00", 36 characters in all. Every tourist request in this
     * run uses the same value.
     */
    public static String touristName = "00" + UUID.randomUUID().toString().replaceAll("-", "") + "00";

    private boolean contactsRefreshState = false;
    private String confirmOrderId = "";
    // 用户是否有头像(true 有 false没有)
    private boolean hadAvatar = true;
    // 用户是否绑定手机(true 绑定 false未绑定)
    private boolean bindPhone = true;
    // 用户定位省
    private String locProvince = null;
    // 用户定位市
    private String locCity = null;
    /**
     * Static and created lazily by their getters, so every caller shares and mutates the same list
     * for the life of the process.
     */
    private static ArrayList<String> doneOrders = null;
    private static ArrayList<String> deleteOrders = null;
    private String name;
    /**
     * Put back to login by setLoginFromRegister.
     */
    public LoginType loginOnLine = LoginType.login;
    /**
     * 判断登录是否来自注册页面 true 是 false 不是
     */
    public boolean loginFromRegister = false;
    /**
     * 通知类型
     */
    private NotifyType notifyType = NotifyType.NORMAL;

    private String notifydate = null;

    public void setNotifyType(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public void setNotifyDate(String notifydate) {
        this.notifydate = notifydate;
    }

    public String getNotifyDate() {
        return notifydate;
    }

    public static Api getInstance() {
        return SingletonHolder.instance;
    }

    public void setUserName(String username) {
        this.name = username;
    }

    public String getUserName() {
        // Tourist mode wins over any stored name, so setUserName has no effect on the result while
        // in that mode.
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            return touristName;
        }
        // A null or empty stored name comes back as "", so URLs built from it end with the method
        // path alone.
        if (TextUtils.isEmpty(name)) {
            return "";
        } else {
            return name;
        }
    }

    public void setLoginFromRegister(boolean loginFromRegister) {
        // Each call also puts the login state back to login.
        loginOnLine = LoginType.login;
        this.loginFromRegister = loginFromRegister;
    }

    public void setProvince(String locProvince) {
        this.locProvince = locProvince;
    }

    public String getProvince() {
        return locProvince;
    }

    public void setCity(String locCity) {
        this.locCity = locCity;
    }

    public String getCity() {
        return locCity;
    }

    public boolean isHadAvatar() {
        return hadAvatar;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public boolean getContactsRefreshState() {
        return contactsRefreshState;
    }

    public void setContactsRefreshState(boolean contactsRefreshState) {
        this.contactsRefreshState = contactsRefreshState;
    }

    public boolean connected() {
        // True only for the LOGINED status; any other status counts as not connected.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<String> getDoneOrders() {
        if (doneOrders == null) {
            doneOrders = new ArrayList<String>();
        }
        return doneOrders;
    }

    public ArrayList<String> getDeleteOrders() {
        if (deleteOrders == null) {
            deleteOrders = new ArrayList<String>();
        }
        return deleteOrders;
    }

    public String getConfirmOrderId() {
        return confirmOrderId;
    }

    public void setConfirmOrderId(String confirmOrderId) {
        this.confirmOrderId = confirmOrderId;
    }

    public enum LoginType {
        login, logining, online
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and JVM
     * class initialisation runs this creation once, even across threads.
     */
    private static class SingletonHolder {
        private static Api instance = new Api();
    }
}
