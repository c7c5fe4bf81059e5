/*
 * Holds one static WeakReferenceHandler for the whole process; getHandler returns null until
 * setHandler has been called.
 */
package com.cynorio.protocol.goods;

import com.cynorio.ui.base.WeakReferenceHandler;

public class Goods {

	private static WeakReferenceHandler handler;

	public static void setHandler(WeakReferenceHandler handler) {
		Goods.handler = handler;
	}

	public static WeakReferenceHandler getHandler() {
		return handler;
	}

}
