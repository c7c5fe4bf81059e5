/*
 * Builds a display Bundle for a group invitation from its XML text, using the same keys as other
 * chat messages (type, fromid, linker, toid, title, date, text, maximageurl). Sender fields are
 * filled before parsing; the parse then adds fields only from known child tags and stops at the
 * closing message tag or the end of the document.
 */
package com.cynorio.chat.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.cynorio.protocol.Api;
import com.cynorio.util.DateUtil;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class GroupInviteUtil {

    /**
     * 将群组邀请的IM消息解析为Bundle
     */
    public static Bundle processInviteChat(String inviteMsg,String from){
        // Fixed fields come first: type is always "invite", fromid and linker are both the given
        // sender, and toid is the logged-in user.
        Bundle bundle = new Bundle();
        bundle.putString("type", "invite");
        bundle.putString("fromid", from);
        bundle.putString("linker", from);
        bundle.putString("toid", Api.getInstance().getUserName());
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(inviteMsg.getBytes("UTF-8"));
            pullParser.setInput(inputStream, "UTF-8");

            int eventType = pullParser.getEventType();
            while(true) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startTagName = pullParser.getName();
                        if(TextUtils.equals("groupid", startTagName)) {
                            // nextText leaves the parser on this element's end tag, so the next()
                            // below moves past it; an element with child tags makes nextText
                            // throw, which ends in null.
                            bundle.putString("title", pullParser.nextText());
                        }
                        else if(TextUtils.equals("sendTime", startTagName)) {
                            bundle.putString("date", DateUtil.getSendTime(pullParser.nextText()));
                        }
                        else if(TextUtils.equals("groupname", startTagName)) {
                            // A group name "Fans" becomes the text 我邀请你加入"Fans"群组.
                            bundle.putString("text", "我邀请你加入\"" + pullParser.nextText() + "\"群组");
                        }
                        else if(TextUtils.equals("grouphead", startTagName)) {
                            bundle.putString("maximageurl", pullParser.nextText());
                        }
                        else if(TextUtils.equals("delay", startTagName)) {
                            // Only the tag's presence counts; its content is ignored.
                            bundle.putBoolean("delay",true);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = pullParser.getName();
                        if("message".equals(endTagName)) {
                            return bundle;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        return bundle;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Any failure, including malformed XML or a null message, discards the partly filled
            // Bundle.
            e.printStackTrace();
            return null;
        }
    }
}
