/*
 * Keeps a static map from user id (hino) to remark name, mirrored in the local database.
 * initRemarksData fills it from the database in NORMAL login mode, then replaces it asynchronously
 * with the server list; other modes clear it. Add and delete update map and database together.
 */
package com.cynorio.util;

import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemarksUtil {
	/**
	 * Swapped wholesale by setRemarksData, so a reference taken earlier does not see later loads.
	 */
	public static Map<String, String> remarksData = new HashMap<>();

	public static void initRemarksData() {
		if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
			DatabaseUtil databaseUtil = new DatabaseUtil();
			databaseUtil.open();
			// A null result from the database leaves the current map in place.
			if (databaseUtil.getAllRemarks() != null)
				remarksData = databaseUtil.getAllRemarks();
			databaseUtil.close();

			String url = "https://api.example/mobile/roster1_5_7/getremarks/"
					+ Api.getInstance().getUserName();
			CihiVolleyUtil.doGet(url, new JSONRequestCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if (response != null
								&& response.optJSONArray("item") != null) {
							JSONArray array = response.getJSONArray("item");
							// A missing or empty item array keeps the database-loaded map.
							if (array != null && array.length() > 0) {
								HashMap<String, String> data = new HashMap<String, String>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									// A repeated hino keeps its last remark. A missing field
									// throws, and the catch drops the whole server update.
									data.put(item.getString("hino"),
											item.getString("remark"));
								}
								setRemarksData(data);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			remarksData.clear();
		}
	}

	/**
	 * Writes the database before swapping in the map; a null map is ignored.
	 */
	public static void setRemarksData(HashMap<String, String> data) {
		if (data == null)
			return;
		DatabaseUtil dataBase = new DatabaseUtil();
		dataBase.open();
		dataBase.insertALLReminds(data);
		dataBase.close();
		remarksData = data;
	}

	public static void dltRemarksData(String hino) {
		if (hino == null)
			return;
		// The database row is deleted only when the id is in the map.
		if (remarksData.containsKey(hino)) {
			remarksData.remove(hino);
			DatabaseUtil dataBase = new DatabaseUtil();
			dataBase.open();
			dataBase.dltRemarks(hino);
			dataBase.close();
		}
	}

	public static void addRemarksData(String hino, String name) {
		if (remarksData.containsKey(hino)) {
			remarksData.remove(hino);
		}

		// Always writes through with insertOrUpdate, so a new id and an existing one are handled
		// alike.
		remarksData.put(hino, name);
		DatabaseUtil dataBase = new DatabaseUtil();
		dataBase.open();
		dataBase.insertOrUpdateRemarks(hino, name);
		dataBase.close();
	}

	/**
	 * Returns "" when either argument is empty, even if a remark exists. Otherwise it returns a
	 * non-empty remark, or else the original name. Example: remark "Bob" for "42" gives "Bob", and
	 * an empty remark gives the original.
	 */
	public static String getRemarkName(String hino, String orignalname) {
		if (StringUtil.isEmpty(orignalname) || StringUtil.isEmpty(hino)) {
			return "";
		}
		if (remarksData.size() == 0 || !remarksData.containsKey(hino)) {
			return orignalname;
		}

		if (StringUtil.isEmpty(remarksData.get(hino))) {
			return orignalname;
		} else {
			return remarksData.get(hino);
		}
	}

	/**
	 * Tests key presence only, so an id with an empty remark still counts.
	 */
	public static boolean containItem(String hino) {
		if (remarksData.containsKey(hino)) {
			return true;
		} else {
			return false;
		}
	}
}
