// Stands in for the NetEase IM SDK (com.netease.nimlib): a team notification that members were muted or unmuted.
package com.netease.nimlib.sdk.team.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MuteMemberAttachment extends MemberChangeAttachment {
    private boolean mute;

    public MuteMemberAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject o) {
        super.load(o);
        mute = o.optBoolean("mute");
    }

    @Override
    protected void save(JSONObject o) throws JSONException {
        super.save(o);
        o.put("mute", mute);
    }

    public boolean isMute() {
        return mute;
    }
}
