/*
 * Base activity that sets up the status bar, applies slide transitions to starts and finishes,
 * reports pause and resume to MobclickAgent, and stays registered with EventBus from onCreate to
 * onDestroy. Every live instance receives each posted event, so several handlers first check that
 * their own class is on top of the task, letting only one instance act. A live "apply" event
 * stores the request in SiBoCome and opens SiboOwnerActivity, or, while the keyguard is up, leaves
 * opening it to onResume. Recording runs in a fixed order: setSiBoRecord binds RecordService,
 * onServiceConnected asks for screen-capture consent, onActivityResult starts recording, and a
 * later event offers the finished clip in a share dialog.
 */
package com.cynorio.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.entity.MediaInfo;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.LockScreenEvent;
import com.cynorio.event.SiBoRecordCloseSiBoAndShareEvent;
import com.cynorio.event.SiBoRecordEvent;
import com.cynorio.event.SiBoRecordMemontEvent;
import com.cynorio.event.SiBoScreenRecordShareEvent;
import com.cynorio.globalstate.SiBoCome;
import com.cynorio.instance.RecordServiceUtil;
import com.cynorio.service.RecordService;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.newway.ReleasePreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.ui.SiboOwnerActivity;
import com.cynorio.ui.activity.broadcast.sibo.util.SiboMediaPlayer;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiBehaviorRequest;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.FileUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.NotificationUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, Constants {

    /**
     * Created in onCreate with this activity, so getHandler returns null before then.
     */
    private WeakReferenceHandler handler;

    /**
     * Bound to the looper of the thread that constructs the activity; finishDelay posts to it.
     */
    private Handler mHandler = new Handler();
    /**
     * This transition pair is applied by finish(); superFinish and finishDelay bypass it.
     */
    private int enterAnim = R.anim.left_on_hold;
    private int exitAnim = R.anim.hold_to_right;
    /**
     * Read by initImmersionBar during onCreate and by getLockState; set it through setFullScreen
     * before calling super.onCreate if the status bar setup should see it.
     */
    private boolean isFullScreen = false;
    /**
     * When true, initImmersionBar uses the chat setup, which omits keyboardEnable; it must be set
     * before super.onCreate to have any effect.
     */
    private boolean isChat = false;
    private ImmersionBar immersionBar;

    /**
     * Set only when the bind started by setSiBoRecord connects; stopSrService and the delayed
     * recording start do nothing while it is null.
     */
    private RecordService mRecordService;
    /**
     * The same intent is used for bindService and for the later stopService.
     */
    private Intent mServiceIntent;
    private MediaProjectionManager mProjectionManager;
    /**
     * Static, so it holds the last bindService result from any instance; stopSrService unbinds
     * only while it is true and then clears it.
     */
    public static boolean isBind;
    /**
     * Request code of the screen-capture consent screen launched from onServiceConnected.
     */
    public static final int RECORD_REQUEST_CODE = 101;
    /**
     * Points at the most recently created instance; onDestroy clears it only if it still points at
     * the instance being destroyed, so an older activity's destruction leaves a newer one in
     * place.
     */
    private static BaseActivity baseActivity;
    /**
     * Taken from the SiBoRecordEvent before binding, so it is already set when onServiceConnected
     * hands it to the service.
     */
    private RtcEngine mRtcEngine;
    /**
     * The single share dialog this instance owns; any open one is dismissed and dropped before a
     * new one is built, and the field is nulled when the user answers.
     */
    private CihiAlertDialog mDialog;

    /**
     * Order matters here: the immersion bar reads isChat and isFullScreen, unpackIntent runs after
     * it, and the activity joins AppManager and EventBus last. When STARTUPSTATE is -1, protectApp
     * starts ActivityMain and calls finish, but the rest of onCreate still runs, so the instance
     * is registered anyway and onDestroy undoes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //让应用不被回收存在一个activity
        if (CihiApp.STARTUPSTATE == -1) {
            protectApp();
        }
        //初始化沉浸式状态栏
        initImmersionBar();
        //初始化接收的数据
        unpackIntent(getIntent());
        handler = new WeakReferenceHandler(this);
        AppManager.getAppManager().addContext(this);
        EventBus.getDefault().register(this);
        baseActivity = this;
    }

    /**
     * 重新打开主页面并关闭当前页面
     */
    protected void protectApp() {
        Intent intent = new Intent(this, ActivityMain.class);
        // CLEAR_TOP brings back an existing ActivityMain and closes the activities above it;
        // startActivity and finish are the overridden versions, so both slide transitions apply.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Hook for subclasses to read their launch extras; onCreate calls it with getIntent() after
     * the status bar setup.
     */
    protected void unpackIntent(Intent intent) {
    }

    /**
     * isChat takes precedence over isFullScreen. A full-screen, non-chat activity gets no
     * immersion bar and the field stays null, which onDestroy checks for. Both branches that build
     * a bar use dark status-bar text on white and fit system windows; only the non-chat branch
     * enables keyboard handling.
     */
    public void initImmersionBar() {
        if (isChat) {
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .fitsSystemWindows(true);
            immersionBar.init();
        } else if (!isFullScreen) {
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .fitsSystemWindows(true)
                    .keyboardEnable(true);
            immersionBar.init();
        }

    }

    public void setChat(boolean chat) {
        isChat = chat;
    }

    /**
     * requestWindowFeature must run before content is set, so call this before setContentView, and
     * before super.onCreate if initImmersionBar should skip the bar. Passing false only clears the
     * field; flags that were already set stay on the window.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        if (isFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Rebuilds the non-chat setup regardless of isChat or isFullScreen, replacing the instance
     * that onDestroy will destroy.
     */
    public void reInitImmersionBar() {
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .keyboardEnable(true);
        immersionBar.init();
    }

    /**
     * Looks up the platform dimension status_bar_height by name. getIdentifier returns 0 when it
     * is absent, and the method then returns 0 instead of reading resource 0.
     */
    public int getActionBarHeight() {
        final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * SpeexPlayer is a shared instance, so playback is stopped whenever any of these activities
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SpeexPlayer player = SpeexPlayer.getInstance();
        if (player.isPlaying())
            player.stop();
    }

    /**
     * Completes requests that arrived while the keyguard was up: getLiveMessage stored the event
     * in SiBoCome without opening a screen, and the first BaseActivity resumed after unlocking
     * opens SiboOwnerActivity with it. The stored event is not cleared here; in this class only a
     * cancel event clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        if (SiBoCome.getInstance().getEvent() != null && !isLocked) {
            LiveRequestUtil.getInstance().setShowRequest(false);
            Intent intent = new Intent(this, SiboOwnerActivity.class);
            intent.putExtra("event", SiBoCome.getInstance().getEvent());
            startActivity(intent);
            overridePendingTransition(R.anim.top_to_hold, R.anim.anim_none);
        }
    }

    /**
     * Undoes the registrations made in onCreate; the immersion bar may be null when
     * initImmersionBar skipped it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != immersionBar) {
            immersionBar.destroy();
        }
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().removeContext(this);
        if (baseActivity == this) {
            baseActivity = null;
        }
    }


    /**
     * Closes the soft keyboard before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        IMEUtil.closeIME(this);
        super.onBackPressed();
    }

    /**
     * overridePendingTransition must follow super.finish to replace the closing animation, so
     * every finish, including the one in protectApp, uses enterAnim and exitAnim.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * finish 延迟执行
     *
     * @param delay 延迟时长（毫秒）
     */
    public void finishDelay(int delay) {
        // Posts superFinish rather than finish, so a delayed close gets the system default
        // transition.
        mHandler.postDelayed(this::superFinish, delay);
    }

    public void superFinish() {
        super.finish();
    }

    /**
     * The menu key is consumed: for KEYCODE_MENU the expression is true without calling super, so
     * the event goes no further; any other key, such as back, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }

    public WeakReferenceHandler getHandler() {
        return handler;
    }

    /**
     * Every launch through this method gets the right_to_hold/hold_on_left slide; a caller that
     * calls overridePendingTransition afterwards replaces it, as the SiboOwnerActivity launches in
     * this class do.
     */
    @Override
    public void startActivity(@NonNull Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * Launches with the system default transition.
     */
    public void superStartActivity(@NonNull Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Same slide as startActivity; the consent screen from onServiceConnected and the share
     * preview both go through here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * Result-returning launch with the default transition.
     */
    public void startActivityForResultNoAnim(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The debounce return only ends this method: an overriding onClick that calls super still runs
     * its own body, so it must check CommonUtils.isFastDoubleClick itself.
     */
    @Override
    public void onClick(@NonNull View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

    }

    protected void initEvent() {
    }

    protected void initData() {
    }

    protected void initView() {
    }

    /**
     * 私播开启时启动录屏，关闭时结束录屏
     *
     * @param event 私播开启关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void setSiBoRecord(SiBoRecordEvent event) {
        // Any share dialog still open is closed first, whether the Sibo has started or ended.
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // While live, only the SiboOwnerActivity instance starts recording, and only when the
        // moment state is still default and the event carries an RTC engine; the engine is saved
        // before binding because onServiceConnected reads it.
        if (LiveRequestUtil.getInstance().isLiving()) {
            if (getClass().equals(SiboOwnerActivity.class)) {
                if (RecordServiceUtil.getInstance().getStartSrMemont() == RecordServiceUtil.STARTSRMEMONT_DEFULT) {
                    if (event.getRtcEngine() != null) {
                        Log.d("ceshi", "启动");
                        mRtcEngine = event.getRtcEngine();
                        mServiceIntent = new Intent(this, RecordService.class);
                        // BIND_AUTO_CREATE creates RecordService if needed; setup continues in
                        // onServiceConnected and then in onActivityResult.
                        isBind = bindService(mServiceIntent, connection, BIND_AUTO_CREATE);
                    }
                }
            }
        } else {
            // Every registered instance receives this event; comparing its class name with the top
            // activity's name lets only the screen on top stop the recording.
            if (TextUtils.equals(getClass().getName(), getTopActivity(this))) {
                // Recording has finished: the service is stopped, and if recording succeeded and
                // the compose directory exists, the first entry listFiles returns is posted as
                // SiBoRecordMemontEvent, which srDialog turns into a share dialog on this same top
                // screen.
                if (RecordServiceUtil.getInstance().getStartSrMemont() == RecordServiceUtil.STARTSRMEMONT_ED) {
                    Log.d("ceshi", "私播关闭时录制已经结束");
                    stopSrService();
                    if (RecordServiceUtil.getInstance().isSrSuccrss()
                            && !TextUtils.isEmpty(RecordServiceUtil.getsaveScreenRecordComposeDirectory())
                            && new File(RecordServiceUtil.getsaveScreenRecordComposeDirectory()).isDirectory()) {
                        File[] files = new File(RecordServiceUtil.getsaveScreenRecordComposeDirectory()).listFiles();
                        if (files.length > 0) {
                            File file = files[0];
                            Log.d("ceshi", "弹出dialog");
                            EventBus.getDefault().post(new SiBoRecordMemontEvent().setSrFile(file));
                        }
                    }
                } else if (RecordServiceUtil.getInstance().getStartSrMemont() == RecordServiceUtil.STARTSRMEMONT_ING) {
                    // Still recording: only stopRecord is called, and the service stays bound.
                    Log.d("ceshi", "仍然录制私播精彩瞬间");
                    if (mRecordService != null)
                        mRecordService.stopRecord();
                } else {
                    // Any other moment state stops the service without offering a clip.
                    stopSrService();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The consent screen launched by onServiceConnected answers here; mProjectionManager is
        // set only then, since other screens use 101 too (GroupInitActivity's name editor). Old
        // audio, video and screen-record files are deleted and the moment state is reset before
        // recording starts.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK && mProjectionManager != null) {
            // getMediaProjection needs the RESULT_OK code and the data intent from the consent
            // screen, which the condition above ensures.
            MediaProjection mediaProjection = mProjectionManager.getMediaProjection(resultCode, intent);
            FileUtil.deleteDirectoryFile(RecordServiceUtil.getsaveAudioDirectory());
            FileUtil.deleteDirectoryFile(RecordServiceUtil.getsaveVideoDirectory());
            FileUtil.deleteDirectoryFile(RecordServiceUtil.getsaveScreenRecordDirectory());
            RecordServiceUtil.getInstance().setMemont(RecordServiceUtil.MEMONT_CASE0);
            // startRecord runs 2000 ms later on the main thread, using the projection obtained
            // here.
            new Handler().postDelayed(() -> {
                if (mRecordService != null) {
                    mRecordService.setMediaProject(mediaProjection);
                    mRecordService.startRecord(15, this);
                }
            }, 2000);
        }
    }

    /**
     * Public, and passed to both bindService and unbindService; unbinding must receive this same
     * object.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cast assumes the binder comes from RecordService in this process.
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            mRecordService = binder.getRecordService();
            // The default display's width, height and dpi are handed to the service before it gets
            // a projection.
            mRecordService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            mRecordService.setRtcEngine(mRtcEngine);
            mProjectionManager = (MediaProjectionManager) CihiApp.getInstance().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
            // Goes through the overridden startActivityForResult, so the consent screen slides in;
            // its answer arrives in onActivityResult.
            startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Acts only in the instance whose connection set mRecordService. The service's projection and
     * recorder are cleared first, then the service is unbound if isBind is still true, and
     * stopService is called with the intent that was used to bind it.
     */
    public void stopSrService() {
        if (mRecordService != null) {
            Log.d("ceshi", "停止录制关闭服务");
            mRecordService.setMediaProject(null);
            mRecordService.setMediaRecorder(null);
            if (isBind) {
                unbindService(connection);
                isBind = false;
            }
            stopService(mServiceIntent);
        }
    }

    /**
     * Posted by setSiBoRecord. Only the screen on top shows the dialog, and an event without a
     * file is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void srDialog(SiBoRecordMemontEvent event) {
        if (event.getSrFile() != null) {
            File srFile = event.getSrFile();
            if (TextUtils.equals(getClass().getName(), getTopActivity(this))) {
                Log.d("ceshi", "getClass().getName() = " + getClass().getName());
                ShowShareDialog(srFile);
            }
        }
    }

    /**
     * EventBus tells these overloads apart by event type. This one reads the compose directory
     * itself and has no top-activity check: each registered instance whose simple class name is
     * not SiboOwnerActivity shows a dialog for the first listed file.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void srDialog(SiBoRecordCloseSiBoAndShareEvent event) {
        if (!TextUtils.isEmpty(RecordServiceUtil.getsaveScreenRecordComposeDirectory()) && new File(RecordServiceUtil.getsaveScreenRecordComposeDirectory()).isDirectory()) {
            File[] files = new File(RecordServiceUtil.getsaveScreenRecordComposeDirectory()).listFiles();
            if (files.length > 0) {
                File file = files[0];
                Log.d("ceshi", "弹出dialog");
                if (!TextUtils.equals(getClass().getSimpleName(), "SiboOwnerActivity")) {
                    ShowShareDialog(file);
                }
            }
        }
    }

    /**
     * Replaces any dialog that is already open, so one instance shows at most one share dialog.
     */
    private void ShowShareDialog(File srFile) {
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // Both buttons null mDialog, so the next call does not try to dismiss a dialog that is
        // already closed.
        mDialog = new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                // On confirm, SiBoScreenRecordShareEvent is posted first; then the clip path is
                // wrapped in a MediaInfo under extra_media_object, and ReleasePreviewActivity is
                // opened with type 2.
                EventBus.getDefault().post(new SiBoScreenRecordShareEvent());
                mDialog = null;
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_media_object", new MediaInfo().setFilePath(srFile.getPath()));
                Intent intent = new Intent(CihiApp.getInstance(), ReleasePreviewActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("screenRecord", "screenRecord");
                intent.putExtras(bundle);
                startActivityForResult(intent, 111);
                // Replaces the slide that startActivityForResult just set, so the preview opens
                // without animation.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onCancel() {
                mDialog = null;
            }
        }, "私播分享", "连线过程中录制的精彩瞬间可以分享到广播", "取消", "分享");

        mDialog.show();
    }


    /**
     * Each registered activity applies the change to its own window: locking keeps the screen on,
     * and unlocking allows the keyguard while the screen is on.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLockState(LockScreenEvent event) {
        // setFlags with the mask equal to the flag changes only that bit. The unlock branch also
        // clears the keep-on flag, except on full-screen screens, which set it themselves.
        if (event.isLock()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            if (!isFullScreen) {
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(LiveEvent event) {
        int typeIndex = -1;
        if (!LiveRequestUtil.getInstance().isLiving() && !LiveRequestUtil.getInstance().isPlaying() && !LiveRequestUtil.getInstance().isRequesting()) {
            switch (event.getType()) {
                case "apply":
                    typeIndex = 0;
                    break;
                case "cancel":
                    typeIndex = 1;
                    break;
            }
            switch (typeIndex) {
                case 0:
                    // Apply is handled only while request display is enabled; handling the
                    // request turns it off.
                    if (LiveRequestUtil.getInstance().isShowRequest()) {
                        // Every registered activity receives the same event in turn on the main
                        // thread. The first one to handle it turns isShowRequest off, so the
                        // others skip it and one request leads to one report, one ring and one
                        // screen.
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("bigType", "1");
                            jo.put("conductType", "1");
                            jo.put("id", event.getLivestreamid());
                            jo.put("conductToHino", event.getFrom());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new CihiBehaviorRequest(jo).behaviorRequest();
                        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        // With the keyguard up, no screen is opened: the device is woken, a
                        // notification is shown, the ring starts, and the event is kept in
                        // SiBoCome for onResume to open after unlocking.
                        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                            LiveRequestUtil.getInstance().setShowRequest(false);
                            wakeUp();
                            NotificationUtil.showNotificationLive(event, "嗨聊", "你有一条私播请求");
                            SiboMediaPlayer.getInstance().startPlay();
                            SiBoCome.getInstance().setEvent(event);
                        } else {
                            // Unlocked: a notification is shown only when the app is in the
                            // background, and SiboOwnerActivity is opened directly, with a
                            // top-down transition that replaces the slide set by startActivity.
                            if (!NotificationUtil.isAppOnForeground()) {
                                NotificationUtil.showNotificationLive(event, "嗨聊", "你有一条私播请求");
                            }
                            SiboMediaPlayer.getInstance().startPlay();
                            SiBoCome.getInstance().setEvent(event);
                            LiveRequestUtil.getInstance().setShowRequest(false);
                            Intent intent = new Intent(this, SiboOwnerActivity.class);
                            intent.putExtra("event", event);
                            startActivity(intent);
                            overridePendingTransition(R.anim.top_to_hold, R.anim.anim_none);
                        }
                    }
                    break;
                case 1:
                    // Cancel stops the ring and clears the stored event, so onResume will no
                    // longer open the request screen.
                    SiboMediaPlayer.getInstance().stopPlay();
                    SiBoCome.getInstance().setEvent(null);
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (mKeyguardManager.inKeyguardRestrictedInputMode() || !NotificationUtil.isAppOnForeground()) {
                        NotificationUtil.showNotificationLive(event, "嗨聊", "私播请求已取消");
                        wakeUp();
                    }
                    break;
            }
        }
    }

    /**
     * Returns the class name of the top activity of the first task that getRunningTasks reports,
     * or null when the list is null; callers compare it with getClass().getName().
     */
    public static String getTopActivity(Activity mActivity) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null)
            return (runningTaskInfos.get(0).topActivity).getClassName();
        else return null;
    }

    /**
     * Does nothing when the screen is already on. ACQUIRE_CAUSES_WAKEUP makes the acquire itself
     * turn the screen on; the lock is then released at once rather than held for the 10000 ms
     * timeout.
     */
    public void wakeUp() {
        PowerManager pm = (PowerManager) CihiApp.getInstance().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000);
            wl.release();
        }
    }

    protected void handlerPacketMsg(Message msg) {
    }
}
