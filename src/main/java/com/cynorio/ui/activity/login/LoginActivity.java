/*
 * Drives a two-step sign-in: the account and password are posted over HTTP, and on success the
 * returned account and token are used to log into the NIM instant-messaging service. Only after
 * that second login succeeds does handLoginResult switch the user to normal mode, store the
 * credentials in the local user table, request profile data, and route to the avatar editor, the
 * launch screen or the main screen. initData fills in the last flagged account from the database
 * and sets needLaunch from a stored date window. A receiver registered there closes the screen on
 * "action.FinishLogin". checkAuth opens the progress dialog held in mDialog, and both result
 * branches of handLoginResult dismiss it.
 */
package com.cynorio.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.db.DBHelperUtil;
import com.cynorio.event.CloseSiBoPlayEvent;
import com.cynorio.event.Event;
import com.cynorio.event.LoginSuccessEvent;
import com.cynorio.globalstate.CihiLoginState;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.LaunchActivity;
import com.cynorio.ui.activity.forgetPassword.ForgetPasswordOneActivity;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.profile.AvatarEditAcitvity;
import com.cynorio.ui.activity.register.RegisterOneActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.PrettyDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DateUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.NetUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.im.statecode.IMStatusCode;
import com.im.util.DeviceUuidFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;
import com.upyun.normal.api.utils.Base64Coder;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TopBarWhite topBar;
    private EditText inputUser, inputPass;
    private Button login, clearUser, clearPass, showpass;
    private TextView registertxt, findPwd;
    private Intent intent;
    private PrettyDialog mDialog;

    /**
     * Tracks whether the password is currently shown as plain text. The showpass button toggles
     * it, and it starts hidden.
     */
    private boolean isChecked = false;
    /**
     * True only when the current time falls strictly between launchSdate and launchEdate. It stays
     * false when any of the dates fails to parse.
     */
    private boolean needLaunch;
    private DBHelperUtil dbhelper;
    private SimpleDraweeView ivAvatar;
    private View view;
    /**
     * Used unless the preferences hold a value other than "0". Any stored value must match
     * formatType, or stringToDate throws.
     */
    private String launchSdate = "0000-00-00 00:00:00";
    private String launchEdate = "0000-00-00 00:00:00";
    private String formatType = "yyyy-MM-dd HH:mm:ss";

    /**
     * Preference key set to true when a username is first inserted into the user table.
     */
    private static final String FIRST_USER = "firstuse";
    private ImmersionBar immersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a dark-font status bar on white that fits system windows. The bar is destroyed in
        // onDestroy.
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true).keyboardEnable(false);
        immersionBar.init();
        setContentView(R.layout.activity_login);
        // initView must run first, because initClick and initData both use the views it looks up.
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard through topBar's window token whenever the screen leaves the
        // foreground.
        IMEUtil.hideSoftKeyboard(topBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first show, so subscribers get it each time this
        // screen comes back.
        EventBus.getDefault().post(new CloseSiBoPlayEvent());
    }

    @Override
    public void initView() {
        topBar = (TopBarWhite) findViewById(R.id.topBar);
        inputUser = (EditText) findViewById(R.id.inputuser);
        inputPass = (EditText) findViewById(R.id.inputpass);
        // The Done action is caught by the editor-action listener in initClick, so pressing it
        // submits the login.
        inputPass.setImeOptions(EditorInfo.IME_ACTION_DONE);
        login = (Button) findViewById(R.id.login);
        clearUser = (Button) findViewById(R.id.clearuser);
        clearPass = (Button) findViewById(R.id.clearpass);
        registertxt = (TextView) findViewById(R.id.registertxt);
        findPwd = (TextView) findViewById(R.id.findpassword);
        ivAvatar = (SimpleDraweeView) findViewById(R.id.ivAvatar);
        showpass = (Button) findViewById(R.id.showpass);
        view = findViewById(R.id.iv);
        topBar.getLeftImageView().setImageResource(R.drawable.ic_dialog_close);
    }

    @Override
    public void initData() {
        // dbhelper is created here and reused by showAvatar and saveLoginInfo, so initData must
        // run before either of them.
        dbhelper = new DBHelperUtil();
        String userName = dbhelper.queryNameByFlag();
        // queryNameByFlag can return null, which becomes an empty field instead of a null text.
        userName = userName == null ? "" : userName;
        inputUser.setText(userName);
        inputPass.setText("");
        // getLaunchVal returns "0" when nothing is stored, which keeps the default date.
        if (!SPUtil.getInstance().getLaunchVal("launchSdate", "0").equals("0")) {
            launchSdate = SPUtil.getInstance().getLaunchVal("launchSdate", "0");
        }
        if (!SPUtil.getInstance().getLaunchVal("launchEdate", "0").equals("0")) {
            launchEdate = SPUtil.getInstance().getLaunchVal("launchEdate", "0");
        }
        try {
            Date currentTime = stringToDate(DateUtil.getDate());
            // Both comparisons are strict. For example, if the current time equals launchSdate,
            // before() is false and needLaunch stays false.
            needLaunch = stringToDate(launchSdate).before(currentTime) && stringToDate(launchEdate).after(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Registered here and unregistered in onDestroy. Android throws IllegalArgumentException
        // when unregistering a receiver that was never registered, so the two calls must stay
        // paired.
        IntentFilter i = new IntentFilter();
        i.addAction("action.FinishLogin");
        registerReceiver(receiver, i);
    }

    public void initClick() {
        topBar.getLeftImageView().setOnClickListener(this);
        clearUser.setOnClickListener(this);
        clearPass.setOnClickListener(this);
        login.setOnClickListener(this);
        showpass.setOnClickListener(this);
        findPwd.setOnClickListener(this);
        registertxt.setOnClickListener(this);
        view.setOnClickListener(this);
        inputPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME Done action or a hardware Enter key. The event is null for IME
                // actions, so it is checked before its key code is read. Returning true consumes
                // the action.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    if (imm.isActive()) {// 如果开启
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    checkAuth();
                    return true;
                } else {
                    return false;
                }
            }
        });

        inputPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPass.setVisibility(View.GONE);
                } else {
                    // On focus, the clear button appears only if the password field already has
                    // text.
                    clearPass.setVisibility(inputPass.getText().length() > 0?View.VISIBLE:View.GONE);
                }
            }
        });

        inputPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, focused or not, so the clear button follows whether the
                // field is empty.
                if (TextUtils.isEmpty(s)) {
                    clearPass.setVisibility(View.GONE);
                } else {
                    clearPass.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        inputUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearUser.setVisibility(View.GONE);
                } else {
                    // Focusing an empty account field also resets the avatar to the default head
                    // image.
                    if (inputUser.getText().length() > 0) {
                        clearUser.setVisibility(View.VISIBLE);
                    } else {
                        ImageLoaderHelper.displayImage(null, ivAvatar, R.drawable.default_loginhead);
                        clearUser.setVisibility(View.GONE);
                    }
                }
            }
        });

        inputUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文字改变之前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文字改变时
                if (TextUtils.isEmpty(s)) {
                    // Clearing the account text resets the avatar at once, before afterTextChanged
                    // runs.
                    ImageLoaderHelper.displayImage(null, ivAvatar, R.drawable.default_loginhead);
                    clearUser.setVisibility(View.GONE);
                } else {
                    clearUser.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //文字改变后
                showAvatar(s);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back shares this exit with the close button. The slide-down animation is used only when
        // MessageTask holds an unread handler.
        superFinish();
        if (MessageTask.getInstance().getUnreadHandler() != null) {
            overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
        }
    }

    public void onClick(@NonNull View v) {
        // Drops taps that come too soon after the previous one, so a quick double tap on login
        // does not send two requests.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.leftImageView:
                superFinish();
                if (MessageTask.getInstance().getUnreadHandler() != null) {
                    overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
                }
                break;
            case R.id.clearuser:
                inputUser.setText("");
                break;
            case R.id.clearpass:
                inputPass.setText("");
                break;
            case R.id.showpass:
                isChecked = !isChecked;
                // The button background and the input type change together, so the icon always
                // matches the visible state.
                showpass.setBackgroundResource(isChecked ? R.drawable.show_pwd : R.drawable.noshow_pwd);
                inputPass.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                inputPass.setSelection(inputPass.getText().toString().length());
                break;
            case R.id.login:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {// 如果开启
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                checkAuth();
                break;
            case R.id.findpassword:
                intent = new Intent(this,ForgetPasswordOneActivity.class);
                superStartActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            case R.id.registertxt:
                MobclickAgent.onEvent(this, "regist_1");
                // Registration switches the mode to TOURIST first. It uses plain startActivity,
                // and this screen stays open underneath.
                UserLoginMode.getInstance().setCurrentMode(UserLoginMode.LoginModeType.TOURIST);
                // This local intent shadows the intent field for this case only.
                Intent intent = new Intent();
                intent.setClass(this, RegisterOneActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent filter admits only "action.FinishLogin", so that is the only action this
            // switch receives.
            switch (action) {
                case "action.FinishLogin":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is closed and the receiver and bar are released before the base class tears
        // the activity down.
        dismissDialogs();
        unregisterReceiver(receiver);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
    }

    private void dismissDialogs() {
        if (mDialog != null) {
            // mDialog is set to null afterwards, so repeated calls from several result paths do
            // nothing.
            mDialog.cancel();
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void checkAuth() {
        // Both values are trimmed, so input made only of spaces counts as empty. Account, password
        // and network are checked in that order, and the first failure shows one toast and stops.
        String hino = inputUser.getText().toString().trim();
        final String password = inputPass.getText().toString().trim();
        if (StringUtil.isEmpty(hino)) {
            ToastUtil.showToast(this, "请填写帐号", Toast.LENGTH_SHORT);
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.showToast(this, "请填写密码", Toast.LENGTH_SHORT);
        } else if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.no_net_host);
        }  else {
            // The dialog times out after 15000 ms and then shows the no-network tip. Making it
            // cancelable lets the user dismiss it while the request is still running.
            mDialog = PrettyDialog.newInstance(this).setMessage("登录中").setTimeout(15000)
                    .setTimeoutTips(getString(R.string.no_net_host));
            mDialog.setCancelable(true);
            mDialog.show();
            try {
                JSONObject obj = new JSONObject();
                obj.put("password", password);
                obj.put("systemtype", "android");
                obj.put("version", CihiApp.versionName());
                obj.put("logintype", "login");
                // phoneid is the device UUID. attachinfo joins brand, a space, model, a hyphen and
                // the OS release.
                obj.put("phoneid", new DeviceUuidFactory(
                        CihiApp.getInstance()).getDeviceUuid().toString());
                obj.put("attachinfo", Build.BRAND + " " + Build.MODEL + "-"
                        + Build.VERSION.RELEASE);
                // The account travels in the URL path, and only the password and device fields go
                // in the JSON body.
                CihiVolleyUtil.doPost("https://api.login.example/cihimobile/login/on/" + hino, obj, new JSONRequestCallback(200) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The HTTP step has succeeded, so the login state is set to true before
                        // the IM login starts.
                        CihiLoginState.getInstance().setLogined(true);
                        JSONObject obj = null;
                        try {
                            obj = jsonObject.getJSONObject("data");
                            // A missing hino or token is passed on as "". A response without
                            // "data" throws JSONException, which is only printed, so no result
                            // path runs.
                            startImLogin(obj.optString("hino",""),obj.optString("token",""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int httpCode, String result) {
                        CihiLoginState.getInstance().setLogined(false);
                        // Resets the login state and sends the server's result text to
                        // handLoginResult, which shows it as a toast.
                        super.onError(httpCode, result);
                        handLoginResult(Event.LOGIN_FAILED, result);
                    }

                    @Override
                    public void onFailure(int httpCode, String result) {
                        super.onFailure(httpCode, result);
                        // Failures are routed through onError, so they share its state reset and
                        // toast.
                        onError(httpCode, result);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startImLogin(final String hino, String token){
        // The account, the re-read password and the token are written to preferences before the IM
        // login, whatever its result.
        SPUtil.getInstance().setStringPreferences("cihiAccount",hino);
        SPUtil.getInstance().setStringPreferences("cihiPasswd", inputPass.getText().toString().trim());
        SPUtil.getInstance().setStringPreferences("cihiToken",token);
        final LoginInfo info = new LoginInfo(hino, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Api.getInstance().setUserName(hino);
                        handLoginResult(Event.LOGIN_SUCCESS, "");
                    }

                    @Override
                    public void onFailed(int code) {
                        // The IM failure code is used as an index into IMStatusCode.values(). A
                        // negative code, or one equal to values().length or higher, gets the
                        // generic message instead.
                        if(code < 0 || code >= IMStatusCode.values().length){
                            handLoginResult(Event.LOGIN_FAILED, "登录失败");
                            return;
                        }
                        IMStatusCode statusCode = IMStatusCode.values()[code];
                        handLoginResult(Event.LOGIN_FAILED, statusCode.getContent());
                    }

                    @Override
                    public void onException(Throwable exception) {
                        handLoginResult(Event.LOGIN_FAILED, "登录失败");
                    }
                };
        // The login runs asynchronously, and exactly one of the callback's three methods reports
        // back through handLoginResult.
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    public void handLoginResult(int what, String obj) {
        switch (what) {
            case Event.LOGIN_SUCCESS:
                // Set User Login Mode to Normal
                UserLoginMode.getInstance().changeToNormal(this);
                dismissDialogs();
                // The account in the event was set by the IM success callback through
                // Api.setUserName.
                EventBus.getDefault().post(new LoginSuccessEvent().setHino(Api.getInstance().getUserName()));
                // saveLoginInfo reads the password from inputPass, so it has to run while the
                // field still holds what was submitted.
                saveLoginInfo();

                HashMap<String, String> map = new HashMap<>();
                String hino = Api.getInstance().getUserName();
                map.put("dest", hino);
                // Posts dest=hino to the profile endpoint and hands the response to
                // UserinfoForHttp. A failure is ignored, and the navigation below does not wait
                // for the response.
                ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                    @Override
                    public void resultSuccess(String result) {
                        try {
                            UserinfoForHttp.getInstance().getUserInfo(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void resultFailure() {

                    }
                }, "/cihimobile/userinfo1_5_9/view/", map, "POST", false);
                try {
                    // With an avatar the user goes on, a bound phone or not (as CihiStartActivity).
                    if (Api.getInstance().isHadAvatar()) {
                        // Inside the date window, the launch screen opens and this one closes.
                        if (needLaunch) {
                            Intent intent=new Intent(this, LaunchActivity.class);
                            superStartActivity(intent);
                            superFinish();
                            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                        } else {
                            // Without an unread handler, the main screen opens. With one, this
                            // screen simply closes with the slide-down animation.
                            if (MessageTask.getInstance().getUnreadHandler()==null){
                                superStartActivity(new Intent(this, ActivityMain.class));
                                superFinish();
                            }else {
                                superFinish();
                                overridePendingTransition(R.anim.anim_none, R.anim.hold_to_bottom);
                            }
                        }
                    } else {
                        if (!Api.getInstance().isHadAvatar()) {
                            intent = new Intent(this, AvatarEditAcitvity.class);
                            // Without an avatar, the avatar editor opens for a result using
                            // AVATAR_REQUEST_CODE, and this screen stays open.
                            this.startActivityForResultNoAnim(intent, Event.AVATAR_REQUEST_CODE);
                            overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Event.LOGIN_FAILED:
                dismissDialogs();
                // obj is the message collected by the caller: the server text, an IM status
                // description, or the generic failure text.
                ToastUtil.show(obj);
                break;
        }
    }

    private void showAvatar(Editable s) {
        // Keeps the cursor at the end after every change to the account text.
        inputUser.setSelection(inputUser.getText().toString().length());
        if (!StringUtil.isEmpty(s.toString())) {
            // Looks up the stored head image for the typed account in the local database and loads
            // it as a PROPW thumbnail. The default head image is passed in alongside it.
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(dbhelper.queryUserHeadImg(s.toString()), PhotoThumbUtil.PhotoThumb.PROPW), ivAvatar, R.drawable.default_loginhead);

        }
    }

    /*save db*/
    private void saveLoginInfo() {
        String username = Api.getInstance().getUserName();
        String userpassword = inputPass.getText().toString();
        try {
            ContentValues v = new ContentValues();
            // First sets loginflag to "0" on every row (the where clause is null), then writes "1"
            // for this user. This leaves the current account as the one queryNameByFlag picks up
            // next time.
            v.put("loginflag", "0");
            dbhelper.update("user", v, null, null);
            // The untrimmed password is stored Base64-encoded, while the request body used the
            // trimmed text.
            v.put("password", Base64Coder.encodeString(userpassword));
            v.put("loginflag", "1");//更新默认登录
            // A count of 0 means a new account, so a row is inserted with the username and
            // FIRST_USER is set. Otherwise the existing row for that username is updated.
            if (dbhelper.queryUserName(username) == 0) {
                v.put("username", username);
                dbhelper.insert("user", v);
                SPUtil.getInstance().setBoolPreferences(FIRST_USER, true);
            } else {
                dbhelper.update("user", v, "username = ? ",
                        new String[]{username});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the logout flag is cleared even if the database write threw.
        SPUtil.getInstance().setBoolPreferences("CIHIisLogout",false);
    }

    /**
     * 字符串转化为日期
     */
    public Date stringToDate(String time) throws ParseException {
        // Builds a new formatter on each call using formatType. Text that does not match the
        // pattern throws ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        Date date = sdf.parse(time);
        return date;
    }
}
