/*
 * Asks the server for the newest version and, when its version code is above the installed one and
 * a download URL is given, shows a dialog whose confirm button opens that URL in an outside app.
 * One instance keeps a flag between calls: its first check stays silent unless there is an update,
 * and every later check also reports "already latest" or a network failure by toast.
 */
package com.cynorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：向服务端查询最新版本，有新版本时提示并用浏览器打开下载地址。
 * 同一实例的第一次检查不提示“已是最新版本”，之后的（用户点击的）检查会提示。
 */
public class CheckUpdate {

    private final Context context;
    /**
     * Starts false and becomes true after the first checkUpdate, so only the first check on an
     * instance is silent.
     */
    private boolean userCheck = false;

    public CheckUpdate(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        // Copied before the flag is set, so the callbacks see the value this call started with,
        // not the one it just wrote.
        final boolean showLatest = userCheck;
        userCheck = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version", CihiApp.versionName());
        params.put("versioncode", String.valueOf(CihiApp.versionCode()));
        // The request is sent as POST with platform, version name and version code. The answer
        // comes back through resultSuccess or resultFailure.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    // A missing versioncode reads as 0. An answer with no versioncode or no url
                    // never counts as an update.
                    int latest = res.optInt("versioncode", 0);
                    final String url = res.optString("url");
                    if (latest > CihiApp.versionCode() && !TextUtils.isEmpty(url)) {
                        showUpdate(res.optString("version"), res.optString("desc"), url);
                    } else if (showLatest) {
                        ToastUtil.show("当前已是最新版本");
                    }
                } catch (JSONException e) {
                    // Unparsable JSON is only logged, so even a user-started check shows no toast
                    // in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFailure() {
                if (showLatest) {
                    ToastUtil.show("网络异常，请稍后重试");
                }
            }
        }, "/cihimobile/config1_5_7/version/", params, "POST");
    }

    private void showUpdate(String version, String desc, final String url) {
        // Showing a dialog on a finishing Activity can fail, so the update prompt is dropped
        // there.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new CihiAlertDialog(context, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A non-Activity context has no task to start the browser in, so it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        }, "发现新版本 " + version, TextUtils.isEmpty(desc) ? "是否更新到最新版本？" : desc, "以后再说", "立即更新").show();
    }
}
