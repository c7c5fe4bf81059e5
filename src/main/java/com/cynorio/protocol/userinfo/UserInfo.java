/*
 * Stores the static handler that UserinfoForHttp sends Event.USERINFO messages to; getHandler
 * returns null when none is set.
 */
package com.cynorio.protocol.userinfo;

import com.cynorio.ui.base.WeakReferenceHandler;

public class UserInfo {

	private static WeakReferenceHandler handler;

	public static void setHandler(WeakReferenceHandler handler) {
		UserInfo.handler = handler;
	}

	public static WeakReferenceHandler getHandler() {
		return handler;
	}
}
