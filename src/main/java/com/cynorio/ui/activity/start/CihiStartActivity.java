/*
 * Splash screen that first secures the location, phone-state and storage permissions, then decides
 * after a two-second delay where the user lands. onCreate shows its own rationale dialog if any of
 * the five is missing, otherwise it goes straight to the dispatcher. doCheck runs once all are
 * granted: it loads cached sticker data, works out whether the stored launch-page window is open,
 * and posts runnable. runnable reads the logout flag, the stored login and the cached account and
 * token to choose the guide pages, tourist mode, the launch page, the main screen or the avatar
 * editor.
 */
package com.cynorio.ui.activity.start;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cynorio.R;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.LaunchActivity;
import com.cynorio.ui.activity.profile.AvatarEditAcitvity;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.DataCacheUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.Log;
import com.cynorio.util.SPUtil;
import com.cynorio.util.UserLoginMode;
import com.cynorio.util.stickers.DaojuUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class CihiStartActivity extends AppCompatActivity {

    final boolean HAS_UPDATE_GUIDE = false;
    /**
     * Two seconds between doCheck finishing and runnable choosing the next screen.
     */
    private final int delay_time = 2000;// 启动指导页时间间隔
    private CihiAlertDialog dialog;
    private Intent intent;
    /**
     * Written by doCheck before runnable is posted and read by runnable to pick LaunchActivity
     * over ActivityMain.
     */
    private boolean needLaunch;
    /**
     * These defaults stay in place when no window dates are stored; formatType is the pattern
     * stringToDate applies to them and to DateUtil.getDate().
     */
    private String launchSdate = "0000-00-00 00:00:00",
            launchEdate = "0000-00-00 00:00:00", formatType = "yyyy-MM-dd HH:mm:ss";
    private String hino = null;
    private String password = null;
    private DBHelperUtil dbhelper = null;
    /**
     * Becomes true once doCheck has run, after which onResume stops retrying the permission check.
     */
    private boolean goNext = false;
    /**
     * Set to 2 only when the user accepts the settings dialog; the next onResume retries the check
     * once and resets it to 0.
     */
    private int currentState = 0;
    /**
     * Created on the main thread, so runnable runs there; onDestroy removes it so a finished
     * splash does not navigate.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
            // The logout flag defaults to true when absent, so a fresh install takes this branch.
            // It shows the guide until "guide" is cleared, otherwise tourist mode, and does not
            // open the database.
            if (SPUtil.getInstance().getBoolPreferences("CIHIisLogout", true)) {// 判断是否登出，如果是登出则不检测登录
                if (SPUtil.getInstance().getBoolPreferences("guide", true)) {
                    goActivity(YearFuncActivity.class);
                } else {
                    touristMode();
                }
            } else {// 检测登录信息，可自动登入则进行正常模式，否则进行游客模式
                try {
                    // The helper is closed in finally even when reading the login throws.
                    dbhelper = new DBHelperUtil();
                    dbhelper.open();
                    Bundle userInfo = dbhelper.getLoginUser();
                    if (userInfo == null) {// 获取登录失败
                        touristMode();
                    } else {// 获取登录成功，判断Token是否存在
                        hino = userInfo.getString("username");
                        password = userInfo.getString("password");
                        String Account = SPUtil.getInstance().getStringPreferences("cihiAccount", "");
                        String Token = SPUtil.getInstance().getStringPreferences("cihiToken", "");

                        // Normal mode needs all four values non-empty: username, password, cached
                        // account and cached token; any empty one drops to tourist mode.
                        if (TextUtils.isEmpty(hino) || TextUtils.isEmpty(password)) {// hino为空，游客模式
                            touristMode();
                        } else {// 不为空，判断Token是否为空
                            if (TextUtils.isEmpty(Account) || TextUtils.isEmpty(Token)) {// 为空
                                touristMode();
                            } else { // 不为空
                                // Normal mode and the user name are set before isBindPhone and
                                // isHadAvatar are read.
                                UserLoginMode.getInstance().changeToNormal(CihiStartActivity.this);// 设为正常模式
                                Api.getInstance().setUserName(hino);
                                try {
                                    // Phone bound and avatar set lead to the launch page or main
                                    // screen; no avatar leads to the avatar editor; an avatar
                                    // without a bound phone leads to the main screen.
                                    if (Api.getInstance().isBindPhone() &&
                                            Api.getInstance().isHadAvatar()) {
                                        if (needLaunch) {// 渲染大后台启动页
                                            goActivity(LaunchActivity.class);
                                        } else {
                                            SPUtil.getInstance().getIntPreferences("guide_version", -1);
                                            goActivity(ActivityMain.class);
                                        }
                                    } else {
                                        if (!Api.getInstance().isHadAvatar()) {// 未设置头像
                                            // This branch does not finish the splash, so it is
                                            // still there to receive onActivityResult with
                                            // AVATAR_REQUEST_CODE.
                                            CihiStartActivity.this.startActivityForResult(new Intent(
                                                    CihiStartActivity.this, AvatarEditAcitvity.class), Event.AVATAR_REQUEST_CODE);
                                        } else {// 未绑定手机：已登录，进入主界面
                                            goActivity(ActivityMain.class);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dbhelper != null) {
                        dbhelper.close();
                    }
                }
            }
            // Written after whichever branch ran, so the stored guide_version reflects the version
            // that last passed through the splash.
            SPUtil.getInstance().setIntPreferences("guide_version", CihiApp.versionCode());// 记录当前版本号
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending runnable, for example when back is pressed during the two-second
        // wait, so it does not start screens after this one is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only retries while doCheck has not yet run; returning from system settings after
        // accepting the dialog is the case that sets state 2.
        if (!goNext) {
            if (currentState == 2) {
                CihiStartActivityPermissionsDispatcher.doCheckWithPermissionCheck(CihiStartActivity.this);
            }
            currentState = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When this activity lands in a task that already has a root, it finishes here and leaves
        // that task as it is instead of rerunning startup.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cihi_start);
        CihiApp.STARTUPSTATE = 0;
        // Answers the settings dialog shown by doCheckNeverAskAgain: ok marks state 2 for the
        // onResume retry, and cancel closes the splash.
        CihiPermissionUtil.getInstance().setListener(new CihiPermissionUtil.OnAlertDialogClickListener() {
            @Override
            public void ok() {
                currentState = 2;
            }

            @Override
            public void cancel() {
                finish();
            }
        });

        // 判断是否已开启所需权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Any one of the five permissions missing shows the explanatory dialog first; its
            // confirm button then enters the dispatcher.
            showRationaleDialog();
        } else {
            Log.d("yyt", "检查权限全部被打开");
            // With all five held, the dispatcher calls doCheck directly with no system prompt.
            CihiStartActivityPermissionsDispatcher.doCheckWithPermissionCheck(this);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bind-mobile request with RESULT_OK switches to tourist mode.
        if (resultCode == RESULT_OK && requestCode == Event.BINDMOBILE_REQUEST_CODE) {
            touristMode();
        } else if (requestCode == Event.AVATAR_REQUEST_CODE) {
            // With a bound phone the avatar editor has opened the main screen itself.
            if (Api.getInstance().isBindPhone()) {
                finish();
            } else {
                goActivity(ActivityMain.class);
            }
        }
    }

    /**
     * Unlike goActivity, this sets tourist mode and opens the main screen without the sessionuser
     * extra.
     */
    private void touristMode() {
        UserLoginMode.getInstance().setCurrentMode(UserLoginMode.LoginModeType.TOURIST);
        startActivity(new Intent(this, ActivityMain.class));
        finish();
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * Each destination opened here carries sessionuser set to "cihistartActivity"; like
     * touristMode, it finishes the splash and plays the same transition.
     */
    private void goActivity(Class<?> clz) {
        intent = new Intent(this, clz);
        intent.putExtra("sessionuser", "cihistartActivity");
        this.startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the splash, and onDestroy then drops any pending runnable; the key is
        // still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Throws ParseException when the text does not match formatType; doCheck catches it and leaves
     * needLaunch at its earlier value, false on first use.
     */
    public Date stringToDate(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        Date dt = sdf.parse(time);
        return dt;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CihiStartActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached only through the dispatcher, either at once when all five are held or after a full
     * grant.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void doCheck() {
        goNext = true;
        // 初始化激活互动贴纸
        DaojuUtils.getInstance().initSiBoSticker();
        //视频内容文件的缓存
        List<Object> videoRecordList = DataCacheUtils.loadListCache(CihiApp.getInstance(), DaojuUtils.DAOJU_VIDEORECORD_STORE);
        // An empty cache resets the stored version to "0"; otherwise the list is loaded again and
        // handed to DaojuUtils.
        if (ArrayUtils.isEmpty(videoRecordList)) {
            SPUtil.getInstance().setStringPreferences("cihi_video_record_version", "0");
        } else {
            DaojuUtils.getInstance().setDaojuVideoRecord(DataCacheUtils.loadListCache(CihiApp.getInstance(), DaojuUtils.DAOJU_VIDEORECORD_STORE));
        }
        // 互动贴纸数组
        List<Object> listSiBoDaoju = DataCacheUtils.loadListCache(CihiApp.getInstance(), DaojuUtils.DAOJU_SIBO_STORE);
        if (ArrayUtils.isEmpty(listSiBoDaoju)) {
            SPUtil.getInstance().setStringPreferences("cihi_sibo_daoju_version", "0");
        } else {
            DaojuUtils.getInstance().setDaojuSiBo(DataCacheUtils.loadListCache(CihiApp.getInstance(), DaojuUtils.DAOJU_SIBO_STORE));
        }
        try {
            // A stored "0" means no window was saved, so the field keeps its default.
            if (!SPUtil.getInstance().getLaunchVal("launchSdate", "0").equals("0")) {
                launchSdate = SPUtil.getInstance().getLaunchVal("launchSdate", "0");
            }

            if (!SPUtil.getInstance().getLaunchVal("launchEdate", "0").equals("0")) {
                launchEdate = SPUtil.getInstance().getLaunchVal("launchEdate", "0");
            }

            // Both comparisons are strict, so a current time equal to either the start or the end
            // counts as outside the window and needLaunch is false.
            if (stringToDate(launchSdate).before(stringToDate(DateUtil.getDate())) &&
                    stringToDate(launchEdate).after(stringToDate(DateUtil.getDate()))) {
                needLaunch = true;
            } else {
                needLaunch = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Navigation happens later in runnable; needLaunch is already settled by this point.
        handler.postDelayed(runnable, delay_time);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void doCheckShow(PermissionRequest request) {
        // The activity has already shown its own dialog, so the rationale step goes straight to
        // the system request.
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void doCheckDenied() {
        // A refusal the user may still reverse reopens the dialog, whose buttons either retry the
        // check or finish the splash.
        showRationaleDialog();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void doCheckNeverAskAgain() {
        StringBuilder sb = new StringBuilder();
        sb.append("使用嗨聊之前，需要开启\"电话权限\"、\"存储权限\"、\"位置权限\"，以确保账号登录安全和信息安全。");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("请在设置-应用-嗨聊-权限中开启相关权限。");
        // The dialog's buttons reach the listener set in onCreate, which drives the retry in
        // onResume or finishes.
        CihiPermissionUtil.getInstance().showPermissionDialog(this, sb.toString());
    }

    private void showRationaleDialog() {
        // The previous dialog is dismissed first, so reopening after a denial leaves only one
        // dialog on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                CihiStartActivityPermissionsDispatcher.doCheckWithPermissionCheck(CihiStartActivity.this);
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, "权限申请", "使用嗨聊之前，需要开启\"电话权限\"、\"存储权限\"、\"位置权限\"，以确保账号登录安全和信息安全。",
                "取消", "一键开启");
        dialog.show();
    }
}
