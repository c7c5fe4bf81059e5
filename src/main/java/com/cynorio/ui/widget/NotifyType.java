/*
 * Maps notification type codes, given as strings, to enum constants, and each constant to an
 * Activity class. valueOfString turns a code such as "16" into NOTIFY_BROADCAST_INFO, and unknown
 * codes fall back to NORMAL. getToClass sends NORMAL and several other types to ActivityMain.
 */
package com.cynorio.ui.widget;

import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.broadcast.BroadcastDetailActivity;
import com.cynorio.ui.activity.found.TodayTaskActivity;
import com.cynorio.ui.activity.main.FriendsBroadcastActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.activity.profile.SuperFuncActivity;

public enum NotifyType {
	NORMAL, NOTIFY_GOOD_DETAIL, NOTIFY_GOOD_URL, NOTIFY_FRIENDS, NOTIDY_NEWPERSON, NOTIDY_GOLD, NOTIDY_SUPERPROPS,
	NOTIFY_SAYHELLO, NOTIFY_BROADCAST_INFO, NOTIFY_SIBO_APPLY, NOTIFY_SIBO_CANCEL;

	/**
	 * Unlisted codes such as "1" or "99" return NORMAL. A null argument throws
	 * NullPointerException, because a switch on a String calls hashCode.
	 */
	public static NotifyType valueOfString(String str) {
		switch (str) {
		case "0":
			return NORMAL;
		case "3":
			return NOTIFY_GOOD_DETAIL;
		case "4":
			return NOTIFY_GOOD_URL;
		case "5":
			return NOTIFY_FRIENDS;
		case "8":
			return NOTIDY_NEWPERSON;
		case "11":
			return NOTIDY_GOLD;
		case "14":
			return NOTIDY_SUPERPROPS;
		case "15":
			return NOTIFY_SAYHELLO;
		case "16":
			return NOTIFY_BROADCAST_INFO;
		case "17":
			return  NOTIFY_SIBO_APPLY;
		case "18":
			return NOTIFY_SIBO_CANCEL;
		default:
			return NORMAL;
		}
	}

	/**
	 * Five types get their own screen, and every other type, including NORMAL, returns
	 * ActivityMain. For example, "11" gives NOTIDY_GOLD and then TodayTaskActivity.
	 */
	public static Class<?> getToClass(NotifyType type) {
		Class<?> class1;
		switch (type) {
		case NOTIFY_GOOD_DETAIL:
			class1 = ActivityMain.class;
			break;
		case NOTIFY_GOOD_URL:
			class1 = ActivityMain.class;
			break;
		case NOTIFY_FRIENDS:
			class1 = FriendsBroadcastActivity.class;
			break;
		case NOTIDY_NEWPERSON:
			class1 = ActivityMain.class;
			break;
		case NOTIDY_GOLD:
			class1 = TodayTaskActivity.class;
			break;
		case NOTIDY_SUPERPROPS:
			class1 = SuperFuncActivity.class;
			break;
		case NOTIFY_SAYHELLO:
			class1 = ProfileActivity.class;
			break;
		case NOTIFY_BROADCAST_INFO:
			class1 = BroadcastDetailActivity.class;
			break;
		case NOTIFY_SIBO_APPLY:
		case NOTIFY_SIBO_CANCEL:
			class1 = ActivityMain.class;
			break;
		default:
			class1 = ActivityMain.class;
			break;
		}
		return class1;
	}
}
