/*
 * Turns one XML message stanza in values[0] into a Bundle describing a praise or a tip, stores it
 * and announces it; values[1] picks the kind. A pull parser walks the events: a message start tag
 * creates the Bundle, later start tags and text events fill it by the most recent start-tag name,
 * and the closing message tag finishes the work. That work is a sender profile request when the
 * sender is not found locally, a database insert, an unread-count bump, a handler message and a
 * notification. Parsing stops at the first closing message tag or at the end of the document.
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
import java.util.UUID;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PraiseAndTipManager extends ObServerCustomerSystemManager {

    @Override
    public void parse(String... values) {
        // The comparison is exact and handles null, so "Praise", null or any other value counts as
        // a tip and stores type "1". values must hold at least two elements, or this line throws
        // before the try block starts.
        boolean isPraise = TextUtils.equals("praise", values[1]);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The string is encoded as UTF-8 and the parser is told the same encoding, so
            // characters round-trip; the encoding exception is caught below.
            InputStream is = new ByteArrayInputStream(
                    values[0].getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            // The Bundle stays null until a message start tag arrives, and text seen before that
            // is skipped by the null check in the TEXT branch.
            Bundle bundle = null;
            // This is set only on start tags and never cleared on end tags. Each text event is
            // therefore matched against the most recently opened element name.
            String currentTagName = null;
            boolean isEnd = false;
            while (!isEnd) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        currentTagName = parser.getName();
                        if (TextUtils.equals(currentTagName, "message")) {
                            bundle = new Bundle();
                            String messageid = parser.getAttributeValue(
                                    null, "id");
                            String from = parser.getAttributeValue(null, "from");
                            String to = parser.getAttributeValue(null, "to");
                            bundle.putString("type", isPraise ? "0" : "1");
                            if (messageid == null) {
                                // A missing id attribute becomes a random UUID. An empty id
                                // attribute is not null, so it stays empty and the praiseid key is
                                // then left out below.
                                messageid = UUID.randomUUID().toString();
                            }
                            if (!TextUtils.isEmpty(from)) {
                                // Keeps the part before the first "@", e.g. "1001@host" gives
                                // "1001". A value with no "@" makes indexOf return -1, and
                                // substring then throws an unchecked exception that none of the
                                // catch clauses handle.
                                bundle.putString("fromid",
                                        from.substring(0, from.indexOf("@")));
                            }
                            if (!TextUtils.isEmpty(to)) {
                                bundle.putString("toid",
                                        to.substring(0, to.indexOf("@")));
                            }
                            if (!TextUtils.isEmpty(messageid)) {
                                bundle.putString(
                                        "praiseid",
                                        messageid);
                            }
                        } else if (TextUtils.equals(currentTagName, "body")) {
                            // This branch uses the Bundle without a null check, so it relies on
                            // the message start tag coming before body; the attribute is stored
                            // under the key spelled "applealtype".
                            String type = parser.getAttributeValue(null,
                                    "type");
                            if (!TextUtils.isEmpty(type)) {
                                bundle.putString(
                                        "applealtype",
                                        type);
                            }
                        } else if (TextUtils.equals(currentTagName, "delay")) {
                            // Only the presence of a delay element is recorded; its attributes and
                            // text are ignored.
                            bundle.putBoolean("delay", true);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing tags other than message fall through with no effect, so nested
                        // elements never end the loop early.
                        if (TextUtils.equals(parser.getName(), "message")) {
                            if (bundle != null) {
                                // Looks up the sender's cached profile by fromid, which is null
                                // when the from attribute was empty or missing.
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
                                util.insertPraise(bundle);
                                util.close();
                                // Praises and tips both increase the same "praise" unread counter.
                                DatabaseUtil.unreadMsgNumAdd("praise", DatabaseUtil.PRAISE_TYPE);
                                if (MessageTask.getInstance().getMsgRemindHandler() != null) {
                                    // Tells the remind handler that a new praise arrived, when a
                                    // handler exists.
                                    MessageTask.getInstance().getMsgRemindHandler().sendEmptyMessage(Constants.What.NEW_PRAISE);
                                }
                                MessageUtil.notifyUnreadPraiseMsg(bundle.getString("fromid"));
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
                                // Maps child element text to Bundle keys: opername to fromname,
                                // head to fromhead, destname to toname, and the appeal fields to
                                // their own keys.
                                if (TextUtils.equals(currentTagName,
                                        "opername")) {
                                    bundle.putString(
                                            "fromname",
                                            text);
                                } else if (TextUtils.equals(currentTagName,
                                        "head")) {
                                    bundle.putString(
                                            "fromhead",
                                            text);
                                } else if (TextUtils.equals(currentTagName,
                                        "date")) {
                                    // The date text is saved as the last praise time and then
                                    // stored on the Bundle.
                                    DatabaseUtil.setLastPraiseTime(text);
                                    bundle.putString("date",
                                            text);
                                } else if (TextUtils.equals(currentTagName,
                                        "appealid")) {
                                    bundle.putString(
                                            "appealid",
                                            text);
                                } else if (TextUtils.equals(currentTagName,
                                        "destname")) {
                                    bundle.putString("toname", text);
                                } else if (TextUtils.equals(currentTagName,
                                        "text") || TextUtils.equals(currentTagName, "voiceurl")) {
                                    bundle.putString("appealtext", text);
                                } else if (TextUtils.equals(currentTagName, "duration")) {
                                    bundle.putString("appealduration", text);
                                } else if (TextUtils.equals(currentTagName, "voiceid")) {
                                    bundle.putString("appealvoiceid", text);
                                } else if (TextUtils.equals(currentTagName, "appealphoto")) {
                                    bundle.putString("appealphoto", text);
                                } else if (TextUtils.equals(currentTagName, "appealcontent")) {
                                    bundle.putString("appeal_content", text);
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
