/*
 * Process-wide registry of Handlers that lets screens message one another. One screen stores its
 * Handler through a setter, and another fetches it and sends it messages. It also defines message
 * codes such as ACTIVITYMAINOUT, which MainPresenter handles. Each getter returns null until its
 * setter has been called, so callers should check before sending.
 */
package com.cynorio.ui.activity.process;

import android.os.Handler;

public class HandlerTask {
	private static HandlerTask handlerTask;

	/**
	 * Creates the shared instance on the first call, with no locking. Later calls return that same
	 * object.
	 */
	public static HandlerTask getInstance() {
		if (handlerTask == null) {
			handlerTask = new HandlerTask();
		}
		return handlerTask;
	}

	/**
	 * Message codes for the registered handlers. ACTIVITYMAINOUT triggers the logout flow in
	 * MainPresenter.handleMessage.
	 */
	public static final int ATTENTIONREFRESH = 58;
	public static final int BROADCASTREFRESH = 59;
	public static final int ACTIVITYMAINOUT = 50;
	public static final int CONTACTSREFRESH = 62;
	/**
	 * Each slot holds at most one Handler. Calling a setter replaces the previous one, and passing
	 * null clears it.
	 */
	private Handler broadcstHandler = null;
	private Handler attentionAppealHandler = null;
	private Handler contactsHandler = null;

	private Handler topicSearchHandlr = null;
	private Handler topicDetailHandler = null;

	private Handler broadcastdetailHandler = null;

	public Handler getAttentionAppealHandler() {
		return attentionAppealHandler;
	}

	public void setAttentionAppealHandler(Handler attentionAppealHandler) {
		this.attentionAppealHandler = attentionAppealHandler;
	}

	public Handler getBroadcastdetailHandler() {
		return broadcastdetailHandler;
	}

	public void setBroadcastdetailHandler(Handler broadcastdetailHandler) {
		this.broadcastdetailHandler = broadcastdetailHandler;
	}

	public Handler getBroadcstHandler() {
		return broadcstHandler;
	}

	public void setBroadcstHandler(Handler broadcstHandler) {
		this.broadcstHandler = broadcstHandler;
	}

	public Handler getTopicDetailHandler() {
		return topicDetailHandler;
	}

	public void setTopicDetailHandler(Handler topicDetailHandler) {
		this.topicDetailHandler = topicDetailHandler;
	}

	public Handler getTopicSearchHandlr() {
		return topicSearchHandlr;
	}

	public void setTopicSearchHandlr(Handler topicSearchHandlr) {
		this.topicSearchHandlr = topicSearchHandlr;
	}

	public Handler getContactsHandler() {
		return contactsHandler;
	}

	public void setContactsHandler(Handler contactsHandler) {
		this.contactsHandler = contactsHandler;
	}

}
