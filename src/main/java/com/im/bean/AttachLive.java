/*
 * Flat data holder for one live-channel message: sender identity, text content, channel and
 * initialization flags, gift display fields, expiry and close status. Every field is a String,
 * including the 0/1 flags for VIP and initialization, so callers compare text rather than numbers.
 * Each setter stores its argument unchanged and returns this, so a whole message can be built in
 * one chain. Nothing is validated or defaulted, so any field that is never set stays null.
 */
package com.im.bean;

/**
 * 直播平台的文字聊天和进入聊天对象
 */

public class AttachLive {

    //-------------------文字聊天---------------//

    /**
     * 消息类型
     */
    private String type;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 用户ID / 用户账号
     */
    private String id;

    /**
     * 头像地址
     */
    private String headaddress;

    /**
     * 用户昵称
     */
    private String username;

    // ************************************************** //

    /**
     * 是否初始化：0：未初始化，1：初始化
     */
    private String init_haibei;

    /**
     * 频道名
     */
    private String channel;

    // ************************************************** //

    /**
     * 过期时间
     */
    private String timeout;

    /**
     * 是否为VIP：0：非vip，1：vip
     */
    private String isVip;

    /**
     * 消息子类型
     */
    private String subtype;

    /**
     * The backing field for from is declared below its accessors, which Java allows; its position
     * in the class has no effect on behaviour.
     */
    public String getFrom() {
        return from;
    }

    public AttachLive setFrom(String from) {
        this.from = from;
        return this;
    }

    /**
     * 消息来源
     */
    private String from;


    /**
     * No parsing happens here, so a caller testing for VIP must compare against the string "1",
     * not a number or a boolean.
     */
    public String getIsVip() {
        return isVip;
    }

    public AttachLive setIsVip(String isVip) {
        this.isVip = isVip;
        return this;
    }

    public String getSubtype() {
        return subtype;
    }

    public AttachLive setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    public String getFromhino() {
        return fromhino;
    }

    public AttachLive setFromhino(String fromhino) {
        this.fromhino = fromhino;
        return this;
    }

    /**
     * 发送方的HINO号
     */
    private String fromhino;

    /**
     * livehino:直播NO号
     */
    private String livehino;

    public String getLivehino() {
        return livehino;
    }

    public AttachLive setLivehino(String livehino) {
        this.livehino = livehino;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * type and subtype are independent strings, so setting one never clears or changes the other.
     */
    public AttachLive setType(String type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public AttachLive setContent(String content) {
        this.content = content;
        return this;
    }

    public String getId() {
        return id;
    }

    public AttachLive setId(String id) {
        this.id = id;
        return this;
    }

    public String getHeadaddress() {
        return headaddress;
    }

    public AttachLive setHeadaddress(String headaddress) {
        this.headaddress = headaddress;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public AttachLive setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getInit_haibei() {
        return init_haibei;
    }

    /**
     * Takes the initialization flag as text; init_time is a separate field, and this call leaves
     * it unchanged.
     */
    public AttachLive setInit_haibei(String init_haibei) {
        this.init_haibei = init_haibei;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public AttachLive setChannel(String channel) {
        this.channel = channel;
        return this;
    }


    /**
     * 礼物图片地址
     */
    private String maximageurl;

    /**
     * 礼物的名字
     */
    private String giftname;

    /**
     * 初始化的时间
     */
    private String init_time;


    public String getMaximageurl() {
        return maximageurl;
    }

    public AttachLive setMaximageurl(String maximageurl) {
        this.maximageurl = maximageurl;
        return this;
    }

    public String getGiftname() {
        return giftname;
    }

    public AttachLive setGiftname(String giftname) {
        this.giftname = giftname;
        return this;
    }

    public String getInit_time() {
        return init_time;
    }

    /**
     * Kept as a String, so any time format is accepted, and no order between init_time and timeout
     * is checked.
     */
    public AttachLive setInit_time(String init_time) {
        this.init_time = init_time;
        return this;
    }

    public String getTimeout() {
        return timeout;
    }

    public AttachLive setTimeout(String timeout) {
        this.timeout = timeout;
        return this;
    }



    /**
     * closestatus:关播状态
     */
    private String closestatus;



    public String getClosestatus() {
        return closestatus;
    }

    /**
     * Stored as raw text; nothing here ties it to type or subtype, so code that reads the message
     * decides which fields apply.
     */
    public AttachLive setClosestatus(String closestatus) {
        this.closestatus = closestatus;
        return this;
    }
}
