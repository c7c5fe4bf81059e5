/*
 * Turns an incoming XML group-control message into a stored group-state record and tells the UI
 * about it. parse reads the sender and id from the message element and looks only for a body whose
 * type is "apply" or "verify", posting a red-dot reminder for "apply". It then hands the same XML
 * to processModeGroup, which parses it again into a Bundle of group fields. When the closing
 * message tag arrives, insertGroupState stores the record; for "verify" it also updates the
 * contact and group-info tables. Finally a copy of the Bundle goes to the group-state handler, or,
 * with no handler, the unread count is raised and a notification shown.
 */
package com.im.manager;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.cynorio.common.Constants;
import com.cynorio.entity.GroupInfo;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.im.event.ChatMsgStateEvent;
import com.im.observer.ObServerCustomerSystemManager;
import com.im.statecode.ChatMsgState;
import com.im.util.MessageUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>群组处理类
 */
public class GroupManager extends ObServerCustomerSystemManager {
    @Override
    public void parse(String... message) {
        // message[0] is the XML text and message[1] the receiving account; both are read outside
        // the try, so a call with fewer than two values throws instead of being ignored.
        String message0 = message[0];
        String fromAcc = message[1];
        if (TextUtils.isEmpty(message0) || TextUtils.isEmpty(fromAcc)) {
            return;
        }
        try {
            // 新建一个xml解析器
            XmlPullParser parser = Xml.newPullParser();
            // The string is encoded to UTF-8 bytes and the parser is told the same encoding, so
            // non-ASCII text survives the round trip.
            parser.setInput(new ByteArrayInputStream(message0.getBytes("UTF-8")), "UTF-8");
            boolean done = false;
            int eventType = parser.getEventType();// 产生第一个事件
            String fromJid = null;
            String groupstateid = null;
            // The loop stops at the first qualifying body, at the closing message tag, or at the
            // end of the document, whichever comes first.
            while (!done) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (TextUtils.equals(tag, "message")) {
                            fromJid = parser.getAttributeValue(null, "from");
                            if (!TextUtils.isEmpty(fromJid)) {
                                // Strips the domain from a JID: "alice@host/res" becomes "alice";
                                // a value starting with "@" (index 0) is kept whole.
                                if (fromJid.indexOf("@") > 0) {
                                    fromJid = fromJid.substring(0, fromJid.indexOf("@"));
                                }
                            }
                            groupstateid = parser.getAttributeValue(null, "id");
                            if (TextUtils.isEmpty(groupstateid)) {
                                // A message without an id still gets a unique key for its
                                // group-state record.
                                groupstateid = UUID.randomUUID().toString();
                            }
                        } else if (TextUtils.equals(tag, "body")) {
                            String type = parser.getAttributeValue(null, "type");
                            // A qualifying body is skipped when the message element carried no
                            // usable from attribute, because the stored record needs a sender id.
                            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(fromJid) && (TextUtils.equals(type, "apply") || TextUtils.equals(type, "verify"))) {
                                if(TextUtils.equals(type,"apply")){
                                    EventBus.getDefault().post(new ChatMsgStateEvent().setState(ChatMsgState.REMIND_APPLY));//小红点
                                }
                                processModeGroup(message0, fromAcc, fromJid, groupstateid);
                                // Setting done after the first qualifying body means
                                // processModeGroup runs at most once per call, even if more bodies
                                // follow.
                                done = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endtag = parser.getName();
                        if (TextUtils.equals(endtag, "message")) {
                            done = true;
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        done = true;
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse or I/O error is only printed, so a malformed message is dropped silently.
            e.printStackTrace();
        }

    }

    /**
     * <p>处理群组控制
     */
    public boolean processModeGroup(String message, String fromAcc, String fromJid,String msgId) {
        // end becomes true only when the closing message tag is reached; reaching end of document
        // first returns false and stores nothing.
        boolean end = false;
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(fromAcc)) {
            // tid holds the receiving account; insertGroupState later uses it as the contact owner
            // and the group-info tid.
            bundle.putString("tid", fromAcc);
        }
        try {
            // 新建一个xml解析器
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(message.getBytes("UTF-8")), "UTF-8");
            int eventType = parser.getEventType();// 产生第一个事件
            boolean isGroupstate = false;// 是否是群组验证消息
            while (!end) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (TextUtils.equals("body", tag)) {
                            // msgId comes from parse: either the message id attribute or a random
                            // UUID.
                            if (msgId != null) {
                                bundle.putString("groupstateid", msgId);
                            }
                            String type = parser.getAttributeValue(null, "type");// 群组验证
                            if (type != null && TextUtils.equals("verify", type)) {
                                // groupstatevalue "0" marks a verify and "1" an apply;
                                // insertGroupState touches the contact and group tables only for
                                // "0".
                                bundle.putString("groupstatevalue", "0");
                                // nextText returns the element text and leaves the parser on the
                                // end tag, so the following next() moves past the body.
                                bundle.putString("groupverify", parser.nextText());
                                isGroupstate = true;
                            } else if (type != null && TextUtils.equals("apply", type)) {
                                bundle.putString("groupstatevalue", "1");
                                bundle.putString("groupapply", parser.nextText());
                                isGroupstate = true;
                            }
                        } else if (TextUtils.equals("groupname", tag)) {
                            bundle.putString("groupname", parser.nextText());
                        } else if (TextUtils.equals("groupid", tag)) {
                            bundle.putString("groupid", parser.nextText());// 群id
                        } else if (TextUtils.equals("grouphead", tag)) {
                            bundle.putString("grouphead", parser.nextText());
                        } else if (TextUtils.equals("sendTime", tag)) {
                            // The converted send time is saved as the latest group-state time and
                            // also kept in the Bundle as groupdate.
                            String groupstate_start_time = DateUtil.getSendTime(parser.nextText());
                            DatabaseUtil.setlastGroupStateTime(groupstate_start_time);
                            bundle.putString("groupdate", groupstate_start_time);
                        } else if (TextUtils.equals("nickname", tag)) {
                            bundle.putString("groupusername", parser.nextText());// 发消息用户的昵称
                        } else if (TextUtils.equals("head", tag)) {
                            bundle.putString("groupuserhead", parser.nextText());
                        } else if (TextUtils.equals("groupdes", tag)) {
                            bundle.putString("groupdes", parser.nextText());
                        } else if (TextUtils.equals("maxmems", tag)) {
                            bundle.putString("maxmems", parser.nextText());
                        } else if (TextUtils.equals("memnum", tag)) {
                            bundle.putString("memnum", parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endtag = parser.getName();
                        if (endtag.equals("message")) {
                            // 消息结束即视为已处理，即使入库失败
                            end = true;
                            if (isGroupstate) {
                                // The sender id is added only here, just before storing, and only
                                // when a verify or apply body was seen.
                                bundle.putString("groupuserid", fromJid);
                                insertGroupState(bundle);
                            }
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        // Returns false when the document ends without a closing message tag.
                        return end;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return end;
    }

    public void insertGroupState(Bundle bundle) {
        // The connection is closed in the finally block, so it is released even when an insert or
        // update throws.
        DatabaseUtil db = new DatabaseUtil();
        db.open();
        try {
            db.insertGroupState(bundle);
            // 将群加入到contact数据库中
            if (TextUtils.equals(bundle.getString("groupstatevalue"), "0")) {
                // Deleting before inserting leaves one contact row per group id, even when the
                // same verify arrives twice.
                db.deleteContactGroupid(bundle.getString("groupid"));
                db.insertContactGroupid(bundle.getString("groupid"), bundle.getString("tid"));

                // 如果群聊没有则添加到数据库
                String groupId = bundle.getString("groupid");
                GroupInfo groupInfo = db.queryGroupInfo(groupId);
                // For a group not yet stored, each Bundle entry is copied into a new GroupInfo by
                // its key.
                if (groupInfo == null) {
                    groupInfo = new GroupInfo();
                    if (bundle != null) {
                        for (String key : bundle.keySet()) {
                            groupInfo.set(key, bundle.get(key));
                        }
                    }
                    db.insertGroupInfo(groupInfo);
                } else {// 更新
                    // For a group already stored, only tid, description, maximum members and
                    // member count are refreshed; the name and head are left as they were.
                    Pair<String, String> tid = new Pair<String, String>("tid", bundle.getString("tid"));
                    Pair<String, String> groupdes = new Pair<String, String>("groupdes", bundle.getString("groupdes"));
                    Pair<String, String> maxmems = new Pair<String, String>("maxmems", bundle.getString("maxmems"));
                    Pair<String, String> memnum = new Pair<String, String>("memnum", bundle.getString("memnum"));
                    db.updateGroupInfo(bundle.getString("groupid"), tid, groupdes, maxmems, memnum);
                }
            }
        } finally {
            db.close();
        }

        // A registered handler gets a copy of the Bundle, so later changes to one do not show in
        // the other.
        if (MessageTask.getInstance().getGroupstatehandler() != null) {
            Message message = MessageTask.getInstance().getGroupstatehandler().obtainMessage(Constants.What.NEW_GROUPSTATE);
            message.setData(new Bundle(bundle));
            MessageTask.getInstance().getGroupstatehandler().sendMessage(message);
        } else {
            // With no handler registered, the unread counter for group states is raised and a
            // notification built from the Bundle is shown.
            DatabaseUtil.unreadMsgNumAdd("groupstate", DatabaseUtil.GROUPSTATE_TYPE);
            MessageUtil.notifyUnreadGroupStateMsg(bundle);
        }

        // The reminder handler is signalled unless the Bundle is flagged delay; Bundles built by
        // processModeGroup never set delay, so for them only the handler's presence matters.
        if (MessageTask.getInstance().getMsgRemindHandler() != null && !bundle.getBoolean("delay", false)) {
            MessageTask.getInstance().getMsgRemindHandler().sendEmptyMessage(Constants.What.NEW_GROUPSTATE);
        }
    }
}
