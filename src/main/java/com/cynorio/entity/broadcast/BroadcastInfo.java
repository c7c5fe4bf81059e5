/*
 * Models one broadcast and what is shown with it: the post's text and media addresses, string
 * counters, the poster's profile, tip givers and privilege tools, plus two local-only fields. It
 * is built either by Gson from server JSON through the no-argument constructor, or field by field
 * through setters for a locally composed post. It also crosses component boundaries as a
 * Parcelable. The nested Userinfo, Viptool and TipUser classes are Parcelable too, so the whole
 * tree travels together. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.cynorio.entity.broadcast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一条广播（appeal）。Gson 按服务器字段名填入；sendState 与 position 只在本地使用：
 * sendState "0" 已发出（服务器来的都是），"1" 发送中，"2" 发送失败；position 为列表中的位置。
 */
public class BroadcastInfo implements Parcelable {

    private String aid;
    private String hino;
    private String type;
    /**
     * urls and urlsWithInfo are separate lists, and nothing here derives one from the other. Code
     * that replaces urls does not touch urlsWithInfo.
     */
    private List<String> urls;
    private List<String> urlsWithInfo;
    private String supertype;
    private String usertype;
    private String topicid;
    private String topic;
    private String appealcontent;
    private String duration;
    private String appealtime;
    private String distance;
    /**
     * Counters such as commentnum, praisenum, treadnum and totaltipnum are strings. To bump one,
     * parse it, add, and store the text back; for example, "12" becomes "13".
     */
    private String commentnum;
    private String praisenum;
    private String treadnum;
    private String praise;
    private String tread;
    private String isverify;
    private String isreport;
    private String totaltipuser;
    private String totaltipnum;
    /**
     * tipusers, viptool, antiTreadTool, broadcastBgTool and userinfo may each be null, and the
     * Parcel methods carry null through for every one of them.
     */
    private List<TipUser> tipusers;
    private List<Viptool> viptool;
    private Viptool antiTreadTool;
    private Viptool broadcastBgTool;
    private Userinfo userinfo;
    /**
     * The initializer runs under the no-argument constructor that Gson uses, so JSON without this
     * key leaves it at "0". The Parcel constructor overwrites it with whatever was written.
     */
    private String sendState = "0";
    /**
     * Defaults to 0 until setPosition stores a list index. It is written and read with the other
     * fields, so it survives a Parcel round trip.
     */
    private int position;

    /**
     * Used by Gson and by code building a post by hand; every field starts null except sendState
     * and position.
     */
    public BroadcastInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: plain strings, the two
     * string lists, the tip user and tool lists, the three nested objects, then sendState and
     * position. A field added to one method but not at the same place in the other shifts every
     * later read.
     */
    protected BroadcastInfo(Parcel in) {
        aid = in.readString();
        hino = in.readString();
        type = in.readString();
        // createStringArrayList returns a new ArrayList, or null when writeStringList was given
        // null.
        urls = in.createStringArrayList();
        urlsWithInfo = in.createStringArrayList();
        supertype = in.readString();
        usertype = in.readString();
        topicid = in.readString();
        topic = in.readString();
        appealcontent = in.readString();
        duration = in.readString();
        appealtime = in.readString();
        distance = in.readString();
        commentnum = in.readString();
        praisenum = in.readString();
        treadnum = in.readString();
        praise = in.readString();
        tread = in.readString();
        isverify = in.readString();
        isreport = in.readString();
        totaltipuser = in.readString();
        totaltipnum = in.readString();
        // Typed lists are rebuilt through each element class's CREATOR, so TipUser and Viptool
        // must also keep their own write and read order in step.
        tipusers = in.createTypedArrayList(TipUser.CREATOR);
        viptool = in.createTypedArrayList(Viptool.CREATOR);
        // readParcelable looks up the class named in the parcel through this loader. The app's own
        // loader is passed so the nested classes can be found.
        antiTreadTool = in.readParcelable(Viptool.class.getClassLoader());
        broadcastBgTool = in.readParcelable(Viptool.class.getClassLoader());
        userinfo = in.readParcelable(Userinfo.class.getClassLoader());
        sendState = in.readString();
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(hino);
        dest.writeString(type);
        dest.writeStringList(urls);
        dest.writeStringList(urlsWithInfo);
        dest.writeString(supertype);
        dest.writeString(usertype);
        dest.writeString(topicid);
        dest.writeString(topic);
        dest.writeString(appealcontent);
        dest.writeString(duration);
        dest.writeString(appealtime);
        dest.writeString(distance);
        dest.writeString(commentnum);
        dest.writeString(praisenum);
        dest.writeString(treadnum);
        dest.writeString(praise);
        dest.writeString(tread);
        dest.writeString(isverify);
        dest.writeString(isreport);
        dest.writeString(totaltipuser);
        dest.writeString(totaltipnum);
        dest.writeTypedList(tipusers);
        dest.writeTypedList(viptool);
        // writeParcelable records the class name before the object's fields, so a null tool or
        // userinfo is written as null and read back as null.
        dest.writeParcelable(antiTreadTool, flags);
        dest.writeParcelable(broadcastBgTool, flags);
        dest.writeParcelable(userinfo, flags);
        dest.writeString(sendState);
        dest.writeInt(position);
    }

    /**
     * Rebuilds single BroadcastInfo objects and arrays from a Parcel.
     */
    public static final Creator<BroadcastInfo> CREATOR = new Creator<BroadcastInfo>() {
        @Override
        public BroadcastInfo createFromParcel(Parcel in) {
            return new BroadcastInfo(in);
        }

        @Override
        public BroadcastInfo[] newArray(int size) {
            return new BroadcastInfo[size];
        }
    };

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getHino() {
        return hino;
    }

    public void setHino(String hino) {
        this.hino = hino;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getUrls.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<String> getUrlsWithInfo() {
        return urlsWithInfo;
    }

    public String getSupertype() {
        return supertype;
    }

    public void setSupertype(String supertype) {
        this.supertype = supertype;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAppealcontent() {
        return appealcontent;
    }

    public void setAppealcontent(String appealcontent) {
        this.appealcontent = appealcontent;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAppealtime() {
        return appealtime;
    }

    public void setAppealtime(String appealtime) {
        this.appealtime = appealtime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(String praisenum) {
        this.praisenum = praisenum;
    }

    public String getTreadnum() {
        return treadnum;
    }

    public void setTreadnum(String treadnum) {
        this.treadnum = treadnum;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getTread() {
        return tread;
    }

    public void setTread(String tread) {
        this.tread = tread;
    }

    public void setIsverify(String isverify) {
        this.isverify = isverify;
    }

    public String getIsreport() {
        return isreport;
    }

    public String getTotaltipuser() {
        return totaltipuser;
    }

    public void setTotaltipuser(String totaltipuser) {
        this.totaltipuser = totaltipuser;
    }

    public String getTotaltipnum() {
        return totaltipnum;
    }

    public void setTotaltipnum(String totaltipnum) {
        this.totaltipnum = totaltipnum;
    }

    public List<TipUser> getTipusers() {
        return tipusers;
    }

    /**
     * Keeps the caller's list itself, so adding a tip user to that list later also changes this
     * broadcast.
     */
    public void setTipusers(List<TipUser> tipusers) {
        this.tipusers = tipusers;
    }

    public List<Viptool> getViptool() {
        return viptool;
    }

    public void setViptool(List<Viptool> viptool) {
        this.viptool = viptool;
    }

    public Viptool getAntiTreadTool() {
        return antiTreadTool;
    }

    public void setAntiTreadTool(Viptool antiTreadTool) {
        this.antiTreadTool = antiTreadTool;
    }

    public void setBroadcastBgTool(Viptool broadcastBgTool) {
        this.broadcastBgTool = broadcastBgTool;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getSendState() {
        return sendState;
    }

    /**
     * Accepts any string; only the codes listed in the class comment carry a meaning.
     */
    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** 发布者的资料（sex "1"/"男" 为男） */
    public static class Userinfo implements Parcelable {

        private String nickname;
        private String head;
        /**
         * Kept as received. The class comment lists both "1" and "男" as male, so checks must
         * accept either value.
         */
        private String sex;
        /**
         * Gson maps the JSON key viptime to this field. Without the annotation, Gson would look
         * for a key named vipTime, and the value would stay null.
         */
        @SerializedName("viptime")
        private String vipTime;
        private String livestatus;

        public Userinfo() {
        }

        /**
         * Reads the same five fields in the same order as writeToParcel: nickname, head, sex,
         * vipTime, livestatus.
         */
        protected Userinfo(Parcel in) {
            nickname = in.readString();
            head = in.readString();
            sex = in.readString();
            vipTime = in.readString();
            livestatus = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nickname);
            dest.writeString(head);
            dest.writeString(sex);
            dest.writeString(vipTime);
            dest.writeString(livestatus);
        }

        public static final Creator<Userinfo> CREATOR = new Creator<Userinfo>() {
            @Override
            public Userinfo createFromParcel(Parcel in) {
                return new Userinfo(in);
            }

            @Override
            public Userinfo[] newArray(int size) {
                return new Userinfo[size];
            }
        };

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getVipTime() {
            return vipTime;
        }

        public void setVipTime(String vipTime) {
            this.vipTime = vipTime;
        }

        public String getLivestatus() {
            return livestatus;
        }

        public void setLivestatus(String livestatus) {
            this.livestatus = livestatus;
        }
    }

    /** 特权道具：类型和角标图片 */
    public static class Viptool implements Parcelable {

        private String type;
        private String tagimg;

        public Viptool() {
        }

        /**
         * Reads type then tagimg, the order writeToParcel uses.
         */
        protected Viptool(Parcel in) {
            type = in.readString();
            tagimg = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(tagimg);
        }

        public static final Creator<Viptool> CREATOR = new Creator<Viptool>() {
            @Override
            public Viptool createFromParcel(Parcel in) {
                return new Viptool(in);
            }

            @Override
            public Viptool[] newArray(int size) {
                return new Viptool[size];
            }
        };

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTagimg() {
            return tagimg;
        }

        public void setTagimg(String tagimg) {
            this.tagimg = tagimg;
        }
    }

    /** 打赏的人：所送礼物名、打赏的海贝数和会员到期时间 */
    public static class TipUser implements Parcelable {

        /**
         * Field names double as JSON keys for toString and getObjFromString. Renaming a field
         * changes the stored text, and values stored earlier then read back with that field null.
         */
        private String hino;
        private String nickname;
        private String head;
        private String giftname;
        private String viptime;
        private String num;

        public TipUser() {
        }

        /**
         * Reads six strings in the same order writeToParcel writes them.
         */
        protected TipUser(Parcel in) {
            hino = in.readString();
            nickname = in.readString();
            head = in.readString();
            giftname = in.readString();
            viptime = in.readString();
            num = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hino);
            dest.writeString(nickname);
            dest.writeString(head);
            dest.writeString(giftname);
            dest.writeString(viptime);
            dest.writeString(num);
        }

        public static final Creator<TipUser> CREATOR = new Creator<TipUser>() {
            @Override
            public TipUser createFromParcel(Parcel in) {
                return new TipUser(in);
            }

            @Override
            public TipUser[] newArray(int size) {
                return new TipUser[size];
            }
        };

        public String getHino() {
            return hino;
        }

        /**
         * Each setter returns this so calls can be chained, as in new
         * TipUser().setHino(h).setNum(n).
         */
        public TipUser setHino(String hino) {
            this.hino = hino;
            return this;
        }

        public String getNickname() {
            return nickname;
        }

        public TipUser setNickName(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String getHead() {
            return head;
        }

        public TipUser setHead(String head) {
            this.head = head;
            return this;
        }

        public String getGiftname() {
            return giftname;
        }

        public TipUser setGiftName(String giftname) {
            this.giftname = giftname;
            return this;
        }

        public String getViptime() {
            return viptime;
        }

        public TipUser setViptime(String viptime) {
            this.viptime = viptime;
            return this;
        }

        public String getNum() {
            return num;
        }

        public TipUser setNum(String num) {
            this.num = num;
            return this;
        }

        /** The JSON form, read back by getObjFromString (how DatabaseUtil stores tip users). */
        @Override
        public String toString() {
            // Gson leaves out null fields by default, so a tip user with only hino "a" and num "3"
            // becomes {"hino":"a","num":"3"}.
            return new Gson().toJson(this);
        }

        /** A tip user from toString's text; an empty one when the text cannot be read. */
        public static TipUser getObjFromString(String str) {
            try {
                // Keys missing from the text read back as null fields. A null result from Gson, as
                // for a null text, becomes an empty TipUser instead of being returned.
                TipUser tipUser = new Gson().fromJson(str, TipUser.class);
                return tipUser != null ? tipUser : new TipUser();
            } catch (JsonSyntaxException e) {
                return new TipUser();
            }
        }
    }
}
