/*
 * Runs the second step of the password reset: it takes the country code, phone number and SMS code
 * handed over by step one, lets the user enter and repeat a new password, and sends them all to
 * Configure.PassUrl on a worker thread. The request string is built by getPassCode in the same
 * interleaved layout as step one's getAuthCode. Replies come back through getHandler() to
 * handlerPacketMsg; success shows a toast, sets result 1 so step one also closes, and finishes
 * this screen.
 */
package com.cynorio.ui.activity.forgetPassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.config.Configure;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.ToastUtil;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//设置新密码
public class ForgetPasswordTwoActivity extends BaseActivity {

    private TopBarWhite mTopBar;
    private EditText mEtNewPwd;
    private Button mBtnClearNewPwd;
    private EditText mEtRepeatPwd;
    private Button mBtnClearRepeatPwd;

    /**
     * Read once from step one's extras and used unchanged in the request.
     */
    private String mCountrykey;
    private String mTel;
    private String mCode;

    private CihiDialog dialog;


    @Override
    protected void unpackIntent(Intent intent) {
        super.unpackIntent(intent);
        // Keys match the putExtra calls in step one; a missing extra gives null, which the request
        // text would contain as "null".
        mCountrykey = intent.getStringExtra("countrykey");
        mTel = intent.getStringExtra("tel");
        mCode = intent.getStringExtra("code");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobil_forgetpassword_two);
        // initView must run first because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mTopBar = (TopBarWhite) findViewById(R.id.topBar);
        mEtNewPwd = (EditText) findViewById(R.id.new_pwd);
        mBtnClearNewPwd = (Button) findViewById(R.id.clear_new_pwd);
        mEtRepeatPwd = (EditText) findViewById(R.id.repeat_pwd);
        mBtnClearRepeatPwd = (Button) findViewById(R.id.clear_repeat_pwd);
    }

    @Override
    protected void initData() {
        mTopBar.getRightTextView().setTextColor(getResources().getColor(R.color.default_textColor));
    }

    @Override
    protected void initEvent() {
        mTopBar.getLeftImageView().setOnClickListener(this);
        mTopBar.getRightTextView().setOnClickListener(this);
        mBtnClearNewPwd.setOnClickListener(this);
        mBtnClearRepeatPwd.setOnClickListener(this);

        mEtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (mEtNewPwd.getText().length() > 0) {
                    mBtnClearNewPwd.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearNewPwd.setVisibility(View.GONE);
                }
                // Pasting 25 characters keeps the first 20 and shows a toast; setText fires this
                // watcher again with 20 characters, which passes the check, so it does not loop.
                if (s.toString().length() > 20) {
                    ToastUtil.showToast(ForgetPasswordTwoActivity.this, "密码长度过长", 0);
                    String strText = s.toString().substring(0, 20);
                    mEtNewPwd.setText(strText);
                    CharSequence text = mEtNewPwd.getText();
                    // The cursor is moved to the end, because setText would otherwise leave it at
                    // the start.
                    Selection.setSelection((Spannable) text, strText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // The repeat field has no length cap of its own; the equality check below limits it to the
        // capped new password.
        mEtRepeatPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtRepeatPwd.getText().length() > 0) {
                    mBtnClearRepeatPwd.setVisibility(View.VISIBLE);
                } else {
                    mBtnClearRepeatPwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.clear_new_pwd:
                mEtNewPwd.setText("");
                break;

            case R.id.clear_repeat_pwd:
                mEtRepeatPwd.setText("");
                break;

            case R.id.leftImageView:
                //结束掉当前Activity
                finish();
                break;

            case R.id.rightTextView://下一步
                //判断新密码是否不少于六位
                if (mEtNewPwd.getText().length() == 0) {
                    showToast("请输入新密码");
                    return;
                } else if (mEtNewPwd.getText().length() <= 5) {
                    showToast("请输入不少于六位的密码");
                    return;
                }

                if (mEtRepeatPwd.getText().length() == 0) {
                    showToast("请输入重复密码");
                    return;
                }

                //判断两次密码是否一致
                if (!mEtNewPwd.getText().toString().equals(mEtRepeatPwd.getText().toString())) {
                    showToast("两次密码不一致");
                    return;
                }
                // The dialog is created on first submit and reused afterwards.
                if (dialog == null) {
                    dialog = CihiDialog.getInstance(this);
                }

                dialog.showLongDialog(this);
                new Thread(nextRunnable).start();

                break;
            default:
                break;
        }
    }

    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // Phone, code and password are concatenated in this order and encoded as one
                // string.
                String phoneParam = "phone=+" + mCountrykey + "-" + mTel;
                String codeParam = "&code=" + mCode;
                // The password is read from the field when the worker runs, not when the button
                // was pressed.
                String pwdParam = "&password=" + mEtNewPwd.getText().toString();
                String param = getPassCode(phoneParam, codeParam, pwdParam);

                HttpPost httpPost = new HttpPost(Configure.PassUrl + param);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("par", "HttpClient_android_Post"));
                //添加参数
                httpPost.setEntity(new UrlEncodedFormEntity(params, "gb2312"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject result = new JSONObject(strResult + "\n");
                    if (TextUtils.equals(result.getString("status"), "success")) {
                        getHandler().sendEmptyMessage(13);
                    } else {
                        // Server error numbers are shifted by 13 so they do not clash with success
                        // (13): error 1 becomes 14 "手机号不存在", 2 becomes 15 and 5 becomes 18.
                        getHandler().sendEmptyMessage(Integer.parseInt(result.getString("error")) + 13);
                    }
                } else {
                    getHandler().sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getHandler().sendEmptyMessage(-1);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
    };

    /**
     * Alternates the characters of the parameter's Base64 with those of the fixed key's Base64
     * until the key runs out, appends the rest of the parameter, then turns each '=' into "O0O0O".
     */
    private String getPassCode(String phoneParam, String codeParam, String pwdParam) {
        StringBuilder authBuilder = new StringBuilder();
        String keyBase64;
        String paramBase64;
        keyBase64 = Base64.encodeToString("cihimobile".getBytes(), Base64.NO_WRAP);
        paramBase64 = Base64.encodeToString((phoneParam + codeParam + pwdParam).getBytes(), Base64.NO_WRAP);
        int paramLength = paramBase64.length(), keyLength = keyBase64.length();
        for (int j = 0; j < paramLength; j++) {
            authBuilder.append(paramBase64.charAt(j));
            if (j < keyLength)
                authBuilder.append(keyBase64.charAt(j));
        }
        return authBuilder.toString().replaceAll("=", "O0O0O");
    }

    /**
     * 处理消息
     */
    @Override
    protected void handlerPacketMsg(Message serverMsg) {
        // Every reply, including errors, closes the loading dialog first.
        if (dialog != null)
            dialog.dismissCihiDialog(this);
        switch (serverMsg.what) {
            case -1:
                showToast("连接错误");
                break;
            // Not sent by nextRunnable, whose success is 13, so nothing is shown.
            case 0:
                break;
            case 1:
                showToast("手机号不存在");
                break;
            case 2:
                showToast("获取验证码的间隔不能少于一分钟");
                break;
            case 3:
                showToast("手机号未绑定");
                break;
            case 4:
            case 10:
            case 11:
                showToast("验证码获取失败");
                break;
            case 5:
                showToast("手机号类型非法");
                break;
            case 6:
                showToast("获取验证码超过当天次数限制");
                break;
            case 7:
                showToast("获取验证码超过第三方次数限制");
                break;
            case 12:
                showToast("手机验证失败");
                break;
            case 13:
                showToast("密码修改成功");
                // Result 1 is set before finishing so step one's onActivityResult sees it and
                // closes as well.
                setResult(1);
                this.finish();
                break;
            case 14:
                showToast("手机号不存在");
                break;
            case 15:
                showToast("修改密码失败");
                break;
            case 16:
                showToast("手机号或验证码或密码类型非法");
                break;
            case 18:
                showToast("验证码已失效");
                break;
            case 19:
                showToast("验证码不一致");
                break;
            case 20:
                showToast("验证码错误次数超过限制");
                break;
            case 21:
                showToast("验证码无效");
                break;
            case 23:
                showToast("服务异常");
                break;
            case 24:
            case 25:
            case 26:
                showToast("密码修改失败");
                break;
            case 27:
                showToast("手机验证失败");
                break;

            // Shifted server errors with no case, e.g. 4 → 17, are shown as "未知错误:17".
            default:
                showToast("未知错误:" + serverMsg.what);
                break;
        }

    }

    private void showToast(String msg) {
        ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
    }


}
