/*
 * Runs the chat screen's server requests and IM SDK lookups. getTools reads the user's props and
 * may turn on AutoDeleteControl. getOwnerSiboState posts a live-status request and hands a price
 * string to OnChatListener. getSessionInfo refreshes a P2P user, or fetches team group info into
 * the local database and closes the screen on httpCode 441. isGroupMember checks the SDK team list
 * synchronously. The requests report back through GsonRequestCallback overrides, and the callbacks
 * share the context and listener given to the constructor.
 */
package com.cynorio.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynorio.R;
import com.cynorio.bean.cndj.PropItem;
import com.cynorio.bean.cndj.Props;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.entity.GroupInfo;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.ui.activity.broadcast.sibo.NewLiverState;
import com.cynorio.ui.activity.broadcast.sibo.SiboSaleset;
import com.cynorio.ui.activity.broadcast.sibo.SiboValueUtil;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.im.audodelte.AutoDeleteControl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatPresenter {


    /**
     * Must be an Activity whenever getSessionInfo can reach the httpCode 441 branch, because that
     * branch casts it to Activity in order to finish it.
     */
    private Context context;
    /**
     * May be null; getOwnerSiboState checks it before delivering a value.
     */
    private OnChatListener listener;

    public IMChatPresenter(Context context, OnChatListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 查询我的道具,拥有类型3的有效道具时开启自动删除
     */
    public void getTools() {
        try {
            // The user name is appended to the request path. Exceptions thrown while building or
            // sending the request are caught below and only printed.
            CihiVolleyUtil.doGet("https://api.example/mobile/integral1_5_9/mytools/" + Api.getInstance().getUserName(),
                    new GsonRequestCallback<Props>(Props.class) {
                        @Override
                        public void onSuccess(Props props) {
                            super.onSuccess(props);
                            // An item of type "3" with a non-empty end time turns auto-delete on.
                            // If several items match, each one calls setDeadline, so the last one
                            // with a timeout sets the final deadline. For example, timeouts "30"
                            // and then "60" leave 60.
                            for (PropItem propItem : props.getItem()) {
                                if (TextUtils.equals(propItem.getType(), "3")) {
                                    if (!TextUtils.isEmpty(propItem.getEndtime())) {
                                        // Without a timeout, auto-delete is still enabled, and the
                                        // deadline stays at whatever AutoDeleteControl already
                                        // holds.
                                        if (!TextUtils.isEmpty(propItem.getType3timeout())) {
                                            AutoDeleteControl.getInstance().setDeadline(
                                                    Integer.parseInt(propItem.getType3timeout()));
                                        }
                                        AutoDeleteControl.getInstance().setAutoDelete(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int httpCode, String errorMsg) {
                            super.onError(httpCode, errorMsg);
                        }

                        @Override
                        public void onFailure(int httpCode, String failureMsg) {
                            super.onFailure(httpCode, failureMsg);
                            // Failures are forwarded to onError, so both paths end in the same
                            // handling.
                            onError(httpCode, failureMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是群在群里
     */
    public boolean isGroupMember(String sessionId) {
        // This is a blocking SDK query, so the caller waits until the whole team list is returned.
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
        boolean isGroupMember = false;
        String groupId = "";
        if (!ArrayUtils.isEmpty(teams)) {
            for (Team team : teams) {
                // Only the first team whose id equals sessionId is examined. The loop stops there
                // even if that team carries no groupid.
                if (TextUtils.equals(team.getId(), sessionId)) {
                    String extServer = team.getExtServer();
                    if (extServer != null) {
                        try {
                            // Malformed extServer JSON is caught and printed, and groupId stays
                            // empty.
                            JSONObject jsonObject = new JSONObject(extServer);
                            groupId = jsonObject.optString("groupid", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
        // The result is true only when the matched team's extServer has a non-empty "groupid". For
        // example, {"groupid":"88"} gives true. No matching team, a null extServer, bad JSON or a
        // missing key all give false.
        if (!TextUtils.isEmpty(groupId)) {
            isGroupMember = true;
        }
        return isGroupMember;
    }


    /**
     * Receives the price string worked out by getOwnerSiboState.
     */
    public interface OnChatListener {
        void getSiboVlue(String siboVlue);
    }

    /**
     * 获取主播实时的司波
     */
    public void getOwnerSiboState() {
        // No request is made unless the stored liver state is exactly "1".
        if (!TextUtils.equals("1", SPUtil.getInstance().getLiverState())) {
            return;
        }
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("hino", Api.getInstance().getUserName());
            CihiVolleyUtil.doPost("https://api.example/mobile/live/status/" + Api.getInstance().getUserName(),
                    requestData,
                    new GsonRequestCallback<NewLiverState>(NewLiverState.class, 200) {
                        @Override
                        public void onSuccess(NewLiverState result) {
                            LiverStateItem data = result.getData();
                            // With no data in the response, the listener is not called.
                            if (data == null) return;
                            String type = data.getType();
                            // The type is treated as 1-based. Type "2" gives index 1, the second
                            // entry of the sibo sale sets.
                            int index = Integer.parseInt(type) - 1;
                            SiboSaleset siboSaleset = SiboValueUtil.getInstance().getSiboSalesets().get(index);
                            if (listener != null){
                                // A non-empty livePrice wins; otherwise the sale set's value is
                                // sent. The sale set is looked up either way.
                                listener.getSiboVlue(TextUtils.isEmpty(data.getLivePrice()) ? siboSaleset.getValue() : data.getLivePrice());
                            }

                        }

                        @Override
                        public void onError(int httpCode, String errorCode) {
                            super.onError(httpCode, errorCode);
                        }

                        @Override
                        public void onFailure(int httpCode, String exceptionMsg) {
                            super.onFailure(httpCode, exceptionMsg);
                            // As in getTools, failures fall through to onError.
                            onError(httpCode, exceptionMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据ID获取会话信息
     */
    public void getSessionInfo(final String sessionId, final SessionTypeEnum sessionTypeEnum) {
        // The session type must not be null, since switching on a null enum throws. Session types
        // other than P2P and Team do nothing.
        switch (sessionTypeEnum) {
            case P2P:
                //更新个人信息
                UserInfoUtil.getUserInfo(sessionId, sessionTypeEnum);
                break;
            case Team:
                try {
                    String username = Api.getInstance().getUserName();
                    JSONObject requestData = new JSONObject();
                    // The request id comes from UserInfoUtil.getGroupId(sessionId), not the raw IM
                    // session id.
                    requestData.put("id", UserInfoUtil.getGroupId(sessionId));
                    CihiVolleyUtil.doPost("https://api.example/mobile/group1_5_9/groupinfo/" + username, requestData,
                            new GsonRequestCallback<GroupInfo>(GroupInfo.class) {
                                @Override
                                public void onSuccess(GroupInfo result) {
                                    super.onSuccess(result);
                                    // A fresh DatabaseUtil is opened for each success and closed
                                    // right after the update; open must come before
                                    // updateGroupInfo.
                                    DatabaseUtil db = new DatabaseUtil();
                                    db.open();
                                    db.updateGroupInfo(result);
                                    db.close();
                                }

                                @Override
                                public void onFailure(int httpCode, String errorCode) {
                                    // Unlike the other callbacks, onFailure here is not forwarded
                                    // to onError, so the httpCode 441 handling runs only from
                                    // onError.
                                    super.onFailure(httpCode, errorCode);
                                }

                                @Override
                                public void onError(int httpCode, String errorMsg) {
                                    super.onError(httpCode, errorMsg);
                                    // On httpCode 441 the group_is_destory message is shown. The
                                    // session's history and its recent-contact entry are deleted,
                                    // and the screen is finished.
                                    if (httpCode == 441) {
                                        ToastUtil.show(R.string.group_is_destory);
                                        // The no-argument Handler posts to the current thread's
                                        // looper, so the deletions run after this callback
                                        // returns, while finish below runs at once.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, sessionTypeEnum);
                                                NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, sessionTypeEnum);
                                            }
                                        });
                                        ((Activity)context).finish();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
