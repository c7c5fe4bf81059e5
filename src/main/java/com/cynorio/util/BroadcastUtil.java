package com.cynorio.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynorio.entity.AppealParams;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.UpYunException;
import com.upyun.normal.api.utils.UpYunUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 广播（appeal）相关：会员判断、发布请求参数、本地占位广播、发布时间，以及视频与缩略图上传的准备。
 */
public class BroadcastUtil {

    /** 视频和视频缩略图所在的空间及其访问域名 */
    private static final String VIDEO_BUCKET = "cihivideo";
    private static final String VIDEO_HOST = "https://video.appserver.example";
    /** 聊天图片的空间及域名（与 ChatImageUploadTask 相同） */
    private static final String CHAT_BUCKET = "chatingimg";
    private static final String CHAT_HOST = "https://chatingimg.example";
    private static final String FORM_API_SECRET = "YOUR_UPYUN_FORM_API_SECRET";
    /** 上传策略的有效期（秒） */
    private static final long POLICY_EXPIRATION = 1800L;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while the VIP end time ("yyyy-MM-dd HH:mm:ss") lies ahead; false when it is empty,
     * past or unreadable.
     */
    public static boolean isVip(String vipEndTime) {
        if (TextUtils.isEmpty(vipEndTime)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setLenient(false);
        try {
            Date end = format.parse(vipEndTime.trim());
            return end != null && end.getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The body of appeal1_5_7/add (type, urls, duration, content, location, topic, sendtime), with the
     * local id of the post as "appid", which the answer echoes so the feed can replace its placeholder.
     */
    public static JSONObject getRequestParams(AppealParams params) {
        JSONObject body = params.getJSONObject();
        try {
            body.put("appid", params.getAppealId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /** Remembers when this user last published (read by ReleasePresenter's two-minute check). */
    public static void saveLastTime() {
        SPUtil.getInstance().setStringPreferences(Api.getInstance().getUserName() + "lastTime",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The list entry shown for a broadcast of this user before the server lists it: built from
     * the publish params and the user's own profile, with zero counts and the current time; null
     * without params.
     */
    public static BroadcastInfo resultFakeAppeal(AppealParams params) {
        if (params == null) {
            return null;
        }
        String hino = Api.getInstance().getUserName();
        BroadcastInfo info = new BroadcastInfo();
        info.setAid(params.getAppealId());
        info.setHino(hino);
        info.setType(params.getType());
        info.setUrls(params.getUrls() == null ? new ArrayList<String>() : new ArrayList<String>(params.getUrls()));
        info.setAppealcontent(params.getContent());
        info.setDuration(params.getDuration());
        info.setSupertype(params.getSupertype());
        info.setTopicid(params.getTopicid());
        info.setTopic(params.getTopic());
        info.setAppealtime(DateUtil.getDate());
        info.setDistance("0");
        info.setCommentnum("0");
        info.setPraisenum("0");
        info.setTreadnum("0");
        info.setPraise("0");
        info.setTread("0");
        info.setTotaltipuser("0");
        info.setTotaltipnum("0");
        info.setTipusers(new ArrayList<BroadcastInfo.TipUser>());
        BroadcastInfo.Userinfo userinfo = new BroadcastInfo.Userinfo();
        Bundle me = DatabaseUtil.getUserInfo(hino);
        if (me != null) {
            userinfo.setNickname(me.getString(DatabaseUtil.USER_KEY_NAME));
            userinfo.setHead(me.getString(DatabaseUtil.USER_KEY_AVATAR_INIT));
            userinfo.setSex(me.getString(DatabaseUtil.USER_KEY_SEX));
            userinfo.setLivestatus(me.getString(DatabaseUtil.USER_KEY_LIVESTATUS));
            info.setUsertype(me.getString(DatabaseUtil.USER_KEY_USERTYPE));
        }
        userinfo.setVipTime(SPUtil.getInstance().getOwnerVipEndTime());
        info.setUserinfo(userinfo);
        return info;
    }

    /** The broadcasts that have an aid, in order (never null). */
    public static List<BroadcastInfo> filterNonAidBroadcast(List<BroadcastInfo> infos) {
        List<BroadcastInfo> result = new ArrayList<BroadcastInfo>();
        if (infos != null) {
            for (BroadcastInfo info : infos) {
                if (info != null && !TextUtils.isEmpty(info.getAid())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    private static String remoteFile(String folder, String suffix) {
        return "/" + folder + "/" + Api.getInstance().getUserName() + "/" + DateUtil.getYYYYMMDDTime() + "/"
                + UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH) + suffix;
    }

    /**
     * The remote path ("/video/<user>/<date>/<uuid>.mp4") a local video is stored under; its
     * public URL is the video host followed by it.
     */
    public static String prepareUploadVideo(String localPath) throws FileNotFoundException {
        if (localPath == null || !new File(localPath).isFile()) {
            throw new FileNotFoundException("video not found: " + localPath);
        }
        return remoteFile("video", ".mp4");
    }

    /** The files for UpyunUploadUtil.uploadFiles: the local file and its remote path. */
    public static Map<File, String> getUpyunFile(String localPath, String remotePath) {
        Map<File, String> files = new HashMap<File, String>();
        files.put(new File(localPath), remotePath);
        return files;
    }

    /**
     * Uploads a broadcast video's thumbnail; the listener gets its URL (or the failure) on the
     * main thread.
     */
    public static void uploadAppealVideoThumbnial(Bitmap bitmap, Uploader.OnUploadListener listener) throws UpYunException {
        uploadBitmap(bitmap, VIDEO_BUCKET, remoteFile("video", ".jpg"), VIDEO_HOST, listener);
    }

    /**
     * Uploads a chat video's thumbnail; the listener gets its URL (or the failure) on the main
     * thread.
     */
    public static void uploadChatVideoThumbnial(Bitmap bitmap, Uploader.OnUploadListener listener) throws UpYunException {
        uploadBitmap(bitmap, CHAT_BUCKET, remoteFile("chat", ".jpg"), CHAT_HOST, listener);
    }

    private static void uploadBitmap(final Bitmap bitmap, final String bucket, String saveKey, final String host,
                                     final Uploader.OnUploadListener listener) throws UpYunException {
        if (bitmap == null) {
            throw new UpYunException("no thumbnail");
        }
        final String policy = UpYunUtils.makePolicy(saveKey, POLICY_EXPIRATION, bucket);
        final String signature = UpYunUtils.signature(policy + "&" + FORM_API_SECRET);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = Uploader.upload(policy, signature, bucket, bitmap, null);
                } catch (UpYunException e) {
                    e.printStackTrace();
                }
                final String url = TextUtils.isEmpty(path) ? null : host + path;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (url != null) {
                            listener.onUploadSuccess(url, null);
                        } else {
                            listener.onUploadFailed(null);
                        }
                    }
                });
            }
        }).start();
    }
}
