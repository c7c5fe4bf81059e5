/*
 * Reports one private-stream action for the current user by POSTing the JSON it was given to a
 * behaviour endpoint. The user name is part of the path. The caller gets no result: errors are
 * logged and exceptions are swallowed.
 */
package com.cynorio.util;

import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;

import org.json.JSONObject;

/**
 * 私播行为记录：bigType、conductType（1 收到申请 2 打开接听页 3 接受 4 拒绝）、id、conductToHino。
 * 只上报，不处理结果。
 */
public class CihiBehaviorRequest {

    private final JSONObject data;

    public CihiBehaviorRequest(JSONObject data) {
        // A null argument becomes an empty object, so the request still goes out with an empty
        // body.
        this.data = data == null ? new JSONObject() : data;
    }

    public void behaviorRequest() {
        try {
            // The user name is read when the report is sent, not when the object is built.
            CihiVolleyUtil.doPost("https://b.server.example/cihimobile/live/behavior/" + Api.getInstance().getUserName(),
                    data, new JSONRequestCallback(200) {
                        @Override
                        public void onError(int state, String msg) {
                            Log.d("behavior", "behavior request error " + state + " " + msg);
                        }
                    });
        } catch (Exception e) {
            // Catches any exception while building or queueing the request, so a failed report
            // never breaks the calling screen.
            e.printStackTrace();
        }
    }
}
