/*
 * Helpers shared by the group screens: one fills a horizontal row with member avatars, the other
 * posts a change to one field of a group. initGroupMembersList waits for the first layout pass so
 * the row's width is known, then inflates as many avatar items as fit, with the owner first when
 * asked. postUpdateGroup wraps one type/value pair in a request body and turns the network
 * callbacks into ActionCallback success or failure.
 */
package com.cynorio.ui.activity.group;

import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.common.ViewTreeUtil;
import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.util.PhotoThumbUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUtil {
    public static void initGroupMembersList(LinearLayout membersLayout, GroupInfo groupInfo, final boolean isShowOwner) {
        final LayoutInflater inflater = LayoutInflater.from(membersLayout.getContext());
        final List<GroupInfo.Member> members = groupInfo.getMembers();
        membersLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Fixed slot width of 36dp in pixels; each avatar item is counted as taking this much room
        // when working out how many fit.
        int itemWidth = DisplayUtil.dp2px(36);
        ViewTreeUtil.addOnGlobalLayoutListener(membersLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; without it every later layout
                // pass would rebuild the row.
                ViewTreeUtil.removeGlobalLayoutListener(membersLayout, this);
                // Clears items from an earlier call, so repeated calls on the same layout don't
                // stack avatars.
                membersLayout.removeAllViews();

                // Integer division floors: a 360px row with 108px slots (36dp at density 3) gives
                // 3, and a row of zero width gives 0, so nothing is added.
                int countEveryLine = membersLayout.getWidth() / itemWidth;
                // With the owner shown, slot 0 is the manager and member i-1 fills slot i, so 5
                // members give 6 avatars before the width cap is applied.
                int total = isShowOwner ? (1 + members.size()) : members.size();
                int count = Math.min(countEveryLine, total);
                for (int i = 0; i < count; i++) {
                    String headUrl;
                    if (isShowOwner) {
                        if (i == 0) {
                            headUrl = groupInfo.getManager().getHeadurl();
                        } else {
                            headUrl = members.get(i - 1).getHeadurl();
                        }
                    } else {
                        headUrl = members.get(i).getHeadurl();
                    }
                    View itemView = inflater.inflate(R.layout.item_group_members, membersLayout, false);
                    SimpleDraweeView ivHead = (SimpleDraweeView) itemView.findViewById(R.id.ivHead);
                    // Each head URL is rewritten to its list-width thumbnail before the image
                    // loads.
                    Uri uri = Uri.parse(PhotoThumbUtil.getUrlByThumbnail(headUrl, PhotoThumbUtil.PhotoThumb.LISTW));
                    ivHead.setImageURI(uri);
                    membersLayout.addView(itemView, i);
                }
            }
        });

    }

    /**
     * Sends a body shaped as {id, item:[{type: pair.first, value: pair.second}]}, so each call
     * changes exactly one field. Server errors and HTTP failures both reach callback.failure with
     * their message, while success always reports a fixed message rather than anything from the
     * response.
     */
    public static void postUpdateGroup(String groupId, Pair<String, String> pair, final ActionCallback<String> callback) {
        try {
            String userName = Api.getInstance().getUserName();
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("id", groupId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", pair.first);
            jsonObject.put("value", pair.second);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            bodyObject.put("item", jsonArray);

            CihiVolleyUtil.doPost("https://api.service.example/mobile/group1_5_9/update/" + userName, bodyObject, new JSONRequestCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    super.onError(errCode, errMsg);
                    callback.failure(errMsg);
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    callback.failure(message);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    callback.success("修改成功");
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON is only printed, and the callback then gets
            // neither success nor failure.
            e.printStackTrace();
        }
    }

}
