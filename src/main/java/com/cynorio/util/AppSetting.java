/*
 * Holds per-user settings (earphone mode, sound and vibration prompts, and a blacklist version) as
 * a lazily built singleton. It reads them once from DatabaseUtil and writes each change straight
 * back. Booleans are stored as "1" or "0" under the user name taken from Api.
 */
package com.cynorio.util;

import android.os.Bundle;

import com.cynorio.protocol.Api;

public class AppSetting {
	private boolean mIsEarphoneMode = false;
	private boolean mIsSoundPromptOpened = true;
	private boolean mIsShakePromptOpened = true;
	private String mBlacklistVersion = "0";
	/**
	 * This is read once, so every later read and write of this instance goes to the user known at
	 * first use.
	 */
	private final String mMyId = Api.getInstance().getUserName();
	
	private DatabaseUtil mSettingDb = new DatabaseUtil();
	
	/**
	 * Missing rows or empty values keep the field defaults: earphone off, both prompts on, and
	 * blacklist version "0".
	 */
	private AppSetting() {
		mSettingDb.open();
		Bundle bundle = mSettingDb.querySetting(mMyId);
		//耳机模式
		if(bundle != null) {
			String earphoneMode = bundle.getString("earphone_mode");
			if(!StringUtil.isEmpty(earphoneMode)) { //避免字符串为空造成模式改变
				mIsEarphoneMode = earphoneMode.equals("1");
			}
			//声音提示模式
			String soundPrompt = bundle.getString("sound_prompt");
			if(!StringUtil.isEmpty(soundPrompt)) {
				mIsSoundPromptOpened = soundPrompt.equals("1");
			}
			//震动提示模式
			String shakePrompt = bundle.getString("shake_prompt");
			if(!StringUtil.isEmpty(shakePrompt)) {
				mIsShakePromptOpened = shakePrompt.equals("1");
			}
			//黑名单列表版本号
			String blacklistVersion = bundle.getString("blacklist_version");
			if(!StringUtil.isEmpty(blacklistVersion)) {
				mBlacklistVersion = blacklistVersion;
			}
		}
		mSettingDb.close();
	}
	
	public static AppSetting getInstance() {
		return InnerInstance.instance;
	}
	
	public boolean isEarphoneMode() {
		return mIsEarphoneMode;
	}
	
	public void setEarphoneMode(boolean isEarphoneMode) {
		// An unchanged value returns early, so the database is not opened for a no-op.
		if(mIsEarphoneMode == isEarphoneMode) {
			return;
		}
		mIsEarphoneMode = isEarphoneMode;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "earphone_mode", isEarphoneMode ? "1" : "0");
		mSettingDb.close();
	}
	
	public boolean isSoundPromptOpened() {
		return mIsSoundPromptOpened;
	}
	
	public void setSoundPromptOpened(boolean isOpened) {
		if(mIsSoundPromptOpened == isOpened) {
			return;
		}
		mIsSoundPromptOpened = isOpened;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "sound_prompt", isOpened ? "1" : "0");
		mSettingDb.close();
	}
	
	public boolean isShakePromptOpened() {
		return mIsShakePromptOpened;
	}
	
	public void setShakePromptOpened(boolean isOpened) {
		// Unlike the other setters, this one writes even when the value is unchanged.
		mIsShakePromptOpened = isOpened;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "shake_prompt", isOpened ? "1" : "0");
		mSettingDb.close();
	}
	
	public String getBlacklistVersion() {
		return mBlacklistVersion;
	}
	
	public void setBlacklistVersion(String blacklistVersion) {
		if(mBlacklistVersion.equals(blacklistVersion)) {
			return;
		}
		mBlacklistVersion = blacklistVersion;
		mSettingDb.open();
		mSettingDb.updateSetting(mMyId, "blacklist_version", blacklistVersion);
		mSettingDb.close();
	}
	
	/**
	 * The holder class is initialised only on the first getInstance call, and class initialisation
	 * builds the instance once even under concurrent calls.
	 */
	private static class InnerInstance {
		private static final AppSetting instance = new AppSetting();
	}
}
