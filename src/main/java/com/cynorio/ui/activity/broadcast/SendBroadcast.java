/*
 * Sends the user's pending broadcast, kept by SPUtil, in up to three stages: upload any media,
 * post the appeal, then report the outcome as a SendingBroadRefresh event on EventBus. doSend
 * loads the parameters and picks the route by type. Audio (types 1 and 4) goes to AudioUploadTask,
 * images to ImageUploader, and video to a thumbnail upload followed by an Upyun file upload. Each
 * route ends in sendBroadcastAppeal. The single instance holds the shared state: appealParams,
 * which each upload callback updates with remote paths; the static uploaderUrls slots; and the
 * isSending flag. Failure paths check isSending before posting an error event.
 */
package com.cynorio.ui.activity.broadcast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.cynorio.R;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.entity.AppealParams;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.event.Event;
import com.cynorio.event.SendingBroadRefresh;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.CihiApp;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.version.VersionControl;
import com.litesuits.common.utils.BitmapUtil;
import com.upyun.UpyunUploadUtil;
import com.upyun.normal.api.AudioUploadTask;
import com.upyun.normal.api.ImageUploader;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.UpYunException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBroadcast {
    private static SendBroadcast sendBroadcast;
    /**
     * One slot per chosen image, in the order the images were picked. Each slot holds "loading"
     * until that image's upload returns its remote path. doSend empties the list at the start of
     * each send.
     */
    private static List<String> uploaderUrls = new ArrayList<>();
    private AppealParams appealParams;
    /**
     * Set true when a send starts and false on success or on the first failure. Every failure
     * handler posts an error only while this is true, so a send with several failing uploads
     * reports one error.
     */
    private boolean isSending = false;

    /**
     * Creates the shared instance lazily on first use and returns the same object afterwards.
     */
    public static SendBroadcast getInstance() {
        if (sendBroadcast == null) {
            synchronized (SendBroadcast.class) {
                if (sendBroadcast == null) {
                    sendBroadcast = new SendBroadcast();
                }
            }
        }
        return sendBroadcast;
    }

    /**
     * 广播发送
     */
    public void doSend() {
        // Reloads the parameters on every call, so a send always uses what SPUtil holds at that
        // moment.
        appealParams = SPUtil.getInstance().getAppealParams();
        int netType = NetUtil.getAPNType(CihiApp.getInstance().getApplicationContext());
        // With no network the send stops here and isSending is left unchanged.
        if (netType == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.no_net_host);
            EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            return;
        }
        // With no stored parameters nothing is sent, no event is posted and isSending is left
        // unchanged.
        if (appealParams != null) {
            setSending(true);
            // Removes slots left by an earlier attempt, so image indexes start again at 0.
            if (uploaderUrls.size() > 0) {
                uploaderUrls.clear();
            }
            // Types "1" and "4" hold Base64 audio in content. The audio is uploaded first, and the
            // type is passed on as the extra so the listener can choose the next step.
            if (TextUtils.equals(appealParams.getType(), "1") || TextUtils.equals(appealParams.getType(), "4")) {
                AudioUploadTask audioUploadTask = new AudioUploadTask(
                        appealParams.getType(), 2, Base64.decode(appealParams.getContent(), Base64.DEFAULT));
                audioUploadTask.setOnUploadListener(audioUploadListener);
                audioUploadTask.execute();
            } else {
                // A type that matches no case here uploads and posts nothing, and isSending stays
                // true.
                switch (appealParams.getType()) {
                    case "0": // 文字
                        sendBroadcastAppeal();
                        break;
                    case "3": // 图片
                        sendBroadWithPhone(appealParams.getUrls());
                        break;
                    case "5": // 视频
                        //处理生成缩略图
                        Bitmap bitmap = BitmapUtil.byteToBitmap(appealParams.getVideoThumbnail());
                        sendBroadWithVideo(bitmap);
                        break;
                }
            }
        }
    }

    /**
     * 发语音广播回调
     */
    private Uploader.OnUploadListener audioUploadListener = new Uploader.OnUploadListener() {
        /**
         * @param path 上传的语音的路径
         * @param extra 定义的标记  音频为1 或者 4
         */
        @Override
        public void onUploadSuccess(String path, Object extra) {
            // The path is where the audio now lives remotely. Storing it in content means the
            // appeal carries that path instead of the Base64 audio.
            if (extra != null && !TextUtils.isEmpty(path) && appealParams != null) {
                appealParams.setContent(path);
                // Type "1" posts the appeal at once. Type "4" first uploads its images, and
                // ImageUploadListener posts the appeal when the last image is done.
                switch ((String) extra) {
                    case "1":
                        sendBroadcastAppeal();
                        break;
                    case "4":
                        sendBroadWithPhone(appealParams.getUrls());
                        break;
                }
            }
        }

        @Override
        public void onUploadFailed(Object extra) {
            if (isSending) {
                setSending(false);
                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            }
        }
    };

    /**
     * Posts only if SPUtil still holds parameters with the same appeal id as the copy in memory.
     * If the stored parameters were deleted or replaced after doSend loaded them, this call does
     * nothing and posts no event.
     */
    private void sendBroadcastAppeal() {
        if (SPUtil.getInstance().getAppealParams() != null) {
            if (appealParams != null && TextUtils.equals(appealParams.getAppealId(), SPUtil.getInstance().getAppealParams().getAppealId())) {
                try {
                    final JSONObject doParam = BroadcastUtil.getRequestParams(appealParams);
                    // Starts location, reads the x and y coordinates into the request as strings,
                    // then stops location again.
                    LocationUtil.getCurrentLocation();
                    doParam.put("location-x", LocationUtil.getLocationXY().x + "");
                    doParam.put("location-y", LocationUtil.getLocationXY().y + "");
                    LocationUtil.stopCurrentLocation();
                    CihiVolleyUtil.doPost("https://b.appserver.example/cihimobile/appeal1_5_7/add/" + Api.getInstance().getUserName(), doParam, new JSONRequestCallback() {
                        @Override
                        public void onSuccess(final JSONObject json) {
                            super.onSuccess(json);
                            // tmpId is the returned "appid", or empty when the response lacks it.
                            // It is passed to listeners with the success event.
                            String tmpId = json.optString("appid");
                            if (!StringUtil.isEmpty(tmpId)) {
                                try {
                                    tmpId = json.getString("appid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                tmpId = "";
                            }
                            // The stored parameters are deleted on any successful response. This
                            // happens before "aid" is checked, so a reply without an aid deletes
                            // them, posts no event and leaves isSending true.
                            SPUtil.getInstance().delAppealParams();
                            String mAppealID = json.optString("aid");
                            if (!TextUtils.isEmpty(mAppealID) && appealParams != null) {
                                appealParams.setAppealId(mAppealID);
                                //特权类型返回给列表
                                List<BroadcastInfo.Viptool> viptools = new ArrayList<>();
                                JSONArray jsonArray = json.optJSONArray("viptool");
                                // Each "viptool" entry supplies a type and a tag image, which are
                                // attached to the broadcast shown in the list.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        BroadcastInfo.Viptool viptool = new BroadcastInfo.Viptool();
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        String typeid = jsonObject.optString("type");
                                        String tagimg = jsonObject.optString("tagimg");
                                        viptool.setType(typeid);
                                        viptool.setTagimg(tagimg);
                                        viptools.add(viptool);
                                    }
                                }
                                BroadcastUtil.saveLastTime();
                                // Builds the list entry locally from the sent parameters, which
                                // now carry the server's appeal id, instead of fetching it back.
                                // Send state "0" marks it as sent.
                                BroadcastInfo broadcastInfo = BroadcastUtil.resultFakeAppeal(appealParams);
                                broadcastInfo.setViptool(viptools);
                                broadcastInfo.setSendState("0");
                                setSending(false);
                                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_SUCCESS).setTmpId(tmpId).setInfo(broadcastInfo));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            if (isSending) {
                                setSending(false);
                                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                            }
                        }

                        @Override
                        public void onError(int statusCode, String message) {
                            if (isSending) {
                                setSending(false);
                                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isSending) {
                        setSending(false);
                        EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                    }
                }
            }
        }
    }


    /**
     * 发图片广播
     */
    public void sendBroadWithPhone(@Nullable List<String> urls) {
        // All images share one uploader and one listener. The Bundle sent with each upload carries
        // its index, so results can be matched to their slots.
        ImageUploader imageUploader = new ImageUploader();
        imageUploader.setOnUploadListener(new ImageUploadListener());
        Bitmap bmp = null;
        for (int index = 0; index < urls.size(); index++) {
            // The slot is added before decoding. If decoding fails the method returns early and
            // the remaining slots are never filled.
            uploaderUrls.add("loading");
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            // The file is decoded only to read its pixel size for the upload bundle.
            bmp = BitmapFactory.decodeFile(urls.get(index));
            if (bmp == null) {
                if (isSending) {
                    setSending(false);
                    EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                }
                return;
            }
            // For 90 or 270 degree rotation, width and height are swapped so they describe the
            // image as shown. For example, a 4000x3000 file at angle 90 is sent as width 3000 and
            // height 4000.
            int angle = ImageUtil.getImageAngle(urls.get(index));
            if (angle == 0 || angle == 180) {
                bundle.putInt("width", bmp.getWidth());
                bundle.putInt("height", bmp.getHeight());
            } else {
                bundle.putInt("width", bmp.getHeight());
                bundle.putInt("height", bmp.getWidth());
            }
            imageUploader.uploadAppeal(VersionControl.getInstance().getUriFromFile(new File(urls.get(index)), false), "develop/" + Api.getInstance().getUserName(), bundle, 60000);
        }
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * 发送视频广播
     *
     * @param bitmap 视频缩略图
     */
    public void sendBroadWithVideo(Bitmap bitmap) {
        try {
            // The thumbnail is uploaded first. Only after it succeeds does the video file upload
            // begin.
            BroadcastUtil.uploadAppealVideoThumbnial(bitmap, new Uploader.OnUploadListener() {
                @Override
                public void onUploadSuccess(String path, Object extra) {
                    Log.d("yyt", "视频缩略图path == " + path);
                    Log.d("haozi", "视频缩略图path == " + path);

                    if (appealParams != null) {
                        appealParams.setVideoThumbnailUrl(path);
                        // The type is set back to "5" before the video upload, so the appeal is
                        // posted as a video.
                        appealParams.setType("5");
                        uploadload(appealParams.getVideoLocalPath());
                    }
                }

                @Override
                public void onUploadFailed(Object extra) {
                    if (isSending) {
                        setSending(false);
                        EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                    }
                }
            });
        } catch (UpYunException e) {
            e.printStackTrace();
            if (isSending) {
                setSending(false);
                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            }
        }
    }

    /**
     * Prepares the remote path and stores the full video URL in the parameters before uploading.
     * This means the appeal posted afterwards already carries the URL.
     */
    public void uploadload(String videoLocalPath) {
        Log.d("yyt", "uploadload == " + "uploadload");
        try {
            String mPath = BroadcastUtil.prepareUploadVideo(videoLocalPath);
//            获取视频上传视屏地址
            String mVideoUrl = "https://video.appserver.example" + mPath;
            if (appealParams != null) {
                appealParams.setVideoUrl(mVideoUrl);
            }
            uploadFile(videoLocalPath, mPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (isSending) {
                setSending(false);
                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            }
        }
    }

    private void uploadFile(String mLocalPath, String mPath) {
        Log.d("yyt", "uploadFile == " + "uploadFile");
        try {
            // The progress log is a whole percent. For example, 512 of 2048 gives 25. The last
            // argument is the current time in seconds plus 30.
            UpyunUploadUtil.uploadFiles(BroadcastUtil.getUpyunFile(mLocalPath, mPath), null, (progress, total) -> {
                Log.d("yyt", "当前进度 == " + (int) (progress * 100L / total));
            }, (succeed, data, file) -> {
                // A successful video upload ends the video route by posting the appeal.
                if (succeed) {
                    if (appealParams != null) {
                        sendBroadcastAppeal();
                    }
                } else {
                    Log.d("yyt", "上传失败");
                    if (isSending) {
                        setSending(false);
                        EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
                    }
                }
            }, (Calendar.getInstance().getTimeInMillis() / 1000) + 30L);
        } catch (Exception e) {
            e.printStackTrace();
            if (isSending) {
                setSending(false);
                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            }
        }
    }

    /**
     * 图片上传回调
     */
    private class ImageUploadListener implements Uploader.OnUploadListener {
        @Override
        public void onUploadSuccess(String path, Object extra) {
            // extra is the Bundle given to uploadAppeal, which carries this image's index.
            Bundle bundle = (Bundle) extra;
            if (path != null && bundle != null) {
                int index = bundle.getInt("index");
                try {
                    // The placeholder at the image's index is replaced in place. Uploads may
                    // finish in any order, but the paths keep the order in which the images were
                    // chosen.
                    uploaderUrls.remove(index);
                    uploaderUrls.add(index, path.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (appealParams != null) {
                    // The appeal is posted only when no "loading" slot remains. For example, with
                    // three images the list goes [loading, loading, loading] to [u0, loading, u2]
                    // to [u0, u1, u2], and only the last success posts.
                    if (!uploaderUrls.contains("loading")) {
                        appealParams.setUrls(uploaderUrls);
                        sendBroadcastAppeal();
                    }
                }
            }
        }

        @Override
        public void onUploadFailed(Object extra) {
            // One failed image empties the album's chosen paths as well as ending the send.
            ChoosedBitmap.filePaths.clear();
            if (isSending) {
                setSending(false);
                EventBus.getDefault().post(new SendingBroadRefresh().setBroadcastState(Event.BROADCAST_ERROE));
            }
        }
    }




    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    /**
     * Once the parameters are null, upload callbacks that check appealParams skip their next step.
     * sendBroadcastAppeal also does nothing in that case.
     */
    public void clear() {
        appealParams = null;
    }
}
