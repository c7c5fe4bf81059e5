/*
 * Edits the remark the current user keeps for another user, whose id arrives as the "hino" extra.
 * Annotated views are injected in onCreate. initData then prefills any stored remark, and a text
 * watcher keeps a length/10 counter current. Saving posts dest and remark to the server behind a
 * progress dialog. On success, the local remark store is updated or cleared, and the remark is
 * returned with RESULT_OK.
 */
package com.cynorio.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import org.json.JSONObject;

@ContentView(R.layout.modifyremarkitem)
public class ModifyRemarkActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    @ViewInject(R.id.topNavigationBar)
    private TopNavigationBar topNavigationBar;
    @ViewInject(R.id.remark_modify_edit)
    private EditText remark_modify_edit;
    @ViewInject(R.id.remark_num)
    private TextView remark_num;
    /**
     * Progress dialog shown while a save request is pending and dismissed in each callback.
     */
    private CihiDialog cihiDialog;
    /**
     * The remark last sent to the server, returned as the "remark_info" result extra.
     */
    private String remark_info;
    private String hino;
    private String nickname;
    private String currentRemarkName;
    private boolean isExist = true;

    @Override
    protected void onDestroy() {
        isExist = false;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initData, which reads the injected fields.
        ViewUtils.inject(this);
        initData();
        initListener();
    }

    @Override
    protected void initData() {
        cihiDialog = CihiDialog.getInstance(this);
        // Without extras, hino stays null and the counter is never set.
        if (this.getIntent().getExtras() != null) {
            hino = this.getIntent().getExtras().getString("hino");
            Bundle bundle = DatabaseUtil.getUserInfo(hino);
            nickname = bundle != null ? bundle.getString("username") : null;

            // A stored remark is prefilled only when the user also has a local profile with a
            // username. Otherwise the field stays empty and the counter shows 0/10.
            if (nickname != null && RemarksUtil.containItem(hino)) {
                currentRemarkName = RemarksUtil.getRemarkName(hino, nickname);
                FaceConvertUtil.setTextKeepEmoji(remark_modify_edit, currentRemarkName);
                Editable etext = remark_modify_edit.getText();
                Selection.setSelection(etext, etext.length());
                refreshRemarkNum(currentRemarkName);
            } else {
                refreshRemarkNum(null);
            }
        }
    }

    private void initListener() {
        topNavigationBar.getLeftButton().setOnClickListener(this);
        topNavigationBar.getRightButton().setOnClickListener(this);
        remark_modify_edit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTopBarRight:
                IMEUtil.hideIME(v);
                // For empty input, remark_info is cleared, so the result extra carries null.
                if (StringUtil.isEmpty(remark_modify_edit.getText().toString())){
                    cihiDialog.showCihiDialog(this);
                    remark_info = null;
                    setUserRemark("");
                }else{
                    cihiDialog.showCihiDialog(this);
                    remark_info = remark_modify_edit.getText().toString();
                    setUserRemark(remark_info);
                }
                break;
            case R.id.leftButton:
                // Closing with the left button sets no result, so the caller keeps its old remark.
                IMEUtil.hideIME(v);
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                break;
        }
    }

    /**
     * Sends dest and remark. An empty remark string asks for the remark to be removed.
     */
    private void setUserRemark(String  remark) {
        try {
            JSONObject object = new JSONObject();
            object.put("dest", hino);
            object.put("remark", remark);
            CihiVolleyUtil.doPost("https://api.example/cihimobile/roster1_5_7/remark/" + Api.getInstance().getUserName(), object, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject o) {
                    cihiDialog.dismissCihiDialog(ModifyRemarkActivity.this);
                    try {
                        // Reads the field again when the reply arrives, instead of using the sent
                        // value, to choose between deleting and storing the local remark.
                        if (StringUtil.isEmpty(remark_modify_edit.getText().toString()))
                            RemarksUtil.dltRemarksData(hino);
                        else
                            RemarksUtil.addRemarksData(hino, remark_info);
                        Intent intent = new Intent();
                        intent.putExtra("remark_info", remark_info);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                    } catch (Exception e) {
                        // If updating the local store throws, the exception is printed and the
                        // screen stays open without a result.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorType, String error) {
                    // On error or failure the dialog is dismissed and the screen stays open, so
                    // the user can try again.
                    cihiDialog.dismissCihiDialog(ModifyRemarkActivity.this);
                    ToastUtil.show(error);
                }

                @Override
                public void onFailure(int code, String message) {
                    cihiDialog.dismissCihiDialog(ModifyRemarkActivity.this);
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the character count over 10. Example: "Sam" gives "3/10", and null or empty gives
     * "0/10". It only displays the count; nothing here limits the input.
     */
    private void refreshRemarkNum(String remarkName) {
        StringBuilder stringBuilder = new StringBuilder();
        if (StringUtil.isEmpty(remarkName)) {
            stringBuilder.append("0");
        } else {
            stringBuilder.append(String.valueOf(remarkName.length()));
        }
        stringBuilder.append("/10");
        remark_num.setText(stringBuilder.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Recomputes the counter after every edit, including the prefill in initData.
        refreshRemarkNum(s.toString());
    }
}
