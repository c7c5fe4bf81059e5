/*
 * Holds a hasnew flag kept as a string and a list of URL strings, with plain getters and setters
 * and no checks.
 */
package com.cynorio.entity;

import java.util.List;

public class NewFriendsBroadcast {

	private String hasnew;

	private List<String> url;

	public void setHasnew (String hasnew){
		this.hasnew = hasnew;
	}
	public void setUrl(List<String> url){
		this.url = url;
	}
	public String getHasnew(){
		return this.hasnew;
	}
	public List<String> getUrl(){
		return this.url;
	}
}
