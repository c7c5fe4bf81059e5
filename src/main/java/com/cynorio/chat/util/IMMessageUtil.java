/*
 * Turns chat messages into signed view types for a message list, builds the matching holder with
 * its inflated layout, and builds lists that put time tip messages between messages.
 * getItemViewType reads the message type, any custom attachment JSON and a burn flag from the
 * remote extension, and returns a number that is positive when the current user sent the message
 * and negated otherwise. getViewHolder switches on that same number, so a new kind must be added
 * to both switches together. The time helpers create tip messages in the message's own session,
 * fill them with text from DateUtil, and return new lists without changing the lists passed in.
 */
package com.cynorio.chat.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.holder.IMMessageBurnLeftAudioHolder;
import com.cynorio.chat.holder.IMMessageBurnLeftImageHolder;
import com.cynorio.chat.holder.IMMessageBurnLeftTextHolder;
import com.cynorio.chat.holder.IMMessageBurnLeftVideoHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftAudioHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftDestoryHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftFaceHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftGiftHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftImageHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftInviteHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftLocationHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftReportHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftSiboConnectHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftTextHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftTextImageHolder;
import com.cynorio.chat.holder.IMMessageNormalLeftVideoHolder;
import com.cynorio.chat.holder.IMMessageNormalRightAudioHolder;
import com.cynorio.chat.holder.IMMessageNormalRightDestoryHolder;
import com.cynorio.chat.holder.IMMessageNormalRightFaceHolder;
import com.cynorio.chat.holder.IMMessageNormalRightGiftHolder;
import com.cynorio.chat.holder.IMMessageNormalRightImageHolder;
import com.cynorio.chat.holder.IMMessageNormalRightLocationHolder;
import com.cynorio.chat.holder.IMMessageNormalRightSiboConnectHolder;
import com.cynorio.chat.holder.IMMessageNormalRightTextHolder;
import com.cynorio.chat.holder.IMMessageNormalRightVideoHolder;
import com.cynorio.chat.holder.IMMessageNotificationHolder;
import com.cynorio.chat.holder.IMMessageTipHolder;
import com.cynorio.chat.holder.IMMessageUndef;
import com.cynorio.protocol.Api;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.AttachLive;
import com.im.bean.chat.AttachNormalChat;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IMMessageUtil {

	public static IMMessage fowardIMMessage;

	/**
	 * Results fall in three bands: 0 for anything unknown, 1 to 19 for own messages, and -1 to -19
	 * for messages from others. For example, an incoming image with isburn true gets 15 in the
	 * switch and is returned as -15.
	 */
	public static int getItemViewType(IMMessage message) {

		// The sender is compared with the logged-in user name, and any account that differs counts
		// as another user's message.
		boolean isFromOther = !TextUtils.equals(Api.getInstance().getUserName(), message.getFromAccount());

		boolean isburn = false;

		// A missing map or a missing key leaves burn off. The value is cast straight to boolean,
		// so it must be stored as a Boolean or the cast throws.
		Map<String, Object> maps = message.getRemoteExtension();
		if (maps != null && maps.get("isburn") != null) {
			isburn = (boolean) maps.get("isburn");
		}

		// view type is positive for own messages and negated for messages from others
		final int type;
		// Burn changes the type only for text, audio, image and video, each moved up by 12 (1
		// becomes 13, 4 becomes 16), and for common attachments, which move from 7 to 17.
		// Location, face, group and the other kinds ignore the flag.
		switch (message.getMsgType()) {
			case text:
				type = isburn ? 13 : 1;
				break;
			case audio:
				type = isburn ? 14 : 2;
				break;
			case image:
				type = isburn ? 15 : 3;
				break;
			case video:
				type = isburn ? 16 : 4;
				break;
			case location:
				type = 5;
				break;
			case custom: {
				// The attachment JSON is parsed once into the plain base bean only to read its
				// type string. The chat and live branches parse it again with a TypeToken so that
				// getData returns their own payload class.
				final String strJson = message.getAttachment().toJson(false);
				String attachType = new Gson().fromJson(strJson, AttachBaseBean.class).getType();
				switch (attachType) {
					// Positive 9 has no case in getViewHolder and gets the undefined holder, while
					// -9 gets the left text-and-image holder.
					case "official":
						type = 9;
						break;
					case "chat": {
						AttachBaseBean<AttachNormalChat> attachNormalChat = new Gson().fromJson(strJson, new TypeToken<AttachBaseBean<AttachNormalChat>>() {
						}.getType());
						final AttachNormalChat data = attachNormalChat.getData();
						// An empty subtype returns 0 at once and skips the sender sign, which
						// would make no difference to 0 anyway.
						if (TextUtils.isEmpty(data.getSubtype())) {
							return 0;
						}
						switch (data.getSubtype()) {
							case "destroy":
								type = 12;
								break;
							case "extraface":
								type = 6;
								break;
							case "sibo":
								type = 10;
								break;
							default:
								type = 0;
								break;
						}
						break;
					}
					case "live": {
						AttachBaseBean<AttachLive> attachLive = new Gson().fromJson(strJson, new TypeToken<AttachBaseBean<AttachLive>>() {
						}.getType());
						final AttachLive data = attachLive.getData();
						if (TextUtils.isEmpty(data.getSubtype())) {
							return 0;
						}
						switch (data.getSubtype()) {
							case "report":
								type = 11;
								break;
							default:
								type = 0;
								break;
						}
						break;
					}
					// Common attachments use the gift holders in getViewHolder. With burn they
					// become 17 or -17, and both still map to the normal gift layouts.
					case "common":
						type = isburn ? 17 : 7;
						break;
					// Only the negated form -8 has a holder (the left invite one); an own group
					// message falls to the undefined holder.
					case "group":
						type = 8;
						break;
					default:
						type = 0;
						break;
				}
				break;
			}
			case notification:
				type = 18;
				break;
			case tip:
				type = 19;
				break;
			default:
				type = 0;
				break;
		}

		// Negating keeps each kind paired with its other side: an own location is 5 and a received
		// one is -5, which select the right and left layouts.
		return isFromOther ? -type : type;
	}

	/**
	 * Maps a signed view type to its layout and holder. Own burn messages (13 to 17) reuse the
	 * normal right layouts, and only incoming burn types get burn layouts. Values with no case
	 * here, such as 8, 9 or 11, fall to the undefined holder.
	 */
	public static IMChatViewHolder getViewHolder(ViewGroup parent, int viewType) {

		IMChatViewHolder viewHolder;

		View view;

		// Each branch passes the parent only so the inflated view gets its layout params; false
		// keeps the view from being attached here.
		switch (viewType) {
			case 0:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_undef, parent, false);
				viewHolder = new IMMessageUndef(view);
				break;
			// text
			case 1:
			case 13:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_text_right, parent, false);
				viewHolder = new IMMessageNormalRightTextHolder(view);
				break;
			case -1: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_text_left, parent, false);
				viewHolder = new IMMessageNormalLeftTextHolder(view);
				break;
			}
			case -13: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_burn_text_left, parent, false);
				viewHolder = new IMMessageBurnLeftTextHolder(view);
				break;
			}
			// audio
			case 2:
			case 14: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_audio_right, parent, false);
				viewHolder = new IMMessageNormalRightAudioHolder(view);
				break;
			}
			case -2: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_audio_left, parent, false);
				viewHolder = new IMMessageNormalLeftAudioHolder(view);
				break;
			}
			case -14: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_burn_audio_left, parent, false);
				viewHolder = new IMMessageBurnLeftAudioHolder(view);
				break;
			}
			// image
			case 3:
			case 15: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_image_right, parent, false);
				viewHolder = new IMMessageNormalRightImageHolder(view);
				break;
			}
			case -3: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_image_left, parent, false);
				viewHolder = new IMMessageNormalLeftImageHolder(view);
				break;
			}
			case -15: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_burn_image_left, parent, false);
				viewHolder = new IMMessageBurnLeftImageHolder(view);
				break;
			}
			// video
			case 4:
			case 16: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_video_right, parent, false);
				viewHolder = new IMMessageNormalRightVideoHolder(view);
				break;
			}
			case -4: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_video_left, parent, false);
				viewHolder = new IMMessageNormalLeftVideoHolder(view);
				break;
			}
			case -16: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_burn_video_left, parent, false);
				viewHolder = new IMMessageBurnLeftVideoHolder(view);
				break;
			}
			// location
			case 5: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_location_right, parent, false);
				viewHolder = new IMMessageNormalRightLocationHolder(view);
				break;
			}
			case -5: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_location_left, parent, false);
				viewHolder = new IMMessageNormalLeftLocationHolder(view);
				break;
			}
			// face
			case 6: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_face_right, parent, false);
				viewHolder = new IMMessageNormalRightFaceHolder(view);
				break;
			}
			case -6: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_face_left, parent, false);
				viewHolder = new IMMessageNormalLeftFaceHolder(view);
				break;
			}
			// gift
			case 7:
			case 17: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_gift_right, parent, false);
				viewHolder = new IMMessageNormalRightGiftHolder(view);
				break;
			}
			// Incoming burn common messages (-17) share the normal left gift layout. No burn gift
			// layout exists in this switch.
			case -7:
			case -17: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_gift_left, parent, false);
				viewHolder = new IMMessageNormalLeftGiftHolder(view);
				break;
			}
			// invite
			case -8: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_invite_left, parent, false);
				viewHolder = new IMMessageNormalLeftInviteHolder(view);
				break;
			}
			// report
			case -11: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_report_left, parent, false);
				viewHolder = new IMMessageNormalLeftReportHolder(view);
				break;
			}
			// destory
			case 12: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_destory_right, parent, false);
				viewHolder = new IMMessageNormalRightDestoryHolder(view);
				break;
			}
			case -12: {
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_destory_left, parent, false);
				viewHolder = new IMMessageNormalLeftDestoryHolder(view);
				break;
			}
			// sibo
			case 10:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_siboconnect_right, parent, false);
				viewHolder = new IMMessageNormalRightSiboConnectHolder(view);
				break;
			case -10:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_siboconnect_left, parent, false);
				viewHolder = new IMMessageNormalLeftSiboConnectHolder(view);
				break;
			// text and image
			case -9:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_chat_textimage_left, parent, false);
				viewHolder = new IMMessageNormalLeftTextImageHolder(view);
				break;
			// notification
			case 18:
			case -18:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_notification_left, parent, false);
				viewHolder = new IMMessageNotificationHolder(view);
				break;
			// tip
			case 19:
			case -19:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.im_tip_left, parent, false);
				viewHolder = new IMMessageTipHolder(view);
				break;
			default: {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_chat_undef, parent, false);
				viewHolder = new IMMessageUndef(view);
				break;
			}
		}

		return viewHolder;
	}

	/**
	 * Builds a new list in which each message may be preceded by a tip carrying time text. The
	 * first message gets text from firstMsgTime. Each later one compares its time with the
	 * previous input message through twoDateDistance with argument 3, and an empty result means no
	 * tip. For example, [a, b, c] with text only before a and c gives [tipA, a, b, tipC, c].
	 */
	public static List<IMMessage> getIMMessagesWithTime(List<IMMessage> ims) {
		// When ArrayUtils reports the input empty, a new empty list comes back instead of the
		// input.
		if (ArrayUtils.isEmpty(ims)) {
			return new LinkedList<>();
		}

		final List<IMMessage> messages = new LinkedList<>();
		for (int i = 0; i < ims.size(); i++) {
			final IMMessage message = ims.get(i);
			// A tip is created for every message. Only tips that get non-empty time text are added
			// to the result.
			IMMessage tip = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
			String timeText;
			if (i == 0) {
				timeText = DateUtil
						.firstMsgTime(DateUtil.transferLongToDate(message.getTime()));
			} else {
				// The previous time is read from ims, not from the output list, so inserted tips
				// never act as the reference.
				timeText = DateUtil
						.twoDateDistance(DateUtil.transferLongToDate(ims.get(i - 1).getTime())
								, DateUtil.transferLongToDate(message.getTime())
								, 3);
			}
			if (!TextUtils.isEmpty(timeText)) {
				tip.setContent(timeText);
				messages.add(tip);
			}
			messages.add(ims.get(i));
		}
		return messages;
	}

	/**
	 * Returns only the items for dest: an optional time tip and then dest itself. src is only
	 * read, and its last element gives the reference time. The result does not include src.
	 */
	public static List<IMMessage> addIMMessageWithTime(List<IMMessage> src, IMMessage dest) {
		final List<IMMessage> messages = new LinkedList<>();
		final IMMessage tip = MessageBuilder.createTipMessage(dest.getSessionId(), dest.getSessionType());
		String timeText;
		// With an empty src, dest is timed as the first message of the list.
		if (src.size() == 0) {
			timeText = DateUtil
					.firstMsgTime(DateUtil.transferLongToDate(dest.getTime()));
		} else {
			timeText = DateUtil
					.twoDateDistance(DateUtil.transferLongToDate(src.get(src.size() - 1).getTime())
							, DateUtil.transferLongToDate(dest.getTime())
							, 3);
		}
		if (!TextUtils.isEmpty(timeText)) {
			tip.setContent(timeText);
			messages.add(tip);
		}
		messages.add(dest);
		return messages;
	}

	/**
	 * Returns the items that go away with dest: dest itself, plus its preceding tip when that tip
	 * would be left heading no message. For example, in [tip1, a, tip2, b] deleting a gives [tip1,
	 * a], and deleting b gives [tip2, b]. In [tip1, a, b] deleting a gives [a]. A list of size one
	 * or zero returns just [dest].
	 */
	public static List<IMMessage> delIMMessageWithTime(List<IMMessage> src, IMMessage dest) {
		final List<IMMessage> messages = new LinkedList<>();
		if (src.size() > 1) {
			int indexOf = src.indexOf(dest);
			// If dest is not in src, the result is empty, so not even dest is returned.
			if (indexOf < 0 || indexOf >= src.size()) {
				return new LinkedList<>();
			} else if (indexOf == src.size() - 1) {
				IMMessage prev = src.get(indexOf - 1);
				if (prev.getMsgType() == MsgTypeEnum.tip) {
					messages.add(prev);
				}
			} else {
				IMMessage prev = src.get(indexOf - 1);
				IMMessage next = src.get(indexOf + 1);
				// A middle message takes its tip only when the next item is also a tip. In that
				// case the preceding tip would head no message.
				if (prev.getMsgType() == MsgTypeEnum.tip
						&& next.getMsgType() == MsgTypeEnum.tip) {
					messages.add(prev);
				}
			}
		}
		messages.add(dest);
		return messages;
	}

}
