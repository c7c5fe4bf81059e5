/*
 * Wraps one app-wide SharedPreferences file behind a lazily created singleton. It offers typed
 * accessors for settings, chat drafts, burn-after-read message state, contact-list versions, daily
 * gift counts and serialised appeal forms. getInstance must run first, because it loads the
 * preferences object and the single shared editor that every setter writes through before
 * committing. Many keys are prefixed with the current user name from Api, so each account keeps
 * its own values in the same file. Others, such as the burn start times, the week counter and the
 * generic key accessors, are shared by all accounts.
 */
package com.cynorio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cynorio.entity.AppealParams;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.chat.ChatType;
import com.cynorio.ui.activity.contacts.ConcernType;
import com.upyun.block.api.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPUtil {
    public final static String SHAREDPREFERENCES_CIHIKEY = "cihikey";
    public static final String SHAREDPREFERENCES_LOGOUT = "CIHIisLogout";// 退出应用
    public static final String SHAREDPREFERENCES_LOGOUT_REFRESH = "refresh";
    public static final String DICING_HINT = "dicing_hint";
    public static final String THEME_ISSHOW = "theme_show";// 是否主题开关
    public static final String YEAR_GUIDE = "year";
    public static final String VIP_FLAG = "vipflag";// 是否是Vip
    public static final String SHAREDPREFERENCES_GOLBAL = "cihi_global";

    private static SPUtil instance = null;
    private static Context appContext = null;
    /**
     * Set only in getInstance. Since the constructor is private, any instance a caller holds was
     * obtained after this was loaded.
     */
    private static SharedPreferences preferences = null;
    /**
     * One editor is shared by all setters, and each setter commits right after its change, so no
     * edits stay pending between calls.
     */
    public static SharedPreferences.Editor editor = null;

    public boolean getBoolPreferences(String key, boolean defValue) {
        if (preferences == null) {
            return (Boolean) null;
        }
        return preferences.getBoolean(key, defValue);

    }

    /**
     * Removes the key "start" + msgId, so the value passed must be the msgId that was given to
     * setBurnMsgStartTime.
     */
    public void romoveBurnMsgTime(String msgId) {
        if (editor != null) {
            editor.remove("start" + msgId);
            editor.commit();
        }
    }

    /**
     * The start time is stored under "start" plus msgId with no user prefix. Two accounts on one
     * device therefore share the entry for the same msgId.
     */
    public void setBurnMsgStartTime(String startTime, String msgId) {
        if (editor != null) {
            editor.putString("start" + msgId, startTime);
            editor.commit();
        }
    }

    /**
     * Returns defValue both when preferences is absent and when no start time was stored for this
     * msgId.
     */
    public String getBurnMsgStartTime(String msgId, String defValue) {
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString("start" + msgId, defValue);
    }

    /**
     * Stores true under the user name plus id; for example, user u1 and id 42 write the key u142.
     */
    public void setWaitOpenState(String id) {
        if (editor != null) {
            editor.putBoolean(Api.getInstance().getUserName() + id, true);
            editor.commit();
        }
    }

    /**
     * The end time is stored as the caller's string, unparsed; getOwnerVipEndTime returns "" when
     * it was never set.
     */
    public void setOwnerVipEndTime(String vipEndTime) {
        if (editor != null) {
            editor.putString(
                    Api.getInstance().getUserName() + "vipendtime", vipEndTime);
            editor.commit();
        }
    }

    public String getOwnerVipEndTime() {
        if (preferences == null) {
            return "";
        }
        return preferences.getString(Api.getInstance().getUserName() + "vipendtime", "");
    }

    public void setLiverState(String state) {
        if (editor != null) {
            editor.putString(
                    Api.getInstance().getUserName() + "livestatus", state);
            editor.commit();
        }
    }

    public String getLiverState() {
        if (preferences == null) {
            return "";
        }
        return preferences.getString(Api.getInstance().getUserName() + "livestatus", "");
    }

    /**
     * The linker is used directly as the key suffix, so only the last reminded msgId per contact
     * is kept. getHasRemindState returns "" when none was saved.
     */
    public void setHasRemindState(String linker, String msgId) {// 保存已提醒的信息
        if (editor != null) {
            editor.putString(Api.getInstance().getUserName() + linker, msgId);
            editor.commit();
        }
    }

    public String getHasRemindState(String linker) {
        if (preferences == null) {
            return "";
        }
        return preferences.getString(Api.getInstance().getUserName() + linker, "");
    }

    /**
     * Reverses saveAppealParams by decoding the Base64 text and Java-deserialising it. An empty
     * value, or any failure such as a class change since saving, yields null.
     */
    public AppealParams getSavedAppealParams() {
        if (preferences == null) {
            return null;
        }
        String encoded = preferences.getString(
                Api.getInstance().getUserName() + "savedAppealParam", "");

        if (StringUtil.isEmpty(encoded)) {
            return null;
        }
        try {
            byte[] bs = Base64Coder.decode(encoded);
            ByteArrayInputStream bais = new ByteArrayInputStream(bs);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (AppealParams) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The draft is Java-serialised and Base64-encoded into a string entry. If writeObject throws
     * an IOException, for example because the object isn't serialisable, it is only printed and
     * any earlier draft stays stored.
     */
    public void saveAppealParams(AppealParams t) {// 保存草稿
        try {
            // 写入数据
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(t);
            String encoded = new String(Base64Coder.encode(baos.toByteArray()));
            editor.putString(
                    Api.getInstance().getUserName() + "savedAppealParam", encoded);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void delSavedAppealParams() {// 删除草稿
        if (editor != null) {
            editor.remove(Api.getInstance().getUserName() + "savedAppealParam");
            editor.commit();
        }
    }

    /**
     * Uses the same encoding as saveAppealParams but writes the appealParam key, a slot separate
     * from the draft, which getAppealParams reads back.
     */
    public void setAppealParams(AppealParams t) {// 保存数据
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(t);
            String encoded = new String(Base64Coder.encode(baos.toByteArray()));
            editor.putString(
                    Api.getInstance().getUserName() + "appealParam", encoded);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AppealParams getAppealParams() {
        if (preferences == null) {
            return null;
        }
        String encoded = preferences.getString(
                Api.getInstance().getUserName() + "appealParam", "");

        if (StringUtil.isEmpty(encoded)) {
            return null;
        }
        try {
            byte[] bs = Base64Coder.decode(encoded);
            ByteArrayInputStream bais = new ByteArrayInputStream(bs);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (AppealParams) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The entry is removed only when it decodes to a non-null object, so an empty or undecodable
     * value stays stored. Each getAppealParams call decodes the stored bytes again. For type "5",
     * the local video file is handled before the key is removed.
     */
    public void delAppealParams() {
        if (editor != null) {
            if (getAppealParams() != null) {
                AppealParams params = getAppealParams();
                if ("5".equals(params.getType())) {
                    File file = new File(params.getVideoLocalPath());
                    // The file is deleted only when its path contains "com.cynorio"; any other path
                    // is left on disk.
                    if (params.getVideoLocalPath().contains("com.cynorio")) {
                        file.delete();
                    }
                }
                editor.remove(Api.getInstance().getUserName() + "appealParam");
                editor.commit();
            }
        }
    }

    /**
     * Any type other than FOCUSTYPE, including null, writes the fan version key.
     */
    public void setContactVersion(ConcernType type, String version) {
        if (editor != null) {
            if (type == ConcernType.FOCUSTYPE) {
                editor.putString(
                        Api.getInstance().getUserName() + "ConcernContactVersion",
                        version);
            } else {
                editor.putString(
                        Api.getInstance().getUserName() + "FanContactVersion",
                        version);
            }
            editor.commit();
        }
    }

    /**
     * Both keys default to "0" when unset, and "0" is also returned when preferences is absent.
     */
    public String getContactVersion(ConcernType type) {
        if (preferences == null) {
            return "0";
        } else {
            if (type == ConcernType.FOCUSTYPE) {
                return preferences.getString(
                        Api.getInstance().getUserName() + "ConcernContactVersion",
                        "0");
            } else {
                return preferences.getString(
                        Api.getInstance().getUserName() + "FanContactVersion", "0");
            }
        }
    }

    /**
     * A global counter with no user prefix; it returns 0 when unset or when preferences is absent.
     */
    public int getLastWeekTime() {
        if (preferences != null) {
            return preferences.getInt("globalLastWeek", 0);
        } else {
            return 0;
        }
    }

    public void setLastWeekTime(int time) {
        if (editor != null) {
            editor.putInt("globalLastWeek", time);
            editor.commit();
        }
    }

    /**
     * The tag is joined with "contactLasttime" without the user name, so the caller's tag alone
     * decides the scoping. The default is "0".
     */
    public String getContactState(String tag) {
        if (preferences != null) {
            return preferences.getString(tag + "contactLasttime", "0");
        } else {
            return "0";
        }
    }

    public void setContactState(String tag, String version) {
        if (editor != null) {
            editor.putString(tag + "contactLasttime", version);
            editor.commit();
        }
    }

    /**
     * Group and one-to-one drafts use different suffixes, so one linker can hold both. For
     * example, user u1 and linker g9 read u1g9groupdraft or u1g9draft. The string "0", not null or
     * empty, is returned when no draft exists.
     */
    public String getChat_Draft(String linker, ChatType type) {
        if (preferences != null) {
            if (type == ChatType.GROUPCHAT) {
                return preferences.getString(
                        Api.getInstance().getUserName() + linker + "groupdraft", "0");
            } else {
                return preferences.getString(
                        Api.getInstance().getUserName() + linker + "draft", "0");
            }
        }
        return "0";
    }

    /**
     * Writes the same key that getChat_Draft reads for this type, and dltChat_Draft removes it.
     */
    public void setChat_Draft(String linker, String value, ChatType type) {
        Bundle bundle = new Bundle();
        bundle.putString("linker", linker);
        bundle.putString("date", DateUtil.getDate());
        if (editor != null) {
            if (type == ChatType.GROUPCHAT) {
                editor.putString(
                        Api.getInstance().getUserName() + linker + "groupdraft", value);
            } else {
                editor.putString(
                        Api.getInstance().getUserName() + linker + "draft", value);
            }
            editor.commit();
        }
    }

    public void dltChat_Draft(String linker, ChatType type) {
        if (editor != null) {
            if (type == ChatType.GROUPCHAT) {
                editor.remove(Api.getInstance().getUserName() + linker + "groupdraft");
            } else {
                editor.remove(Api.getInstance().getUserName() + linker + "draft");
            }
            editor.commit();
        }
    }

    public void setBoolPreferences(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns null, not defValue, when preferences is absent.
     */
    public String getStringPreferences(String key, String defValue) {
        if (preferences == null) {
            return null;
        }
        return preferences.getString(key, defValue);

    }

    public void setStringPreferences(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns -1, not defValue, when preferences is absent.
     */
    public int getIntPreferences(String key, int defValue) {
        if (preferences == null) {
            return -1;
        }
        return preferences.getInt(key, defValue);

    }

    public void setIntPreferences(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void destortyChatBurnState(String msgId) {
        if (editor != null) {
            editor.remove(Api.getInstance().getUserName() + msgId + "ChatState");
            editor.commit();
        }
    }

    /**
     * Keyed by user name, msgId and "ChatState". It returns "0" when nothing was set or after
     * destortyChatBurnState removed the entry.
     */
    public String getChatBurnState(String msgId) {
        if (preferences != null) {
            return preferences.getString(
                    Api.getInstance().getUserName() + msgId + "ChatState", "0");
        } else {
            return "0";
        }
    }

    public void setChatBurnState(String msgId, String state) {
        if (editor != null) {
            editor.putString(
                    Api.getInstance().getUserName() + msgId + "ChatState", state);
            editor.commit();
        }
    }

    /**
     * Stored as a string, so callers parse it. The same default is returned when preferences is
     * absent and when the key was never written.
     */
    public String getMaxDurationTime() {
        if (preferences != null) {
            return preferences.getString("config_duration", "60000");
        } else {
            return "60000";
        }
    }

    public String getValidAppealNums() {
        if (preferences == null) {
            return "500";
        }
        String config_words = preferences.getString("config_words", "500");
        return config_words;
    }

    /**
     * The caller's value serves as the default both when preferences is absent and when the key is
     * unset.
     */
    public String getLaunchVal(String key, String value) {
        if (preferences == null) {
            return value;
        }
        return preferences.getString(key, value);
    }

    public void setLaunchVal(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * The key is the user name plus today's yyyy-MM-dd string, so a new day reads a fresh key and
     * starts at 0. Entries for earlier days are never removed here.
     */
    public int getTodayFreeGifts() {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt(
                Api.getInstance().getUserName() + getSimpleDateStr(), 0);
    }

    /**
     * Returns the result of commit, or false when no editor exists.
     */
    public boolean setTodayFreeGifts(int gifts) {
        if (editor == null) {
            return false;
        }
        return editor.putInt(
                Api.getInstance().getUserName() + getSimpleDateStr(), gifts)
                .commit();
    }

    /**
     * Uses the device's default time zone, so the day boundary follows local time. Locale.CHINA
     * only fixes how the date is formatted.
     */
    private String getSimpleDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(new Date());
    }

    private SPUtil() {

    }

    /**
     * On the first call, this creates the singleton, opens the cihi_global file in private mode
     * through the CihiApp context and takes its editor. Later calls return the same objects.
     */
    public static SPUtil getInstance() {
        if (instance == null) {
            appContext = CihiApp.getInstance();
            instance = new SPUtil();
            preferences = appContext.getSharedPreferences(SHAREDPREFERENCES_GOLBAL,
                    Context.MODE_PRIVATE);

            editor = preferences.edit(); // 获取编辑器

        }
        return instance;
    }

    public static final String SHAREDPREFERENCES_KEY_GUIDE = "guide";
    public static final String GUIDE_VERSION = "guide_version";
}
