/*
 * Turns the JSON stored in a custom message attachment into a CustomAttachment, and packData
 * builds that JSON. Both use one envelope, an AttachBaseBean holding a type string and a data
 * object. Text written by packData with one of the five known types can therefore be read back by
 * parse.
 */
package com.im.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.attachment.CustomAttachment;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachCommon;
import com.im.bean.AttachLive;
import com.im.bean.AttachOfficial;
import com.im.bean.chat.AttachGroupChat;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import java.lang.reflect.Type;

/**
 * 类用途:按type字段解析自定义消息附件
 */

public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        // Stays null for an unknown type or any parsing failure, so null is returned in those
        // cases.
        CustomAttachment attachment = null;
        try {
            Gson gson = new Gson();
            // The first pass reads only the envelope to learn the type; the data field is not yet
            // bound to a concrete class.
            AttachBaseBean baseInfo = gson.fromJson(json, AttachBaseBean.class);
            String type = baseInfo.getType();
            Type dataType = null;
            // A null type makes this switch throw, and the catch below turns that into a null
            // result. An unrecognised type just leaves dataType null.
            switch (type) {
                case "common":
                    dataType = new TypeToken<AttachBaseBean<AttachCommon>>() {
                    }.getType();
                    break;
                case "live":
                    dataType = new TypeToken<AttachBaseBean<AttachLive>>() {
                    }.getType();
                    break;
                case "official":
                    dataType = new TypeToken<AttachBaseBean<AttachOfficial>>() {
                    }.getType();
                    break;
                case "chat":
                    dataType = new TypeToken<AttachBaseBean<AttachNormalChat>>() {
                    }.getType();
                    break;
                case "group":
                    dataType = new TypeToken<AttachBaseBean<AttachGroupChat>>() {
                    }.getType();
                    break;
            }
            if (dataType != null) {
                // The second pass reparses the whole string with a TypeToken naming the concrete
                // data class, so Gson builds that class for data instead of a generic map.
                AttachBaseBean bean = gson.fromJson(json, dataType);
                attachment = new CustomAttachment(bean.getType(), bean.getData());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return attachment;
    }

    /**
     * 将attachment中必要的字段打包成json格式的string
     *
     * @param type 类型
     * @param data 数据
     * @return json格式的String
     */
    public static <T> String packData(String type, T data) {
        // Wraps the data exactly as parse expects: the type string at the top level and the
        // payload under data.
        AttachBaseBean attach = new AttachBaseBean();
        attach.setType(type);
        attach.setData(data);
        return new Gson().toJson(attach);
    }
}
