/*
 * 消息设置页面, where the user switches the sound and vibration prompts and the friend push status. The
 * sound and vibration switches are local only: they start from AppSetting, and each change is
 * written back to it. The friend push switch is stored on the server. A click posts the opposite
 * of the current state, and the reply is passed through the activity handler to handlerPacketMsg,
 * which saves the returned value to preferences and flips friendPushstate.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.AppSetting;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置页面
 */
public class MessageSetActivity extends BaseActivity {

    /**
     * cbFriendPrompt must be found before initData runs, because initData sets its checked state
     * and click listener.
     */
    private CheckBox cbSound, cbShake, cbFriendPrompt;
    /**
     * These flags track what each switch shows. Each listener flips its flag on every change and
     * saves the new value to AppSetting.
     */
    private boolean touch_sound = false;
    private boolean touch_Shake = false;
    /**
     * Holds the friend push state the server last confirmed, not the checkbox's own checked state.
     */
    private boolean friendPushstate = true;
    /**
     * Message codes passed to the handler and handled in handlerPacketMsg.
     */
    private final static int SUCCESSFUL = 1;
    private final static int ERROR = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_set);
        cbSound = (CheckBox) findViewById(R.id.cbSound);
        cbShake = (CheckBox) findViewById(R.id.cbShake);
        cbFriendPrompt = (CheckBox) findViewById(R.id.cbfriendPrompt);

        initData();

        //初始化topBar
        TopBarWhite topBar = (TopBarWhite) findViewById(R.id.topBar);
        topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            }
        });

        if (AppSetting.getInstance().isSoundPromptOpened()) {
            cbSound.setChecked(true);
            touch_sound = true;
        } else {
            cbSound.setChecked(false);
            touch_sound = false;
        }
        if (AppSetting.getInstance().isShakePromptOpened()) {
            cbShake.setChecked(true);
            touch_Shake = true;
        } else {
            cbShake.setChecked(false);
            touch_Shake = false;
        }

        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (touch_sound) {
                    // setChecked is called with the state the box already has, so it does not fire
                    // this listener again. The only effect is that touch_sound flips.
                    cbSound.setChecked(false);
                    touch_sound = false;
                } else {
                    cbSound.setChecked(true);
                    touch_sound = true;
                }
                AppSetting.getInstance().setSoundPromptOpened(touch_sound);
            }
        });
        cbShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (touch_Shake) {
                    cbShake.setChecked(false);
                    touch_Shake = false;
                } else {
                    cbShake.setChecked(true);
                    touch_Shake = true;
                }
                // Saves the flipped value so the next opening of the page starts with it.
                AppSetting.getInstance().setShakePromptOpened(touch_Shake);
            }
        });
    }

    @Override
    protected void initData() {
        // A missing preference reads as "0", so friend push shows as off until the server confirms
        // otherwise.
        String stateData = SPUtil.getInstance().getStringPreferences("config_pushstatus", "0");
        friendPushstate = stateData.equals("1");
        if (friendPushstate) {
            cbFriendPrompt.setChecked(true);
        } else {
            cbFriendPrompt.setChecked(false);
        }

        cbFriendPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The request asks for the opposite of the confirmed state: if it is on, send "0",
                // otherwise send "1".
                if (friendPushstate) {
                    map.put("pushstatus", "0");
                } else {
                    map.put("pushstatus", "1");
                }
                ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                    @Override
                    public void resultSuccess(String res) {
                        try {
                            JSONObject jobj = new JSONObject(res);
                            // A non-empty status field marks a failure, and its msg is shown. If
                            // status is missing or empty, the reply's pushstatus is passed on as
                            // success.
                            if (!jobj.optString("status").equals("")) {
                                getHandler().sendMessage(getHandler().obtainMessage(ERROR, jobj.getString("msg")));
                            } else {
                                getHandler().sendMessage(getHandler().obtainMessage(SUCCESSFUL, jobj.getString("pushstatus")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void resultFailure(Object msg) {
                        // Failures are left to the base callback; the page state and preferences
                        // stay as they were.
                        super.resultFailure(msg);
                    }
                }, "/cihimobile/appeal1_5_7/pushstatus/", map, "POST", false);
            }
        });
    }

    /**
     * 处理Handler的回调
     *
     * @param msg
     */
    @Override
    protected void handlerPacketMsg(Message msg) {

        switch (msg.what) {
            case ERROR:
                ToastUtil.show((String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case SUCCESSFUL:
                // Saves the server's value exactly as returned. The flag and background below flip
                // rather than read that value.
                SPUtil.getInstance().setStringPreferences("config_pushstatus", (String) msg.obj);
                if (friendPushstate) {
                    cbFriendPrompt.setBackgroundResource(R.drawable.check_msg_false);
                    friendPushstate = false;
                } else {
                    cbFriendPrompt.setBackgroundResource(R.drawable.check_msg_true);
                    friendPushstate = true;
                }
                break;
        }

        super.handlerPacketMsg(msg);
    }
}
