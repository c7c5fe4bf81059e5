/*
 * Holds a count string with a list of BroadcastInfo entries; both setters return this, so the two
 * fields can be filled in one chained expression.
 */
package com.cynorio.entity.broadcast;

import java.util.List;

public class BroadcastInfoItems {
	
	private String num;
	private List<BroadcastInfo> item;
	
	public BroadcastInfoItems() {
		super();
	}
	
	public String getNum() {
		return num;
	}
	public BroadcastInfoItems setNum(String num) {
		this.num = num;
		return this;
	}
	public List<BroadcastInfo> getItem() {
		return item;
	}
	public BroadcastInfoItems setItem(List<BroadcastInfo> item) {
		this.item = item;
		return this;
	}
	
	
}
