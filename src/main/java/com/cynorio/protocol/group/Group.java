/*
 * Holds one static WeakReferenceHandler for the whole process; unlike the other holders,
 * getHandler throws a NullPointerException instead of returning null when no handler was set.
 */
package com.cynorio.protocol.group;

import com.cynorio.ui.base.WeakReferenceHandler;

public class Group {

	private static WeakReferenceHandler handler;

	public static void setHandler(WeakReferenceHandler handler) {
		Group.handler = handler;
	}

	public static WeakReferenceHandler getHandler() {
		if(handler == null){
			throw new NullPointerException("没有为"+Group.class.getName()+"设置"+WeakReferenceHandler.class.getName());
		}
		return handler;
	}

}
