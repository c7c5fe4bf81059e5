/*
 * Runs the first step of a password reset: the user picks a country code, enters a phone number,
 * requests an SMS code, then types the code and moves on to the new-password screen. Requesting a
 * code runs captchaRunnable on a worker thread, which encodes the phone number with getAuthCode,
 * posts to Configure.CodeUrl and reports an integer through getHandler() to handlerPacketMsg. A
 * success reply disables the request button, starts the 60-second timer and sets sendFlag, so
 * onBackPressed then asks before leaving. countryKey, set from the picker result, feeds both the
 * request and the next screen.
 */
package com.cynorio.ui.activity.forgetPassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.config.Configure;
import com.cynorio.ui.activity.select.CountryCodeSelect;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.ContactsUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.Log;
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

//忘记密码
public class ForgetPasswordOneActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_getCaptcha;
    private TopBarWhite topBar;
    private CihiDialog dialog;
    private EditText getTel;
    private EditText getCaptcha;

    private TextView countryTV;
    private TextView input;

    /**
     * Defaults used until the country picker returns; countryKey goes into the phone parameter of
     * the request and into the extras for step two.
     */
    private String country = "中国";
    private String countryKey = "86";

    /**
     * Request code for the new-password screen, matched in onActivityResult so a result of 1 from
     * that screen closes this one too.
     */
    private static final int RESULT_SETTING_NEW_PASSWORD = 1001;
    /**
     * Seconds shown on the button; each tick lowers it by one and onFinish puts it back to 60, so
     * the next countdown starts from 60 again.
     */
    private int time = 60;
    /**
     * Becomes true only when the server reports the code as sent; the worker clears it whenever a
     * 200 reply is parsed.
     */
    private boolean sendFlag = false;

    /**
     * Runs for 60.2 s with a 1 s interval; because time is decremented per tick rather than
     * derived from millisUntilFinished, the text is clamped to "0" if it drops below zero.
     */
    private CountDownTimer timer = new CountDownTimer(60200, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            time--;
            if (time > -1) {
                btn_getCaptcha.setText("" + time);
            } else
                btn_getCaptcha.setText("0");
        }

        @Override
        public void onFinish() {
            // Undoes what the success case in handlerPacketMsg did: label, clickability and
            // background, so a new code can be requested.
            btn_getCaptcha.setText("获取验证码");
            btn_getCaptcha.setClickable(true);
            btn_getCaptcha.setBackgroundResource(R.drawable.shape_bg_theme30);
            time = 60;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobil_forgetpassword_one);

        getTel = (EditText) findViewById(R.id.inputTel);
        getCaptcha = (EditText) findViewById(R.id.inputCaptcha);
        btn_getCaptcha = (Button) findViewById(R.id.btn_getCaptcha);
        countryTV = (TextView) findViewById(R.id.selectCountry);
        input = (TextView) findViewById(R.id.input);

        topBar = (TopBarWhite) findViewById(R.id.topBar);
        topBar.getRightTextView().setTextColor(getResources().getColor(R.color.default_textColor));
        topBar.getRightTextView().setOnClickListener(this);
        btn_getCaptcha.setOnClickListener(this);
        topBar.getLeftImageView().setOnClickListener(this);

        findViewById(R.id.countryselect).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImageView:
                onBackPressed();

                break;
            case R.id.rightTextView:
                IMEUtil.closeIME(this);
                // The phone number is checked before the code, so a bad number is reported first
                // even when the code is also wrong.
                if (!ContactsUtil.isMobileNO(getTel.getText().toString())) {
                    showToast("请输入正确的手机号");
                    return;
                }

                // Codes of three or fewer characters are rejected, so at least four are needed;
                // the code is not checked with the server here but handed to step two.
                if (getCaptcha.getText().toString().length() <= 3) {
                    showToast("请输入正确的验证码");
                    return;
                }

                // The extra keys must match those read in step two's unpackIntent; a different key
                // there yields null.
                Intent intent = new Intent(this, ForgetPasswordTwoActivity.class); //跳转到确认新密码界面
                intent.putExtra("countrykey", countryKey);
                intent.putExtra("tel", getTel.getText().toString());
                intent.putExtra("code", getCaptcha.getText().toString());
                startActivityForResult(intent, RESULT_SETTING_NEW_PASSWORD);
                break;

            case R.id.btn_getCaptcha:
                // The dialog is created on the first valid request and reused afterwards.
                if (ContactsUtil.isMobileNO(getTel.getText().toString())) {
                    if (dialog == null) {
                        dialog = CihiDialog.getInstance(this);
                    }

                    dialog.showLongDialog(this);
                    new Thread(captchaRunnable).start();
                } else {
                    showToast("请输入正确的手机号");
                }

                break;
            case R.id.countryselect:
                Intent intent2 = new Intent(this, CountryCodeSelect.class);
                // Its answer is handled by the data != null block in onActivityResult, which reads
                // "country" and "countrykey".
                startActivityForResult(intent2, 1);

                break;

        }
    }

    private void showToast(String msg) {
        ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
    }


    @Override
    public void onBackPressed() {
        // Once a code has been sent, leaving needs a confirmation; cancelling keeps the user on
        // this screen.
        if (sendFlag) {
            new CihiAlertDialog(this, new CihiAlertDialog.DialogListener() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "验证码已发送", "验证码短信已发送成功，可能略有延迟，确定返回并重新开始？").show();
        } else {
            IMEUtil.closeIME(this);
            finish();
        }
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        // Every reply, including errors, closes the loading dialog before being handled.
        if (dialog != null)
            dialog.dismissCihiDialog(this);
        // -1 means a non-200 status or any exception, 0 means the code was sent, and other values
        // are the server's "error" number; values 13 and up match the table step two uses, where
        // server errors are shifted by 13.
        switch (msg.what) {
            case -1:
                showToast("连接错误");
                break;
            case 0:
                // Locks the button for the countdown; the timer's onFinish unlocks it.
                btn_getCaptcha.setClickable(false);
                btn_getCaptcha.setBackgroundResource(R.drawable.shape_bg_linecolor30);
                timer.start();
                sendFlag = true;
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
                finish();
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
            // Any number without a case, e.g. 8, is shown as "未知错误:8".
            default:
                showToast("未知错误:" + msg.what);
                break;
        }
    }

    //获取验证码数据
    private Runnable captchaRunnable = new Runnable() {
        @Override
        public void run() {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // With countryKey "86" this gives "phone=+86-" followed by the typed number.
                String phoneParam = "phone=+" + countryKey + "-" + getTel.getText().toString();
                String param = getAuthCode(phoneParam);

                // The encoded string is appended straight to the URL; the form body carries only
                // the fixed "par" field, encoded as gb2312.
                HttpPost httpPost = new HttpPost(Configure.CodeUrl + param);
                Log.d("dev_tag", "Configure.CodeUrl =" + Configure.CodeUrl);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("par", "HttpClient_android_Post"));
                //添加参数
                httpPost.setEntity(new UrlEncodedFormEntity(params, "gb2312"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only status 200 is parsed; any other status is reported as -1.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("dev_tag", "strResult = " + strResult);
                    JSONObject jsonObject = new JSONObject(strResult);
                    sendFlag = false;
                    if (TextUtils.equals(jsonObject.getString("status"), "success")) {
                        getHandler().sendEmptyMessage(0);
                    } else {
                        // A non-numeric "error" value makes parseInt throw, which the catch turns
                        // into -1.
                        getHandler().sendEmptyMessage(Integer.parseInt(jsonObject.getString("error")));
                    }
                } else {
                    getHandler().sendEmptyMessage(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getHandler().sendEmptyMessage(-1);
            } finally {
                // Each run creates its own client, so its connection manager is shut down here
                // whether the request worked or not.
                httpClient.getConnectionManager().shutdown();
            }
        }
    };

    /**
     * 参数编码：将参数的Base64与固定串的Base64交错拼接
     */
    private String getAuthCode(String param) {
        // Alternates characters: with a 20-character parameter Base64 and a 16-character key
        // Base64 the result is p0 k0 p1 k1 … p15 k15 p16 … p19; if the parameter is shorter than
        // the key, the rest of the key is dropped.
        StringBuilder authBuilder = new StringBuilder();
        String keyBase64;
        String paramBase64;
        keyBase64 = Base64.encodeToString("cihimobile".getBytes(), Base64.NO_WRAP);
        paramBase64 = Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        int paramLength = paramBase64.length(), keyLength = keyBase64.length();
        for (int j = 0; j < paramLength; j++) {
            authBuilder.append(paramBase64.charAt(j));
            if (j < keyLength)
                authBuilder.append(keyBase64.charAt(j));
        }
        // Every '=' from either Base64 padding becomes "O0O0O", so no '=' is left in the URL text.
        return authBuilder.toString().replaceAll("=", "O0O0O");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_SETTING_NEW_PASSWORD) {
            // Result 1 is set by step two only after the password was changed.
            if (resultCode == 1) {
                IMEUtil.closeIME(this);
                finish();
            }
        }


        // Runs for any request code that returns data; step two sets its result without an Intent,
        // so it does not reach this block.
        if (data != null) {
            country = data.getExtras().getString("country");
            countryKey = data.getExtras().getString("countrykey");

            countryTV.setText(country);
            input.setText("+" + countryKey);

        }
    }


}
