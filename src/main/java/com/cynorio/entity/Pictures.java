/*
 * Holds a list of picture address strings together with one shared suffix. It is filled through
 * one of several constructors or grown one entry at a time. The Urls-based constructor takes both
 * values from a Urls object.
 */
package com.cynorio.entity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Pictures extends BaseInfo {
	private List<String> urls;
	private String suffix;
	
	public Pictures(Urls urls){
		this.urls = urls.getUrl();
		this.suffix = urls.getSuffix();
	}
	public Pictures(){
		
	}
	public Pictures(String suffix){
		this.suffix = suffix;
	}
	public Pictures(List<String> urls){
		this.urls = urls;
	}
	public Pictures(List<String> urls, String suffix){
		this.urls = urls;
		this.suffix = suffix;
	}
	public List<String> getUrl() {
		return urls;
	}
	public void addUrl(String url) {
		// The list stays null after the no-argument and suffix-only constructors, so it is created
		// on the first add. A list passed in is appended to directly.
		if(urls == null)
			urls = new ArrayList<String>();
		this.urls.add(url);
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
