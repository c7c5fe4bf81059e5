/*
 * Keeps the sticker lists in memory inside one lazily created instance, fetches them from the
 * server by category, saves them to disk cache and preferences, and starts the services that
 * download them. getSiBoStickers picks a version: "0" when the disk cache is empty, otherwise the
 * stored version. It posts that version with the category code and, on success, saves the returned
 * version and list before replacing the in-memory list. For VIDEO_RECORD it then posts
 * GetVideoDaojuEvent; for SIBO it may start a download. getLocalSource finds nothing until
 * initSiBoSticker has filled the built-in table.
 */
package com.cynorio.util.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.cynorio.event.GetVideoDaojuEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.service.DaoJuService;
import com.cynorio.service.GiftService;
import com.cynorio.ui.activity.broadcast.sibo.NewSiBoDaoJu;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DataCacheUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.SPUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DaojuUtils {

    /**
     * Built-in sticker table; only initSiBoSticker fills it and only getLocalSource reads it.
     */
    private List<DaojuBean> daojuBuildIn = new ArrayList<>();
    private List<DaojuBean> daojuSiBo = new ArrayList<>();
    private List<DaojuBean> daojuVideoRecord = new ArrayList<>();
    private List<DaojuBean> daojuSvga = new ArrayList<>();
    private static DaojuUtils utils;
    /**
     * key
     */
    public static String DAOJU_SIBO_STORE = "daojuSiboStore";
    public static String DAOJU_VIDEORECORD_STORE = "daojuVideoStore";
    /**
     * 文件夹
     */
    public static String DAOJU_SIBO_PATH = Environment.getExternalStorageDirectory().getPath() + "/cihi/daoju/sibo/";
    public static String DAOJU_VIDEORECORD_PATH = Environment.getExternalStorageDirectory().getPath() + "/cihi/daoju/video/";
    public static String DAOJU_BUNDLE_SUFFIX = ".bundle";
    public static String DAOJU_SVGA_PATH = Environment.getExternalStorageDirectory().getPath() + "/cihi/daoju/svga/";
    public static String DAOJU_SVGA_SUFFIX = ".svga";

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each constructing one.
     */
    public static DaojuUtils getInstance() {
        if (utils == null) {
            synchronized (DaojuUtils.class) {
                if (utils == null) {
                    utils = new DaojuUtils();
                }
            }
        }
        return utils;
    }

    public List<DaojuBean> getDaojuSiBo() {
        return daojuSiBo;
    }

    /**
     * A null or empty list is ignored, so the previous private-broadcast list stays in place.
     */
    public DaojuUtils setDaojuSiBo(List<DaojuBean> daojuSiBo) {
        if (!ArrayUtils.isEmpty(daojuSiBo)) {
            this.daojuSiBo = daojuSiBo;
        }
        return this;
    }

    public List<DaojuBean> getDaojuSvga() {
        return daojuSvga;
    }

    /**
     * Unlike setDaojuSiBo, this takes any list as given, empty or null included.
     */
    public DaojuUtils setDaojuSvga(List<DaojuBean> daojuSvga) {
        this.daojuSvga = daojuSvga;
        return this;
    }

    /**
     * Load state is recomputed on every call. It is "1" when the bundle file exists or the id is
     * the "-1" placeholder, otherwise "2". For example, id "5" checks
     * .../cihi/daoju/video/5.bundle.
     */
    public List<DaojuBean> getDaojuVideoRecord() {
        if (!ArrayUtils.isEmpty(daojuVideoRecord)) {
            for (DaojuBean bean : daojuVideoRecord) {
                File file = new File(DAOJU_VIDEORECORD_PATH + bean.getId() + DAOJU_BUNDLE_SUFFIX);
                if (file.exists()
                        || TextUtils.equals("-1", bean.getId())) {
                    bean.setLoadState("1");
                } else {
                    bean.setLoadState("2");
                }
            }
        }
        return daojuVideoRecord;
    }

    /**
     * Rebuilds the list in place and drops any server entry with id "-1". If nothing is left, the
     * stored version resets to "0" so the next fetch asks for the full list. Otherwise a loaded
     * "-1" placeholder goes in at index 0; for example, ids ["7","9"] become ["-1","7","9"]. A
     * null or empty input leaves the list cleared and the version untouched.
     */
    public DaojuUtils setDaojuVideoRecord(List<DaojuBean> daojuVideoRecord) {
        if (ArrayUtils.isEmpty(this.daojuVideoRecord)) {
            this.daojuVideoRecord = new ArrayList<>();
        }
        this.daojuVideoRecord.clear();
        if (!ArrayUtils.isEmpty(daojuVideoRecord)) {
            for (DaojuBean bean:daojuVideoRecord){
                if (!TextUtils.equals(bean.getId(),"-1")){
                    this.daojuVideoRecord.add(bean);
                }
            }
            if (ArrayUtils.isEmpty(this.daojuVideoRecord)) {
                SPUtil.getInstance().setStringPreferences("cihi_video_record_version","0");
            }else {
                this.daojuVideoRecord.add(0,new DaojuBean().setId("-1").setLoadState("1"));
            }
        }
        return this;
    }

    /**
     * Maps ids "21" to "30" to bundled asset names; clearing first keeps repeated calls from
     * adding duplicates.
     */
    public void initSiBoSticker() {
        daojuBuildIn.clear();
        daojuBuildIn.add(new DaojuBean().setId("21").setLocalSource("dicing_failure.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("22").setLocalSource("dicing_success.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("23").setLocalSource("jongjongfu.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("24").setLocalSource("fumo.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("25").setLocalSource("guabizi.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("26").setLocalSource("hejiu.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("27").setLocalSource("hudiejie.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("28").setLocalSource("hushimao.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("29").setLocalSource("maoer.bundle"));
        daojuBuildIn.add(new DaojuBean().setId("30").setLocalSource("nvpu.bundle"));
    }

    /**
     * 根据道具id, 获取道具权重
     */
    public int getValues(String id) {
        // Starts at 0 and stays 0 when the list is empty, the id is absent, or the first matching
        // bean has an empty value; a non-numeric value makes parseInt throw.
        int values = 0;
        if (!ArrayUtils.isEmpty(daojuSiBo)) {
            for (DaojuBean bean : daojuSiBo) {
                if (TextUtils.equals(bean.getId(), id)) {
                    if (!TextUtils.isEmpty(bean.getValue())) {
                        values = Integer.parseInt(bean.getValue());
                    }
                    break;
                }
            }
        }
        return values;
    }

    /**
     * 根据道具id, 获取本地道具资源路径
     */
    public String getLocalSource(String id) {
        // Returns "" for an id outside "21" to "30", or for any id before initSiBoSticker has run.
        String location = "";
        for (DaojuBean bean : daojuBuildIn) {
            if (TextUtils.equals(bean.getId(), id)) {
                location = bean.getLocalSource();
                break;
            }
        }
        return location;
    }

    /**
     * 私播视频取 道具资源
     */
    public void getSiBoStickers(DaoJuState state) {
        // SVGA matches no case, so it always requests version "0".
        String version = "0";
        switch (state){
            case VIDEO_RECORD:
                // The stored version counts only while the disk cache holds entries, so a lost
                // cache forces a full list request.
                if (ArrayUtils.isEmpty(DataCacheUtils.loadListCache(CihiApp.getInstance(), DAOJU_VIDEORECORD_STORE))){
                    version = "0";
                }else {
                    version = SPUtil.getInstance().getStringPreferences("cihi_video_record_version", "0");
                }
                break;
            case SIBO:
                if (ArrayUtils.isEmpty(DataCacheUtils.loadListCache(CihiApp.getInstance(),DAOJU_SIBO_STORE))){
                    version = "0";
                }else {
                    version = SPUtil.getInstance().getStringPreferences("cihi_sibo_daoju_version","0");
                }
                break;
        }
        // Covers a stored version that was saved as an empty string.
        if (TextUtils.isEmpty(version)){
            version = "0";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version",version);
            jsonObject.put("type",state.getValue());
            // The body is {"version": version, "type": state code}, and the URL ends with the
            // current user name.
            CihiVolleyUtil.doPost("https://b.stickerhost.example/appmobile/stickers/list/" + Api.getInstance().getUserName(),jsonObject,new GsonRequestCallback<NewSiBoDaoJu>(
                    NewSiBoDaoJu.class,
                    200
            ){
                @Override
                public void onSuccess(NewSiBoDaoJu obj) {
                    switch (state){
                        case VIDEO_RECORD:
                            // The cast assumes getData returns an ArrayList.
                            ArrayList<DaojuBean> daojuVideo = (ArrayList<DaojuBean>) obj.getData();
                            SPUtil.getInstance().setStringPreferences("cihi_video_record_version",obj.getVersion());
                            DataCacheUtils.saveListCache(CihiApp.getInstance(), daojuVideo, DaojuUtils.DAOJU_VIDEORECORD_STORE);
                            // Version and cache are saved first and the event is posted last, so
                            // listeners calling getDaojuVideoRecord see the new list.
                            setDaojuVideoRecord(daojuVideo);
                            EventBus.getDefault().post(new GetVideoDaojuEvent());
                            break;
                        case SIBO:
                            SPUtil.getInstance().setStringPreferences("cihi_sibo_daoju_version", obj.getVersion());
                            DataCacheUtils.saveListCache(CihiApp.getInstance(), (ArrayList<DaojuBean>)obj.getData(), DaojuUtils.DAOJU_SIBO_STORE);
                            // If the server returns an empty list, setDaojuSiBo keeps the old one
                            // in memory even though the cache and version were overwritten.
                            setDaojuSiBo(obj.getData());
                            Bundle userInfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
                            // Stickers download only when the current user's stored livestatus is
                            // "1".
                            if (userInfo != null
                                    && TextUtils.equals(userInfo.getString("livestatus", "")
                                    , "1")) {
                                // The private-broadcast download sends no bean; the service gets
                                // only the type code.
                                downLoadDaoju(DaoJuState.SIBO,null);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(int errNo, String msg) {
                    super.onError(errNo, msg);
                }

                @Override
                public void onFailure(int errNo, String msg) {
                    super.onFailure(errNo, msg);
                    onError(errNo,msg);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 道具下载
     */
    public void downLoadDaoju(DaoJuState state, DaojuBean bean) {
        // VIDEO_RECORD and SIBO both start DaoJuService, and only VIDEO_RECORD adds the bean to
        // download. SVGA starts GiftService instead.
        Intent intent = null;
        switch (state) {
            case VIDEO_RECORD:
                intent = new Intent(CihiApp.getInstance(), DaoJuService.class);
                intent.putExtra("type", DaoJuState.VIDEO_RECORD.getValue());
                intent.putExtra("bean",bean);
                break;
            case SIBO:
                intent = new Intent(CihiApp.getInstance(), DaoJuService.class);
                intent.putExtra("type", DaoJuState.SIBO.getValue());
                break;
            case SVGA:
                intent = new Intent(CihiApp.getInstance(), GiftService.class);
                intent.putExtra("type", DaoJuState.SVGA.getValue());
                break;
        }
        if (intent!=null) {
            // Started from the application instance, so no activity context is needed.
            CihiApp.getInstance().startService(intent);
        }
    }

}
