/*
 * Carries one group-chat attachment: group identity and display fields, the sender's name, type
 * and avatar, the text content, and the group and id used for an emoticon image. All fields are
 * Strings with fluent setters that return this. Nothing checks that groupid, groupname and
 * grouphead describe the same group, so a caller building a message sets each one itself.
 */
package com.im.bean.chat;

/**
 * 功能描述：普通群聊附件实体类
 */
public class AttachGroupChat {
    private String subtype;//消息子类型
    private String message;

    private String tid;
    private String groupid;//群ID
    private String content;//聊天内容
    private String username;//群内用户名字
    private String usertype;
    private String facegroup;//表情图片所在组
    private String faceid;//表情图片所在组的id
    private String maximageurl;//表情图片名字
    private String sendheadAddress;//用户头像地址
    private String groupname;//群的名字
    private String grouphead;//群头像图片名字

    public String getSubtype() {
        return subtype;
    }

    public AttachGroupChat setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    /**
     * message is a separate string next to content; the class never copies one into the other, so
     * each must be set on its own.
     */
    public String getMessage() {
        return message;
    }

    public AttachGroupChat setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public AttachGroupChat setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public String getGroupid() {
        return groupid;
    }

    public AttachGroupChat setGroupid(String groupid) {
        this.groupid = groupid;
        return this;
    }

    public String getContent() {
        return content;
    }

    public AttachGroupChat setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * facegroup and faceid have separate setters, so setting one leaves the other as it was, and a
     * reused instance can keep a value from an earlier message.
     */
    public String getFacegroup() {
        return facegroup;
    }

    public AttachGroupChat setFacegroup(String facegroup) {
        this.facegroup = facegroup;
        return this;
    }

    public String getFaceid() {
        return faceid;
    }

    public AttachGroupChat setFaceid(String faceid) {
        this.faceid = faceid;
        return this;
    }

    public String getMaximageurl() {
        return maximageurl;
    }

    public AttachGroupChat setMaximageurl(String maximageurl) {
        this.maximageurl = maximageurl;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public AttachGroupChat setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getSendheadAddress() {
        return sendheadAddress;
    }

    public AttachGroupChat setSendheadAddress(String sendheadAddress) {
        this.sendheadAddress = sendheadAddress;
        return this;
    }

    public String getUsertype() {
        return usertype;
    }

    /**
     * Stored as free text; no fixed set of user types is enforced here.
     */
    public AttachGroupChat setUsertype(String usertype) {
        this.usertype = usertype;
        return this;
    }

    public String getGroupname() {
        return groupname;
    }

    public AttachGroupChat setGroupname(String groupname) {
        this.groupname = groupname;
        return this;
    }

    public String getGrouphead() {
        return grouphead;
    }

    /**
     * Like the other group fields, this is independent of groupid, and the class does not check
     * that they match.
     */
    public AttachGroupChat setGrouphead(String grouphead) {
        this.grouphead = grouphead;
        return this;
    }
}
