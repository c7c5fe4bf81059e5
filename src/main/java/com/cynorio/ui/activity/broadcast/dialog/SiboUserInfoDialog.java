/*
 * Shows a user's profile card in a dialog built from a Bundle of string fields, and lets the
 * viewer follow or unfollow that user. The constructor builds the dialog at once and registers the
 * instance on the default EventBus. The dismiss listener unregisters it and posts a
 * DialogDismissEvent, so each instance is meant to be shown and dismissed once. A tap on the
 * follow button sends a concern-state request through ApiByHTTP. Its callback updates the local
 * database, then posts a message to the handler, which changes the button label or shows an error
 * toast; the label is the only record of the current follow state.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.event.DialogDismissEvent;
import com.cynorio.event.ExitSiboSubUiEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SiboUserInfoDialog implements View.OnClickListener {

    /**
     * Message codes for the handler: ERROR shows a toast, while CONCERN and CANCEL_CONCERN switch
     * the follow button label.
     */
    private static final int ERROR = 0;
    private static final int CONCERN = 1;
    private static final int CANCEL_CONCERN = 2;

    private Context context;
    private Dialog dialog;

    private SimpleDraweeView head;
    private TextView name, age, xz, location, follow;
    private ImageView sex;
    /**
     * Read by key when the dialog is built ("inithead", "username", "sex", "age", "constellation",
     * "province", "city", "pubsub"); on unfollow it is also written back to the database with
     * "iscontact" set to "0".
     */
    private Bundle userInfo;
    /**
     * Identifies the shown user in both follow requests, in the database calls and in the remarks
     * removal.
     */
    private String hino;

    /**
     * Builds the whole dialog right away, and show() must then be called to display it; userInfo
     * must not be null because initDialog reads it directly.
     */
    public SiboUserInfoDialog(Context context, String hino, Bundle userInfo) {
        this.context = context;
        this.hino = hino;
        this.userInfo = userInfo;
        initDialog();
    }

    /**
     * Does nothing if the dialog is already hidden; an actual dismissal runs the dismiss listener
     * set in initDialog.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initDialog() {
        // Registered before the dialog is created so that exitSiboSubUi can close it while it is
        // open.
        EventBus.getDefault().register(this);
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.sibo_userinfo_layout, null);
        head = view.findViewById(R.id.head);
        name = view.findViewById(R.id.name);
        sex = view.findViewById(R.id.sex);
        age = view.findViewById(R.id.age);
        xz = view.findViewById(R.id.xz);
        location = view.findViewById(R.id.location);
        follow = view.findViewById(R.id.follow);

        // Each field is set only when its bundle value is non-empty, so a missing value leaves the
        // layout's default content in place.
        if (!TextUtils.isEmpty(userInfo.getString("inithead"))) {
            ImageLoaderHelper.displayImage(userInfo.getString("inithead"), head);
        }

        if (!TextUtils.isEmpty(userInfo.getString("username"))) {
            FaceConvertUtil.setTextKeepEmoji(name, userInfo.getString("username"));
        }

        // Any sex value other than exactly "男" (male), including null, gets the women icon.
        if (TextUtils.equals("男", userInfo.getString("sex"))) {
            sex.setImageResource(R.drawable.ic_sibo_men);
        } else {
            sex.setImageResource(R.drawable.ic_sibo_women);
        }

        if (!TextUtils.isEmpty(userInfo.getString("age"))) {
            // Appends the years-of-age character, so "23" shows as "23岁".
            age.setText(userInfo.getString("age") + "岁");
        }

        if (!TextUtils.isEmpty(userInfo.getString("constellation"))) {
            xz.setText(userInfo.getString("constellation"));
        }

        // Needs both parts: province "A" and city "B" shows "A B", while a missing city leaves the
        // field untouched.
        if (!TextUtils.isEmpty(userInfo.getString("province")) && !TextUtils.isEmpty(userInfo.getString("city"))) {
            location.setText(userInfo.getString("province") + " " + userInfo.getString("city"));
        }

        // A pubsub of "1" or "2" means the viewer already follows this user, so the button offers
        // "取消关注" (unfollow); any other value, null included, shows "关注TA" (follow).
        if (userInfo.getString("pubsub") != null
                && ("1".equals(userInfo.getString("pubsub")) || "2".equals(userInfo.getString("pubsub")))) {
            follow.setText("取消关注");
        } else {
            follow.setText("关注TA");
        }

        follow.setOnClickListener(this);
        dialog.setContentView(view);
        // Both the back key and an outside tap close the dialog and so run the dismiss listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Unregisters first so the bus keeps no reference after dismissal, then posts
        // DialogDismissEvent for other subscribers.
        dialog.setOnDismissListener(dialog -> {
            EventBus.getDefault().unregister(SiboUserInfoDialog.this);
            EventBus.getDefault().post(new DialogDismissEvent());
        });
    }

    /**
     * The network callbacks report through this handler, so the label and the toast change on the
     * looper of the thread that built the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONCERN:
                    follow.setText("取消关注");
                    break;

                case CANCEL_CONCERN:
                    follow.setText("关注TA");
                    break;

                case ERROR:
                    ToastUtil.show(R.string.getdataerror);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow:
                // The request is chosen from the button text: "取消关注" sends state "1" to unfollow,
                // and any other text sends "0" to follow.
                if (TextUtils.equals("取消关注", follow.getText().toString())) {
                    ApiByHTTP.getInstance().setConcernState(new HttpPostCallback() {
                        @Override
                        public void resultSuccess(String json) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // A non-empty "type" means success, and otherwise a non-empty
                                // "status" means an error; a reply with neither changes nothing
                                // and shows nothing, and a JSON parse failure is only logged.
                                if (!jsonObj.optString("type").equals("")) {
                                    Api.getInstance().setContactsRefreshState(true);

                                    DatabaseUtil dbUtil = new DatabaseUtil();
                                    // On unfollow the user row is saved with iscontact "0", the
                                    // concern row for hino is deleted and their remarks are
                                    // removed, all before the label changes.
                                    userInfo.putString("iscontact", "0");
                                    dbUtil.open();
                                    dbUtil.insertOrUpdateUser(userInfo);
                                    dbUtil.delConcern(hino);
                                    dbUtil.close();
                                    RemarksUtil.dltRemarksData(hino);

                                    handler.sendEmptyMessage(CANCEL_CONCERN);
                                } else if (!jsonObj.optString("status").equals("")) {
                                    handler.sendEmptyMessage(ERROR);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFailure() {
                            handler.sendEmptyMessage(ERROR);
                        }
                    }, hino, "1");
                } else {
                    ApiByHTTP.getInstance().setConcernState(new HttpPostCallback() {
                        @Override
                        public void resultSuccess(String json) {
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                if (!jsonObj.optString("type").equals("")) {
                                    Api.getInstance().setContactsRefreshState(true);

                                    // On follow only hino and pubsub "1" are written, from a fresh
                                    // bundle rather than userInfo, which marks the stored row as
                                    // followed.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hino", hino);
                                    bundle.putString("pubsub", "1");
                                    DatabaseUtil dbUtil = new DatabaseUtil();
                                    dbUtil.open();
                                    dbUtil.insertOrUpdateUser(bundle);
                                    dbUtil.close();

                                    handler.sendEmptyMessage(CONCERN);
                                } else if (!jsonObj.optString("status").equals("")) {
                                    handler.sendEmptyMessage(ERROR);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void resultFailure() {
                            handler.sendEmptyMessage(ERROR);
                        }
                    }, hino, "0");
                }
                break;
        }
    }

    /**
     * Closes the dialog when an ExitSiboSubUiEvent is posted, on the main thread; the close also
     * runs the dismiss listener.
     */
    @Subscribe
            (threadMode = ThreadMode.MainThread)
    public void exitSiboSubUi(ExitSiboSubUiEvent event) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
