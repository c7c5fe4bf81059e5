/*
 * Checks whether the signed-in user already belongs to a group before applying. queryGroupInfo
 * posts the group id, and on success isMember matches the user name against the returned members.
 * The result either reaches the view's handler as a notice message or triggers applyGroup(false)
 * on the view.
 */
package com.cynorio.ui.activity.group.presenter;

import android.text.TextUtils;

import com.cynorio.common.Constants;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.util.ArrayUtils;

import java.util.List;

import org.json.JSONObject;

public class GroupApplyPresenter extends BaseViewPresenter<GroupApplyPresenter.ApplyView> {

    public GroupApplyPresenter(ApplyView view) {
        super(view);
    }

    /**
     * A member gets message Constants.Error.CODE_412 with a notice on the view's handler. A
     * non-member is passed on with applyGroup(false). The failure and error callbacks only call super.
     */
    public void queryGroupInfo(String groupId) {
        try {
            // The current user name forms the last path segment of the request URL.
            String userName = Api.getInstance().getUserName();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", groupId);

            CihiVolleyUtil.doPost("https://api.service.example/mobile/group1_5_9/groupinfo/" + userName, jsonObject, new GsonRequestCallback<GroupInfo>(GroupInfo.class) {
                @Override
                public void onSuccess(GroupInfo result) {
                    super.onSuccess(result);
                    List<GroupInfo.Member> members = result.getMembers();
                    if (isMember(members)) {
                        // Sent through the view's handler instead of being called directly, so the
                        // view decides how the notice is shown.
                        getView().getHandler().obtainMessage(Constants.Error.CODE_412, "已加入该群，赶紧和小伙伴们聊天吧").sendToTarget();
                    } else {
                        getView().applyGroup(false);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    super.onError(errCode, errMsg);
                }
            });
        } catch (Exception e) {
            // Exceptions while building the body are only printed, and the view gets no callback.
            e.printStackTrace();
        }
    }

    /**
     * Compares the current user name with each member's getHino value; TextUtils.equals treats two
     * nulls as equal and a single null as unequal, and an empty list returns false.
     */
    private boolean isMember(List<GroupInfo.Member> members) {
        String userName = Api.getInstance().getUserName();
        if (!ArrayUtils.isEmpty(members)) {
            for (GroupInfo.Member member : members) {
                if (TextUtils.equals(userName, member.getHino())) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface ApplyView extends BasePresenterView {

        void applyGroup(boolean isMember);

        void applySuccess(String groupId);
    }
}
