/*
 * Flattened user profile of string fields, built from a Userinfo object, an Android Bundle or a
 * string map by matching keys onto setters. Keys a constructor does not match are ignored, leaving
 * those fields null. Several getters substitute a display default when StringUtil.isEmpty reports
 * the stored value empty.
 */
package com.cynorio.entity;

import android.os.Bundle;

import com.cynorio.util.StringUtil;

import java.util.Map;
import java.util.Set;

@Deprecated
public class User extends BaseInfo {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String sex;
	private String age;
	private String province;
	private String city;
	private String career;
	private String signature;
	private String avatar;
	private String hobby;
	private String position;
	private String date;
	private String viptime;
	private String livestatus;
	private String iscontact;
	private String sortLetters;
	
	/**
	 * Copies fields under renamed keys: hino becomes id, nickname becomes name, head becomes
	 * avatar and distance becomes position. The sortLetters field is not set here and stays null.
	 * A null userinfo fails on the first getter call.
	 */
	public User(Userinfo userinfo){
		this.id = userinfo.getHino();
		this.name = userinfo.getNickname();
		this.sex = userinfo.getSex();
		this.age = userinfo.getAge();
		this.province = userinfo.getProvince();
		this.city = userinfo.getCity();
		this.career = userinfo.getCareer();
		this.signature = userinfo.getSignature();
		this.avatar = userinfo.getHead();
		this.hobby = userinfo.getHobby();
		this.position = userinfo.getDistance();
		this.date = userinfo.getDate();
		this.viptime = userinfo.getViptime();
		this.livestatus = userinfo.getLivestatus();
		this.iscontact = userinfo.getIscontact();
	}
	
	public User() {
		
	}
	
	public User(String id) {
		this.id = id;
	}
	
	/**
	 * Walks every key once and ignores unknown ones. Aliases share one field, so when both appear
	 * the key iterated last wins. A bundle with both head and inithead ends with whichever comes
	 * second, and date and time overwrite each other the same way. Values are read with getString,
	 * so an entry that is not a string stores null.
	 */
	public User(Bundle bundle) {
		for (String key : bundle.keySet()) {
			switch (key) {
			case "hino":
				setId(bundle.getString(key));
				break;
			case "username":
			case "nickname":
				setName(bundle.getString(key));
				break;
			case "sex":
				setSex(bundle.getString(key));
				break;
			case "age":
				setAge(bundle.getString(key));
				break;
			case "province":
				setProvince(bundle.getString(key));
				break;
			case "city":
				setCity(bundle.getString(key));
				break;
			case "career":
				setCareer(bundle.getString(key));
				break;
			case "signature":
				setSignature(bundle.getString(key));
				break;
			case "head":
			case "inithead":
				setAvatar(bundle.getString(key));
				break;
			case "hobby":
				setHobby(bundle.getString(key));
				break;
			case "distance":
				setPosition(bundle.getString(key));
				break;
			case "date":
				setDate(bundle.getString(key));
				break;
			case "time":
				setDate(bundle.getString(key));
				break;
			case "viptime":
				setViptime(bundle.getString(key));
				break;
			case "livestatus":
				setLivestatus(bundle.getString(key));
				break;
			case "sortLetters":
				setSortLetters(bundle.getString(key));
				break;
			case "iscontact":
				setIscontact(bundle.getString(key));
				break;
			}
		}
	}
	
	/**
	 * Recognises fewer keys than the Bundle constructor: nickname, inithead and time are ignored
	 * here. A map carrying only nickname therefore leaves the name unset.
	 */
	public User(Map<String,String> map) {
		Set<String> set = map.keySet();
		for (String key : set) {
			switch (key) {
			case "hino":
				setId(map.get(key));
				break;
			case "username":
				setName(map.get(key));
				break;
			case "sex":
				setSex(map.get(key));
				break;
			case "age":
				setAge(map.get(key));
				break;
			case "province":
				setProvince(map.get(key));
				break;
			case "city":
				setCity(map.get(key));
				break;
			case "career":
				setCareer(map.get(key));
				break;
			case "signature":
				setSignature(map.get(key));
				break;
			case "head":
				setAvatar(map.get(key));
				break;
			case "hobby":
				setHobby(map.get(key));
				break;
			case "distance":
				setPosition(map.get(key));
				break;
			case "date":
				setDate(map.get(key));
				break;
			case "viptime":
				setViptime(map.get(key));
				break;
			case "livestatus":
				setLivestatus(map.get(key));
				break;
			case "sortLetters":
				setSortLetters(map.get(key));
				break;
			case "iscontact":
				setIscontact(map.get(key));
				break;
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns "" whenever StringUtil.isEmpty reports the stored name empty. The province, city,
	 * career and date getters follow the same pattern.
	 */
	public String getName() {
		if (StringUtil.isEmpty(name)) {
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sex and the other getters without a check return the stored value unchanged, which is null
	 * when no source set it.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getProvince() {
		if (StringUtil.isEmpty(province)) {
			return "";
		}
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		if (StringUtil.isEmpty(city)) {
			return "";
		}
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getViptime() {
		return viptime;
	}

	public void setViptime(String viptime) {
		this.viptime = viptime;
	}

	public String getLivestatus() {
		return livestatus;
	}

	public void setLivestatus(String livestatus) {
		this.livestatus = livestatus;
	}

	public String getCareer() {
		if (StringUtil.isEmpty(career)) {
			return "";
		}
		return career;
	}
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	/**
	 * Unlike the other defaulting getters, an empty position yields "未知" rather than "". The field
	 * holds the distance value from Userinfo or from the distance key.
	 */
	public String getPosition() {
		if (StringUtil.isEmpty(position)) {
			return "未知";
		}
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Both the date and the time Bundle keys land here, so whichever is read last is kept.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		if(StringUtil.isEmpty(date)){
			return "";
		}
		return date;
	}

	public String getIscontact() {
		return iscontact;
	}

	public void setIscontact(String iscontact) {
		this.iscontact = iscontact;
	}
	
}
