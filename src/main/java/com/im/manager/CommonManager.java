/*
 * Parses an XML live-room packet with Android's pull parser and posts what it collects as one
 * LiveEvent on the default EventBus. parse wraps the first string in a UTF-8 byte stream and hands
 * the parser to processLivePacket. That method walks the parse events and fills the LiveEvent from
 * the message element's attributes, the body element's type attribute and the text of known child
 * elements. It posts when the message element closes. Parse and IO errors are printed and
 * swallowed, so the caller gets no failure signal.
 */
package com.im.manager;

import android.text.TextUtils;
import android.util.Xml;

import com.cynorio.event.LiveEvent;
import com.cynorio.protocol.Api;
import com.im.observer.ObServerCustomerSystemManager;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonManager extends ObServerCustomerSystemManager {

    @Override
    public void parse(String... data) {
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            // Only the first string is read; any later arguments are ignored.
            InputStream ins = new ByteArrayInputStream(data[0].getBytes("UTF-8"));
            xmlParser.setInput(ins, "UTF-8");
            processLivePacket(xmlParser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads events until the closing message tag, posting exactly one LiveEvent there and
     * returning true. If parsing fails or the document ends first, nothing is posted and false is
     * returned.
     */
    public boolean processLivePacket(XmlPullParser xmlParser) {

        boolean done = false;

        // A single LiveEvent gathers fields from the whole message element until its end tag.
        LiveEvent liveEvent = new LiveEvent();
        try {
            // Starts from the parser's current event, so a parser that has already been advanced
            // is read from wherever it stands.
            int eventType = xmlParser.getEventType();
            String tagName = null;

            while (!done) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = xmlParser.getName();

                        switch (tagName) {
                            case "message"://消息
                                String from = xmlParser.getAttributeValue(null, "from");

                                String msgto = xmlParser.getAttributeValue(null, "msgto");

                                String to = xmlParser.getAttributeValue(null, "to");

                                if (!TextUtils.isEmpty(from)) {
                                    // Keeps the part before "@", so "alice@host" becomes "alice".
                                    // A value without "@" makes substring throw; that exception
                                    // leaves this method and is caught in parse.
                                    from = from.substring(0, from.indexOf("@"));
                                }

                                // Any msgto attribute, even an empty one, replaces the sender with
                                // the logged-in user name.
                                if (msgto != null) {
                                    from = Api.getInstance().getUserName();
                                }

                                if (!TextUtils.isEmpty(to)) {
                                    to = to.substring(0, to.indexOf("@"));
                                }
                                liveEvent.setFrom(from).setTo(to);

                                break;
                            case "body"://内容
                                String bodyType = xmlParser.getAttributeValue(null, "type");
                                liveEvent.setType(bodyType);
                                break;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tagName = null;
                        // Every end tag clears tagName, so text after a closed child element is
                        // not routed to it. Only the message end tag posts the event and ends the
                        // loop.
                        if (xmlParser.getName().equals("message")) {
                            done = true;
                            EventBus.getDefault().post(liveEvent);
                        }
                        break;

                    case XmlPullParser.TEXT:

                        // tagName holds the open element and is cleared at its end tag, so text
                        // is routed by the element it sits in.
                        String text = xmlParser.getText();
                        if (!TextUtils.isEmpty(text)) {

                            if (TextUtils.equals(tagName, "body")) {
                                liveEvent.setText(text);
                            } else if (TextUtils.equals(tagName, "headaddress")) {//头像
                                liveEvent.setHeadaddress(text);
                            } else if (TextUtils.equals(tagName, "username")) {//用户名
                                liveEvent.setUsername(text);
                            } else if (TextUtils.equals(tagName, "maximageurl")) {//图片url
                                liveEvent.setUrl(text);
                            } else if (TextUtils.equals(tagName, "giftname")) {
                                // Gift-name text also goes into the text field, with the prefix
                                // "送出  ". Whichever of body or giftname text comes later
                                // overwrites the other.
                                liveEvent.setText("送出  " + text);
                            } else if (TextUtils.equals(tagName, "value")) {
                                liveEvent.setValue(text);
                            } else if (TextUtils.equals(tagName, "giftid")) {//礼物id
                                liveEvent.setGiftid(text);
                            }

                        }

                        break;

                    case XmlPullParser.END_DOCUMENT:
                        // If the document ends before the message end tag, this returns false
                        // without posting.
                        return done;
                    case XmlPullParser.START_DOCUMENT:
                    default:
                        break;
                }
                // Advances to the next parse event. A parse or IO failure here skips the post and
                // returns done as it stands.
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return done;
    }

}
