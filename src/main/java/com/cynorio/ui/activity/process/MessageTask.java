/*
 * Registry of WeakReferenceHandler slots for message and chat screens, used the same way as
 * HandlerTask. Screens register through setters and others fetch a handler to post to it. Some
 * getters return the plain Handler type. MainPresenter fetches the unread handler on logout and
 * checks it for null before sending. Every slot starts empty and is replaced by its setter.
 */
package com.cynorio.ui.activity.process;

import android.os.Handler;

import com.cynorio.ui.base.WeakReferenceHandler;
import com.cynorio.util.DatabaseUtil;

public class MessageTask {
	private static MessageTask instance;
	public DatabaseUtil db;

	/**
	 * Double-checked creation. The outer test skips the lock once the instance exists, and the
	 * inner test inside the lock stops two threads from each creating one.
	 */
	public static MessageTask getInstance() {
		if (instance == null) {
			synchronized (MessageTask.class) {
				if (instance == null) {
					instance = new MessageTask();
				}
			}
		}
		return instance;
	}

	private WeakReferenceHandler msgRemindHandler = null;
	private WeakReferenceHandler chatDialogHandler = null;
	private WeakReferenceHandler groupclearmsgHandler = null;
	private WeakReferenceHandler groupchatDialogHandler = null;
	private WeakReferenceHandler unreadHnadler = null;
	private WeakReferenceHandler groupstatehandler = null;




	/**
	 * Fills msgRemindHandler. Several setter names differ from their field names, so match them by
	 * body, not by name.
	 */
	public void setRemindHandler(WeakReferenceHandler handler) {
		this.msgRemindHandler = handler;
	}

	public void setChatDialogHandler(WeakReferenceHandler handler) {
		this.chatDialogHandler = handler;
	}

	public Handler getChatDialogHandler() {
		return chatDialogHandler;
	}

	/**
	 * Stores into groupchatDialogHandler, which getGroupchatDialogHandler reads.
	 */
	public void setGroupMsgHandler(WeakReferenceHandler handler) {
		this.groupchatDialogHandler = handler;
	}

	public WeakReferenceHandler getGroupchatDialogHandler() {
		return groupchatDialogHandler;
	}

	public void setGroupClearMsgHandler(WeakReferenceHandler handler) {
		this.groupclearmsgHandler = handler;
	}

	public void setUnreadMsgHandler(WeakReferenceHandler handler) {
		this.unreadHnadler = handler;
	}

	/**
	 * Returns the handler set by setUnreadMsgHandler, or null if none has been set.
	 */
	public Handler getUnreadHandler() {
		return unreadHnadler;
	}

	public Handler getMsgRemindHandler() {
		return msgRemindHandler;
	}

	public Handler getGroupClearMsgHandler() {
		return groupclearmsgHandler;
	}

	public void setGroupStateHandler(WeakReferenceHandler handler) {
		this.groupstatehandler = handler;
	}

	public WeakReferenceHandler getGroupstatehandler() {
		return groupstatehandler;
	}
}
