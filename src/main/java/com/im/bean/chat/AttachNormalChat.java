/*
 * Carries one private-chat attachment: the sender's id, name, type and avatar, the text content,
 * gift and emoticon fields, a display title, burn-after-reading markers, and group fields for
 * messages tied to a group. It implements Serializable and holds only String and boolean fields,
 * so a whole instance can pass through Java serialization. No serialVersionUID is declared, so the
 * JVM computes one from the class shape, and adding or removing a field makes copies serialized
 * earlier unreadable.
 */
package com.im.bean.chat;

import java.io.Serializable;

/**
 * 功能描述：普通聊天附件实体类
 */
public class AttachNormalChat implements Serializable{

    private String id;//用户账号

    /**
     * Primitive boolean, so it defaults to false and is never null, unlike the String markers
     * autoDelete and burnid.
     */
    private boolean isburn;//阅后即焚
    private String autoDelete;//对方阅后即焚标识
    private String subtype;//消息子类型
    private String sendheadAddress;//发送者头像地址
    private String username;//用户名字
    private String usertype;//身份类型
    private String giftname;//礼物名字
    private String facegroup;//表情图片所在组
    private String faceid;//表情图片所在组的id
    private String title;//展示用的标题文字
    private String maximageurl;//表情图片名字/封面大图
    private String content;//聊天内容
    private String burnid;//阅后即焚标识
    private String tid;
    private String groupid;//群ID
    private String groupname;//群的名字
    private String grouphead;//群头像图片名字

    public String getAutoDelete() {
        return autoDelete;
    }

    /**
     * Stored as text, apart from isburn; setting it never changes the boolean flag.
     */
    public AttachNormalChat setAutoDelete(String autoDelete) {
        this.autoDelete = autoDelete;
        return this;
    }

    public String getId() {
        return id;
    }

    public AttachNormalChat setId(String id){
        this.id = id;
        return this;
    }

    /**
     * Reads the burn flag, which stays false until setIsburn(true) is called, whatever burnid or
     * autoDelete hold.
     */
    public boolean isIsburn() {
        return isburn;
    }

    public AttachNormalChat setIsburn(boolean isburn) {
        this.isburn = isburn;
        return this;
    }

    public String getSubtype() {
        return subtype;
    }

    public AttachNormalChat setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public AttachNormalChat setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getSendheadAddress() {
        return sendheadAddress;
    }

    public AttachNormalChat setSendheadAddress(String sendheadAddress) {
        this.sendheadAddress = sendheadAddress;
        return this;
    }

    public String getUsertype() {
        return usertype;
    }

    public AttachNormalChat setUsertype(String usertype) {
        this.usertype = usertype;
        return this;
    }

    public String getGiftname() {
        return giftname;
    }

    public AttachNormalChat setGiftname(String giftname) {
        this.giftname = giftname;
        return this;
    }

    public String getFacegroup() {
        return facegroup;
    }

    public AttachNormalChat setFacegroup(String facegroup) {
        this.facegroup = facegroup;
        return this;
    }

    public String getFaceid() {
        return faceid;
    }

    public AttachNormalChat setFaceid(String faceid) {
        this.faceid = faceid;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AttachNormalChat setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMaximageurl() {
        return maximageurl;
    }

    public AttachNormalChat setMaximageurl(String maximageurl) {
        this.maximageurl = maximageurl;
        return this;
    }

    public String getContent() {
        return content;
    }

    public AttachNormalChat setContent(String content) {
        this.content = content;
        return this;
    }

    public String getBurnid() {
        return burnid;
    }

    /**
     * Independent of isburn: the class never derives one from the other.
     */
    public AttachNormalChat setBurnid(String burnid) {
        this.burnid = burnid;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public AttachNormalChat setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public String getGroupid() {
        return groupid;
    }

    /**
     * The group fields stay null unless they are set, and nothing here fills them from an
     * AttachGroupChat.
     */
    public AttachNormalChat setGroupid(String groupid) {
        this.groupid = groupid;
        return this;
    }

    public String getGroupname() {
        return groupname;
    }

    public AttachNormalChat setGroupname(String groupname) {
        this.groupname = groupname;
        return this;
    }

    public String getGrouphead() {
        return grouphead;
    }

    public AttachNormalChat setGrouphead(String grouphead) {
        this.grouphead = grouphead;
        return this;
    }
}
