/*
 * Uploads a recorded Sibo preview video and then registers it with the server, each step starting
 * the next. doUpLoader keeps the release button, builds the timeout dialog and takes the first
 * frame of the recording; uploadPhoto sends that frame, its success starts uploadVideo and
 * uploadFile, and the file upload's success calls doApply with both remote addresses.
 * swithUploadState is the shared switch that locks the button and shows the dialog at the start,
 * and on a failure unlocks, hides and shows a toast. doUpLoader must run first, because the later
 * steps use the button and dialog it sets.
 */
package com.cynorio.ui.activity.broadcast.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.cynorio.entity.AppealParams;
import com.cynorio.entity.MediaInfo;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.dialog.NoCancelDialog;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.Log;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.utils.BitmapUtil;
import com.upyun.UpyunUploadUtil;
import com.upyun.normal.api.Uploader;
import com.upyun.normal.api.utils.UpYunException;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import org.json.JSONObject;

public class SiboVideoPreviewPresenter {

    /**
     * Remote path of the uploaded first frame, set by the thumbnail upload and sent by doApply.
     */
    private String previewphoto;
    /**
     * Full video address, built from the video host and the remote path before the file upload
     * starts.
     */
    private String previewurl;
    private Button release;
    /**
     * Carries the local video path from doUpLoader to the thumbnail success callback.
     */
    private AppealParams params = new AppealParams();
    private NoCancelDialog noCancelDialog;
    private boolean isUploaded = false;
    private Context context;


    public SiboVideoPreviewPresenter(Context context){
        this.context = context;
    }


    public void  doUpLoader(Button release, MediaInfo record){
        this.release = release;
        noCancelDialog = new NoCancelDialog(context, "上传超时，请稍后重试", release);
        params.setVideoLocalPath(record.getFilePath());
        // The first frame becomes the preview image, so the photo upload runs before the video
        // upload.
        Bitmap bitmap = BitmapUtil.getFirstFrame( record.getFilePath());
        uploadPhoto(bitmap);
    }


    //上传预览图
    public void uploadPhoto(Bitmap mBitmap) {
        try {
            swithUploadState(true);
            BroadcastUtil.uploadAppealVideoThumbnial(mBitmap, new Uploader.OnUploadListener() {
                @Override
                public void onUploadSuccess(String remoteFile, Object extra) {
                    previewphoto = remoteFile;
                    // An empty path, or one that ends with the text null, counts as a failure and
                    // resets the upload state instead of going on to the video.
                    if (!TextUtils.isEmpty(previewphoto) && !previewphoto.endsWith("null")) {
                        if (params != null) {
                            uploadVideo(params.getVideoLocalPath());
                        }

                    }else {
                        swithUploadState(false);
                    }
                }

                @Override
                public void onUploadFailed(Object errorInfo) {
                    swithUploadState(false);
                }
            });
        } catch (UpYunException e) {
            swithUploadState(false);
            e.printStackTrace();
        }
    }


    /**
     * Gets the remote path for the video from BroadcastUtil, prefixes it with the video host to
     * form previewurl and starts the file upload; any exception resets the state with the failure
     * toast.
     */
    public  void  uploadVideo(String localPath){
        if (isUploaded) return;
        try {
            String remoteFile = BroadcastUtil.prepareUploadVideo(localPath);
            previewurl = "https://video.example" + remoteFile;
            uploadFile(localPath,remoteFile);
        } catch (Exception e) {
            swithUploadState(false);
            e.printStackTrace();
        }
    }


    private void uploadFile(String localPath, String remoteFile) {
        if (isUploaded) return;
        try {
            // Progress is logged as a whole percentage, so 3,000,000 of 12,000,000 bytes logs 25;
            // the last argument is the current time in seconds plus 30, so at 5,000,000 ms it
            // passes 5,030; success goes on to doApply, anything else resets the state.
            UpyunUploadUtil.uploadFiles(BroadcastUtil.getUpyunFile(localPath, remoteFile), null, (long alreadySend, long contentLength) -> {
                Log.d("yyt", "当前进度 == " + (int) (alreadySend * 100 / contentLength));
            }, (success, info, obj) -> {
                if (success) {
                    doApply();
                } else {
                    swithUploadState(false);
                }
            }, 30 + Calendar.getInstance().getTimeInMillis() / 1000);

        } catch (Exception e) {
            swithUploadState(false);
            e.printStackTrace();
        }
    }

    /**
     * Posts previewphoto and previewurl for the current user; on success it shows a toast, posts a
     * VideoRecordSuccess with type 0 on EventBus and finishes the screen, which needs context to
     * be a BaseActivity.
     */
    private void doApply() {
        try {
            // Without a stored profile userInfo is null, the getString call throws, and the catch
            // resets the upload state.
            Bundle userInfo = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
            JSONObject params = new JSONObject();
            params.put("previewphoto", previewphoto);
            params.put("previewurl", previewurl);
            //false 首次设置   true 更新视频
            params.put("isupdate", !TextUtils.isEmpty(userInfo.getString("livepreviewurl", "")));

            CihiVolleyUtil.doPost("https://b.example/mobile/live/upvideo/" + Api.getInstance().getUserName(),
                    params, new JSONRequestCallback(200) {
                        @Override
                        public void onSuccess(JSONObject data) {
                            ToastUtil.show("私播视频上传成功");
                            EventBus.getDefault().post(new VideoRecordSuccess().setType("0"));
                            ((BaseActivity) context).superFinish();
                        }

                        // Shows the server text instead of the generic failure toast, then unlocks
                        // the button and hides the dialog; onFailure lands here too.
                        @Override
                        public void onError(int errCode, String err) {
                            super.onError(errCode, err);
                            ToastUtil.show(err);
                            release.setClickable(true);
                            noCancelDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int code, String info) {
                            super.onFailure(code, info);
                            onError(code, info);
                        }
                    });

        } catch (Exception e) {
            swithUploadState(false);
            e.printStackTrace();
        }
    }

    /**
     * true locks the button and shows the timeout dialog with 30000; false unlocks, dismisses and
     * shows the generic failure toast, so it is only called with false on failure paths.
     */
    public  void swithUploadState( boolean isUpload){
        if (isUpload){
            release.setClickable(false);
            noCancelDialog.show(30000);
        }else {
            release.setClickable(true);
            noCancelDialog.dismiss();
            ToastUtil.show("上传失败，请稍后重试");
        }
    }

}
