/*
 * Keeps charm rankings in memory as user id to rank strings. initCharmsData first loads the full
 * ranking from the local database, then fetches it from the server once per week. setCharmsData
 * stores a response in the database, replaces the in-memory map and records the week.
 * getCharmsData rebuilds the top-ten and top-three maps from the full map, and the lookup methods
 * read these three shared maps.
 */
package com.cynorio.ui.activity.charm;

import com.cynorio.db.DBHelperUtil;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.util.SPUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharmRankingUtil {

    // 存放已加载的数据
    public static Map<String, String> charmsData = new HashMap<String, String>();
    /**
     * tenData holds entries with rank 10 or less and charmsData those with rank 3 or less; both
     * are rebuilt only by getCharmsData.
     */
    public static Map<String, String> tenData = new HashMap<String, String>();
    /**
     * Full ranking keyed by the "hino" id from the response, with the rank as value.
     */
    public static Map<String, String> proCharmsData = new HashMap<String, String>();


    // 从排名数据中取出前十名和前三名
    public static void getCharmsData(){
        // On an empty full map the top-ten and top-three maps keep their previous contents.
        if (proCharmsData.size() == 0) {
            return;
        }
        charmsData.clear();
        tenData.clear();
        for (Map.Entry<String, String> entry : proCharmsData.entrySet()){
            // A rank that is not a whole number makes parseInt throw NumberFormatException.
            int num = Integer.parseInt(entry.getValue().toString());
            if (num <= 10){
                tenData.put(entry.getKey().toString(), entry.getValue().toString());
                if (num <= 3){
                    charmsData.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            // Stops once three top-three and ten top-ten entries are held; with tied ranks the
            // maps can be filled before every entry is seen.
            if(charmsData.size() >= 3 && tenData.size() >= 10){
                break;
            }
        }
    }

    // 初始化MAP数据
    public static void initCharmsData(){
        // The local copy is loaded first so lookups work before, or without, a network reply.
        DBHelperUtil dbHelperUtil = new DBHelperUtil();
        dbHelperUtil.open();
        if (dbHelperUtil.getAllCharms() != null){
            proCharmsData = dbHelperUtil.getAllCharms();
            getCharmsData();
        }
        dbHelperUtil.close();

        // Fetches when no week has been saved (0) or the saved week differs from the current one.
        if (needRefreshRequest(SPUtil.getInstance().getLastWeekTime())){
            // 请求魅力值排名数据
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "0");
            ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
                @Override
                public void resultSuccess(String resultMsg) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultMsg);
                        if (jsonObject.optJSONArray("users") != null){
                            JSONArray jsonArray = jsonObject.getJSONArray("users");
                            JSONObject json;
                            if (jsonArray != null && jsonArray.length() > 0){
                                HashMap<String, String> hashMap =  new HashMap<>();
                                for(int i=0; i<jsonArray.length(); i++){
                                    json = jsonArray.getJSONObject(i);
                                    // Each user object must have "hino" and "rank", or getString
                                    // throws and the whole reply is dropped; a repeated hino keeps
                                    // the last rank.
                                    hashMap.put(json.getString("hino"), json.getString("rank"));
                                }
                                setCharmsData(hashMap);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, "/cihimobile/charm1_5_7/getrank/", map, "POST");
        }
    }

    /**
     * The result comes only from comparing lastTime with getWeekByYear.
     */
    public static boolean needRefreshRequest(int lastTime){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        int currentTime = getWeekByYear();
        return lastTime == 0 || currentTime != lastTime;
    }

    /**
     * Uses the default Calendar and moves Sunday back one week, so under a Sunday-first locale a
     * Sunday gets the same number as the Monday to Saturday before it; a Sunday in week 1 gives 0,
     * which needRefreshRequest treats like no saved week.
     */
    private static int getWeekByYear(){
        Calendar cal = Calendar.getInstance();
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            week--;
        }
        return week;
    }

    // 设置魅力值排名数据
    public static void setCharmsData(HashMap<String, String> map){
        // A null map is ignored; otherwise it is written to the database, becomes the full map,
        // the top lists are rebuilt, and the current week is saved so the next init skips the
        // request until the week changes.
        if (map == null){
            return;
        }
        DBHelperUtil dbHelperUtil = new DBHelperUtil();
        dbHelperUtil.open();
        dbHelperUtil.insertALLCharms(map);
        dbHelperUtil.close();
        proCharmsData = map;
        getCharmsData();
        SPUtil.getInstance().setLastWeekTime(getWeekByYear());
    }

    /**
     * Each lookup returns -1 when the id is absent from its map, else the rank parsed as an int.
     */
    public static int getProCharmRank(String uid){
        if (proCharmsData.size() == 0  || !proCharmsData.containsKey(uid) ){
            return -1;
        }
        return Integer.parseInt(proCharmsData.get(uid));
    }

    public static int getTenCharmsRank(String uid){
        if (tenData.size() == 0 || !tenData.containsKey(uid)){
            return  -1;
        }
        return Integer.parseInt(tenData.get(uid));
    }

    public static int getCharmsRank(String uid){
        if (charmsData.size() == 0 || !charmsData.containsKey(uid)){
            return -1;
        }
        return Integer.parseInt(charmsData.get(uid));
    }
}
