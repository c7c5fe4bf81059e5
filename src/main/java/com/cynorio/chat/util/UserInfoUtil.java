/*
 * Looks up display names, avatars, group ids and live status for chat accounts and groups. The
 * lookups read the local database first, then the IM SDK's cached user or team data, then a
 * default. When the database has no entry, getUserInfo starts a server request. Its callbacks
 * store what comes back, user data through UserinfoForHttp and groups through
 * DatabaseUtil.updateGroupInfo. The current call still answers from the other sources, and later
 * calls can find the stored record. getGroupId maps a team account to the server's group id, which
 * the group lookups and the group request depend on.
 */
package com.cynorio.chat.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.cynorio.entity.GroupInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.SPUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtil {

	/**
	 * Starts a fetch for one account and returns nothing. Failures are dropped: the P2P failure
	 * callback is empty and JSON errors are only printed. For P2P, the account is posted as dest.
	 * For Team, the resolved group id is posted, with the current user name in the URL. Other
	 * session types do nothing.
	 */
	public static void getUserInfo(String account, SessionTypeEnum type) {
		switch (type) {
			case P2P:
				HashMap<String, String> userInfo = new HashMap<String, String>();
				userInfo.put("dest", account);
				ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

					@Override
					public void resultSuccess(String result) {
						try {
							UserinfoForHttp.getInstance().getUserInfo(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void resultFailure() {

					}
				}, "/cihimobile/userinfo1_5_9/view/", userInfo, "POST", false);
				break;
			case Team:
				try {
					JSONObject jsonObject = new JSONObject();
					// getGroupId returns an empty string when no mapping is found, and the request
					// is still sent with that id.
					jsonObject.put("id", getGroupId(account));
					CihiVolleyUtil.doPost("https://api.chatservice.example/cihimobile/group1_5_9/groupinfo/" + Api.getInstance().getUserName()
							, jsonObject
							, new GsonRequestCallback<GroupInfo>(GroupInfo.class) {
								@Override
								public void onSuccess(GroupInfo value) {
									super.onSuccess(value);
									// Each success opens its own DatabaseUtil, writes the group,
									// and closes it again.
									DatabaseUtil databaseUtil = new DatabaseUtil();
									databaseUtil.open();
									databaseUtil.updateGroupInfo(value);
									databaseUtil.close();
								}

								@Override
								public void onFailure(int resultCode, String message) {
									super.onFailure(resultCode, message);
								}

								@Override
								public void onError(int resultCode, String message) {
									super.onError(resultCode, message);
								}
							});
				} catch (Exception e) {
					// request could not be built; ignored
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Session types other than P2P and Team give an empty string. P2P passes an empty default
	 * name.
	 */
	public static String getName(String account, SessionTypeEnum type) {
		switch (type) {
			case P2P:
				return getName(account, "");
			case Team:
				return getGroupName(account);
		}
		return "";
	}

	/**
	 * Session types other than P2P and Team give an empty string. P2P passes an empty default
	 * avatar.
	 */
	public static String getAvatar(String account, SessionTypeEnum type) {
		switch (type) {
			case P2P:
				return getAvatar(account, "");
			case Team:
				return getGroupIcon(account);
		}
		return "";
	}

	/**
	 * The database is queried twice: once to decide whether to start a fetch, and once to read the
	 * value. A record with an empty inithead falls through to the SDK avatar and then to
	 * defaultAvatar.
	 */
	public static String getAvatar(String account, String defaultAvatar) {
		// 优先从数据库拉取
		if(DatabaseUtil.getUserInfo(account)==null){
			getUserInfo(account, SessionTypeEnum.P2P);
		}
		Bundle data = DatabaseUtil.getUserInfo(account);
		if (null != data && !TextUtils.isEmpty(data.getString("inithead", ""))) {
			return data.getString("inithead", "");
		}
		// 再从云信拉取
		UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
		if (null != userInfo && !TextUtils.isEmpty(userInfo.getAvatar())) {
			return userInfo.getAvatar();
		}
		// 最后取默认值
		return defaultAvatar;
	}

	/**
	 * Every branch passes through RemarksUtil.getRemarkName with the account. The result is what
	 * that returns for the name found, or for defaultName.
	 */
	public static String getName(String account, String defaultName) {
		// 优先从数据库拉取
		if(DatabaseUtil.getUserInfo(account)==null){
			getUserInfo(account, SessionTypeEnum.P2P);
		}
		Bundle data = DatabaseUtil.getUserInfo(account);
		if (null != data && !TextUtils.isEmpty(data.getString("username", ""))) {
			return RemarksUtil.getRemarkName(account, data.getString("username", ""));
		}
		// 再从云信拉取
		UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
		if (null != userInfo && !TextUtils.isEmpty(userInfo.getName())) {
			return RemarksUtil.getRemarkName(account, userInfo.getName());
		}
		// 最后取默认值
		return RemarksUtil.getRemarkName(account, defaultName);
	}

	/**
	 * The database is keyed by the group id from getGroupId, while the SDK fallback is keyed by
	 * the team account itself. A team found in the SDK returns its name even when that name is
	 * empty.
	 */
	public static String getGroupName(String account) {
		// 优先从数据库拉取
		DatabaseUtil databaseUtil = new DatabaseUtil();
		databaseUtil.open();
		GroupInfo data = databaseUtil.queryGroupInfo(getGroupId(account));
		databaseUtil.close();
		if(data==null){
			getUserInfo(account,SessionTypeEnum.Team);
		}
		if (null != data && !TextUtils.isEmpty(data.getGroupname())) {
			return data.getGroupname();
		}
		// 再从云信拉取
		Team team = NIMClient.getService(TeamService.class).queryTeamBlock(account);
		if (null != team) {
			return team.getName();
		}
		// 最后取默认值
		return "";
	}

	/**
	 * This follows the same lookup order as getGroupName, but returns grouphead from the database
	 * or the team icon from the SDK.
	 */
	public static String getGroupIcon(String account) {
		// 优先从数据库拉取
		DatabaseUtil databaseUtil = new DatabaseUtil();
		databaseUtil.open();
		GroupInfo data = databaseUtil.queryGroupInfo(getGroupId(account));
		databaseUtil.close();
		if(data==null){
			getUserInfo(account,SessionTypeEnum.Team);
		}
		if (null != data && !TextUtils.isEmpty(data.getGrouphead())) {
			return data.getGrouphead();
		}
		// 再从云信拉取
		Team team = NIMClient.getService(TeamService.class).queryTeamBlock(account);
		if (null != team) {
			return team.getIcon();
		}
		// 最后取默认值
		return "";
	}

	/**
	 * A database mapping for the team id wins. Otherwise the SDK team list is scanned for a team
	 * with this id, and groupid is read from its server extension JSON. The first matching team
	 * ends the search. A null extension, invalid JSON or a missing key gives an empty string.
	 */
	public static String getGroupId(String account) {
		DatabaseUtil databaseUtil = new DatabaseUtil();
		databaseUtil.open();
		String gid = databaseUtil.getGroupIdByTid(account);
		databaseUtil.close();
		if (!TextUtils.isEmpty(gid)) {
			return gid;
		} else {
			final List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListBlock();
			if (!ArrayUtils.isEmpty(teams)) {
				for (Team team : teams) {
					if (TextUtils.equals(team.getId(), account)) {
						final String ext = team.getExtServer();
						if (ext != null) {
							try {
								final JSONObject json = new JSONObject(ext);
								return json.optString("groupid", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return "";
					}
				}
			}
		}
		return "";
	}

	/**
	 * True only for P2P sessions whose account equals the fixed id or the config_mallcs
	 * preference. That preference falls back to a second fixed id when it is unset.
	 */
	public static boolean isCustomer(String account, SessionTypeEnum type) {
		return type == SessionTypeEnum.P2P
				&& (TextUtils.equals(account, "100000")
				|| TextUtils.equals(account, SPUtil.getInstance().getStringPreferences("config_mallcs", "100100")));
	}

	/**
	 * With no database record, this starts a fetch and returns an empty string at once. Otherwise
	 * it returns livestatus, or an empty string when that key is absent.
	 */
	public static String getLiveStatus(String account) {
		Bundle data = DatabaseUtil.getUserInfo(account);
		if (data == null) {
			getUserInfo(account, SessionTypeEnum.P2P);
			return "";
		}
		return data.getString("livestatus", "");
	}

}
