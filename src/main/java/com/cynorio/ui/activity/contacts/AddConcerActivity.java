/*
 * Lets the user find someone to follow and open their profile, either by typing an identifier and
 * pressing search or by scanning a QR code. Other rows open the address book once the contacts
 * permission is granted, the group screen, or a dialog with the user's own code. A lookup first
 * tries a local shortcut for phone-number input; if that finds nothing, it registers this screen's
 * handler with UserInfo and posts the query over HTTP, and handlerPacketMsg later takes the
 * Event.USERINFO message. A visible progress bar marks a lookup in flight, and back or the
 * top-left button then cancels instead of leaving. Camera and contacts access go through
 * AddConcerActivityPermissionsDispatcher, which calls the annotated methods at the end.
 */
package com.cynorio.ui.activity.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.group.GroupActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.PatternUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.json.JSONException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permissions library pairs this class with AddConcerActivityPermissionsDispatcher, and the
 * annotated methods below are invoked from that dispatcher.
 */
@RuntimePermissions
public class AddConcerActivity extends BaseActivity implements View.OnClickListener {

    private TopNavigationBar topBar;
    private RelativeLayout concern_layout2;
    private RelativeLayout concern_layout3;
    private RelativeLayout concern_layout4;
    private EditText editText;
    /**
     * Shown only while a lookup is pending, so its visibility also serves as the pending flag
     * checked by back handling.
     */
    private ProgressBar progressBar;
    private TextView mine_qr;
    /**
     * Used when starting the QR scanner and matched again in onActivityResult to recognise the
     * scanner's reply.
     */
    public static final int EWM_REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_concern);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        mine_qr = (TextView) findViewById(R.id.mine_qr);
        concern_layout2 = (RelativeLayout) findViewById(R.id.concern_layout2);
        concern_layout3 = (RelativeLayout) findViewById(R.id.concern_layout3);
        concern_layout4 = (RelativeLayout) findViewById(R.id.concern_layout4);
        progressBar = (ProgressBar) findViewById(R.id.concern_pbLarge);
        editText = (EditText) findViewById(R.id.inputuser);
        editText.requestFocus();
        topBar.getLeftButton().setOnClickListener(this);
        concern_layout2.setOnClickListener(this);
        concern_layout3.setOnClickListener(this);
        concern_layout4.setOnClickListener(this);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; returning false for every
                // other action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startRequest(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // The label is a fixed prefix followed by the current user name from Api.
        mine_qr.setText("我的嗨号:" + Api.getInstance().getUserName());
        mine_qr.setOnClickListener(this);
    }



    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case Event.USERINFO:
                // Clears the handler first, so UserInfo stays registered to this screen for one
                // lookup only; startRequest registers it again for the next one.
                UserInfo.setHandler(null);

                Bundle data = msg.getData();
                String closed = null;
                // msg.obj carries an error text, and when it is present it takes priority over the
                // data bundle.
                String errMsg = (String) msg.obj;
                progressBar.setVisibility(View.GONE);
                if (errMsg != null) {
                    ToastUtil.showLongToast(AddConcerActivity.this, errMsg, 0);
                } else if (data != null) {
                    closed = data.getString("closed");
                    // A "closed" value of "1" shows the forbidden toast instead of opening a
                    // profile; any other value, or none, opens ProfileActivity with the returned
                    // "hino".
                    if (closed != null && closed.equals("1")) {
                        ToastUtil.showToast(AddConcerActivity.this, null, R.string.forbidhino);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(AddConcerActivity.this, ProfileActivity.class);
                        intent.putExtra("HiNum", data.getString("hino"));
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Hides the soft keyboard of the window that holds the currently focused view.
     */
    private void inputGone() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps, so one burst of clicks cannot start two screens or two
        // requests.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.leftButton:
                // While a lookup is pending, the first press cancels it by detaching the handler
                // and hiding the bar, and a second press closes the screen.
                if (progressBar != null && progressBar.isShown()) {
                    UserInfo.setHandler(null);
                    progressBar.setVisibility(View.GONE);
                } else {
                    inputGone();
                    finish();
                }

                break;
            case R.id.concern_layout2:
                // 读取电话通讯权限
                AddConcerActivityPermissionsDispatcher.readContactsWithPermissionCheck(AddConcerActivity.this);
                break;
            case R.id.concern_layout3://扫一扫
                AddConcerActivityPermissionsDispatcher.doCameraWithPermissionCheck(AddConcerActivity.this);
                break;
            case R.id.concern_layout4:
                Intent intent = new Intent(this, GroupActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_qr://名片
                new QrDialog(this).show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Mirrors the top-left button: a pending lookup is cancelled before back is allowed to
        // leave the screen.
        if (progressBar != null && progressBar.isShown()) {
            UserInfo.setHandler(null);
            progressBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Worked cases: input equal to the own user name that passes the phone check opens the profile
     * with no network call; a phone number with a stored record whose "hino" is non-empty does the
     * same; any other input is sent to the server.
     */
    public void startRequest(String phone) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Empty input is ignored before the spinner is shown, so nothing is left spinning.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // 关闭键盘
        inputGone();
        // Only input that passes the phone-number check tries the local shortcut; anything else,
        // such as scanned text, always goes to the server.
        if (PatternUtil.checkPhoneNumber(phone)) {
            String hiNum = null;

            // 本人或本地已有该用户时直接打开资料页
            if (TextUtils.equals(Api.getInstance().getUserName(), phone)) {
                hiNum = phone;
            } else {
                // The database is opened just for this single read and closed right after it.
                DatabaseUtil db = new DatabaseUtil();
                db.open();
                Bundle bundle = DatabaseUtil.getUserInfo(phone);
                db.close();

                if (bundle != null) {
                    hiNum = bundle.getString("hino");
                }
            }
            if (!StringUtil.isEmpty(hiNum)) {
                progressBar.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(AddConcerActivity.this, ProfileActivity.class);
                // The profile is opened with the typed phone; hiNum only decides whether the
                // shortcut applies.
                intent.putExtra("HiNum", phone);
                startActivity(intent);
                return;
            }
        }
        // The handler is registered before the request is sent, and handlerPacketMsg clears it
        // again.
        UserInfo.setHandler(getHandler());
        HashMap<String, String> map = new HashMap<String, String>();
        // The raw input is sent as "dest", whether it is a phone number or scanned text.
        map.put("dest", phone);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String response) {
                try {
                    // The response is passed to UserinfoForHttp for parsing, and a JSON error is
                    // only printed.
                    UserinfoForHttp.getInstance().getUserInfo(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void resultFailure() {
                // A failed request hides the spinner and shows a toast asking the user to try
                // again later.
                progressBar.setVisibility(View.GONE);
                ToastUtil.showToast(AddConcerActivity.this, "查询失败，请稍后再试", 0);
            }
        }, "/cihimobile/userinfo1_5_9/view/", map, "POST", false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //RESULT_OK是手机方面的国际常量=-1
        if (requestCode == EWM_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // "result" holds the decoded text from the scanner; empty text starts nothing.
                String result = bundle.getString("result");
                if (!TextUtils.isEmpty(result)) {
                    // Posting queues the lookup on the UI thread, so it runs after this callback
                    // has returned.
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            startRequest(result);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        AddConcerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void doCamera() {
        startActivityForResult(new Intent(this, CaptureActivity.class), EWM_REQUEST_CODE);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void doCameraShow(PermissionRequest request) {
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void doCameraNeverAskAgain() {
        CihiPermissionUtil.getInstance().showPermissionDialog(AddConcerActivity.this, "当前功能需要在设置-应用-嗨聊-权限中开启读取相机权限。");
    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void readContacts() {
        Intent intent = new Intent(this, AddressbookActivity.class);
        startActivity(intent);
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void readContactsShow(PermissionRequest request) {
        // As with the camera, the rationale step asks again at once without showing an
        // explanation.
        request.proceed();
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void readContactsNeverAskAgin() {
        CihiPermissionUtil.getInstance().showPermissionDialog(AddConcerActivity.this, "当前功能需要在设置-应用-嗨聊-权限中开启读取联系人权限。");
    }
}
