/*
 * Handles a logout system message. For a logged-in non-tourist user, parse first posts a logout
 * request with the user name. On success it shows message[0] as a toast if present, then signals
 * the handler. A tourist signals the handler at once. The handler stops playback and logs out of
 * the IM service. It then clears the login state and stored credentials, closes the app's screens,
 * resets the unread counts and the cart, and opens the login screen in a new task.
 */
package com.im.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynorio.event.AddCartEvent;
import com.cynorio.event.Event;
import com.cynorio.globalstate.CihiLoginState;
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
import com.im.observer.ObServerCustomerSystemManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginOutManager extends ObServerCustomerSystemManager {
    /**
     * A Handler built with no Looper binds to the Looper of the thread that creates this manager,
     * so the logout steps run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SiboMediaPlayer.getInstance().stopPlay();
            //云信退出
            NIMClient.getService(AuthService.class).logout();
            //登录退出
            CihiLoginState.getInstance().setLogined(false);
            // Credentials are blanked before the try block, so they are cleared even if a later
            // step throws.
            SPUtil.getInstance().setStringPreferences("cihiAccount", "");
            SPUtil.getInstance().setStringPreferences("cihiPasswd", "");
            SPUtil.getInstance().setStringPreferences("cihiToken", "");

            try {
                CihiApp.getInstance().exit();
                // The flags are written after exit() so the next start sees that a logout happened
                // and that data needs refreshing.
                SPUtil.getInstance().setBoolPreferences("CIHIisLogout", true);
                SPUtil.getInstance().setBoolPreferences("refresh", true);
                CihiApp.getInstance().clearActivity();
                //清空未读消息
                if (MessageTask.getInstance().getUnreadHandler() != null) {
                    MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(115);
                }
                //退出清空购物车
                AddCartEvent event = new AddCartEvent(0);
                event.setReset(true);
                EventBus.getDefault().post(event);
                Intent intent = new Intent(CihiApp.getInstance(), LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CihiApp.getInstance().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);

        }
    };

    @Override
    public void parse(String... message) {
        try {
            if (UserLoginMode.getInstance().getCurrentMode() != UserLoginMode.LoginModeType.TOURIST) {
                // The user name is appended to the request path; only a successful response
                // triggers the local logout.
                CihiVolleyUtil.doPost("https://app.example/mobile/login/off/" + Api.getInstance().getUserName(), new JSONObject(), new JSONRequestCallback(200) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // message is the captured varargs array; the toast is shown only when a
                        // first, non-empty value exists.
                        if (message != null && !TextUtils.isEmpty(message[0])) {
                            ToastUtil.show(message[0]);
                        }
                        handler.sendEmptyMessage(Event.LOGOUT);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onFailure(int error, String errMsg) {
                        super.onFailure(error, errMsg);
                        // onFailure also routes through onError; neither sends LOGOUT, so local
                        // state is kept when the request fails.
                        onError(error, errMsg);
                    }
                });
            } else {
                handler.sendEmptyMessage(Event.LOGOUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
