// Stands in for the NetEase IM SDK (com.netease.nimlib): makes new outgoing messages (from the logged-in account, status
// sending, time now, a new uuid). The file messages take a local file that sendMessage uploads.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.stub.MessageImpl;

import java.io.File;
import java.util.HashMap;

public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, String content, MsgAttachment attachment) {
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.custom);
        m.setContent(content);
        m.setAttachment(attachment);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return MessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.tip);
    }

    /** An empty message, only an anchor (session and time) for history queries. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.undef);
        m.setTime(time);
        return m;
    }

    /** A new message to another session with the content, attachment and extension of message. */
    public static IMMessage createForwardMessage(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, message.getMsgType());
        m.setContent(message.getContent());
        m.setAttachment(message.getAttachment());
        if (message.getRemoteExtension() != null) {
            m.setRemoteExtension(new HashMap<>(message.getRemoteExtension()));
        }
        return m;
    }

    /**
     * displayName is ignored here, while the NetEase SDK keeps it as the attachment's display
     * name.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        ImageAttachment a = new ImageAttachment();
        fileInfo(a, file);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        return createFileMessage(sessionId, sessionType, MsgTypeEnum.image, a, "[图片]");
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment a = new AudioAttachment();
        fileInfo(a, file);
        a.setDuration(duration);
        return createFileMessage(sessionId, sessionType, MsgTypeEnum.audio, a, "[语音]");
    }

    /**
     * Here too displayName is dropped, unlike the SDK.
     */
    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration, int width, int height, String displayName) {
        VideoAttachment a = new VideoAttachment();
        fileInfo(a, file);
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return createFileMessage(sessionId, sessionType, MsgTypeEnum.video, a, "[视频]");
    }

    public static IMMessage createLocationMessage(String sessionId, SessionTypeEnum sessionType, double latitude, double longitude, String address) {
        LocationAttachment a = new LocationAttachment();
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setAddress(address);
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, MsgTypeEnum.location);
        m.setContent("[位置]");
        m.setAttachment(a);
        return m;
    }

    private static void fileInfo(FileAttachment a, File file) {
        a.setPath(file.getAbsolutePath());
        a.setSize(file.length());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        a.setExtension(dot >= 0 ? name.substring(dot + 1) : "");
    }

    private static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, FileAttachment a, String content) {
        MessageImpl m = MessageImpl.outgoing(sessionId, sessionType, type);
        m.setContent(content);
        m.setAttachment(a);
        return m;
    }
}
