// Stands in for the NetEase IM SDK (com.netease.nimlib): a team notification naming the members it concerns.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.stub.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class MemberChangeAttachment extends NotificationAttachment {
    private ArrayList<String> targets;
    private Map<String, Object> extension;

    public MemberChangeAttachment(String attach) {
        super(attach);
    }

    @Override
    protected void load(JSONObject o) {
        super.load(o);
        targets = new ArrayList<>();
        JSONArray a = o.optJSONArray("targets");
        for (int i = 0; a != null && i < a.length(); i++) {
            targets.add(a.optString(i));
        }
        JSONObject ext = o.optJSONObject("extension");
        extension = ext == null ? null : Json.toMap(ext);
    }

    @Override
    protected void save(JSONObject o) throws JSONException {
        super.save(o);
        o.put("targets", new JSONArray(targets));
        if (extension != null) {
            o.put("extension", Json.wrap(extension));
        }
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public Map<String, Object> getExtension() {
        return extension;
    }
}
