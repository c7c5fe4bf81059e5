/*
 * Lets the signed-in user edit their hobby text, prefilled from the locally stored profile. The
 * right button takes the trimmed text: if it is empty, it shows a toast and stays open; if it
 * changed, it saves it to the local user info and to the server, then closes. The left button
 * closes without saving. Both buttons hide the keyboard and use the same exit animation.
 */
package com.cynorio.ui.activity.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.HashMap;

/**
 * 编辑用户的简介
 */

public class HobbyEditActivity extends BaseActivity{

    private EditText mHobbyText;
    /**
     * The stored hobby. It stays null when no local profile exists, and is compared with the
     * edited text to decide whether anything changed.
     */
    private String mHobby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hobby_edit);

        Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
        if (bundle != null) {
            mHobby = bundle.getString("hobby");
        }

        mHobbyText = (EditText) findViewById(R.id.etHobby);
        FaceConvertUtil.setTextKeepEmoji(mHobbyText,mHobby,"1");
        // Puts the cursor at the end of the prefilled text.
        mHobbyText.setSelection(mHobbyText.getText().length());
        TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        topNavigationBar.getLeftButton().setBackgroundResource(0);
        topNavigationBar.getRightButton().setBackgroundResource(0);
        topNavigationBar.getLeftButton().setOnClickListener(v->{
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
            }
        );
        topNavigationBar.getRightButton().setOnClickListener(v->{
                String modifyHobby = mHobbyText.getText().toString().trim();
                FaceConvertUtil.replaceEmoji2Str(modifyHobby);
                // Input made only of spaces is empty after trim, so the screen stays open and
                // shows the toast.
                if (StringUtil.isEmpty(modifyHobby)){
                    ToastUtil.showToast(HobbyEditActivity.this,"不能为空",Toast.LENGTH_SHORT);
                    return;
                }
                if(!modifyHobby.equals(mHobby)){                   //和之前的不一样才更改
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type","hobby");
                    map.put("value",modifyHobby);

                    Bundle modifyBundle = new Bundle();
                    modifyBundle.putString("hobby",modifyHobby);
                    // The local store is updated before the server request is sent, and neither
                    // waits for the other.
                    UserinfoForHttp.getInstance().modifyUserinfo(modifyBundle);
                    ApiByHTTP
                            .getInstance()
                            .setRequestListener(new HttpPostCallback() {
                                @Override
                                public void resultSuccess(String result) {

                                }

                                @Override
                                public void resultFailure() {

                                }
                            }, "/cihimobile/userinfo1_5_7/modify/",
                                    map
                                    ,"POST",false);

                    // The caller sees RESULT_OK only when the value changed. Unchanged text closes
                    // the screen with no result set.
                    setResult(RESULT_OK);
                }
                IMEUtil.closeIME(this);
                finish();
                overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
            }
        );
    }
}
