/*
 * Drives a full-screen camera screen that runs each preview frame through the faceunity library on
 * a GLSurfaceView, with a face-beauty item, a selectable sticker and a selectable filter, and
 * either captures a photo or records an MP4 from the rendered texture. onResume opens the camera,
 * and the GL renderer binds it to a SurfaceTexture. The camera callbacks and the GL thread meet on
 * prepareCameraDataLock: each callback bumps cameraDataAlreadyCount and notifies, while
 * onDrawFrame waits until two have arrived. It then copies the latest NV21 frame, renders it
 * through faceunity, draws it, and feeds it to a TextureMovieEncoder while recording is active.
 * Record-button state changes create and stop the encoder, and the encoder's stop callback sends
 * the file to a preview screen chosen by recordType or deletes it. EventBus subscribers handle
 * sticker downloads, gallery picks, photo bitmaps and upload results.
 */
package com.cynorio.ui.activity.broadcast.sibo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.ImageSuccess;
import com.cynorio.entity.MediaInfo;
import com.cynorio.entity.VideoRecordSuccess;
import com.cynorio.event.DaoJuDownEvent;
import com.cynorio.event.GetVideoDaojuEvent;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.NotifyVideoConver;
import com.cynorio.event.SelectImageEvent;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.live.authpack;
import com.cynorio.ui.activity.broadcast.live.gles.CameraClipFrameRect;
import com.cynorio.ui.activity.broadcast.live.gles.FullFrameRect;
import com.cynorio.ui.activity.broadcast.live.gles.LandmarksPoints;
import com.cynorio.ui.activity.broadcast.live.gles.Texture2dProgram;
import com.cynorio.ui.activity.broadcast.live.helper.CameraUtils;
import com.cynorio.ui.activity.broadcast.newway.ReleasePreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.adapter.GuajianAdapter;
import com.cynorio.ui.activity.broadcast.sibo.adapter.LvjingAdapter;
import com.cynorio.ui.activity.broadcast.sibo.bean.LvjingBean;
import com.cynorio.ui.activity.broadcast.sibo.encoder.TextureMovieEncoder;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnInEventListener;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnItemClickListener;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnRecordStateChangeListener;
import com.cynorio.ui.activity.broadcast.sibo.presenter.VideoRecordPresenter;
import com.cynorio.ui.activity.broadcast.sibo.util.VideoRecordType;
import com.cynorio.ui.activity.broadcast.sibo.view.RecordInView;
import com.cynorio.ui.activity.broadcast.sibo.view.RecordVideoView;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.imageselect.FolderListActivity;
import com.cynorio.util.imageselect.ImageSelectBuild;
import com.cynorio.util.imageselect.ImageSelectUrl;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.cynorio.version.VersionControl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.faceunity.wrapper.faceunity;
import com.litesuits.common.utils.BitmapUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 思播 拍照/录像 activity,通过传自定义录像 很多相关参数
 */
@SuppressLint("NewApi")
@ContentView(R.layout.video_record_layout)
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback, OnRecordStateChangeListener,
OnInEventListener {

  /**
   * Five-column grid of stickers from DaojuUtils; a tap stores the sticker id in mEffectFileId for
   * the GL thread to load.
   */
  @ViewInject(R.id.recycle_guajian)
  RecyclerView                     recycle_guajian;
  /**
   * Horizontal filter list; a tap stores the filter name that the next rendered frame passes to
   * the beauty item.
   */
  @ViewInject(R.id.recycle_lvjing)
  RecyclerView                     recycle_lvjing;
  /**
   * Receives the filter list in initEvent and calls back through onInClick and changeLJ.
   */
  @ViewInject(R.id.recordinview)
  RecordInView                     recordinview;
  /**
   * Guide overlay, hidden on tap or up front depending on recordType and the stored guide flag.
   */
  @ViewInject(R.id.toplayout)
  RelativeLayout                   toplayout;
  /**
   * Render target; it runs in RENDERMODE_WHEN_DIRTY, so frames are drawn only when onDrawFrame or
   * other code calls requestRender.
   */
  @ViewInject(R.id.glsv)
  GLSurfaceView glSf;
  /**
   * Record button; reports RecordState changes to getRecordState and taps to lightClick, and
   * openCamera disables it when no camera opens.
   */
  @ViewInject(R.id.record)
  RecordVideoView              record;
  @ViewInject(R.id.change)
  ImageButton  change;
  @ViewInject(R.id.close)
  ImageButton  close;
  /**
   * Flash toggle icon; flash_on only flips while the back camera is active.
   */
  @ViewInject(R.id.flash)
  ImageButton  flash;
  @ViewInject(R.id.guajian)
  ImageView    guajian;
  @ViewInject(R.id.tv_tip)
  TextView tv_tip;
  @ViewInject(R.id.lvjing)
  ImageView lvjing;
  /**
   * Thumbnail of the newest local media; tapping it opens the gallery picker for the identity and
   * broadcast types.
   */
  @ViewInject(R.id.image_view)
  SimpleDraweeView image_view;
  /**
   * layout_normal, layout_guajian and layout_lvjing are bottom panels, and the click handlers keep
   * exactly one of them visible.
   */
  @ViewInject(R.id.layout_normal)
  LinearLayout                     layout_normal;
  @ViewInject(R.id.layout_guajian)
  LinearLayout                     layout_guajian;
  @ViewInject(R.id.layout_lvjing)
  LinearLayout                     layout_lvjing;
  /**
   * onResume sets 1280x720 as the requested size, then openCamera overwrites both fields with the
   * preview size the device accepted; they size the NV21 buffers and, swapped, the encoder output.
   */
  int cameraWidth;
  int cameraHeight;
  /**
   * Texture returned by the latest fuRenderToNV21Image call; photo capture passes it back to
   * fuDualInputToTexture.
   */
  int tex_in = 0;
  /**
   * Read from the intent extras in initView, with FROM_BOZHU_RECORD as the default; it selects the
   * UI setup and where photos and videos go afterwards.
   */
  int recordType = VideoRecordType.FROM_BOZHU_RECORD;

                             // faceunity
  private float               mFilterLevel                  = 1.0f;
  /**
   * Sent to the beauty item as "skin_detect" on every frame.
   */
  private float               mFaceBeautyALLBlurLevel       = 1.0f;               // 美肤效果
  /**
   * This and the beauty fields below are pushed to mFacebeautyItem on every frame in onDrawFrame.
   */
  float                       mFacebeautyColorLevel         = 0.2f;
  float                       mFacebeautyBlurLevel          = 6f;
  float                       mFacebeautyCheeckThin         = 1.0f;
  float                       mFacebeautyEnlargeEye         = 0.5f;
  float                       mFacebeautyRedLevel           = 0.5f;
  int                         mFaceShape                    = 3;
  float                       mFaceShapeLevel               = 0.5f;
  /**
   * Set from the filter list or recordinview on the UI thread and read on the GL thread as
   * "filter_name".
   */
  String                      mFilterName                   = "origin";
  
  /**
   * Sticker id that loadEffect appends to DAOJU_VIDEORECORD_PATH; "-1" clears the sticker slot.
   */
  String                      mEffectFileId                 = "-1";
  /**
   * When true, the next onDrawFrame clears it and queues loadEffect. It starts true and is set
   * again after a sticker pick or a pause, because pausing destroys all faceunity items.
   */
  boolean                     isNeedEffectItem              = true;
  int                         currentCameraType             = Camera.CameraInfo.CAMERA_FACING_FRONT;
  /**
   * currentFrameCnt wraps at 100, which restarts the timestamp and the accumulated render time in
   * oneHundredFrameFUTime; onPause zeroes both timing fields.
   */
  int                         currentFrameCnt               = 0;
  long                        lastOneHundredFrameTimeStamp  = 0L;
  long                        oneHundredFrameFUTime         = 0L;
  /**
   * Handles of faceunity items: slot 0 holds the beauty item and slot 1 the sticker, and 0 marks
   * an empty slot. The array is built when the class loads, while both statics are still 0, so the
   * renderer writes the real handles into it directly.
   */
  static int                  mFacebeautyItem;
  static int                  mEffectItem;
  static int[]                itemsArray                    = { mFacebeautyItem, mEffectItem };
  Camera                      mCamera;
  /**
   * Frame index passed to fuRenderToNV21Image and increased after each call; a camera switch and
   * onPause reset it to 0.
   */
  int                         mFrameId;
  /**
   * Set at the start of onPause so preview frames are dropped and onDrawFrame returns at once;
   * cleared in onResume.
   */
  boolean                     isInPause                     = false;
  /**
   * Raised by both onPreviewFrame and onFrameAvailable; only openCamera and the camera-switch
   * click reset it to 0, so onDrawFrame blocks only until two callbacks follow a camera open.
   */
  int                         cameraDataAlreadyCount        = 0;                  //已经准备的相机数据帧数

  /**
   * Guards cameraDataAlreadyCount and the SurfaceTexture switch flag, and carries the wait/notify
   * hand-off between the camera callbacks and the GL thread.
   */
  final Object                prepareCameraDataLock         = new Object();
  /**
   * Tells the GL thread to build a new SurfaceTexture and bind the current camera to it;
   * onSurfaceCreated binds directly and clears it.
   */
  boolean                     isNeedSwitchCameraSurfaceTexture = true;
  boolean                     flash_on                      = false;              // true 打开闪光灯

  /**
   * Reference to the newest preview buffer, written on the camera callback thread and read on the
   * GL thread.
   */
  byte[]                      mCameraNV21Byte;
  /**
   * GL thread's own copy of the frame, which faceunity renders in place; photo capture reads it as
   * well.
   */
  byte[]                      fuImgNV21Bytes;
  /**
   * Last state from the record button; the encoder's stop callback uses it to keep or delete the
   * file.
   */
  OnRecordStateChangeListener.RecordState currentRecordState;                       // 录制状态

  GLRenderer                  glRenderer;
  /**
   * A new encoder is made for each recording start; onDrawFrame polls its status to start it and
   * to feed it frames.
   */
  TextureMovieEncoder         mTextureMovieEncoder;
  /**
   * Shown when recording stops and dismissed when the encoder reports that stopping finished.
   */
  CihiDialog                  cihiDialog;
  /**
   * Set when onDrawFrame starts the encoder; previews, cancellation and upload events later use or
   * delete this path.
   */
  String                      videoFileName;                                        // 视频文件名
  /**
   * Absolute path of the JPEG written by goImagePreview; onActivityResult deletes it when the
   * preview is cancelled.
   */
  private String              imgUrl;                                               // 照片路径
  private VideoRecordPresenter presenter;

  LvjingAdapter lvjingAdapter;
  GuajianAdapter  guajianAdapter;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The full-screen flag is passed to the base class before its onCreate runs.
    super.setFullScreen(true);
    super.onCreate(savedInstanceState);
    // Fills the @ViewInject fields; initView, initData and initEvent all use them, so injection
    // has to come first.
    ViewUtils.inject(this);
    initView();
    initData();
    initEvent();
  }
  @Override
  protected void initView() {
    presenter = new VideoRecordPresenter(this);
    cihiDialog = CihiDialog.getInstance(this);
    if (getIntent().getExtras() != null) {
      // Without extras, or without the key, the screen behaves as FROM_BOZHU_RECORD.
      recordType = getIntent().getExtras().getInt(VideoRecordType.RECORD_TYPE, VideoRecordType.FROM_BOZHU_RECORD);
    }
    // "1" once the identity-authentication guide has been shown; any other stored value, or none,
    // counts as not shown.
    String guideShown=SPUtil.getInstance().getStringPreferences("sibo_video_record","0");
    switch (recordType) {
      // Chat sets the minimum recording time to 0, so any length is accepted.
      case VideoRecordType.FROM_ChAT:
        lvjing.setVisibility(View.VISIBLE);
        record.setRECORD_TIME_MIN(0);
        toplayout.setVisibility(View.GONE);
        break;
      case VideoRecordType.FROM_BOZHU_RECORD:
        lvjing.setVisibility(View.VISIBLE);
        tv_tip.setText("长按拍摄");
        toplayout.setVisibility(View.GONE);
        break;
      // The guide stays visible only on the first visit; that visit stores "1", so later visits
      // hide it.
      case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
        if(TextUtils.equals(guideShown,"1")){
          toplayout.setVisibility(View.GONE);
        }else{
          SPUtil.getInstance().setStringPreferences("sibo_video_record","1");
        }
        tv_tip.setText("长按拍摄");
        // The thumbnail appears only when a most recent local video is found.
        String lastVideoPath = presenter.getNearLocalVideo();
        if (!TextUtils.isEmpty(lastVideoPath)) {
          image_view.setVisibility(View.VISIBLE);
          ImageLoaderHelper.displayImage("file://" + lastVideoPath, image_view);
        }else{
          image_view.setVisibility(View.GONE);
        }
        break;
      // When saved appeal parameters exist, this screen forwards straight to
      // ReleasePreviewActivity and closes without an animation; otherwise it shows the newest
      // local media as the thumbnail.
      case VideoRecordType.FROM_BROADCAST_RECORD:
        image_view.setVisibility(View.VISIBLE);
        if(SPUtil.getInstance().getSavedAppealParams()!=null){
          startActivityForResult(new Intent(this, ReleasePreviewActivity.class), GO_RELEASE_PREVIEW_REQUEST);
          finish();
          overridePendingTransition(0, 0);
        }else{
          toplayout.setVisibility(View.GONE);
          String lastImagePath = presenter.getNearLocalMedia();
          if (!TextUtils.isEmpty(lastImagePath)) {
            image_view.setVisibility(View.VISIBLE);
            ImageLoaderHelper.displayImage("file://" + lastImagePath, image_view);
          }else{
            image_view.setVisibility(View.GONE);
          }
        }
        break;
    }

    GridLayoutManager gridLayoutManager=new GridLayoutManager(this,5);
    recycle_guajian.setLayoutManager(gridLayoutManager);
    recycle_guajian.setHasFixedSize(true);
    List<DaojuBean>  datas= DaojuUtils.getInstance().getDaojuVideoRecord();
    guajianAdapter=new GuajianAdapter(this, datas, new OnItemClickListener() {
      @Override
      public void onclik(String data) {
        // Tapping the sticker that is already selected does nothing, so it is not reloaded.
        if(TextUtils.equals(data,mEffectFileId)){
          return;
        }
        mEffectFileId=data;
        // The GL thread sees this on its next frame and loads the bundle there, because faceunity
        // calls need the GL context.
        isNeedEffectItem=true;
      }
    });
    recycle_guajian.setAdapter(guajianAdapter);


    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recycle_lvjing.setLayoutManager(linearLayoutManager);
    recycle_lvjing.setHasFixedSize(true);
    lvjingAdapter=new LvjingAdapter(this,null, new OnItemClickListener() {
      @Override
      public void onclik(String data) {
        // Plain field write; the next frame sends it as "filter_name".
        mFilterName=data;
      }
    });
    recycle_lvjing.setAdapter(lvjingAdapter);


  }

  @Override
  protected void initData() {
    // Reset comes first because setEGLContextClientVersion has to be called before setRenderer,
    // and the renderer is attached right after.
    CameraUtils.resetGLSurfaceView(glSf);
    glSf.setEGLContextClientVersion(2);
    glRenderer = new GLRenderer();
    glSf.setRenderer(glRenderer);
    // onDrawFrame ends by calling requestRender itself, which keeps the loop going while the
    // screen is not paused.
    glSf.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    // Starts fetching the sticker list; getVideoDaoju reloads the grid when a GetVideoDaojuEvent
    // arrives.
    DaojuUtils.getInstance().getSiBoStickers(DaoJuState.VIDEO_RECORD);
  }

  @Override
  protected void initEvent() {
    toplayout.setOnClickListener(this);
    guajian.setOnClickListener(this);
    lvjing.setOnClickListener(this);
    image_view.setOnClickListener(this);
    close.setOnClickListener(this);
    change.setOnClickListener(this);
    flash.setOnClickListener(this);
    record.setListener(this);
    // recordinview gets the filter entries so that changeLJ can report a chosen LvjingBean.
    recordinview.setLvjingBeans(lvjingAdapter.getLists());
    recordinview.setListener(this);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
  @Override
  public void onClick(@NonNull View v) {
    // Each panel button shows its own panel and hides the other two.
    switch (v.getId()){
      case R.id.toplayout://隐藏引导层
        toplayout.setVisibility(View.GONE);
        break;

      case R.id.guajian://挂件
        layout_normal.setVisibility(View.GONE);
        layout_guajian.setVisibility(View.VISIBLE);
        layout_lvjing.setVisibility(View.GONE);
        break;
      case R.id.lvjing://滤镜
        layout_normal.setVisibility(View.GONE);
        layout_guajian.setVisibility(View.GONE);
        layout_lvjing.setVisibility(View.VISIBLE);
        break;
      // Identity authentication lists videos only; broadcast lists images and videos, up to 6;
      // other types ignore the tap. The choice comes back through the SelectImageEvent handler.
      case R.id.image_view://选择视频/图片
        switch (recordType) {
          case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
            FolderListActivity.startFolderListActivity(VideoRecordActivity.this,
                new ImageSelectBuild().setDisplayImage(false).setDisplayVideo(true));
            break;
          case VideoRecordType.FROM_BROADCAST_RECORD:
            FolderListActivity.startFolderListActivity(VideoRecordActivity.this,
                new ImageSelectBuild().setDisplayImage(true).setDisplayVideo(true).setMaxSelectNum(6));
            break;
        }
        break;

      case R.id.close:
        finish();
        break;
      // Taps within 600 ms of the last one are ignored, so rapid taps cannot reopen the camera
      // twice.
      case R.id.change:
        if (CommonUtils.isFastDoubleClick(600)) {
          return;
        }
        // The reset runs under the lock so the GL thread sees a zero count and a pending switch
        // together; it then waits for the new camera and rebinds it to a fresh SurfaceTexture.
        synchronized (prepareCameraDataLock) {
          cameraDataAlreadyCount = 0;
          isNeedSwitchCameraSurfaceTexture = true;
          mFrameId = 0;
          releaseCamera();
          if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, cameraWidth, cameraHeight);
          } else {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraWidth, cameraHeight);
          }
          // Flash is only offered on the back camera, so switching camera turns it off and
          // restores the off icon.
          if (flash_on) {
            flash_on = false;
            flash.setImageResource(R.drawable.sibo_light_close_icon);
          }
        }
        break;
      // This only records the choice; setFlashMode applies torch when recording starts or a photo
      // is taken.
      case R.id.flash:
        if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
          if (flash_on) {
            flash_on = false;
            flash.setImageResource(R.drawable.sibo_light_close_icon);
          } else {
            flash_on = true;
            flash.setImageResource(R.drawable.sibo_light_open_icon);
          }
        }

        break;

    }
  }

  /**
   * Called by the record button. start_record makes a fresh encoder, and onDrawFrame starts it
   * once its status reads 2. The other states stop the encoder, and onStopSuccess then keeps or
   * deletes the file according to currentRecordState.
   */
  @Override
  public void getRecordState(RecordState state) {
    currentRecordState = state;
    switch (state) {
      case start_record://开始录制
        if (flash_on) {
          setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
          setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mTextureMovieEncoder = new TextureMovieEncoder();
        break;
      case stop_record://停止录制
        // The dialog stays up until onStopSuccess dismisses it after the encoder finishes.
        cihiDialog.showCihiDialog(this);
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (mTextureMovieEncoder != null) {
          mTextureMovieEncoder.stopRecording();
        }
        break;
      case invalid_record://取消录制
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (mTextureMovieEncoder != null) {
          mTextureMovieEncoder.stopRecording();
        }
        break;
      case short_time_record://录制时间过短，请重新录制
        ToastUtil.show("录制时间过短，请重新录制");
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        if (mTextureMovieEncoder != null) {
          mTextureMovieEncoder.stopRecording();
        }
        break;
    }
  }

  @Override
  public void lightClick(View v) {
    switch (recordType) {
      case VideoRecordType.FROM_BOZHU_RECORD:
      case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
        break;
      case VideoRecordType.FROM_ChAT:
      case VideoRecordType.FROM_BROADCAST_RECORD://拍照
        if (flash_on) {
          setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
          setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // Null until onDrawFrame has copied and rendered at least one frame, so a tap before that
        // takes no photo.
        if (fuImgNV21Bytes != null) {

          // Runs on the GL thread because the faceunity call needs its context, and the result
          // goes back to the main thread through EventBus.
          glSf.queueEvent(() -> {
            byte[] array = new byte[fuImgNV21Bytes.length];
            //开启双输入, 支持拍照时进行效果渲染
            faceunity.fuDualInputToTexture(fuImgNV21Bytes, tex_in, (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 32), cameraWidth, cameraHeight, 0, itemsArray, cameraWidth, cameraHeight, array);
            // fuImgNV21Bytes already holds the faceunity-rendered frame, decoded into ARGB pixels
            // here; at 1280x720 that is 921,600 ints.
            int[] rgbArray = new int[cameraWidth * cameraHeight];
            ImageUtil.decodeYUV420SP(rgbArray, fuImgNV21Bytes, cameraWidth, cameraHeight);
            Bitmap bitmap = Bitmap.createBitmap(rgbArray, cameraWidth, cameraHeight, Bitmap.Config.ARGB_8888);
            /** 镜像 */
            Matrix mx = new Matrix();
            // Front-camera photos are mirrored horizontally to match the on-screen preview.
            if (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
              mx.preScale(-1F, 1F);
              bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
            }
            // setRotate replaces the mirror matrix, so this pass only rotates by 90 degrees: a
            // 1280x720 frame becomes a 720x1280 bitmap.
            mx.setRotate(90);
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
            EventBus.getDefault().post(new NotifyVideoConver().setBm(bitmap2));

          });
        }
        break;

    }
    // Runs before the queued capture finishes, so the button becomes usable again while the photo
    // is still being produced.
    v.setEnabled(true);

  }

  /**
   * 设置闪光灯模式
   */
  public boolean setFlashMode(String value) {
    // Returns true whenever a camera is open and no exception is thrown, including for values
    // other than off or torch, which are not applied; it returns false with no camera.
    if (mCamera != null) {
      try {
        if (Camera.Parameters.FLASH_MODE_OFF.equals(value) || Camera.Parameters.FLASH_MODE_TORCH.equals(value)) {
          Camera.Parameters parameters = mCamera.getParameters();
          parameters.setFlashMode(value);
          mCamera.setParameters(parameters);
        }
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return false;
  }

  @Override
  public void onInClick() {

    // Returns from the sticker or filter panel to the normal controls.
    layout_normal.setVisibility(View.VISIBLE);
    layout_guajian.setVisibility(View.GONE);
    layout_lvjing.setVisibility(View.GONE);
  }

  @Override
  public void changeLJ(LvjingBean lb) {
    // Keeps the adapter's highlighted item in step with a filter chosen from recordinview.
    mFilterName=lb.getName();
      lvjingAdapter.setSelectItem(lb.getId());
  }

  @Override
  protected void onResume() {
    super.onResume();
    isInPause = false;
    // 1280x720 is only the requested size; openCamera replaces it with the preview size actually
    // set.
    cameraWidth = 1280;
    cameraHeight = 720;
    // The camera opens before the GL surface resumes; the renderer then binds it in
    // onSurfaceCreated or on the next switch.
    openCamera(currentCameraType, cameraWidth, cameraHeight);
    glSf.onResume();
  }

  // Activity 状态
  @Override
  protected void onPause() {
    // Set before anything else so onPreviewFrame stops keeping buffers and onDrawFrame stops
    // rendering.
    isInPause = true;
    super.onPause();
    releaseCamera();
    // GL objects and faceunity state have to be released on the GL thread. The sticker flag is set
    // so the sticker is recreated after the next surface creation.
    glSf.queueEvent(new Runnable() {
      @Override
      public void run() {
        glRenderer.notifyPause();
        itemsArray[1] = mEffectItem = 0;
        itemsArray[0] = mFacebeautyItem = 0;
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        mFrameId = 0;
        isNeedEffectItem = true;
      }
    });
    glSf.onPause();
    // Restarts the 100-frame timing for the next session.
    lastOneHundredFrameTimeStamp = 0L;
    oneHundredFrameFUTime = 0L;
  }

  // Camera.PreviewCallback
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // The buffer is kept by reference, not copied; onDrawFrame copies it before rendering.
    mCameraNV21Byte = isInPause ? null : data; // 暂停时不保留相机数据
    // Each preview frame counts toward the two callbacks onDrawFrame waits for and wakes it if it
    // is blocked.
    synchronized (prepareCameraDataLock) {
      cameraDataAlreadyCount++;
      prepareCameraDataLock.notify();
    }
  }

  /**
   * Runs on the GL thread through switchCameraSurfaceTexture and does nothing when no camera is
   * open.
   */
  private void handleCameraStartPreview(SurfaceTexture surface) {
    if (mCamera == null) {
      return;
    }
    mCamera.setPreviewCallback(VideoRecordActivity.this); // 回调

    try {
      mCamera.setPreviewTexture(surface);
      // Frame-available events also raise the count, so one camera frame can give up to two
      // increments.
      surface.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() { // 回调

        @Override
        public void onFrameAvailable(SurfaceTexture mSurfaceTexture) {
          synchronized (prepareCameraDataLock) {
            cameraDataAlreadyCount++;
            prepareCameraDataLock.notify();
          }

        }
      });
    } catch (IOException e) {
      // A failed setPreviewTexture is only logged, and startPreview below still runs.
      e.printStackTrace();
    }
    // 相机预览
    mCamera.startPreview();
  }

  private void openCamera(int type, int ww, int hh) {
    // Resetting the count makes onDrawFrame wait for frames from the newly opened camera.
    cameraDataAlreadyCount = 0;
    releaseCamera();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int numCameras = Camera.getNumberOfCameras();
    int id = 0;
    // Opens the first camera whose facing matches type; when none matches, mCamera stays null and
    // currentCameraType keeps its old value.
    for (int i = 0; i < numCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == type) {
        mCamera = Camera.open(i);
        id = i;
        currentCameraType = type;
        break;
      }
    }
    // With no camera, recording is disabled and the lock is notified so a GL thread blocked in
    // wait() wakes, sees mCamera null and returns.
    if (mCamera == null) {
      record.setEnabled(false);
      synchronized (prepareCameraDataLock) {
        prepareCameraDataLock.notify();
      }
      // hasCameraErrorTip limits the permission tip to once per activity instance.
      if (!hasCameraErrorTip) {
        hasCameraErrorTip = true;
        CihiPermissionUtil.getInstance().showPermissionTip(this, R.string.camera_error_tip);
      }
      return;
    } else {
      record.setEnabled(true);
    }
    CameraUtils.setCameraDisplayOrientation(this, id, mCamera);
    Camera.Parameters params = mCamera.getParameters();
    List<String> focusModes = params.getSupportedFocusModes();
    // Continuous-video focus is set only when the device lists it; otherwise the default focus
    // mode stays.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    CameraUtils.choosePreviewSize(params, ww, hh);

    // The frame-rate range closest to 30 fps is chosen from what the camera supports.
    int mCameraPreviewFps = 30;
    int[] fpsRange = CameraUtils.closetFramerate(params, mCameraPreviewFps * 1.0f);
    params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
    mCamera.setParameters(params);
    // Parameters are read back because the device reports the preview size it actually uses;
    // cameraWidth and cameraHeight have to match the NV21 frames that arrive.
    params = mCamera.getParameters();
    Camera.Size size = params.getPreviewSize();
    cameraWidth = size.width;
    cameraHeight = size.height;
  }

  /**
   * Stops the preview and detaches the callback and texture before release; an exception is only
   * logged.
   */
  private void releaseCamera() {
    if (mCamera != null) {
      try {
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.setPreviewTexture(null);
        mCamera.release();
        mCamera = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * loadEffect uses this to choose the sticker's rotation angle.
   */
  public int getCurrentCameraType() {
    return currentCameraType;
  }

  /**
   * Posted to the GL thread. "-1" means no sticker and empties the effect slot. A missing bundle
   * file returns and keeps the current sticker.
   */
  private void loadEffect() {
    glSf.queueEvent(new Runnable() {
      @Override
      public void run() {
        try {
          if (TextUtils.equals("-1", mEffectFileId)) {
            itemsArray[1] = mEffectItem = 0;
          } else {
            // Path is DAOJU_VIDEORECORD_PATH + id + DAOJU_BUNDLE_SUFFIX.
            File f = new File(DaojuUtils.DAOJU_VIDEORECORD_PATH+ mEffectFileId + DaojuUtils.DAOJU_BUNDLE_SUFFIX);
            if (!f.exists()) {
              return;
            }
            FileInputStream effectIs = new FileInputStream(f);
            // The buffer is sized by available() and filled with one read call.
            byte[] effectData = new byte[effectIs.available()];
            effectIs.read(effectData);
            effectIs.close();
            // The new item goes into slot 1 before the old one is destroyed, so the slot never
            // holds a destroyed handle during rendering.
            int oldEffectItem = itemsArray[1];
            itemsArray[1] = mEffectItem = faceunity.fuCreateItemFromPackage(effectData);
            faceunity.fuItemSetParam(mEffectItem, "isAndroid", 1.0d);
            // The angle is 90 for the front camera and 270 for any other.
            faceunity.fuItemSetParam(mEffectItem, "rotationAngle", getCurrentCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 90 : 270);
            if (oldEffectItem != 0) {
              faceunity.fuDestroyItem(oldEffectItem);
            }
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Only GO_RELEASE_PREVIEW_REQUEST is handled; a cancel result deletes both the recorded video
   * and the saved photo, if present.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == GO_RELEASE_PREVIEW_REQUEST) {
      if (resultCode == RESULT_CANCELED) {//进入发布预览页后，选择放弃
        if (!TextUtils.isEmpty(videoFileName)) {
          File file = new File(videoFileName);
          if (file.isFile() && file.exists()) {
            file.delete();
          }
        }
        if (!TextUtils.isEmpty(imgUrl)) {
          File file = new File(imgUrl);
          if (file.isFile() && file.exists()) {
            file.delete();
          }
        }
      }

    }
  }


  /**
   * GL-thread renderer: it owns the camera texture and SurfaceTexture, sets up faceunity when the
   * surface is created, and draws each faceunity-processed frame, handing it to the encoder while
   * recording.
   */
  class GLRenderer implements GLSurfaceView.Renderer {

    /**
     * Draws faceunity's 2D output texture to the screen, and the encoder receives it for
     * recording.
     */
    FullFrameRect         mFullScreenFUDisplay;
    /**
     * External-texture program whose texture object becomes the camera's SurfaceTexture target.
     */
    FullFrameRect         mFullScreenCamera;
    /**
     * Replaced each time the camera is switched; onDrawFrame reads its transform matrix and
     * timestamp.
     */
    SurfaceTexture        mCameraSurfaceTexture;
    int                   mCameraTextureId;

    float[]               landmarksData                 = new float[150];
    LandmarksPoints       landmarksPoints;
    /**
     * While true, onDrawFrame re-requests a frame instead of blocking on the lock; it is cleared
     * only after two camera callbacks have arrived.
     */
    boolean               isFirstCameraOnDrawFrame;
    CameraClipFrameRect   cameraClipFrameRect;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      mFullScreenFUDisplay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
      mFullScreenCamera = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
      // This texture id stays the same for the renderer's lifetime, and every new SurfaceTexture
      // is built on it.
      mCameraTextureId = mFullScreenCamera.createTextureObject();
      // 相机预览有效区域大小
      cameraClipFrameRect = new CameraClipFrameRect(0.4f, 0.32000002f);
      landmarksPoints = new LandmarksPoints();

      Log.d("yyt","111");
      // Binds the camera to a new SurfaceTexture right away and clears the pending switch flag.
      switchCameraSurfaceTexture();

      try {
        // fuSetup with the v3 bundle and auth bytes has to run before any item is created from a
        // package.
        InputStream is = getAssets().open("v3.bundle");
        byte[] v3 = new byte[is.available()];
        is.read(v3);
        is.close();
        faceunity.fuSetup(v3, null, authpack.recoverSeedBytes());

        // Up to 4 faces are tracked.
        faceunity.fuSetMaxFaces(4);

        is = getAssets().open("face_beautification.bundle");
        byte[] bytes = new byte[is.available()];
        is.read(bytes);
        is.close();
        // The beauty item goes into slot 0 of itemsArray; an IOException leaves the previous
        // handle in place.
        mFacebeautyItem = faceunity.fuCreateItemFromPackage(bytes);
        itemsArray[0] = mFacebeautyItem;

      } catch (IOException e) {
        e.printStackTrace();
      }

      // Lets the first draws return without blocking until camera data starts to arrive.
      isFirstCameraOnDrawFrame = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

      // The viewport covers the whole surface at its new size.
      GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {

      // While paused this returns without calling requestRender, so drawing stops until something
      // requests a frame again.
      if (isInPause) {
        return;
      }

      //必须保证每次都只取done状态的数据
      while (cameraDataAlreadyCount < 2) {

        // On the first frames the method re-requests and returns instead of waiting: with count 0
        // or 1 it returns, and once the count reaches 2 the loop is skipped and the flag is
        // cleared below.
        if (isFirstCameraOnDrawFrame) {
          glSf.requestRender();//下次刷新渲染图层
          return;
        }

        // The new SurfaceTexture must be created here, before wait(). onFrameAvailable can only
        // fire once the camera is bound to a texture, so waiting first would leave nothing to call
        // notify(). wait() has no timeout and relies on the two camera callbacks, or on openCamera
        // when no camera is found.
        synchronized (prepareCameraDataLock) {
          if (isNeedSwitchCameraSurfaceTexture) {// 摄像头切换，切换SurfaceTexture
            Log.d("yyt","000");
            switchCameraSurfaceTexture();
          }
          // With no camera, nothing would ever notify, so it returns and retries on the next frame
          // instead of waiting.
          if (mCamera == null) {
            glSf.requestRender();
            return;
          }
          try {
            prepareCameraDataLock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
      isFirstCameraOnDrawFrame = false;

      // updateTexImage latches the newest camera frame, and its transform is used both on screen
      // and in the encoder.
      float[] mtx = new float[16];
      try {
        mCameraSurfaceTexture.updateTexImage();
        mCameraSurfaceTexture.getTransformMatrix(mtx);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // After 100 frames the counter goes back to 0 and a new timing window begins.
      currentFrameCnt++;
      if (currentFrameCnt == 100) {
        currentFrameCnt = 0;
        lastOneHundredFrameTimeStamp = System.nanoTime();
        oneHundredFrameFUTime = 0;
      }

      // loadEffect queues another GL event, so the new sticker takes effect on a later frame.
      if (isNeedEffectItem) {// 贴纸选择
        isNeedEffectItem = false;
        loadEffect();
      }

      // param
      faceunity.fuItemSetParam(mFacebeautyItem, "filter_level", mFilterLevel);
      faceunity.fuItemSetParam(mFacebeautyItem, "skin_detect", mFaceBeautyALLBlurLevel);
      faceunity.fuItemSetParam(mFacebeautyItem, "color_level", mFacebeautyColorLevel);
      faceunity.fuItemSetParam(mFacebeautyItem, "blur_level", mFacebeautyBlurLevel);
      faceunity.fuItemSetParam(mFacebeautyItem, "filter_name", mFilterName);

      faceunity.fuItemSetParam(mFacebeautyItem, "cheek_thinning", mFacebeautyCheeckThin);
      faceunity.fuItemSetParam(mFacebeautyItem, "eye_enlarging", mFacebeautyEnlargeEye);
      faceunity.fuItemSetParam(mFacebeautyItem, "face_shape", mFaceShape);
      faceunity.fuItemSetParam(mFacebeautyItem, "face_shape_level", mFaceShapeLevel);
      faceunity.fuItemSetParam(mFacebeautyItem, "red_level", mFacebeautyRedLevel);

      int fuTex;

      // A local copy of the reference, since the camera thread can replace the field at any
      // moment.
      byte[] img = mCameraNV21Byte;
      // No frame yet, or the frame was dropped during a pause: request another draw and try again.
      if ((img == null) || (img.length == 0)) {
        glSf.requestRender();
        return;
      }
      // The buffer is sized from the frame and resized when the frame length changes. At 1280x720
      // NV21 that is 1280*720*3/2 = 1,382,400 bytes.
      if (fuImgNV21Bytes == null || fuImgNV21Bytes.length != img.length) {
        fuImgNV21Bytes = new byte[img.length];
      }
      // Copies into the GL thread's buffer so faceunity can render in place while the camera keeps
      // delivering frames.
      System.arraycopy(img, 0, fuImgNV21Bytes, 0, img.length);

      long start = System.nanoTime();
      // Renders the active items into the NV21 copy and returns a texture; the last argument is 0
      // for the front camera and 32 otherwise.
      fuTex = faceunity.fuRenderToNV21Image(fuImgNV21Bytes, cameraWidth, cameraHeight, mFrameId++, VideoRecordActivity.itemsArray, currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 32);
      // Kept so photo capture can pass it to fuDualInputToTexture.
      tex_in = fuTex;
      long end = System.nanoTime();

      oneHundredFrameFUTime += end - start;

      mFullScreenFUDisplay.drawFrame(fuTex, mtx);

      // 状态 2：需要开始编码
      if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(2)) {
        // The file name ends in "_camera.mp4"; the stop callback and the cancel and upload
        // handlers use this path later.
        videoFileName = MiscUtil.createFileName() + "_camera.mp4";
        File outputFile = new File(videoFileName);
        // Bit rate is 3,500,000. The current EGL context is shared so the encoder can draw fuTex,
        // and the SurfaceTexture timestamp is passed as the start time.
        mTextureMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(outputFile, cameraHeight, cameraWidth, 3500000, EGL14.eglGetCurrentContext(), mCameraSurfaceTexture.getTimestamp()));// 这边设置的宽高是反着的，所以高在前

        // The callbacks come from the encoder and move onto the UI thread before touching views or
        // starting activities.
        mTextureMovieEncoder.setOnEncoderStatusUpdateListener(new TextureMovieEncoder.OnEncoderStatusUpdateListener() {

          @Override
          public void onStartSuccess() {
            runOnUiThread(() -> {
              Log.d("yyt","开始编码成功");
            });
          }

          @Override
          public void onStopSuccess() {
            runOnUiThread(() -> {
              Log.d("yyt","结束编码成功");
              // Without a recorded state or a file name there is nothing to keep or delete.
              if (currentRecordState == null || TextUtils.isEmpty(videoFileName)) {
                return;
              }
              switch (currentRecordState) {
                case stop_record://停止录制
                  cihiDialog.dismissCihiDialog(VideoRecordActivity.this);
                  File file = new File(videoFileName);
                  Uri uri = null;
                  MediaPlayer  mp=null;
                  try {
                    uri = VersionControl.getInstance().getUriFromFile(file, false);
                    mp = MediaPlayer.create(VideoRecordActivity.this, uri);
                  } catch (Exception e) {
                    e.printStackTrace();

                  }

                  // The duration falls back to 0 when MediaPlayer cannot open the file, and the
                  // player is released right after reading it.
                  long duration = mp==null?0:mp.getDuration();
                  if (mp != null) {
                    mp.release();
                  }
                  switch (recordType) {
                    case VideoRecordType.FROM_ChAT:
                    case VideoRecordType.FROM_BOZHU_RECORD:
                    case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
                      // In chat, a clip of 2000 ms or less is turned into a photo from its first
                      // frame: 1500 ms goes to image preview, 2500 ms to video preview. The other
                      // types always get video preview.
                      if (recordType == VideoRecordType.FROM_ChAT&&duration <= 2000) {
                        goImagePreview(BitmapUtil.getFirstFrame(videoFileName));
                      } else {
                        Intent intent = new Intent(VideoRecordActivity.this, SiboVideoPreviewActivity.class);
                        intent.putExtra("recordType", recordType);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", BUNDLE_VIDEO_TYPE);
                        bundle.putParcelable("extra_media_object",
                            new MediaInfo().setFilePath(videoFileName));

                        intent.putExtras(bundle);
                        startActivityForResult(intent, GO_RELEASE_PREVIEW_REQUEST);
                      }

                      break;
                    // Broadcast goes straight to the release preview and closes this screen
                    // without an animation.
                    case VideoRecordType.FROM_BROADCAST_RECORD:
                      Bundle bundle = new Bundle();
                      bundle.putParcelable("extra_media_object",
                          new MediaInfo().setFilePath(videoFileName));
                      Intent intent = new Intent(VideoRecordActivity.this, ReleasePreviewActivity.class);
                      intent.putExtra("type", BUNDLE_VIDEO_TYPE);
                      intent.putExtras(bundle);
                      startActivityForResult(intent, GO_RELEASE_PREVIEW_REQUEST);
                      finish();
                      overridePendingTransition(0, 0);
                      break;
                  }

                  break;
                case invalid_record://取消录制
                case short_time_record://录制时间过短，请重新录制
                  // A cancelled or too-short recording has its file deleted.
                  File videoFile = new File(videoFileName);
                  if (videoFile.isFile() && videoFile.exists()) {
                    videoFile.delete();
                  }
                  break;

              }
            });

          }
        });
      }
      // 状态 1：正在录制
      if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(1)) {
        // Each rendered frame is passed to the encoder with its texture and matrix, and the
        // SurfaceTexture supplies the frame's timestamp.
        mTextureMovieEncoder.setTextureId(mFullScreenFUDisplay, fuTex, mtx);
        mTextureMovieEncoder.frameAvailable(mCameraSurfaceTexture);
      }

      // Asks for the next frame so the render loop keeps running while not paused.
      if (!isInPause) {
        glSf.requestRender();//下次刷新渲染图层
      }
    }

    /**
     * Clears the flag first. An existing texture is released after telling faceunity that the
     * camera changed, then the current camera is bound to a new SurfaceTexture on the same texture
     * id and its preview starts.
     */
    public void switchCameraSurfaceTexture() {
      isNeedSwitchCameraSurfaceTexture = false;
      if (mCameraSurfaceTexture != null) {
        faceunity.fuOnCameraChange();
        mCameraSurfaceTexture.release();
      }
      mCameraSurfaceTexture = new SurfaceTexture(mCameraTextureId);
      handleCameraStartPreview(mCameraSurfaceTexture);
    }

    /**
     * Cancels an active recording on the UI thread as invalid_record, so onStopSuccess deletes the
     * partial file, then frees the GL drawing objects and the SurfaceTexture.
     */
    public void notifyPause() {
      if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(1)) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            record.stopRecord();
            getRecordState(RecordState.invalid_record);
          }
        });

      }

      if (mFullScreenFUDisplay != null) {
        mFullScreenFUDisplay.release(false);
      }
      if (mFullScreenCamera != null) {
        mFullScreenCamera.release(false);
      }
      if (mCameraSurfaceTexture != null) {
        mCameraSurfaceTexture.release();
      }
    }
  }
  /**
   * Request code for every preview launch; onActivityResult only handles results that carry it.
   */
  private final static int GO_RELEASE_PREVIEW_REQUEST = 0x6F;
  /**
   * Values placed in the "type" extra: 1 for a photo, 2 for a video.
   */
  private static final int BUNDLE_IMAGE_TYPE          = 1;
  private static final int BUNDLE_VIDEO_TYPE          = 2;


  /**
   * Becomes true after the first camera error tip, which blocks repeats for this activity
   * instance.
   */
  boolean hasCameraErrorTip = false;


  /**
   * Finds the first sticker whose source equals the download URL; success sets its load state to
   * "1", and a progress event sets "3" with the percentage, refreshing only that row through a
   * change payload.
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void getDaoJu(DaoJuDownEvent event) {
    if(event.isOk()){
      /**
       * 当本地下载完成后，更新下载列表数据
       */
      for(int i=0;i<guajianAdapter.getItemCount();i++){
        if(TextUtils.equals(guajianAdapter.getLists().get(i).getSource(),event.getDownloadUrl())){
          guajianAdapter.notifyItemChanged(i,guajianAdapter.getLists().get(i).setLoadState("1"));
          break;
        }
      }
    }else {
      /**
       * 当获取到下载进度时，更新下载列表对应的下载进度
       */
      for(int i=0;i<guajianAdapter.getItemCount();i++){
        if(TextUtils.equals(guajianAdapter.getLists().get(i).getSource(),event.getDownloadUrl())){
          guajianAdapter.notifyItemChanged(i,guajianAdapter.getLists().get(i).setLoadState("3").setPercent(event.getPercent()));
          break;
        }
      }

    }

  }

  /**
   * 当视频列表请求完成后，更新集合数据
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void getVideoDaoju(GetVideoDaojuEvent event) {
    // Reloads the sticker list from DaojuUtils after it has been fetched.
    List<DaojuBean>  datas= DaojuUtils.getInstance().getDaojuVideoRecord();
    guajianAdapter.setLists(datas);
  }

  /**
   * 当视频上传成功后，释放视频资源，强制退出该界面
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void videoUploadSuccess(VideoRecordSuccess event) {
    // Only type "0" deletes the recorded video; the screen closes for every type.
    if (TextUtils.equals(event.getType(), "0")) {
      if (!TextUtils.isEmpty(videoFileName)) {
        File file = new File(videoFileName);
        if (file.isFile() && file.exists()) {
          file.delete();
        }
      }
    }
    superFinish();
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void imageUploadSuccess(ImageSuccess event) {
    superFinish();
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void getLiveMessage(LiveEvent event) {
    // While LiveRequestUtil reports living, playing or a pending request, live events are ignored.
    if (LiveRequestUtil.getInstance().isLiving() || LiveRequestUtil.getInstance().isPlaying()
        || LiveRequestUtil.getInstance().isRequesting()) {
      return;
    }
    String type = event.getType();
    // A null type would throw here, because a switch on a null String raises NullPointerException;
    // "apply" deletes the recorded video and closes the screen.
    switch (type) {
      case "apply":
        if (!TextUtils.isEmpty(videoFileName)) {
          File file = new File(videoFileName);
          if (file.isFile() && file.exists()) {
            file.delete();
          }
        }
        superFinish();
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void notifyVideoConver(NotifyVideoConver event) {
    // Gets the photo bitmap posted from the GL thread and handles it on the main thread.
    goImagePreview(event.getBm());
  }


  @Subscribe(threadMode = ThreadMode.MainThread)
  public void selected(SelectImageEvent event) {
    // An empty selection is ignored. Identity authentication previews the first selected path as a
    // video, broadcast goes to the release preview with the selection left in ImageSelectUrl, and
    // chat and bozhu do nothing.
    if (ImageSelectUrl.getInstance().getSelectUrls().size() > 0) {
      switch (recordType) {
        case VideoRecordType.FROM_ChAT:
        case VideoRecordType.FROM_BOZHU_RECORD:
          break;
        case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
          Intent intent = new Intent(VideoRecordActivity.this, SiboVideoPreviewActivity.class);
          intent.putExtra("recordType", recordType);
          Bundle bundle = new Bundle();
          bundle.putInt("type", BUNDLE_VIDEO_TYPE);
          bundle.putParcelable("extra_media_object",
              new MediaInfo().setFilePath(ImageSelectUrl.getInstance().getSelectUrls().get(0)));

          intent.putExtras(bundle);
          startActivityForResult(intent, GO_RELEASE_PREVIEW_REQUEST);
          break;
        case VideoRecordType.FROM_BROADCAST_RECORD:
          startActivityForResult(new Intent(this, ReleasePreviewActivity.class), GO_RELEASE_PREVIEW_REQUEST);
          finish();
          overridePendingTransition(0, 0);
          break;

      }
    }
  }

  /**
   * Saves the bitmap as a JPEG in app-private storage and routes it by recordType; a null bitmap
   * is ignored.
   */
  public void goImagePreview(Bitmap bit) {
    if (bit != null) {
      FileOutputStream fos = null;
      // A random UUID name keeps each photo in its own file.
      String fileName = UUID.randomUUID().toString() + ".jpg";
      try {
        fos = openFileOutput(fileName, MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compressed at JPEG quality 75 in memory, then written in one call.
        bit.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        byte[] bytes = baos.toByteArray();
        fos.write(bytes);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      // Resolves the same private file written above; the path is recorded even when the write
      // failed.
      File file = getFileStreamPath(fileName);
      imgUrl = file.getAbsolutePath();
      Intent intent;
      Bundle bundle;
      switch (recordType) {
        // Chat opens SiboVideoPreviewActivity in image mode with the saved path.
        case VideoRecordType.FROM_ChAT:
          intent = new Intent(VideoRecordActivity.this, SiboVideoPreviewActivity.class);
          intent.putExtra("recordType", recordType);
          bundle = new Bundle();
          bundle.putInt("type", BUNDLE_IMAGE_TYPE);
          bundle.putString("imgUrl", imgUrl);
          intent.putExtras(bundle);
          startActivityForResult(intent, GO_RELEASE_PREVIEW_REQUEST);

          break;
        case VideoRecordType.FROM_BOZHU_RECORD:
        case VideoRecordType.FROM_IDENTITY_AUTHENTICATION:
          break;
        case VideoRecordType.FROM_BROADCAST_RECORD:
          // Broadcast replaces any earlier selection with this single photo before opening the
          // release preview and closing this screen.
          ImageSelectUrl.getInstance().clear();
          ImageSelectUrl.getInstance().addSelectUrl(imgUrl);
          startActivityForResult(new Intent(this, ReleasePreviewActivity.class), GO_RELEASE_PREVIEW_REQUEST);
          finish();
          overridePendingTransition(0, 0);
          break;

      }

    }
  }
}
