/*
 * Turns a user-info JSON response into a Bundle, stores it in the local user table, and notifies
 * listeners through EventBus and the UserInfo handler. modifyUserinfo stores edited fields for the
 * logged-in user. getUserInfo treats a non-empty "msg" as a server error, and then only forwards
 * that text to the UserInfo handler. For the logged-in user's own profile it also caches VIP end
 * time and live state in preferences and updates the head image in the login record. For any other
 * user it caches the avatar and nickname instead. The singleton holds no state of its own.
 */
package com.cynorio.protocol.userinfo;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.cynorio.db.DBHelperUtil;
import com.cynorio.event.Event;
import com.cynorio.event.NotifyUserInfo;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.util.AvatarAndNicknameUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.UserLoginMode;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoForHttp {

    /**
     * Filled lazily by getInstance; the class has no other fields.
     */
    public static UserinfoForHttp userinfoForHttp;

    /**
     * Double-checked creation under the class lock: the first caller that finds it null inside the
     * lock creates the instance and returns it.
     */
    public static UserinfoForHttp getInstance() {
        if (null == userinfoForHttp) {
            synchronized (UserinfoForHttp.class) {
                if (null == userinfoForHttp) {
                    return userinfoForHttp = new UserinfoForHttp();
                }
            }
        }
        return userinfoForHttp;
    }

    /**
     * A null or empty string is ignored and nobody is notified; malformed JSON throws
     * JSONException to the caller before anything is stored.
     */
    public void getUserInfo(String userInfoResult) throws JSONException {
        if (!TextUtils.isEmpty(userInfoResult)) {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(userInfoResult);
            // optString returns "" for a missing key, so a response without msg takes this success
            // branch.
            if (TextUtils.isEmpty(jsonObject.optString("msg"))) {
                bundle.putString("hino",
                        jsonObject.optString("hino"));
                bundle.putString(
                        "username",
                        jsonObject.optString("username"));
                bundle.putString("age",
                        jsonObject.optString("age"));
                bundle.putString("sex",
                        jsonObject.optString("sex"));
                bundle.putString(
                        "province",
                        jsonObject.optString("province"));
                bundle.putString("city",
                        jsonObject.optString("city"));
                bundle.putString(
                        "career",
                        jsonObject.optString("career"));
                bundle.putString("hobby",
                        jsonObject.optString("hobby"));
                bundle.putString(
                        "signature",
                        jsonObject.optString("signature"));
                bundle.putString(
                        "distance",
                        jsonObject.optString("distance"));
                bundle.putString("birth",
                        jsonObject.optString("birth"));
                bundle.putString(
                        "constellation",
                        jsonObject.optString("constellation"));
                bundle.putString(
                        "inithead",
                        jsonObject.optString("inithead"));
                bundle.putString(
                        "homepage",
                        jsonObject.optString("homepage"));
                // The server keys charmlevel and charmvalue are stored under the names charm_level
                // and charm_value.
                bundle.putString(
                        "charm_level",
                        jsonObject.optString("charmlevel"));
                bundle.putString(
                        "charm_value",
                        jsonObject.optString("charmvalue"));
                bundle.putString("iscontact",
                        jsonObject.optString("iscontact"));
                bundle.putString("usertype",
                        jsonObject.optString("usertype"));
                bundle.putString("closed",
                        jsonObject.optString("closed"));
                // VIP end time, and live state below, reach preferences only when hino equals the
                // logged-in user name; the bundle gets them either way.
                String vipendtime = jsonObject.optString("viptime");
                if (TextUtils.equals(jsonObject.optString("hino"), Api.getInstance().getUserName())) {
                    SPUtil.getInstance().setOwnerVipEndTime(vipendtime);
                }
                bundle.putString("viptime", vipendtime);
                String livestatus = jsonObject.optString("livestatus");
                if (TextUtils.equals(jsonObject.optString("hino"), Api.getInstance().getUserName())) {
                    SPUtil.getInstance().setLiverState(livestatus);
                }
                bundle.putString("livestatus", livestatus);
                // 直播预览图
                bundle.putString("livepreviewphoto", jsonObject.optString("livepreviewphoto"));
                // 直播预览地址
                bundle.putString("livepreviewurl", jsonObject.optString("livepreviewurl"));
                // When relation is "2" the bundle has no pubsub key at all; any other value,
                // including "", is copied.
                if (!TextUtils.equals(jsonObject.optString("relation"), "2")) {
                    bundle.putString("pubsub", jsonObject.optString("relation"));
                }

            } else {
                // Error branch: only status and msg go in, and the msg check below routes this
                // bundle to the error message.
                bundle.putString("status", jsonObject.optString("status"));
                bundle.putString("msg", jsonObject.optString("msg"));
            }
            // The success branch puts no msg key, so getString yields null here; this is true
            // exactly when the JSON msg was empty.
            if (TextUtils.isEmpty(bundle.getString("msg"))) {
                DatabaseUtil databaseUtil = new DatabaseUtil();
                // The database is opened and closed around this one write, and the EventBus post
                // comes only after the write returns.
                databaseUtil.open();
                databaseUtil.insertOrUpdateUser(bundle);
                databaseUtil.close();
                EventBus.getDefault().post(new NotifyUserInfo().setBundle(bundle).setHino(bundle.getString("hino", "")));
                // A profile without hino is still stored and posted, but it skips both the
                // own-user and the other-user updates.
                if (!StringUtil.isEmpty(bundle.getString("hino"))) {
                    if (TextUtils.equals(Api.getInstance().getUserName(), bundle.getString("hino", ""))) {// 当前登录用户
                        DBHelperUtil mDBHelperUtil = new DBHelperUtil();
                        mDBHelperUtil.open();
                        ContentValues mContentValues_Status = new ContentValues();
                        mContentValues_Status.put("head_img", bundle.getString("inithead"));
                        mContentValues_Status.put("username", bundle.getString("hino"));
                        // The login record is updated only for a non-empty inithead, so a blank
                        // avatar never clears it; rows are matched by loginflag 1.
                        if (!StringUtil.isEmpty(bundle.getString("inithead"))) {
                            mDBHelperUtil.update(mContentValues_Status, "loginflag = ? ", new String[]{"1"});
                        }
                        mDBHelperUtil.close();
                        //广播更新头像
                        if (!UserLoginMode.getInstance().isLoadHead()) {
                            if (HandlerTask.getInstance().getBroadcstHandler() != null) {
                                HandlerTask.getInstance().getBroadcstHandler().sendEmptyMessage(HandlerTask.BROADCASTREFRESH);
                            }
                        }
                    } else {
                        // 缓存其他用户的头像和昵称
                        AvatarAndNicknameUtil.addAvatarAndNicknameData(bundle.getString("hino"), // 用户名
                                bundle.getString("inithead"), // 头像地址
                                bundle.getString("username")); // 昵称
                    }
                }

                // The receiver gets the same Bundle object that was posted on EventBus, attached
                // as message data.
                if (UserInfo.getHandler() != null) {
                    Message msg = UserInfo.getHandler().obtainMessage();
                    msg.what = Event.USERINFO;
                    msg.setData(bundle);
                    UserInfo.getHandler().sendMessage(msg);
                }

            } else {
                // Same what code as success; here obj holds the error String and no data Bundle is
                // set.
                if (UserInfo.getHandler() != null) {
                    Message msg = UserInfo.getHandler().obtainMessage();
                    msg.what = Event.USERINFO;
                    msg.obj = bundle.getString("msg");
                    UserInfo.getHandler().sendMessage(msg);
                }
            }
        }

    }

    /**
     * A null bundle does nothing. The caller's Bundle is modified: hino is overwritten with the
     * current user name so the row is always the logged-in user's.
     */
    public void modifyUserinfo(Bundle bundle) {
        if (bundle != null) {
            DatabaseUtil databaseUtil = new DatabaseUtil();
            databaseUtil.open();
            bundle.putString("hino", Api.getInstance().getUserName());
            databaseUtil.insertOrUpdateUser(bundle);
            databaseUtil.close();

            String strheadUrl = bundle.getString("inithead");
            // Here the login-table row is matched by username, not by loginflag as in getUserInfo,
            // and is updated only for a non-empty inithead.
            if (!StringUtil.isEmpty(strheadUrl)) {
                DBHelperUtil mDBHelperUtil = new DBHelperUtil();
                mDBHelperUtil.open();
                ContentValues mContentValues_Status = new ContentValues();
                mContentValues_Status.put("head_img", strheadUrl);
                mDBHelperUtil.update(mContentValues_Status, "username = ? ", new String[]{Api.getInstance().getUserName()});
                mDBHelperUtil.close();
            }
        }
    }
}
