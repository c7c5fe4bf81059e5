/*
 * Builds and posts system notifications for chat messages, group events, login prompts and live
 * events. Each static method picks a title and body, wraps a launch intent in a PendingIntent and
 * posts under the same id 50, so every new notification replaces the current one. Display names
 * pass through RemarksUtil.getRemarkName and emoji conversion first. The NotificationManager is
 * cached in a shared static field on first post, and clear() cancels through that field. The two
 * message overloads return early while isAppOnForeground is true; the login and live methods do
 * not.
 */
package com.cynorio.util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cynorio.R;
import com.cynorio.chat.util.IMMessageContentUtil;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.event.LiveEvent;
import com.cynorio.protocol.Api;
import com.cynorio.receiver.ClickReceiver;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.activity.start.CihiStartActivity;
import com.cynorio.ui.widget.NotifyType;
import com.cynorio.util.face.FaceConvertUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NotificationUtil {

	/**
	 * Extra key put with the int value 1 into the launch intent built by both message overloads of
	 * showNotification.
	 */
	public static String MSGNOTIFICATION = "newmsg";

	/**
	 * Maps a message bundle to preview text by precedence. A "burn" value of "1" wins over any
	 * type. Otherwise the "type" string picks a fixed bracketed label, "gift" wraps the "text"
	 * value in brackets, and "text_image" uses "title". Any other type, including a missing one
	 * read as "", falls back to "text", which may be null. Example: burn "0" and type "audio" give
	 * the audio label.
	 */
	public static String getContentType(Bundle data) {
		String retval = "";
		if ("1".equals(data.getString("burn"))) {
			retval = "[消息]";
		} else if (TextUtils.equals(data.getString("type", ""), "location")) {
			retval = "[位置]";
		} else if (TextUtils.equals(data.getString("type", ""), "audio")) {
			retval = "[语音]";
		} else if (TextUtils.equals(data.getString("type", ""), "video")) {
			retval = "[视频]";
		} else if (TextUtils.equals(data.getString("type", ""), "image")) {
			retval = "[图片]";
		} else if (TextUtils.equals(data.getString("type", ""), "face")) {
			retval = "[动态表情]";
		}else if (TextUtils.equals(data.getString("type", ""), "extraface")) {
			retval = "[动态表情]";
		} else if (TextUtils.equals(data.getString("type", ""), "gift")) {
			retval = "我送给了你礼物[" + data.getString("text") + "]";
		} else if (TextUtils.equals(data.getString("type", ""), "text_image")) {
			retval = data.getString("title");
		} else if(TextUtils.equals(data.getString("type", ""), "sibo")){
            retval = "我向你发送了私播邀请";
        } else if(TextUtils.equals(data.getString("type", ""), "report")){
            retval = "私播已结束，过程中如有问题，可点击投诉";
        } else {
			retval = data.getString("text");
		}

		return retval;
	}

	/**
	 * Report bundles take the id from "toid"; all others take it from "fromid". If the local user
	 * database has a row for that id, the id is replaced by its remark or stored username. With no
	 * row, the raw id string itself is returned. Because getRemarkName returns "" for an empty
	 * username, a found row can still yield "".
	 */
	public static String getUserName(Bundle data) {
		String retval = "";
		if (TextUtils.equals(data.getString("type", ""), "report")) {
            retval = data.getString("toid", "");
        } else {
            retval = data.getString("fromid", "");
        }
		if (!TextUtils.isEmpty(retval)) {
			Bundle userinfo = DatabaseUtil.getUserInfo(retval);
			if (userinfo != null) {
				retval = FaceConvertUtil.replaceStr2Emoji(RemarksUtil
						.getRemarkName(retval,
								userinfo.getString("username")));
			}
		}
		return retval;
	}

	public static void showNotification(Context context, String id,
			Bundle data, int type) {
		// Returns before the context is used, so a null context is never touched while the app is
		// in front.
		if (isAppOnForeground())
			return;

		// Falls back to the application instance, which is also used later to resolve the LED
		// colour resource.
		if (context == null) {
			context = CihiApp.getInstance();
		}

		String username = "嗨聊";
		// The remark lookup is keyed by the row's "hino" field, not by the id argument; the fixed
		// default title stays when id is null or unknown.
		if (id != null) {
			Bundle userinfo = DatabaseUtil.getUserInfo(id);
			if (userinfo != null) {
				username = FaceConvertUtil.replaceStr2Emoji(RemarksUtil
						.getRemarkName(userinfo.getString("hino"),
								userinfo.getString("username")));
			}
		}

		String msg = "";

		Notification noti = null;
		// A present "groupstatevalue" takes precedence over type. "1" builds an applicant, group
		// and reason line, and "0" builds a joined line. Any other value leaves msg empty.
		if (data != null && data.getString("groupstatevalue", null) != null) {
			if (TextUtils.equals("1", data.getString("groupstatevalue", ""))) {
				msg = FaceConvertUtil.replaceStr2Emoji(RemarksUtil.getRemarkName(data.getString("groupuserid"), data.getString("groupusername")))
                        + " 申请加入群组 " + "\""
						+ FaceConvertUtil.replaceStr2Emoji(data
								.getString("groupname")) + "\",理由："
						+ FaceConvertUtil.replaceStr2Emoji(data.getString("groupapply"));
			} else if (TextUtils.equals("0", data.getString("groupstatevalue",
					""))) {
				msg = "你已加入群组" + "\""
						+ FaceConvertUtil.replaceStr2Emoji(data.getString("groupname")) + "\"";
			}
		} else if (data != null && TextUtils.equals(data.getString("type", ""), "newmem")) {
			msg = FaceConvertUtil.replaceStr2Emoji(RemarksUtil.getRemarkName(data.getString("fromid"), data.getString("username"))) + "加入群\""
					+ FaceConvertUtil.replaceStr2Emoji(data.getString("groupname")) + "\"";
		} else if (data != null) {
			// A missing "isgroup" counts as a one-to-one chat.
			boolean isgroup = data.getBoolean("isgroup", false);
			if (type == 0) {
				// A group message without "fromid" falls through to the one-to-one branch.
				// Example: isgroup true with fromid set gives "[groupname]sender preview".
				if (isgroup && data.getString("fromid") != null) {
					msg = "[" + FaceConvertUtil.replaceStr2Emoji(data.getString("groupname")) + "]"
							+ FaceConvertUtil.replaceStr2Emoji(RemarksUtil.getRemarkName(data.getString("fromid"), data.getString("username")))
							+ " " + getContentType(data);
				} else {
					// Overwrites the database-derived title from the id argument with the name
					// resolved from the bundle itself.
					username = getUserName(data);
					msg = getContentType(data);
				}
			} else if (type == 3) {
				username = data.getString("linker");
				msg = data.getString("title");
			}
		} else if (type == 1) {
			msg = "你有一条广播被评论。";
		} else if (type == 2) {
			msg = "你有一条回复信息。";
		} else if (type == 3) {
			msg = "你有一条新的消息。";
		}
		// Mimics the launcher entry (MAIN action plus LAUNCHER category) aimed at ActivityMain.
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, ActivityMain.class);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		Bundle bundle = new Bundle();
		bundle.putInt(MSGNOTIFICATION, 1);
		notificationIntent.putExtras(bundle);
		// With request code 0, PendingIntents for filter-equal intents are one token, and
		// FLAG_UPDATE_CURRENT swaps in these extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The manager always comes from the application instance, not the passed context.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) CihiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// API 26 and above require a channel. Creating one whose id already exists does not reset
		// it, so recreating it on every post is allowed.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("channel_cihi", "cihi", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			noti = new NotificationCompat.Builder(CihiApp.getInstance(), "channel_cihi")
					.setContentTitle(username)
					.setContentText(msg)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).build();
		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			noti = new Notification.Builder(context)
					.setContentTitle(username)
					.setContentText(msg)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
		}
		// These field writes follow build and override the builder. DEFAULT_ALL enables default
		// sound, vibration and lights, and the LED stays on for 5000 ms. On API 26 and above the
		// channel settings govern sound and vibration instead.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.defaults = Notification.DEFAULT_ALL;
		noti.ledARGB = context.getResources().getColor(R.color.blue);
		noti.ledOnMS = 5000;
		// Id 50 is shared by every method here, so this replaces any notification posted by the
		// others.
		notificationManager.notify(50, noti);
	}

	/**
	 * Same posting flow for an IM message. The title is resolved from the session id and session
	 * type, and the body from the message content. The application instance serves as context
	 * throughout.
	 */
	public static void showNotification(IMMessage message) {
		if (isAppOnForeground())
			return;

		String name = UserInfoUtil.getName(message.getSessionId(), message.getSessionType());
		String content = IMMessageContentUtil.getContent(message);

		// An empty name or empty content posts nothing.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
			return;
		}

		Notification noti = null;
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(CihiApp.getInstance(), ActivityMain.class);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		Bundle bundle = new Bundle();
		bundle.putInt(MSGNOTIFICATION, 1);
		notificationIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(CihiApp.getInstance(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (notificationManager == null) {
			notificationManager = (NotificationManager) CihiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("channel_cihi", "cihi", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			noti = new NotificationCompat.Builder(CihiApp.getInstance(), "channel_cihi")
					.setContentTitle(name)
					.setContentText(content)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).build();
		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			noti = new Notification.Builder(CihiApp.getInstance())
					.setContentTitle(name)
					.setContentText(content)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true).build();
		}
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.defaults = Notification.DEFAULT_ALL;
		noti.ledARGB = CihiApp.getInstance().getResources().getColor(R.color.blue);
		noti.ledOnMS = 5000;
		notificationManager.notify(50, noti);
	}

	/**
	 * Posts whether or not the app is in front. It targets ActivityMain when MessageTask holds an
	 * unread handler, otherwise the start activity. In NORMAL notify mode a tap opens that
	 * activity directly. In any other mode the tap sends a broadcast to ClickReceiver carrying the
	 * activity intent as "realIntent".
	 */
	public static void showNotificationLogin(Context context, String title,
			String text) {
		if (context == null) {
			context = CihiApp.getInstance();
		}
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent;
		// These flags are set before the branch. In the broadcast branch they therefore stay on
		// the broadcast intent, and the wrapped realIntent gets only NEW_TASK.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (Api.getInstance().getNotifyType() == NotifyType.NORMAL) {
			if(MessageTask.getInstance().getUnreadHandler() != null){
                notificationIntent.setClass(context, ActivityMain.class);
            }else {
                notificationIntent.setClass(context, CihiStartActivity.class);
            }
			contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		} else {
			Intent realIntent;
			if(MessageTask.getInstance().getUnreadHandler() != null){
                 realIntent = new Intent(context, ActivityMain.class);
            }else {
				realIntent = new Intent(context, CihiStartActivity.class);
            }
			notificationIntent.setClass(context, ClickReceiver.class);
			notificationIntent.putExtra("realIntent", realIntent);
			realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// A broadcast PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so an
			// outstanding one gets this realIntent.
			contentIntent = PendingIntent.getBroadcast(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (notificationManager == null)
			notificationManager = (NotificationManager) CihiApp.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification noti = null;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("channel_cihi", "cihi", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			noti = new NotificationCompat.Builder(CihiApp.getInstance(), "channel_cihi")
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).build();
		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			noti = new Notification.Builder(context)
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.build();
		}
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// Only the login and live notifications set FLAG_SHOW_LIGHTS alongside the LED colour.
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		noti.defaults = Notification.DEFAULT_ALL;
		noti.ledARGB = context.getResources().getColor(R.color.blue);
		noti.ledOnMS = 5000;
		notificationManager.notify(50, noti);
	}

	/**
	 * Null until the first show call fills it; clear() does nothing while it is null.
	 */
	private static NotificationManager notificationManager;

	/**
	 * Posts the given title and text without a foreground check. SINGLE_TOP with CLEAR_TOP
	 * delivers the tap to an existing ActivityMain on top instead of stacking a new one, and no
	 * extras are attached.
	 */
	public static void showNotificationLive(LiveEvent event, String title,
			String text) {
		Notification noti = null;
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationIntent.setClass(CihiApp.getInstance(), ActivityMain.class);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		PendingIntent contentIntent = PendingIntent.getActivity(
				CihiApp.getInstance(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (notificationManager == null) {
			notificationManager = (NotificationManager) CihiApp.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("channel_cihi", "cihi", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			noti = new NotificationCompat.Builder(CihiApp.getInstance(), "channel_cihi")
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).build();

		} else if (android.os.Build.VERSION.SDK_INT >= 11) {
			noti = new Notification.Builder(CihiApp.getInstance())
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(CihiApp.getInstance().getResources(), R.drawable.ic_launcher))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.build();
		}
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		noti.defaults = Notification.DEFAULT_ALL;
		noti.ledARGB = CihiApp.getInstance().getResources().getColor(R.color.blue);
		noti.ledOnMS = 5000;
		notificationManager.notify(50, noti);
	}

	/**
	 * Cancels every notification from this app, but only after one has been posted in this process
	 * and only while the keyguard is not in restricted input mode. On a locked screen they stay
	 * visible.
	 */
	public static void clear() {
		KeyguardManager keyguardManager = (KeyguardManager) CihiApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
		if (notificationManager != null && !isLocked)
			notificationManager.cancelAll();
	}

	/**
	 * Reads the front flag kept by the application's lifecycle callbacks.
	 */
	public static boolean isAppOnForeground() {
		if (!(CihiApp.getInstance().customActivityLifecycleCallbacks.isFront()))
			return false;
		else
			return true;
	}
}
