/*
 * Decides whether the user may create another group and supplies the text describing the limits.
 * initData stores the callback, restores the last cached create count and member cap from
 * preferences, then fetches fresh config. setResponseData overwrites them with any returned
 * values, reports the outcome as a Pair of allowed flag and message, and caches the new values.
 * getDescText reads whichever values are current, cached or fetched.
 */
package com.cynorio.ui.activity.group.presenter;

import android.util.Pair;
import android.widget.Toast;

import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.net.VolleyUtil;

import org.json.JSONObject;

public class GroupCreatePresenter extends BaseViewPresenter<GroupCreatePresenter.GroupCreateView> {

    /**
     * Kept as strings: the count is parsed only when deciding, and both values go into getDescText
     * as they are. These defaults apply until preferences or the server supply values.
     */
    public String maxCanCreateGroupCount = "0";
    public String maxGroupMembers = "30";

    /**
     * The same names serve as response fields and preference keys, so a cached value is read back
     * under the key it was stored with.
     */
    private static final String[] CONFIG_KEYS = {"enablenum", "maxmems"};

    /**
     * Set in initData; while it is null, setResponseData updates and caches values without
     * reporting.
     */
    private ActionCallback<Pair<Boolean, String>> loadCallback;

    public GroupCreatePresenter(GroupCreateView view) {
        super(view);
    }

    public interface GroupCreateView extends BasePresenterView {

        void initData();


    }

    public String getDescText() {
        // Example: count "2" and cap "30" give a two-line text naming 2 groups and 30 members.
        String desc = "1.你当前可以创建" + maxCanCreateGroupCount + "个群组\n" + "2.你当前创建群组的群组容量为" + maxGroupMembers + "人";
        return desc;
    }


    /**
     * Missing keys keep the current values. A count below 1 fails in both branches; the two
     * branches differ only in the second string, "" or "0". A non-numeric count is reported as a
     * failure, and the values are still cached below.
     */
    private void setResponseData(JSONObject result) {
        try {
            maxCanCreateGroupCount = result.optString("enablenum", maxCanCreateGroupCount);
            maxGroupMembers = result.optString("maxmems", maxGroupMembers);
            if (loadCallback != null) {
                if (BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    if (Integer.parseInt(maxCanCreateGroupCount) < 1) {
                        loadCallback.success(new Pair<>(false, "无法创建更多群组"));
                    } else {
                        loadCallback.success(new Pair<>(true, ""));
                    }
                } else {
                    if (Integer.parseInt(maxCanCreateGroupCount) < 1) {
                        loadCallback.success(new Pair<>(false, "无法创建更多群组"));
                    } else {
                        loadCallback.success(new Pair<>(true, "0"));
                    }
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            loadCallback.success(new Pair<>(false, "无法创建更多群组"));
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Cache the group config values for the next launch
        for (String key : CONFIG_KEYS) {
            // Only keys present in the response are stored, so a partial reply leaves the other
            // cached value as it was.
            if (result.has(key)) {
                SPUtil.getInstance().setStringPreferences(key, result.optString(key));
            }
        }
    }

    private void getGroupConfig() {
        String userName = Api.getInstance().getUserName();
        // Only onSuccess and onError are overridden here; on any other outcome the load callback
        // is not called.
        VolleyUtil.doGet("https://api.service.example/mobile/group1_5_9/configs/" + userName, new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                setResponseData(result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                ToastUtil.showToast(getContext(), errMsg, Toast.LENGTH_SHORT);
            }
        });
    }


    public void initData(ActionCallback<Pair<Boolean, String>> loadCallback) {
        this.loadCallback = loadCallback;
        // Cached values load before the request, so getDescText shows the last known limits rather
        // than defaults while the fetch runs; the fetch overwrites them later.
        maxCanCreateGroupCount = SPUtil.getInstance().getStringPreferences("enablenum", maxCanCreateGroupCount);
        maxGroupMembers = SPUtil.getInstance().getStringPreferences("maxmems", maxGroupMembers);
        getGroupConfig();
    }


}
