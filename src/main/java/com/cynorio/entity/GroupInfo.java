/*
 * Models a chat group with its member list and manager. Gson SerializedName annotations map server
 * keys onto fields whose Java names differ, and extending BaseInfo lets fields be read or written
 * by either the Java name or the annotation value. Setters return this for chaining, clone makes a
 * shallow copy, and equality is decided by comparing toString text.
 */
package com.cynorio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends BaseInfo
        implements Cloneable {

    /**
     * Annotated fields answer to their key: member, name and des here, and typeid, head,
     * background, id and tid further down. Unannotated fields use their own name.
     */
    @SerializedName("member")
    private List<Member> members;
    private Manager manager;
    private String isopen;
    private String ispush;
    private String isshield;
    @SerializedName("name")
    private String groupname;
    @SerializedName("des")
    private String groupdes;
    private String maxmems;
    private String date;

    /**
     * Member and Manager extend BaseInfo themselves, so reflective get and set on them see their
     * own fields, not the group's. Their setters return nothing.
     */
    public static class Member extends BaseInfo{

        private String nick;

        private String headurl;

        private String hino;

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getHeadurl() {
            return headurl;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public String getHino() {
            return hino;
        }

        public void setHino(String hino) {
            this.hino = hino;
        }

        @Override
        public String toString() {
            return "ClassPojo [nick = " + nick + ", headurl = " + headurl + ", hino = " + hino + "]";
        }
    }


    public static class Manager extends BaseInfo {
        private String tid;

        private String nick;

        private String headurl;

        private String hino;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getHeadurl() {
            return headurl;
        }

        public void setHeadurl(String headurl) {
            this.headurl = headurl;
        }

        public String getHino() {
            return hino;
        }

        public void setHino(String hino) {
            this.hino = hino;
        }

        @Override
        public String toString() {
            return "ClassPojo [tid = " + tid + ", nick = " + nick + ", headurl = " + headurl + ", hino = " + hino + "]";
        }
    }

    /**
     *以下部分为操作方法
     *
     */

    public GroupInfo() {
        // Starts with an empty member list and a blank Manager, so getMembers and getManager
        // return non-null objects until a setter stores null.
        this.members = new ArrayList<>();
        this.manager = new Manager();
    }

    @Override
    public GroupInfo clone() {
        GroupInfo groupInfo = null;
        try {
            groupInfo = (GroupInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    public List<Member> getMembers() {
        return members;
    }

    public GroupInfo setMembers(List<Member> members) {
        this.members = members;
        return this;
    }

    public String getIsopen() {
        return isopen;
    }

    public GroupInfo setIsopen(String isopen) {
        this.isopen = isopen;
        return this;
    }

    public Manager getManager() {
        return manager;
    }

    public GroupInfo setManager(Manager manager) {
        this.manager = manager;
        return this;
    }

    public String getIspush() {
        return ispush;
    }

    public GroupInfo setIspush(String ispush) {
        this.ispush = ispush;
        return this;
    }

    public String getIsshield() {
        return isshield;
    }

    public GroupInfo setIsshield(String isshield) {
        this.isshield = isshield;
        return this;
    }

    public String getGroupname() {
        return groupname;
    }

    public GroupInfo setGroupname(String groupname) {
        this.groupname = groupname;
        return this;
    }

    public String getGroupdes() {
        return groupdes;
    }

    public GroupInfo setGroupdes(String groupdes) {
        this.groupdes = groupdes;
        return this;
    }

    public String getMaxmems() {
        return maxmems;
    }

    public GroupInfo setMaxmems(String maxmems) {
        this.maxmems = maxmems;
        return this;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public GroupInfo setGrouptype(String grouptype) {
        this.grouptype = grouptype;
        return this;
    }

    public String getGrouphead() {
        return grouphead;
    }

    public GroupInfo setGrouphead(String grouphead) {
        this.grouphead = grouphead;
        return this;
    }

    public String getGroupback() {
        return groupback;
    }

    public GroupInfo setGroupback(String groupback) {
        this.groupback = groupback;
        return this;
    }

    public String getGroupid() {
        return groupid;
    }

    public GroupInfo setGroupid(String groupid) {
        this.groupid = groupid;
        return this;
    }

    public String getTid() {
        return tid;
    }

    public GroupInfo setTid(String tid) {
        this.tid = tid;
        return this;
    }

    /**
     * typeid goes to grouptype, while the separate unannotated grouptypeid keeps its own name.
     * With serialized names on, key typeid reaches grouptype and key grouptypeid reaches
     * grouptypeid.
     */
    @SerializedName("typeid")
    private String grouptype;
    @SerializedName("head")
    private String grouphead;
    @SerializedName("background")
    private String groupback;
    @SerializedName("id")
    private String groupid;
    @SerializedName("tid")
    private String tid;

    public String getMemnum() {
        return memnum;
    }

    public GroupInfo setMemnum(String memnum) {
        this.memnum = memnum;
        return this;
    }

    private String memnum;

    public String getDate() {
        return date;
    }

    public GroupInfo setDate(String date) {
        this.date = date;
        return this;
    }

    @Override
    public String toString() {
        // Lists twelve scalar fields. members, manager, date, grouptypeid and relation are left
        // out, which also keeps them out of equals.
        return "GroupInfo{" +
                "memnum='" + memnum + '\'' +
                ", groupid='" + groupid + '\'' +
                ", tid='" + tid + '\'' +
                ", groupback='" + groupback + '\'' +
                ", grouphead='" + grouphead + '\'' +
                ", grouptype='" + grouptype + '\'' +
                ", maxmems='" + maxmems + '\'' +
                ", groupdes='" + groupdes + '\'' +
                ", groupname='" + groupname + '\'' +
                ", ispush='" + ispush + '\'' +
                ", isshield='" + isshield + '\'' +
                ", isopen='" + isopen + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Two objects are equal when their toString text matches. Groups differing only in
        // members, manager, date, grouptypeid or relation compare equal, and an object of any
        // class with the same text counts too. A new field affects equality only once it is added
        // to toString.
        return o != null && this.toString().equals(o.toString());
    }

    public String getGrouptypeid() {
        return grouptypeid;
    }

    public GroupInfo setGrouptypeid(String grouptypeid) {
        this.grouptypeid = grouptypeid;
        return this;
    }

    private String grouptypeid;

    public String getRelation() {
        return relation;
    }

    public GroupInfo setRelation(String relation) {
        this.relation = relation;
        return this;
    }

    private String relation;
}
