/*
 * Static one-shot requests whose results go to shared state or to listeners instead of back to the
 * caller. getLiverState posts a hino and broadcasts the returned live state on EventBus.
 * getLoginPointKey fetches a config key once and caches it in preferences. getOwnUserInfo fetches
 * the current user's info and hands the raw reply to UserinfoForHttp. getLiverState and
 * getOwnUserInfo read the user name from Api, so they depend on it having been set, as loginCihi
 * does.
 */
package com.cynorio.globalstate;

import android.text.TextUtils;

import com.cynorio.common.WalletManager;
import com.cynorio.event.SiboPopUpdateEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.broadcast.sibo.NewLiverState;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局请求
 */
public class GlobalRequest {

    public static void getLiverState(String hino) {
        try {
            JSONObject json = new JSONObject();
            json.put("hino", hino);
            String url = "https://b.service.example/cihimobile/live/status/";
            // The user name is appended to the path, and the hino goes in the JSON body.
            CihiVolleyUtil.doPost(url + Api.getInstance().getUserName(), json, new GsonRequestCallback<NewLiverState>(NewLiverState.class, 200) {
                @Override
                public void onSuccess(NewLiverState liverState) {
                    super.onSuccess(liverState);
                    // Only the data part of the reply is posted, wrapped in a SiboPopUpdateEvent,
                    // for subscribers to act on.
                    EventBus.getDefault().post(new SiboPopUpdateEvent().setItem(liverState.getData()));
                }

                @Override
                public void onError(int errorCode, String msg) {
                    super.onError(errorCode, msg);
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    super.onFailure(errorCode, message);
                    // Failures are routed into onError, so a network failure also shows a toast.
                    onError(errorCode, message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取百宝箱钱数
     */
    public static void getShellCount() {
        // Asks WalletManager for the Shell asset count with its boolean argument set to true.
        WalletManager.getInstance().getCount(WalletManager.AssetType.Shell, true, new WalletManager.OnGetListener() {

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onGot(Object obj) {

            }
        });
    }

    /**
     * 获取配置key
     */
    public static void getLoginPointKey() {
        // Returns early when a key is already cached, so the GET repeats only until a non-empty
        // key is stored.
        if (!TextUtils.isEmpty(SPUtil.getInstance().getStringPreferences("cihikey", ""))) {
            return;
        }
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    String key = json.optString("configkey");
                    // A missing configkey gives an empty string from optString and is not stored,
                    // so the next call requests again.
                    if (!StringUtil.isEmpty(key)) {
                        SPUtil.getInstance().setStringPreferences("cihikey", key);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFailure() {
            }
        }, "/cihimobile/config1_5_7/viewkey/", null, "GET", false);
    }

    /**
     * 获取自己的信息
     */
    public static void getOwnUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        // dest is the logged-in user's own name, so the reply describes that user.
        params.put("dest", Api.getInstance().getUserName());

        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                try {
                    Log.d("yyt", "mine userinfo == " + result);
                    // Parsing is left to UserinfoForHttp; a JSONException is only printed.
                    UserinfoForHttp.getInstance().getUserInfo(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFailure() {
            }
        }, "/cihimobile/userinfo1_5_9/view/", params, "POST", false);
    }
}
