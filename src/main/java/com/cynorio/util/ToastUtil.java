/*
 * Shows centered toasts, either by updating one shared Toast or by building a new one from the
 * context stored by init. It also maps server error codes and XMPP error codes to string
 * resources. init must run before any show overload, because those read sContext. Codes that have
 * no case in a switch show nothing.
 */
package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.cynorio.R;

import cz.msebera.android.httpclient.util.TextUtils;

public class ToastUtil {

    /**
     * Every method writes to or reads this toast. A toast built by show becomes the one that later
     * showToast calls update.
     */
    private static Toast sToast = null;
    private static Context sContext;
    /**
     * These names do not follow the code order. For example, ERROR_CODE_5 is "415" and
     * ERROR_CODE_6 is "410".
     */
    public static final String ERROR_CODE_1 = "400";// 参数缺失，错误传送
    public static final String ERROR_CODE_2 = "500";// 服务器异常
    public static final String ERROR_CODE_3 = "401"; // 没有上传数据
    public static final String ERROR_CODE_4 = "402"; // 指定用户不存在
    public static final String ERROR_CODE_403 = "403"; // 用户尚未登录
    public static final String ERROR_CODE_5 = "415"; // 上传数据不是有效图片类型
    public static final String ERROR_CODE_6 = "410"; //图片不存在
    public static final String ERROR_CODE_449 = "449"; //验证码超时或错误
    public static final String ERROR_CODE_422 = "422";//注册用户名错误
    public static final String ERROR_CODE_423 = "423";//注册密码错误
    public static final String ERROR_CODE_424 = "424";//注册手机号码错误
    public static final String ERROR_CODE_425 = "425";//注册用户名已存在
    public static final String ERROR_CODE_426 = "426";//注册手机号码已存在
    public static final String ERROR_CODE_427 = "427";//注册信息有误

    public static void init(Context context) {
        sContext = context;
    }

    /**
     * 避免用户频繁点击发生toast卡住的现象
     *
     * @param str 提示内容
     */
    public static void showToast(Context context, String str, int rid) {
        // An existing toast only gets new text, and keeps its original context and duration. For
        // example, after showLongToast creates the toast, showToast still shows it with
        // LENGTH_LONG.
        if (sToast != null) {
            // A null string means the text comes from the resource ID rid. Callers that pass text
            // use 0 for rid.
            if (str == null) {
                sToast.setText(rid);
            } else {
                sToast.setText(str);
            }
        } else {
            if (str == null) {
                sToast = Toast.makeText(context, rid, Toast.LENGTH_SHORT);
            } else {
                sToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            }
        }
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }

    public static boolean showIfNull(String msg, Object object) {
        if (object == null) {
            // Returns true when the object is missing, so the caller can stop after the message is
            // shown.
            showToast(CihiApp.getInstance(), msg, 0);
            return true;
        }
        return false;
    }

    public static void show(String message, int duration) {
        // Null or empty messages are skipped, and nothing is shown.
        if (TextUtils.isEmpty(message)) return;
        // A new toast is built each time, and it replaces the shared one.
        sToast = Toast.makeText(sContext, message, duration);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int id) {
        // sContext must already be set by init, or this call fails.
        show(sContext.getString(id));
    }


    public static void showLongToast(Context context, String msg, int rid) {
        // Mirrors showToast, but a newly built toast lasts LENGTH_LONG. A toast that already
        // exists keeps its own duration.
        if (sToast != null) {
            if (msg == null) {
                sToast.setText(rid);
            } else {
                sToast.setText(msg);
            }
        } else {
            if (msg == null) {
                sToast = Toast.makeText(context, rid, Toast.LENGTH_LONG);
            } else {
                sToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            }
        }
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }


    public static void showToastInBackground(final Activity context,
                                             final String msg) {
        // Posts the toast to the Activity's UI thread so it can be requested from any thread.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(context, msg, 0);
            }
        });

    }

    /**
     * 对错误部分的dialog显示
     *
     * @param errorCode
     */
    public static void showhttpDialogByErrorCode(Context context, String errorCode) {
        // Switching on a null String throws NullPointerException. Codes without a case here, such
        // as "403", show nothing.
        switch (errorCode) {
            case ERROR_CODE_1:
                showToast(context, context.getResources().getString(R.string.sendpacket_error), 0);
                break;
            case ERROR_CODE_2:
                showToast(context, context.getResources().getString(R.string.server_error), 0);
                break;
            case ERROR_CODE_3:
                showToast(context, context.getResources().getString(R.string.broadcast_error_1), 0);
                break;
            case ERROR_CODE_5:
                showToast(context, context.getResources().getString(R.string.broadcast_error_3), 0);
                break;
            case ERROR_CODE_4:
                showToast(context, context.getResources().getString(R.string.broadcast_error_402), 0);
                break;
            case ERROR_CODE_6:
                showToast(context, context.getResources().getString(R.string.broadcast_error_410), 0);
                break;
            case ERROR_CODE_449:
                showToast(context, context.getResources().getString(R.string.broadcast_error_449), 0);
                break;
            case ERROR_CODE_422:
                showToast(context, context.getResources().getString(R.string.broadcast_error_422), 0);
                break;
            case ERROR_CODE_423:
                showToast(context, context.getResources().getString(R.string.broadcast_error_423), 0);
                break;
            case ERROR_CODE_424:
                showToast(context, context.getResources().getString(R.string.broadcast_error_424), 0);
                break;
            case ERROR_CODE_425:
                showToast(context, context.getResources().getString(R.string.broadcast_error_425), 0);
                break;
            case ERROR_CODE_426:
                showToast(context, context.getResources().getString(R.string.broadcast_error_426), 0);
                break;
            case ERROR_CODE_427:
                showToast(context, context.getResources().getString(R.string.broadcast_error_427), 0);
                break;
        }
    }

    /**
     * xmpp 的错误信息处理
     *
     * @param errorCode
     */
    public static void showxmppDialogByErrorCode(Context context, String errorCode) {
        switch (errorCode) {
            case "400":
                showToast(context, context.getResources().getString(R.string.xmpperror400), 0);
                break;
            case "403":
                // A null text makes showToast use the resource ID instead.
                showToast(context, null, R.string.xmpperror403);
                break;
            case "406":
                showToast(context, context.getResources().getString(R.string.xmpperror406), 0);
                break;
            case "412":
                showToast(context, context.getResources().getString(R.string.xmpperror412), 0);
                break;
            case "500":
                showToast(context, context.getResources().getString(R.string.xmpperror500), 0);
                break;
            case "414":
                showToast(context, context.getResources().getString(R.string.xmpperror414), 0);
                break;
            case "405":   //编辑类
                // This message is a fixed literal rather than a string resource.
                showToast(context,"留言不能超过50字",0);
                break;
        }
    }

    public static void showHttpError() {
        // With no network connection, the connection error is shown. Otherwise the failure is
        // reported as a server error.
        if (!NetUtil.isHaveNetConnected(CihiApp.getInstance().getApplicationContext())) {
            show(R.string.neterrorconnect);
        } else {
            show(R.string.server_error);
        }
    }
}
