/*
 * Turns one XML reply-remind stanza in values[0] into a Bundle, stores it and announces it. A pull
 * parser fills the Bundle as tags arrive, and a flag tracks whether the parser is inside fromuser
 * or touser. While that flag is set, body, voiceid, text, duration and voice fields go to
 * from-prefixed keys, and otherwise to to-prefixed keys. On the first closing message tag it
 * requests the sender's profile when none is cached, inserts the remind, bumps the "reply" unread
 * counter, messages the remind handler and raises a notification built from totext and fromid.
 */
package com.im.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.cynorio.common.Constants;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.util.DatabaseUtil;
import com.im.observer.ObServerCustomerSystemManager;
import com.im.util.MessageUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemindManager extends ObServerCustomerSystemManager {
    @Override
    public void parse(String... values) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The string is encoded as UTF-8 and the parser is told the same encoding, so
            // characters round-trip; the encoding exception is caught below.
            InputStream is = new ByteArrayInputStream(
                    values[0].getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            // Stays null until a message start tag arrives; text events check for null, but body,
            // voiceid and delay start tags do not.
            Bundle bundle = null;
            // Set only on start tags and never cleared, so each text event is matched against the
            // most recently opened element name.
            String currentTagName = null;
            // Starts false and changes only on fromuser or touser start tags, never on end tags.
            // Fields that appear outside both blocks therefore land in the to-prefixed keys unless
            // a fromuser block came earlier.
            boolean isFrom = false;
            boolean isEnd = false;
            while (!isEnd) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTagName = parser.getName();
                        if (TextUtils.equals(currentTagName, "message")) {
                            bundle = new Bundle();
                            String from = parser.getAttributeValue(null, "from");
                            if (from != null) {
                                // Keeps the part before the first "@", e.g. "1001@host" gives
                                // "1001". Only null is skipped: an empty value or one with no "@"
                                // makes substring throw an unchecked exception that the catch
                                // clauses do not handle.
                                from = from.substring(0, from.indexOf("@"));
                            }

                            String to = parser.getAttributeValue(null, "to");
                            if (to != null) {
                                to = to.substring(0, to.indexOf("@"));

                            }
                            // fromid and toid are always put on the Bundle, as null when the
                            // attribute is missing.
                            bundle.putString("fromid", from);
                            bundle.putString("toid", to);
                        } else if (TextUtils.equals(currentTagName, "fromuser")) {
                            isFrom = true;
                        } else if (TextUtils.equals(currentTagName, "touser")) {
                            isFrom = false;
                        } else if (TextUtils.equals(currentTagName, "body")) {
                            // The body type is stored under fromtype or totype according to the
                            // current block; a missing attribute stores null.
                            String type = parser.getAttributeValue(null, "type");
                            if (isFrom) {
                                bundle.putString(
                                        "fromtype",
                                        type);
                            } else {
                                bundle.putString(
                                        "totype",
                                        type);
                            }
                        } else if (TextUtils.equals(currentTagName, "voiceid")) {
                            // The voiceid start tag supplies the voice type attribute, and its
                            // text is handled in the TEXT branch below.
                            String type = parser.getAttributeValue(null, "type");
                            if (isFrom) {
                                bundle.putString(
                                        "fromvoicetype",
                                        type);
                            } else {
                                bundle.putString(
                                        "tovoicetype",
                                        type);
                            }
                        } else if (TextUtils.equals(currentTagName, "delay")) {
                            // Only the presence of a delay element is recorded.
                            bundle.putBoolean("delay", true);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Calling equals directly is fine here, because an end tag always has a
                        // name.
                        if (parser.getName().equals("message")) {
                            if (bundle != null) {
                                // Looks up the sender's cached profile; a null fromid is passed
                                // through as is.
                                Bundle userInfo = DatabaseUtil.getUserInfo(bundle.getString("fromid"));
                                if (userInfo == null) {
                                    // The remind handler is handed to UserInfo before the profile
                                    // request. The cast requires the returned handler to be a
                                    // WeakReferenceHandler.
                                    UserInfo.setHandler((WeakReferenceHandler) MessageTask.getInstance().getMsgRemindHandler());
                                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                                    params.put("dest", bundle.getString("fromid"));
                                    // Posts dest=fromid to the user-info endpoint. A successful
                                    // body goes to UserinfoForHttp, JSON errors are only printed,
                                    // and a failure does nothing.
                                    ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                                        @Override
                                        public void resultSuccess(String content) {
                                            try {
                                                UserinfoForHttp.getInstance().getUserInfo(content);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void resultFailure() {

                                        }
                                    }, "/cihimobile/userinfo1_5_9/view/", params, "POST", false);
                                }
                                // Each message opens its own DatabaseUtil, inserts the Bundle and
                                // closes it again.
                                DatabaseUtil util = new DatabaseUtil();
                                util.open();
                                util.insertRemind(bundle);
                                util.close();
                                // Increases the "reply" unread counter with a type of 0.
                                DatabaseUtil.unreadMsgNumAdd("reply", 0);
                                if (MessageTask.getInstance().getMsgRemindHandler() != null) {
                                    MessageTask.getInstance().getMsgRemindHandler().sendEmptyMessage(Constants.What.NEW_REMIND);
                                }
                                // The notification gets a fresh Bundle holding only totext and
                                // fromid, not the whole parsed remind.
                                Bundle data = new Bundle();
                                data.putString("totext", bundle.getString("totext"));
                                data.putString("fromid", bundle.getString("fromid"));
                                MessageUtil.notifyUnreadRemindMsg(data);
                            }
                            // The first completed message ends parsing, so any later message in
                            // the same string is ignored.
                            isEnd = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (bundle != null) {
                            String text = parser.getText();
                            if (text != null) {
                                // commentid, tousername, date, the appeal fields and type are
                                // stored the same way in either block. Text, voiceurl, duration
                                // and voiceid depend on isFrom.
                                if (TextUtils.equals("commentid", currentTagName)) {
                                    bundle.putString("commentid", text);
                                } else if (TextUtils.equals("text", currentTagName) ||
                                        TextUtils.equals("voiceurl", currentTagName)) {
                                    if (isFrom) {
                                        bundle.putString("fromtext", text);
                                    } else {
                                        bundle.putString("totext", text);
                                    }
                                } else if (TextUtils.equals("tousername", currentTagName)) {
                                    bundle.putString("tousername", text);
                                } else if (TextUtils.equals("duration", currentTagName)) {
                                    if (isFrom) {
                                        bundle.putString("fromduration", text);
                                    } else {
                                        bundle.putString("toduration", text);
                                    }

                                } else if (TextUtils.equals("voiceid", currentTagName)) {

                                    if (isFrom) {
                                        bundle.putString(
                                                "fromvoiceid",
                                                text);
                                    } else {
                                        bundle.putString(
                                                "tovoiceid",
                                                text);
                                    }
                                } else if (TextUtils.equals("date", currentTagName)) {
                                    // The date is stored and also saved as the last remind time.
                                    bundle.putString("date",
                                            text);
                                    DatabaseUtil.setLastRemindTime(text);
                                } else if (TextUtils.equals("appealid", currentTagName)) {
                                    bundle.putString("appealid",
                                            text);
                                } else if (TextUtils.equals("appealphoto", currentTagName)) {
                                    // appealphoto is stored under the key "appeal_photo", with an
                                    // underscore.
                                    bundle.putString(
                                            "appeal_photo",
                                            text);
                                } else if (TextUtils.equals("appealtype", currentTagName)) {
                                    bundle.putString(
                                            "appealtype",
                                            text);
                                } else if (TextUtils.equals("appealcontent", currentTagName)) {
                                    bundle.putString("appeal_content",
                                            text);
                                } else if (TextUtils.equals("type", currentTagName)) {
                                    // The text of a type element is stored as remind_type,
                                    // separate from the body type attribute read at the start tag.
                                    bundle.putString(
                                            "remind_type",
                                            text);
                                }

                            }
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // A document that ends without a closing message tag stores nothing and
                        // sends no notification.
                        isEnd = true;
                        break;
                }
                // Advances to the next event; a parse or read error thrown here leaves the loop
                // through the catch clauses below.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Malformed XML is only printed, and the partly filled Bundle is discarded.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
