/*
 * Lets the user submit written feedback with a contact, or reach support by opening a P2P chat
 * with one of two fixed session ids or by dialing a stored service number. onCreate loads those
 * targets, initView binds the views and focuses the opinion box with the keyboard shown, and
 * initListener sends clicks to onClick and edits to textWatcher, which keeps a live "n / 200"
 * counter and trims input past 200 characters. Submitting checks the input locally, then posts the
 * opinion and contact over HTTP; a "200" status shows a dialog whose button closes the screen.
 * Dialing goes through the permissions dispatcher, which calls back into doCall, doCallShow or
 * doCallNeverAskAgain.
 */
package com.cynorio.ui.activity.found;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiSureDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.ContactsUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 描述：意见板块
 */
@RuntimePermissions
public class CihiFeedbackActivity extends BaseActivity {

    private TopNavigationBar topBar;
    private EditText editText;
    private EditText mEtContact;
    private TextView textView;

    /**
     * Limit in UTF-16 chars, since length() is used, enforced by textWatcher and shown in the
     * counter; the initial "0 / 200" text in initView is a separate literal.
     */
    private final int MAX_TEXT_LENGTH = 200;
    /**
     * Trimmed opinion and contact, read from the fields on each submit click.
     */
    private String opinionStr;
    private String mContactStr;
    private CihiSureDialog mCihiSureDialog;
    private TextView mBtnOfficial;
    private TextView mBtnMall;
    private TextView mBtnPhone;
    private Button mBtnSubmit;

    /**
     * Chat targets and phone number set in onCreate; onClick passes them to gotoChat, and doCall
     * dials the phone number.
     */
    private String mOfficialHino;
    private String mMallHino;
    private String mServicePhone;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cihi_feedback);
        mOfficialHino = "100000";
        mMallHino = "100100";
        // Reads the service number from shared preferences, using the given default when the key
        // is absent.
        mServicePhone = SPUtil.getInstance().getStringPreferences("customerservicephone", "0000-00000000");
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        editText = (EditText) findViewById(R.id.opinionedit);
        mEtContact = (EditText) findViewById(R.id.et_contact);
        textView = (TextView) findViewById(R.id.opiniontext);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnOfficial = (TextView) findViewById(R.id.btn_official);
        mBtnMall = (TextView) findViewById(R.id.btn_mall);
        mBtnPhone = (TextView) findViewById(R.id.btn_phone);
        // Uses the same format as textWatcher, which takes over once the text changes.
        textView.setText("0 / 200");
        showSoftInputFromWindow();
        // Resource id 0 clears the right button's background.
        topBar.getRightButton().setBackgroundResource(0);
    }

    public void showSoftInputFromWindow() {
        // Focus must be on the opinion field before the window asks for a visible keyboard, so the
        // keyboard opens on that field.
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initListener() {
        // The activity is the listener for all four buttons; onClick tells them apart by view id.
        topBar.getLeftButton().setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnOfficial.setOnClickListener(this);
        mBtnMall.setOnClickListener(this);
        mBtnPhone.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.empty);
        opinionStr = null;
        textView = null;
        editText = null;
        topBar = null;
        textWatcher = null;
        mEtContact = null;
        textView = null;
        mBtnSubmit = null;
        mBtnOfficial = null;
        mBtnMall = null;
        mBtnPhone = null;
        super.onDestroy();
    }

    @Override
    public void onClick(@NonNull View v) {
        // The back case matches R.id.leftButton, the id of the top bar's left button that was
        // registered in initListener.
        switch (v.getId()) {
            case R.id.leftButton:
                IMEUtil.closeIME(this);
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                break;
            // Checks run in order and stop at the first failure with a toast: empty opinion,
            // opinion under 10 chars after trimming, empty contact, then a contact that is neither
            // a mobile number nor an email. For example, "  great app " trims to 9 chars and is
            // rejected.
            case R.id.btn_submit:
                opinionStr = editText.getText().toString().trim();
                mContactStr = mEtContact.getText().toString().trim();
                if (opinionStr == null || opinionStr.equals("")) {
                    ToastUtil.showToast(this, null, R.string.nocontent);
                    return;
                } else if (opinionStr.length() < 10) {
                    ToastUtil.showToast(this, null, R.string.min10word);
                    return;
                } else if (mContactStr == null || mContactStr.equals("")) {
                    ToastUtil.showToast(this, null, R.string.nocontact);
                    return;
                } else {
                    if (!ContactsUtil.isMobileNO(mContactStr) && !ContactsUtil.isEmail(mContactStr)) {
                        ToastUtil.showToast(CihiFeedbackActivity.this, null, R.string.toast_error_contact);
                        return;
                    }
                    String content = opinionStr;
                    //反馈
                    FaceConvertUtil.replaceEmoji2Str(content);
                    // Reached once every check has passed; the HTTP post starts here.
                    opinion(content, mContactStr);
                }
                break;
            case R.id.btn_official:
                gotoChat(mOfficialHino);
                break;
            case R.id.btn_mall:
                gotoChat(mMallHino);
                break;
            case R.id.btn_phone:
                // Runs doCall at once if CALL_PHONE is already granted; otherwise the dispatcher
                // requests it and calls doCall from onRequestPermissionsResult once it is granted.
                CihiFeedbackActivityPermissionsDispatcher.doCallWithPermissionCheck(this);
                break;
        }
    }

    /**
     * Packs the session type, id and fromPro flag into a ChatTransferData under the "data" extra
     * and starts IMChatActivity with a slide-in transition.
     */
    private void gotoChat(String sessionId) {
        Intent intentChat = new Intent(this, IMChatActivity.class);
        ChatTransferData transferData = new ChatTransferData();
        transferData.setSessionType(SessionTypeEnum.P2P)
                .setSessionId(sessionId)
                .setFromPro(true);
        intentChat.putExtra("data", transferData);
        startActivity(intentChat);
        overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
    }

    /**
     * Sends the opinion and contact as the "opinion" and "contact" fields by POST; the callback
     * parses the reply as JSON.
     */
    private void opinion(String content, String contact) {
        HashMap<String, String> map = new HashMap<>();
        map.put("opinion", content);
        map.put("contact", contact);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Success needs the status to equal the string "200"; optString returns "" for
                    // a missing key, which takes the else branch and toasts the "msg" field.
                    if (object.optString("status").equals("200")) {
                        mCihiSureDialog = new CihiSureDialog(CihiFeedbackActivity.this, "提交成功", "你的建议或意见我们已经收到，这对我们非常重要，感谢你对嗨聊的支持", "返回");
                        // The dialog's single action dismisses it and closes the activity through
                        // superFinish.
                        mCihiSureDialog.setOnDialogListener(() -> {
                            mCihiSureDialog.dismiss();
                            CihiFeedbackActivity.this.superFinish();
                        });
                    } else {
                        ToastUtil.show(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/userinfo1_5_9/opinion/", map, "POST", false);
    }

    /**
     * Counts and caps the opinion field's length; it is attached in initListener.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;// 变化后的文本
        // Selection bounds read in afterTextChanged; start becomes the cursor position restored
        // after trimming.
        private int start;
        private int end;

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
            // temp holds the text passed to onTextChanged, so the counter can briefly read "201 /
            // 200" before the trim below rewrites it to "200 / 200".
            textView.setText(temp.length() + " / " + MAX_TEXT_LENGTH);
            if (temp.length() > MAX_TEXT_LENGTH) {
                ToastUtil.showToast(CihiFeedbackActivity.this, getResources().getText(R.string.cant_than_word) + "" + MAX_TEXT_LENGTH, Toast.LENGTH_SHORT);
                // Deletes from the character before the selection start (both units of a surrogate
                // pair) to the selection end. For example,
                // 201 characters with the cursor at 201 gives delete(200, 201), leaving 200. The
                // setText below fires this watcher again, but the shorter text no longer exceeds
                // the limit, so it does not loop.
                int delStart = start - 1;
                // The delStart > 0 guard keeps delStart - 1 a valid index for the high-surrogate
                // check.
                if (delStart > 0 && Character.isLowSurrogate(s.charAt(delStart)) && Character.isHighSurrogate(s.charAt(delStart - 1))) {
                    delStart--;
                }
                s.delete(delStart, end);
                // Keeps the cursor index passed to setSelection non-negative.
                start = delStart < 0 ? 0 : delStart;
                // Setting the trimmed text back moves the cursor, so setSelection returns it to
                // where the deleted text began.
                editText.setText(s);
                editText.setSelection(start);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run doCall on grant, or doCallNeverAskAgain
        // when the system will no longer prompt.
        CihiFeedbackActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher once CALL_PHONE is held; opens the dialer prefilled with the
     * service number.
     */
    @NeedsPermission({Manifest.permission.CALL_PHONE})
    void doCall() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mServicePhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Goes straight on to the system prompt without showing the user any rationale.
     */
    @OnShowRationale({Manifest.permission.CALL_PHONE})
    void doCallShow(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Runs when the permission is denied and the system will not prompt again; shows a dialog
     * telling the user to enable it in settings.
     */
    @OnNeverAskAgain({Manifest.permission.CALL_PHONE})
    void doCallNeverAskAgain() {
        CihiPermissionUtil.getInstance().showPermissionDialog(CihiFeedbackActivity.this, "当前功能需要在设置-应用-嗨聊-权限中开启拨打电话权限。");
    }
}
