/*
 * Converts the XML carried in a chat attachment into a flat Bundle of display fields, covering
 * plain text, face stickers, media, location and gift messages. parse walks the document with a
 * pull parser and carries state across events: the current element name, the sender and message id
 * taken from the message tag, and a result Bundle. That Bundle is created only when a body tag
 * appears after a message tag that supplied a sender. Later text events are copied into it under
 * keys chosen by the enclosing element. The closing message tag ends the walk and turns a gift
 * name into a gift-type message.
 */
package com.cynorio.chat.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.cynorio.protocol.Api;
import com.cynorio.util.DateUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.im.bean.AttachCommon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析IM消息里的礼物自定义推送消息
 */
public class GiftIMMessageUtil {

    /**
     * Turns the XML in the attachment's message into a Bundle of string fields. It returns null
     * when the subtype or message is empty, when parsing throws, or when the closing message tag
     * arrives with no body tag having followed a message tag that carried a from attribute, or
     * when the document ends without a closing message tag.
     */
    public static Bundle parse(AttachCommon attachCommon) {
        // Only the emptiness of the subtype is checked; its value plays no further part in the
        // parse.
        if (TextUtils.isEmpty(attachCommon.getSubtype()) || TextUtils.isEmpty(attachCommon.getMessage())) {
            return null;
        }
        try {

		/* parse xml */
            XmlPullParser xmlParser = Xml.newPullParser();
            // Encoding the string and declaring the stream as UTF-8 keeps non-ASCII text, such as
            // Chinese names, intact through the round trip.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(attachCommon.getMessage().getBytes("UTF-8"));
            xmlParser.setInput(inputStream, "UTF-8");
            int eventType = xmlParser.getEventType();
            boolean finished = false;
            // name holds the element whose text is being read. from, id and type come from start
            // tags. result stays null until a body start tag arrives after a sender is known.
            Bundle result = null;
            String name = null;
            String from = null;
            String id = null;
            String type = null;
            while (!finished) {

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();
                        if (TextUtils.equals(name, "message")) {
                            from = xmlParser.getAttributeValue(null, "from");
                            if (from != null) {
                                // from: roomid@conference.myapp/from
                                int index = from.indexOf("@");
                                if (index > 0) {
                                    from = from.substring(0, index);
                                }
                            }
                            id = xmlParser.getAttributeValue(null, "id");
                            if (id == null) {
                                // A random UUID stands in when there is no id attribute, so every
                                // result has an id; the gift branch below also keys on that id.
                                id = UUID.randomUUID().toString();
                            }
                        } else if ("body".equals(name)) {
                            type = xmlParser.getAttributeValue(null, "type");
                            if (from != null) {
                                // A second body tag reuses the same Bundle and overwrites these
                                // keys instead of starting a new one.
                                if (result == null) {
                                    result = new Bundle();
                                }
                                result.putString("id", id);
                                result.putString("type", type);
                                result.putString("fromid", from);
                                result.putString("linker", from);
                                // toid is the logged-in user's name from Api.
                                result.putString("toid", Api.getInstance().getUserName());
                            }
                        }

                        break;

                    case XmlPullParser.TEXT:
                        // Text is recorded only once result exists, so a child element placed
                        // before body, for example sendtime, is dropped.
                        if (result != null) {
                            if ("body".equals(name)) {
                                // The parser returns text with entities resolved, so a face
                                // element escaped inside the body arrives as a string starting
                                // with "<Face".
                                String msg = xmlParser.getText();
                                // <Face
                                // Id="201310211257_2021394_1282114555407"
                                // n1="不会"
                                // n2="kia"
                                // Group="VgfMallTest"
                                // />
                                if (msg.startsWith("<Face")) {
                                    result.putString("type", "face");
                                    // The Id value must consist only of digits between the quotes,
                                    // and matching ignores case; Id="42" with Group="abc" yields
                                    // text "abc:42".
                                    Pattern pid = Pattern.compile("Id\\s*=\\s*\"(\\d+)\"",
                                            Pattern.CASE_INSENSITIVE);
                                    Matcher mid = pid.matcher(msg);
                                    String faceId = null;
                                    if (mid.find()) {
                                        faceId = mid.group(1);
                                    } else {
                                        // This break leaves the switch, not just the if: type
                                        // stays "face", no text is set, and parsing goes on with
                                        // the next event.
                                        break;
                                    }
                                    Pattern pgroup = Pattern.compile("Group\\s*=\\s*\"(\\w+)\"",
                                            Pattern.CASE_INSENSITIVE);
                                    Matcher mgroup = pgroup.matcher(msg);
                                    // The group must be word characters only; without a match,
                                    // text is left unset even though type is already "face".
                                    if (mgroup.find()) {
                                        result.putString("text", mgroup.group(1) + ":" + faceId);
                                    }
                                } else {
                                    result.putString("text", msg);
                                }
                            } else if (TextUtils.equals("sendtime", name)) {
                                String str = xmlParser.getText();
                                // The send time is converted by DateUtil and stored under "date",
                                // not under the tag's own name.
                                String time_send = DateUtil.getSendTime(str);
                                result.putString("date", time_send);
                            } else if (TextUtils.equals("duration", name)) {
                                result.putString("duration", xmlParser.getText());
                            } else if (TextUtils.equals("maximageurl", name)) {
                                result.putString("maximageurl", xmlParser.getText());
                            } else if (TextUtils.equals("detailurl", name)) {
                                result.putString("detailurl", xmlParser.getText());
                            } else if (TextUtils.equals("imageurl", name)) {
                                result.putString("imageurl", xmlParser.getText());
                            } else if (TextUtils.equals("title", name)) {
                                result.putString("title", xmlParser.getText());
                            } else if (TextUtils.equals("location-x", name)) {
                                // location-x is stored as latitude and location-y as longitude.
                                result.putString("latitude", xmlParser.getText());
                            } else if (TextUtils.equals("location-y", name)) {
                                result.putString("longitude", xmlParser.getText());
                            } else if (TextUtils.equals("facegroup", name)) {
                                result.putString("facegroup", xmlParser.getText());
                            } else if (TextUtils.equals("faceid", name)) {
                                result.putString("faceid", xmlParser.getText());
                            } else if (TextUtils.equals("imagedata", name)) {
                                result.putString("imagedata", xmlParser.getText());
                            } else if (TextUtils.equals("usertype", name)) {
                                result.putString("usertype", xmlParser.getText());
                            } else if (TextUtils.equals("username", name)) {
                                result.putString("username", xmlParser.getText());
                            } else if (TextUtils.equals("sendheadAddress", name)) {
                                result.putString("sendheadAddress", xmlParser.getText());
                            } else if (TextUtils.equals("giftname", name)) {
                                // Marks the gift as waiting to be opened, keyed by the id already
                                // in result (the message id or the generated UUID), before the
                                // name is stored; this runs for every giftname text event.
                                SPUtil.getInstance().setWaitOpenState(result.getString("id"));
                                result.putString("giftname", xmlParser.getText());
                            } else if (TextUtils.equals("imagewidth", name)) {
                                result.putString("imagewidth", xmlParser.getText());
                            } else if (TextUtils.equals("imagehigh", name)) {
                                result.putString("imagehigh", xmlParser.getText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Every end tag clears name, so text after it is not read as that element.
                        // Among end tags only the closing message tag ends the loop.
                        name = null;
                        if (xmlParser.getName().equals("message")) {
                            finished = true;
                            if (result != null) {
                                // A non-empty gift name overrides body type and text: giftname
                                // "Rose" gives type "gift" and text "Rose", and the giftname key
                                // is removed.
                                if (!StringUtil.isEmpty(result.getString("giftname"))) {
                                    result.putString("type", "gift");
                                    result.putString("text", result.getString("giftname"));
                                    result.remove("giftname");
                                }
                                return result;
                            }
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        finished = true;
                        break;
                }
                eventType = xmlParser.next();
            }
            // Reached when the document ends, or when the message closes with no result built.
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each catch above only prints the trace and falls through to this null.
        return null;
    }
}
