// Stands in for the NetEase IM SDK (com.netease.nimlib): a file carried by a message. Before sending, a file with a local
// path and no url is uploaded to the backend's file store (PUT {base}/files/...) and gets its url.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.stub.Json;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected String thumbPath;
    protected String url;
    protected String extension;
    protected long size;

    public FileAttachment() {
    }

    public FileAttachment(String attach) {
        try {
            load(new JSONObject(attach));
        } catch (JSONException ignore) {
            // an unreadable attachment stays empty
        }
    }

    protected void load(JSONObject o) {
        path = Json.str(o, "path");
        thumbPath = Json.str(o, "thumbPath");
        url = Json.str(o, "url");
        extension = Json.str(o, "ext");
        size = o.optLong("size");
    }

    protected void save(JSONObject o, boolean send) throws JSONException {
        if (!send) {
            o.putOpt("path", path);
            o.putOpt("thumbPath", thumbPath);
        }
        o.putOpt("url", url);
        o.putOpt("ext", extension);
        o.put("size", size);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            save(o, send);
        } catch (JSONException ignore) {
            // only finite numbers are put
        }
        return o.toString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
