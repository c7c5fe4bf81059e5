/*
 * Caches avatar URLs and nicknames per user name in two static maps loaded from DatabaseUtil.
 * Lookups return a caller-supplied fallback when a user is not cached.
 */
package com.cynorio.util;

import java.util.HashMap;
import java.util.Map;

public class AvatarAndNicknameUtil {
	public static Map<String, String> avatarsData = new HashMap<>();
	public static Map<String, String> nickNameData = new HashMap<>();

	public static void initAvatarsAndNicknameData() {
		// Type "0" reads avatars and "1" reads nicknames, and a null result keeps the current map.
		// Other login modes empty both maps, so lookups fall back to defaults.
		if(UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
			DatabaseUtil dbu = new DatabaseUtil();
			dbu.open();
			if (dbu.getAllAvatarOrNickname("0") != null) {
				avatarsData = dbu.getAllAvatarOrNickname("0");
			}
			if (dbu.getAllAvatarOrNickname("1") != null) {
				nickNameData = dbu.getAllAvatarOrNickname("1");
			}
			dbu.close();
		} else { //非普通登录模式不加载昵称和头像
			avatarsData.clear();
			nickNameData.clear();
		}
	}
	
	public static void addAvatarAndNicknameData(String username, String avatarUrl, String nickname) {
		if(avatarsData.containsKey(username)) {
			avatarsData.remove(username);
		}
		if(nickNameData.containsKey(username)) {
			nickNameData.remove(username);
		}
		// Memory is updated before the database row, so lookups see the new values at once.
		avatarsData.put(username, avatarUrl);
		nickNameData.put(username, nickname);
		
		DatabaseUtil dbu = new DatabaseUtil();
		dbu.open();
		dbu.insertOrUpdateAvatars(username, avatarUrl, nickname);
		dbu.close();
	}
	
	/**
	 * 取头像地址
	 */
	public static String getAvatarUrl(String username, String defaultAvatarUrl) {
		// A cached entry wins over the default. An empty username, or no entry together with an
		// empty default, gives "".
		if (StringUtil.isEmpty(username) || (StringUtil.isEmpty(defaultAvatarUrl) && !avatarsData.containsKey(username))) {
			return "";
		}
		if (avatarsData.containsKey(username)) {
			return avatarsData.get(username);
		} else {
			return defaultAvatarUrl;
		}
	}
	
	public static String getNickName(String username, String defaultNickname) {
		if (StringUtil.isEmpty(username) || (StringUtil.isEmpty(defaultNickname) && !nickNameData.containsKey(username))) {
			return "";
		}
		if (nickNameData.containsKey(username)) {
			return nickNameData.get(username);
		} else {
			return defaultNickname;
		}
	}
}
