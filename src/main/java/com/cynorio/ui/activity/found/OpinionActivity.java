/*
 * Runs a text form in two modes, chosen by the "type" extra. Without a type, the text is sent as
 * general feedback. With "refund" or "return", it is sent as the reason for that request on the
 * order named by the "orderId" extra. A TextWatcher keeps a live character counter and removes
 * input beyond 200 characters. The submit click validates the text, sends the request through
 * ApiByHTTP and shows a progress dialog. Feedback success finishes the activity directly; refund
 * or return success shows a popup, then a delayed handler message finishes the screen, and finish
 * publishes the result as a MallOpinionEvent.
 */
package com.cynorio.ui.activity.found;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.MallOpinionEvent;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.protocol.suggesstion.Suggesstions;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 意见反馈
* */
public class OpinionActivity extends BaseActivity {
    private final int MAX_TEXT_LENGTH = 200;// 意见反馈最大长度

    private EditText editText;// 意见反馈输入框
    private TextView textView;// 输入字符统计

    private String opinionStr;// 反馈内容
    private TopNavigationBar topBar;// 标题栏
    private Button mBtnSubmit;

    /**
     * True only between onResume and onStop. Response callbacks check it, so the toast and the
     * success popup appear only while the activity is in the foreground.
     */
    private boolean isExist = true;

    private String orderId;
    private String type;
    /**
     * Stays null until a refund or return succeeds. finish uses its presence to decide whether to
     * post the result event.
     */
    private Intent intent;
    private CihiDialog cihiDialog;
    /**
     * Built lazily by showToastPopupWindow, reused after that, and dismissed in onDestroy.
     */
    PopupWindow toastPopupWindow;

    @Override
    protected void onStop() {
        isExist = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        isExist = true;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        type = getIntent().getStringExtra("type");
        orderId = getIntent().getStringExtra("orderId");
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        editText = (EditText) findViewById(R.id.opinionedit);
        textView = (TextView) findViewById(R.id.opiniontext);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        // The counter starts at zero out of MAX_TEXT_LENGTH, and afterTextChanged keeps it
        // current.
        textView.setText("0 / 200");// 初始化提示字符
        topBar.getRightButton().setBackgroundResource(0);

        // With no type the activity is in feedback mode. The activity handler is registered with
        // the protocol class that matches the mode.
        if (type == null) {
            Suggesstions.setHandler(getHandler());
        } else {
            Goods.setHandler(getHandler());
            if (TextUtils.equals(type, "refund")) {
                topBar.setTitleText(getResources().getText(R.string.apply_refund));
            } else if(TextUtils.equals(type, "return")){
                topBar.setTitleText(getResources().getText(R.string.apply_return));
            }
        }
    }

    // 事件监听添加
    private void initListener() {
        topBar.getLeftButton().setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
    }

    // 输入字数监听
    private TextWatcher textWatcher = new TextWatcher() {

        // Holds the whole text as of the last onTextChanged. afterTextChanged reads its length for
        // the counter and the limit check.
        private CharSequence temp;//变化后的文本
        private int start;
        private int end;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
            textView.setText(temp.length() + " / 200");
            // Past 200 characters, the character just before the cursor is removed. For example,
            // typing the 201st character at the end leaves start at 201, so delStart is 200 and
            // delete(200, 201) drops the character just typed.
            if (temp.length() > MAX_TEXT_LENGTH) {
                ToastUtil.showToast(OpinionActivity.this, getResources().getText(R.string.cant_than_word) + "" + MAX_TEXT_LENGTH, 0);
                int delStart = start - 1;
                // If the character before the cursor is the low half of a surrogate pair, as with
                // many emoji, the range is widened by one. That removes both halves and leaves no
                // lone surrogate. The delStart > 0 test keeps charAt(delStart - 1) in range.
                if (delStart > 0 && Character.isLowSurrogate(s.charAt(delStart)) && Character.isHighSurrogate(s.charAt(delStart - 1))) {
                    delStart--;
                }
                s.delete(delStart, end);
                // The delete ran this watcher again, which set start to the cursor after it.
                int tempSelection = start;
                // Setting the text again moves the cursor, so the saved position is restored right
                // after.
                editText.setText(s);
                editText.setSelection(tempSelection);
                //恢复之前记录的光标位置
            }
        }
    };

    @Override
    public void finish() {
        // Only a successful refund or return creates the intent, so plain feedback posts no event.
        // Result code 6 marks a refund and 7 a return, with the order number read back from the
        // intent.
        if (intent!=null){
            String orderNo= intent.getStringExtra("order_no");
            MallOpinionEvent event=new MallOpinionEvent().setOrderNumber(orderNo);
            if (TextUtils.equals(type, "refund")){
                EventBus.getDefault().post(event.setResultCode(6));
            } else if (TextUtils.equals(type, "return")){
                EventBus.getDefault().post(event.setResultCode(7));
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (toastPopupWindow != null) {
            toastPopupWindow.dismiss();
        }
        // Swapping in an empty layout and nulling the fields drops the activity's references to
        // its views, its watcher and its order data before destruction.
        setContentView(R.layout.empty);
        opinionStr = null;
        textView = null;
        orderId=null;
        editText = null;
        topBar = null;
        textWatcher = null;
        intent=null;
        super.onDestroy();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                IMEUtil.closeIME(this);
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                break;
            case R.id.btn_submit:
                // The dialog is obtained once and reused for later submissions.
                if (cihiDialog == null) {
                    cihiDialog = CihiDialog.getInstance(this);
                }
                // Feedback text is trimmed and must have at least 10 characters. A refund or
                // return reason is used untrimmed and only has to be non-empty.
                if (type == null) {
                    opinionStr = editText.getText().toString().trim();
                    if (opinionStr == null || opinionStr.equals("")) {
                        ToastUtil.showToast(this, null, R.string.nocontent);
                        return;
                    }
                    // 检查输入内容是否小于10个字
                    if (opinionStr.length() < 10) {
                        ToastUtil.showToast(this, null, R.string.min10word);
                        return;
                    }
                    FaceConvertUtil.replaceEmoji2Str(opinionStr);
                    opinion(opinionStr);
                } else {
                    String reason = editText.getText().toString();
                    if (TextUtils.isEmpty(reason)){
                        ToastUtil.show("退款理由不能为空");
                        return;
                    }
                    if (TextUtils.equals(type, "refund")){
                        orderOperate("orderrefund", reason);
                    } else if (TextUtils.equals(type, "return")){
                        orderOperate("orderreturn", reason);
                    }
                }
                // The progress dialog is shown after the request has been dispatched.
                // handlerPacketMsg dismisses it on any message it receives.
                cihiDialog.showCihiDialog(this);
                cihiDialog.setCancelable(true);
                break;
        }
    }

    // 发送意见反馈
    private void opinion(String opinion) {
        HashMap<String, String> paramater = new HashMap<String, String>();
        paramater.put("opinion", opinion);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status of "200" means the feedback was accepted: the activity finishes
                    // and, if still in the foreground, confirms with a toast. Any other status
                    // shows the server's msg text.
                    if (jsonObject.optString("status").equals("200")) {
                        OpinionActivity.this.finish();
                        if (isExist) {
                            ToastUtil.showToast(OpinionActivity.this, null, R.string.oponionsuccess);
                        }
                    } else {
                        ToastUtil.show(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, "/cihimobile/userinfo1_5_9/opinion/", paramater, "POST", false);
    }

    //申请退／换货
    private void orderOperate(String operate, String reason){
        HashMap<String, String> parameter = new HashMap<String, String>();
        // orderId comes from the launching intent, and the operate name becomes part of the path.
        // For example, "orderrefund" posts to /cihimobile/goods1_5_9/orderrefund/.
        parameter.put("orderid", orderId);
        parameter.put("reason", reason);
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("status").equals("200")) {
                        OpinionActivity.this.applySuccess();
                    } else {
                        ToastUtil.show(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/" + operate + "/", parameter, "POST", false);
    }

    /**
     * Stores the order number for finish to report and shows the success popup. It then schedules
     * message 0, which finishes the activity one second later so the popup stays visible for that
     * second.
     */
    private void applySuccess() {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("order_no", orderId);
        IMEUtil.closeIME(this);
        if (isExist) {
            showToastPopupWindow(true);
        }
        getHandler().sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        // Every message first dismisses the progress dialog if it is showing.
        if (cihiDialog != null && cihiDialog.isShowing()) {
            cihiDialog.dismiss();
        }
        switch (msg.what) {
            // Message 0 is the delayed close sent by applySuccess, and message 1 hides the result
            // popup.
            case 0:
                finish();
                break;
            case 1:
                toastPopupWindow.dismiss();
                break;

        }
    }

    private void showToastPopupWindow(boolean applySuccess) {
        // The popup fills the screen and is built only once; later calls just swap its image and
        // text.
        if (toastPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_apply_success, null);
            toastPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            toastPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            toastPopupWindow.setAnimationStyle(R.style.emptyAnimation);
        }
        // The flag chooses the success or the failure image and text, and applySuccess passes
        // true.
        if (applySuccess) {
            ((ImageView) toastPopupWindow.getContentView().findViewById(R.id.imageView))
                    .setImageResource(R.drawable.apply_success);
            ((TextView) toastPopupWindow.getContentView().findViewById(R.id.textView)).setText(R.string.apply_success);
        } else {
            ((ImageView) toastPopupWindow.getContentView().findViewById(R.id.imageView))
                    .setImageResource(R.drawable.apply_fail);
            ((TextView) toastPopupWindow.getContentView().findViewById(R.id.textView)).setText(R.string.apply_fail);
        }
        // 显示PopupWindow
        toastPopupWindow.showAtLocation((View) this.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }
}
