/*
 * Mutable user profile record with string fields and an extra name-to-value map for properties
 * outside the fixed set. Fields are set by void setters, by fluent with-methods or, for hino,
 * distance, date and hobby, by setters that return this. Each new instance starts with hino taken
 * from the Api singleton's user name, and every other field starts null. The User class reads
 * these fields to build its own flattened copy.
 */
package com.cynorio.entity;

import com.cynorio.protocol.Api;

import java.util.HashMap;
import java.util.Map;

public class Userinfo extends BaseInfo {

    private String age;
    private String province;
    private String city;
    private String career;
    private String signature;
    private String sex;
    private String nickname;
    private String head;
    /**
     * Evaluated at every construction, so creating a Userinfo needs Api.getInstance() to be
     * usable. The value can be replaced later through setHino.
     */
    private String hino = Api.getInstance().getUserName();
    private String distance;
    private String viptime;
    private String livestatus;
    private String date;
    private String hobby;
    private String iscontact;
    /**
     * Created per instance and never null, so the put calls below need no check. A repeated name
     * replaces the earlier value, as HashMap does.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The age
     */
    public String getAge() {
        return age;
    }

    /**
     * @param age The age
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Same effect as setAge but returns this, so calls chain, as in new
     * Userinfo().withAge(a).withCity(c).
     */
    public Userinfo withAge(String age) {
        this.age = age;
        return this;
    }

    /**
     * @return The province
     */
    public String getProvince() {
        return province;
    }

    /**
     * @param province The province
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public Userinfo withProvince(String province) {
        this.province = province;
        return this;
    }

    /**
     * @return The city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city The city
     */
    public void setCity(String city) {
        this.city = city;
    }

    public Userinfo withCity(String city) {
        this.city = city;
        return this;
    }

    /**
     * @return The career
     */
    public String getCareer() {
        return career;
    }

    /**
     * @param career The career
     */
    public void setCareer(String career) {
        this.career = career;
    }

    public Userinfo withCareer(String career) {
        this.career = career;
        return this;
    }

    /**
     * @return The signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @param signature The signature
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Userinfo withSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * @return The sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @param sex The sex
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public Userinfo withSex(String sex) {
        this.sex = sex;
        return this;
    }

    /**
     * @return The nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname The nickname
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Userinfo withNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    /**
     * @return The head
     */
    public String getHead() {
        return head;
    }

    /**
     * @param head The head
     */
    public void setHead(String head) {
        this.head = head;
    }

    public Userinfo withHead(String head) {
        this.head = head;
        return this;
    }

    /**
     * Returns the backing map itself, not a copy, so changes made through the result show up in
     * this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Userinfo withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public String getHino() {
        return hino;
    }

    /**
     * Unlike the void setters above, this setter returns this, so it chains like the with-methods;
     * setDistance, setDate and setHobby do the same.
     */
    public Userinfo setHino(String hino) {
        this.hino = hino;
        return this;
    }

    public String getDistance() {
        return distance;
    }

    public Userinfo setDistance(String distance) {
        this.distance = distance;
        return this;
    }

    public String getViptime() {
        return viptime;
    }

    /**
     * The viptime, livestatus and iscontact setters return void and cannot be chained.
     */
    public void setViptime(String viptime) {
        this.viptime = viptime;
    }

    public String getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(String livestatus) {
        this.livestatus = livestatus;
    }

    public String getDate() {
        return date;
    }

    public Userinfo setDate(String date) {
        this.date = date;
        return this;
    }

    public String getHobby() {
        return hobby;
    }

    public Userinfo setHobby(String hobby) {
        this.hobby = hobby;
        return this;
    }

    public String getIscontact() {
        return iscontact;
    }

    public void setIscontact(String iscontact) {
        this.iscontact = iscontact;
    }
}
