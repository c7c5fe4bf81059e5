/*
 * Shows a live camera preview through a GLSurfaceView, in which each NV21 preview frame is run
 * through faceunity beauty and sticker items before it is drawn, and turns the last processed
 * frame into a photo. Choices from the sticker and filter adapters are stored in fields that
 * onDrawFrame reads on the GL thread. The camera callbacks and the renderer share
 * cameraDataAlreadyCount under prepareCameraDataLock, so drawing starts only after both a preview
 * buffer and a SurfaceTexture frame have arrived. The camera opens in onResume and is released in
 * onPause, and onPause queues the GL and faceunity teardown onto the GL thread. A capture posts a
 * NotifyTakePicture event, and notifyVideoConver either saves the Bitmap privately and opens a
 * preview screen, or saves it to the cache and returns its name.
 */
package com.cynorio.ui.activity.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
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

import com.cynorio.R;
import com.cynorio.event.DaoJuDownEvent;
import com.cynorio.event.GetVideoDaojuEvent;
import com.cynorio.event.NotifyTakePicture;
import com.cynorio.ui.activity.broadcast.live.authpack;
import com.cynorio.ui.activity.broadcast.live.gles.CameraClipFrameRect;
import com.cynorio.ui.activity.broadcast.live.gles.FullFrameRect;
import com.cynorio.ui.activity.broadcast.live.gles.LandmarksPoints;
import com.cynorio.ui.activity.broadcast.live.gles.Texture2dProgram;
import com.cynorio.ui.activity.broadcast.live.helper.CameraUtils;
import com.cynorio.ui.activity.broadcast.sibo.MiscUtil;
import com.cynorio.ui.activity.broadcast.sibo.SiboVideoPreviewActivity;
import com.cynorio.ui.activity.broadcast.sibo.adapter.GuajianAdapter;
import com.cynorio.ui.activity.broadcast.sibo.adapter.LvjingAdapter;
import com.cynorio.ui.activity.broadcast.sibo.bean.LvjingBean;
import com.cynorio.ui.activity.broadcast.sibo.encoder.TextureMovieEncoder;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnInEventListener;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnItemClickListener;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnRecordStateChangeListener;
import com.cynorio.ui.activity.broadcast.sibo.view.RecordInView;
import com.cynorio.ui.activity.broadcast.sibo.view.RecordVideoView;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.faceunity.wrapper.faceunity;
import com.litesuits.common.utils.BitmapUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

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

@ContentView(R.layout.activity_takebeautypicture)
@SuppressLint("NewApi") public class TakeBeautyPictureActivity extends BaseActivity
    implements View.OnClickListener, Camera.PreviewCallback,OnRecordStateChangeListener,OnInEventListener {

  /**
   * onActivityResult treats this result code from the preview screen as accepting the photo, while
   * RESULT_CANCELED deletes the saved file.
   */
  private final static int RESULT_SUCCESS = 3;
  /**
   * Request code for SiboVideoPreviewActivity, matched in onActivityResult.
   */
  private final static int GO_RELEASE_PREVIEW_REQUEST = 111;

  @ViewInject(R.id.glsv) GLSurfaceView glSf;//gl绘制
  /**
   * initView makes it unpressable, and openCamera enables or disables it depending on whether a
   * camera could be opened.
   */
  @ViewInject(R.id.record) RecordVideoView record;
  @ViewInject(R.id.guajian) ImageView guajian;//挂件按钮
  @ViewInject(R.id.lvjing) ImageView lvjing;//滤镜按钮
  @ViewInject(R.id.layout_normal) LinearLayout layout_normal;
  @ViewInject(R.id.layout_guajian) LinearLayout layout_guajian;
  @ViewInject(R.id.layout_lvjing) LinearLayout layout_lvjing;
  @ViewInject(R.id.recycle_guajian) RecyclerView recycle_guajian;
  @ViewInject(R.id.recycle_lvjing) RecyclerView recycle_lvjing;
  /**
   * Receives the filter list and calls back into onInClick and changeLJ.
   */
  @ViewInject(R.id.recordinview) RecordInView recordinview;
  @ViewInject(R.id.close) ImageButton close;
  @ViewInject(R.id.change) ImageButton change;
  @ViewInject(R.id.flash) ImageButton flash;

  GuajianAdapter guajianAdapter;
  LvjingAdapter lvjingAdapter;

  /**
   * onResume sets the requested size to 1280x720, and openCamera then overwrites it with the
   * preview size the camera actually accepted; faceunity and the photo decoding both use these
   * values.
   */
  int cameraWidth,cameraHeight;

  Camera mCamera;//相机
  /**
   * Written by onPreviewFrame and read on the GL thread; it holds the callback's array itself, not
   * a copy, and is null while paused.
   */
  byte[] mCameraNV21Byte;//相机预览数据
  /**
   * Frame counter passed to faceunity; it rises once per drawn frame and goes back to 0 on a
   * camera switch or a pause.
   */
  int mFrameId = 0;//处理的帧 Id
  /**
   * Copy of the latest preview frame that is handed to fuRenderToNV21Image; lightClick builds the
   * photo from it.
   */
  byte[] fuImgNV21Bytes;//处理过的相机数据
  /**
   * Holds the same array reference as fuImgNV21Bytes at capture time, not a separate copy.
   */
  byte[] tempNV21Bytes;//缓存数据
  /**
   * Texture id last returned by fuRenderToNV21Image, reused by lightClick.
   */
  int tex_in = 0;

  /**
   * Both places that use it, onDrawFrame and notifyPause, check it for null first.
   */
  TextureMovieEncoder mTextureMovieEncoder;//视频编码

  GLRenderer glRenderer;//gl渲染

  /**
   * Name, from the "FILENAME" extra, under which the photo is saved in the cache directory when
   * the screen was not opened from photos.
   */
  private String fileName;

  CihiDialog cihiDialog;
  /**
   * Set only on the fromPhotos path; onActivityResult uses them to return the name or to delete
   * the file.
   */
  private String mImgUrl,mFileName;

  /**
   * Chooses which save path notifyVideoConver takes.
   */
  private boolean mFromPhotos;

  /**
   * Injection must come before initView, which uses the injected views. initEvent must follow
   * initView because it reads lvjingAdapter.getLists().
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.setFullScreen(true);
    super.onCreate(savedInstanceState);
    ViewUtils.inject(this);
    fileName = getIntent().getStringExtra("FILENAME");
    mFromPhotos = getIntent().getBooleanExtra("fromPhotos", false);
    initView();
    initData();
    initEvent();
  }

  @Override protected void initView() {
    cihiDialog = CihiDialog.getInstance(this);

    record.setCanPress(false);

    // Stickers are laid out in a grid of 5 columns.
    GridLayoutManager manager_gj = new GridLayoutManager(this, 5);
    recycle_guajian.setLayoutManager(manager_gj);
    recycle_guajian.setHasFixedSize(true);
    List<DaojuBean> videoRecord = DaojuUtils.getInstance().getDaojuVideoRecord();
    // A click only records the sticker id and raises isNeedEffectItem, and the next onDrawFrame
    // loads the bundle on the GL thread. Clicking the id that is already selected returns early,
    // so the same bundle is not loaded twice.
    guajianAdapter = new GuajianAdapter(this, videoRecord, new OnItemClickListener() {
      @Override public void onclik(String s) {
        if (TextUtils.equals(s, mEffectFileId)) return;
        mEffectFileId = s;
        isNeedEffectItem = true;
      }
    });
    recycle_guajian.setAdapter(guajianAdapter);

    LinearLayoutManager manager_lj = new LinearLayoutManager(this);
    manager_lj.setOrientation(LinearLayoutManager.HORIZONTAL);
    recycle_lvjing.setLayoutManager(manager_lj);
    recycle_lvjing.setHasFixedSize(true);
    // The selected filter name is passed to faceunity as "filter_name" on the next drawn frame.
    lvjingAdapter = new LvjingAdapter(this, null, new OnItemClickListener() {
      @Override public void onclik(String s) {
        mFilterName = s;
      }
    });
    recycle_lvjing.setAdapter(lvjingAdapter);
  }

  /**
   * setRenderMode is called after setRenderer, which GLSurfaceView requires. RENDERMODE_WHEN_DIRTY
   * draws a frame only when requestRender is called, so onDrawFrame keeps the loop running by
   * requesting the next frame itself.
   */
  @Override protected void initData() {
    CameraUtils.resetGLSurfaceView(glSf);//先reset一下
    glSf.setEGLContextClientVersion(2);
    glRenderer = new GLRenderer();
    glSf.setRenderer(glRenderer);
    glSf.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    DaojuUtils.getInstance().getSiBoStickers(DaoJuState.VIDEO_RECORD);
  }

  @Override protected void initEvent() {
    guajian.setOnClickListener(this);
    lvjing.setOnClickListener(this);
    close.setOnClickListener(this);
    change.setOnClickListener(this);
    flash.setOnClickListener(this);
    record.setListener(this);

    // This must run after initView, which creates lvjingAdapter.
    recordinview.setLvjingBeans(lvjingAdapter.getLists());
    recordinview.setListener(this);
  }

  /**
   * The normal, sticker and filter panels are shown one at a time; onInClick brings back the
   * normal panel.
   */
  @Override @RequiresApi(api = 18) public void onClick(@NonNull View v) {
    switch (v.getId()){
      case R.id.guajian:
        layout_normal.setVisibility(View.GONE);
        layout_guajian.setVisibility(View.VISIBLE);
        layout_lvjing.setVisibility(View.GONE);
        break;
      case R.id.lvjing:
        layout_normal.setVisibility(View.GONE);
        layout_guajian.setVisibility(View.GONE);
        layout_lvjing.setVisibility(View.VISIBLE);
        break;
      case R.id.close:
        finish();
        break;
      // This only arms flash_on, and only for the back camera; the torch is actually switched in
      // lightClick.
      case R.id.flash:
        if(currentCameraType==Camera.CameraInfo.CAMERA_FACING_BACK){
          flash_on = true;
          flash.setImageResource(R.drawable.sibo_light_open_icon);
        }
        break;
      case R.id.change:
        // The reset happens under the lock so that onDrawFrame cannot run halfway through it. The
        // count goes back to 0 so that drawing waits for two fresh callbacks from the new camera.
        // The flag makes onDrawFrame build a new SurfaceTexture and start preview on the new
        // camera, because openCamera does not start preview.
        synchronized (prepareCameraDataLock) {
          cameraDataAlreadyCount = 0;
          isNeedSwitchCameraSurfaceTexture = true;
          mFrameId = 0;
          releaseCamera();
          if(currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT){
            openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, cameraWidth, cameraHeight);
          }else {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraWidth, cameraHeight);
          }
          // The torch setting does not carry over to the other camera, so the button goes back to
          // off.
          if(flash_on){
            flash_on = false;
            flash.setImageResource(R.drawable.sibo_light_close_icon);
          }
          break;
        }
    }
  }

  /**
   * Switches the torch according to flash_on, then queues the capture to the GL thread. If no
   * frame has been processed yet, nothing is captured and the view is not re-enabled here.
   */
  @Override public void lightClick(View view) {
    if(flash_on){
      setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }else{
      setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    if(fuImgNV21Bytes!=null){
      tempNV21Bytes = fuImgNV21Bytes;
      glSf.queueEvent(new Runnable() {
        @Override public void run() {
          // Output buffer with the same length as the NV21 frame.
          byte[] texture = new byte[tempNV21Bytes.length];
          // The flag is 0 for the front camera and 32 for the back, as in onDrawFrame.
          faceunity.fuDualInputToTexture(fuImgNV21Bytes, tex_in, (currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 32), cameraWidth, cameraHeight, 0, itemsArray, cameraWidth, cameraHeight, texture);
          // The frame is decoded at the preview size openCamera chose, for example 1280x720.
          int[] argbData = new int[cameraWidth*cameraHeight];
          // The decode writes one ARGB int per pixel; a 1280x720 preview fills 921,600 ints.
          ImageUtil.decodeYUV420SP(argbData,tempNV21Bytes,cameraWidth,cameraHeight);
          Bitmap bm = Bitmap.createBitmap(argbData, cameraWidth, cameraHeight, Bitmap.Config.ARGB_8888);
          // The front camera image is mirrored horizontally first. Matrix.setRotate then replaces
          // that scale instead of combining with it, so the second createBitmap only rotates.
          Matrix matrix = new Matrix();
          if(currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT){
            matrix.preScale(-1f,1f);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),matrix,true);
          }
          // A 90 degree turn makes a 1280x720 frame into a 720x1280 portrait bitmap.
          matrix.setRotate(90);
          bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),matrix,true);
          // This runs on the GL thread; the subscriber is MainThread mode, so saving the file and
          // starting an activity happen on the UI thread.
          EventBus.getDefault().post(new NotifyTakePicture().setBm(bm));
        }
      });
      // Runs at once, before the queued capture has finished.
      view.setEnabled(true);
    }
  }

  /**
   * Handles the captured Bitmap; an event without a bitmap is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void notifyVideoConver(NotifyTakePicture event){
    if(event.getBm()!=null){
      if(mFromPhotos){
        // A random name makes every capture a new file in app-private storage.
        mFileName = UUID.randomUUID().toString()+".jpg";
        FileOutputStream fos = null;
        try {
          fos = this.openFileOutput(mFileName, MODE_PRIVATE);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The bitmap is compressed as a quality 100 JPEG into memory and then written to the
          // file in one call.
          event.getBm().compress(Bitmap.CompressFormat.JPEG, 100, baos);
          fos.write(baos.toByteArray());
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if(fos!=null){
              fos.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        mImgUrl = this.getFileStreamPath(mFileName).getAbsolutePath();
        if(!TextUtils.isEmpty(mImgUrl)){
          // The preview screen's result comes back to onActivityResult under
          // GO_RELEASE_PREVIEW_REQUEST.
          Intent intent_preview = new Intent(TakeBeautyPictureActivity.this,SiboVideoPreviewActivity.class);
          intent_preview.putExtra("fromPhotos",mFromPhotos);
          Bundle bundle = new Bundle();
          bundle.putString("imgUrl",mImgUrl);
          intent_preview.putExtras(bundle);
          startActivityForResult(intent_preview, GO_RELEASE_PREVIEW_REQUEST);
        }
      } else{
        // The caller gets back only the file name, under "path", and it is resolved against the
        // cache directory.
        BitmapUtil.saveBitmap(event.getBm(), new File(StorageUtils.getCacheDirectory(this), fileName));
        Intent intent = new Intent();
        intent.putExtra("path", fileName);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }

  /**
   * Returns false only when there is no camera or when applying the parameters throws. A mode
   * other than off or torch changes nothing but still returns true.
   */
  public boolean setFlashMode(String flashMode) {
    if (mCamera != null) {
      try {
        if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)){
          Camera.Parameters params = mCamera.getParameters();
          // 打开或关闭闪光灯
          params.setFlashMode(flashMode);
          // 设置参数
          mCamera.setParameters(params);
        }
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    } else {
      return false;
    }
  }


  @Override public void onInClick() {
    layout_normal.setVisibility(View.VISIBLE);
    layout_guajian.setVisibility(View.GONE);
    layout_lvjing.setVisibility(View.GONE);
  }

  /**
   * Applies a filter chosen in recordinview: the name takes effect on the next frame, and the
   * adapter highlights the item by its id.
   */
  @Override public void changeLJ(LvjingBean event) {
    mFilterName = event.getName();
    lvjingAdapter.setSelectItem(event.getId());
  }

  /**
   * Every callback runs on the GL thread. The renderer owns the draw programs and the camera
   * SurfaceTexture, which the camera writes into.
   */
  class GLRenderer implements GLSurfaceView.Renderer {
    FullFrameRect mFullScreenFUDisplay;
    FullFrameRect mFullScreenCamera;
    int mCameraTextureId;
    SurfaceTexture mCameraSurfaceTexture;
    CameraClipFrameRect cameraClipFrameRect;
    LandmarksPoints landmarksPoints;
    boolean isFirstCameraOnDrawFrame;
    /**
     * Room for 75 points, each an x and a y, so 150 floats.
     */
    float[] landmarksData = new float[75 * 2];

    /**
     * Creates the camera texture first, because switchCameraSurfaceTexture builds the
     * SurfaceTexture on it. faceunity is then set up, which has to happen before any item is
     * created from a package.
     */
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      mFullScreenFUDisplay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
      mFullScreenCamera = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));//for camera
      mCameraTextureId = mFullScreenCamera.createTextureObject();
      cameraClipFrameRect = new CameraClipFrameRect(0.4f, 0.32000002f);
      landmarksPoints = new LandmarksPoints();

      // If onResume has already opened a camera, this attaches it to the new texture and starts
      // preview.
      switchCameraSurfaceTexture();

      //faceUnity 初始化
      try {
        // The whole asset is read in a single read, using available() for the size.
        InputStream v3 = getAssets().open("v3.bundle");
        byte[] v3Data = new byte[v3.available()];
        v3.read(v3Data);
        v3.close();

        faceunity.fuSetup(v3Data, null, authpack.recoverSeedBytes());

        // faceunity tracks at most 4 faces at once.
        faceunity.fuSetMaxFaces(4);

        //faceBeauty 初始化
        InputStream faceBeauty = getAssets().open("face_beautification.bundle");
        byte[] faceBeautyData = new byte[faceBeauty.available()];
        faceBeauty.read(faceBeautyData);
        faceBeauty.close();

        mFacebeautyItem = faceunity.fuCreateItemFromPackage(faceBeautyData);

        // Slot 0 of itemsArray holds the beauty item and slot 1 holds the sticker; the whole array
        // goes to faceunity on each render.
        itemsArray[0] = mFacebeautyItem;
      } catch (IOException e) {
        e.printStackTrace();
      }

      // While this is true, onDrawFrame keeps asking for another frame instead of blocking on the
      // lock.
      isFirstCameraOnDrawFrame = true;
    }

    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
      GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Waits until cameraDataAlreadyCount reaches 2, which takes one onPreviewFrame and one
     * onFrameAvailable. For example, after a switch the count is 0, a preview buffer makes it 1
     * and a texture frame makes it 2, and the loop exits. The count is not decremented here, so
     * later frames pass straight through until openCamera or a switch resets it.
     */
    @Override public void onDrawFrame(GL10 gl) {
      if (isInPause) return;
      while (cameraDataAlreadyCount < 2) {
        if (isFirstCameraOnDrawFrame) {
          glSf.requestRender();
          return;
        } else {
          synchronized (prepareCameraDataLock) {
            // A pending switch is handled here because SurfaceTexture work needs the GL thread. If
            // no camera opened, it returns instead of waiting; openCamera's notify wakes a thread
            // that is already waiting.
            if (isNeedSwitchCameraSurfaceTexture) {
              Log.d("yyt","000");
              switchCameraSurfaceTexture();
            }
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
      }

      isFirstCameraOnDrawFrame = false;
      float[] mtx = new float[16];

      try {
        // Must run on the GL thread that owns the texture; an exception, such as one on a released
        // texture, is logged and the frame goes on.
        mCameraSurfaceTexture.updateTexImage();//获取最新数据帧
        mCameraSurfaceTexture.getTransformMatrix(mtx);//变换矩阵
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Every 100 frames the timing fields are reset; oneHundredFrameFUTime adds up the time spent
      // inside faceunity.
      if (++currentFrameCnt == 100) {
        currentFrameCnt = 0;
        lastOneHundredFrameTimeStamp = System.nanoTime();
        oneHundredFrameFUTime = 0L;
      }

      if (isNeedEffectItem) {
        isNeedEffectItem = false;
        loadEffect();
      }

      // All beauty parameters are set again on every frame, so a change to any field shows up on
      // the next frame.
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

      // There is no preview data yet, or the activity is paused, so it just schedules the next
      // frame.
      if (mCameraNV21Byte == null || mCameraNV21Byte.length == 0) {
        glSf.requestRender();
        return;
      }
      // The buffer is sized from the frame and allocated again when the frame length changes.
      if (fuImgNV21Bytes == null || fuImgNV21Bytes.length != mCameraNV21Byte.length) {
        fuImgNV21Bytes = new byte[mCameraNV21Byte.length];
      }

      // faceunity works on a private copy rather than the camera's buffer, because onPreviewFrame
      // may replace mCameraNV21Byte at any time.
      System.arraycopy(mCameraNV21Byte, 0, fuImgNV21Bytes, 0, mCameraNV21Byte.length);
      long fuStart = System.nanoTime();

      // The returned texture is drawn to the screen using the camera transform and is kept in
      // tex_in for lightClick.
      int fuTex = faceunity.fuRenderToNV21Image(fuImgNV21Bytes, cameraWidth, cameraHeight, mFrameId, itemsArray, currentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 32);

      tex_in = fuTex;

      long fuEnd = System.nanoTime();

      oneHundredFrameFUTime += fuEnd - fuStart;

      mFullScreenFUDisplay.drawFrame(fuTex, mtx);

      mFrameId++;

      // When the encoder reports status 2, a new mp4 is started. Width and height are swapped, for
      // example 720x1280 for a 1280x720 preview, and the encoder shares the current EGL context.
      if(mTextureMovieEncoder!=null && mTextureMovieEncoder.checkRecordingStatus(2)){
        videoFileName = MiscUtil.createFileName() + "_camera.mp4";
        File videoFile = new File(videoFileName);
        mTextureMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(videoFile,cameraHeight, cameraWidth, 3500000, EGL14.eglGetCurrentContext(),mCameraSurfaceTexture.getTimestamp()));
        mTextureMovieEncoder.setOnEncoderStatusUpdateListener(new TextureMovieEncoder.OnEncoderStatusUpdateListener() {
              @Override public void onStartSuccess() {
                TakeBeautyPictureActivity.this.runOnUiThread(new Runnable() {
                  @Override public void run() {
                    Log.d("yyt", "开始编码成功");
                  }
                });
              }

              // After the encoder stops, a file recorded under the short_time_record or
              // invalid_record state is deleted.
              @Override public void onStopSuccess() {
                TakeBeautyPictureActivity.this.runOnUiThread(new Runnable() {
                  @Override public void run() {
                    Log.d("yyt", "结束编码成功");
                    if (currentRecordState != null && !TextUtils.isEmpty(videoFileName)){
                      switch (currentRecordState) {
                        case short_time_record:
                        case invalid_record:
                          File videoFile = new File(videoFileName);
                          if (videoFile.isFile() && videoFile.exists()){
                            videoFile.delete();
                          }
                          break;
                      }
                    }
                  }
                });
              }
            });
      }

      // While the encoder reports status 1, each processed texture is also handed to it.
      if(mTextureMovieEncoder!=null && mTextureMovieEncoder.checkRecordingStatus(1)){
        mTextureMovieEncoder.setTextureId(mFullScreenFUDisplay,fuTex,mtx);
        mTextureMovieEncoder.frameAvailable(mCameraSurfaceTexture);
      }

      // This keeps the WHEN_DIRTY loop going; a paused activity stops asking for frames.
      if (!isInPause) glSf.requestRender();
    }

    /**
     * Clears the request flag, releases the previous SurfaceTexture after telling faceunity the
     * camera changed, and wraps the same texture id in a new SurfaceTexture. The camera is then
     * attached to it.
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
     * Called from the GL thread during onPause. An active recording is stopped on the UI thread
     * and reported as invalid_record before the draw objects and SurfaceTexture are released.
     */
    public void notifyPause() {
      if(mTextureMovieEncoder!=null && mTextureMovieEncoder.checkRecordingStatus(1)){
        runOnUiThread(new Runnable() {
          @Override public void run() {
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
   * Guarded by prepareCameraDataLock and raised by both camera callbacks; openCamera and a camera
   * switch set it back to 0.
   */
  int cameraDataAlreadyCount = 0;//fix onDrawFrame wait onPreviewFrame or onCFA first
  final Object prepareCameraDataLock = new Object();
  /**
   * Starts as true, and onSurfaceCreated clears it when it builds the first SurfaceTexture.
   */
  boolean isNeedSwitchCameraSurfaceTexture = true;
  /**
   * Opens the camera on the main thread and then resumes the GL thread. Preview itself starts from
   * switchCameraSurfaceTexture on the GL side.
   */
  @Override protected void onResume() {
    super.onResume();

    isInPause = false;
    cameraWidth = 1280;
    cameraHeight = 720;
    openCamera(currentCameraType, cameraWidth, cameraHeight);
    glSf.onResume();
  }

  @Override protected void onPause() {
    // Set first, so that onDrawFrame returns early and onPreviewFrame stores null while teardown
    // runs.
    isInPause = true;
    super.onPause();
    releaseCamera();
    // Queued before glSf.onPause so that it runs while the GL context still exists. The items are
    // zeroed and destroyed here, and onSurfaceCreated creates the beauty item again.
    glSf.queueEvent(new Runnable() {
      @Override public void run() {
        glRenderer.notifyPause();

        itemsArray[1] = mEffectItem = 0;
        itemsArray[0] = mFacebeautyItem = 0;
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();

        mFrameId = 0;

        // Makes the first frame after resume reload the selected sticker.
        isNeedEffectItem = true;
      }
    });
    glSf.onPause();

    lastOneHundredFrameTimeStamp = 0;
    oneHundredFrameFUTime = 0;
  }

  /**
   * Keeps a reference to the camera's buffer and counts it as one of the two events onDrawFrame
   * waits for. During a pause the buffer is dropped but the event is still counted.
   */
  @Override public void onPreviewFrame(byte[] data, Camera camera) {
    mCameraNV21Byte = isInPause ? null : data;
    synchronized (prepareCameraDataLock) {
      cameraDataAlreadyCount++;
      prepareCameraDataLock.notify();
    }
  }

  /**
   * Starts with the front camera; openCamera changes it only when it finds a camera that faces the
   * requested way.
   */
  int currentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

  /**
   * 处理SurfaceTexture预览
   *
   * @param surfaceTexture
   */
  private void handleCameraStartPreview(SurfaceTexture surfaceTexture) {
    // Does nothing without an open camera. Both the preview callback and the frame-available
    // listener raise the shared count, and startPreview comes after both are attached.
    if (mCamera == null) {
      return;
    }
    mCamera.setPreviewCallback(this);
    try {
      mCamera.setPreviewTexture(surfaceTexture);
      surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
        @Override public void onFrameAvailable(SurfaceTexture surfaceTexture) {
          synchronized (prepareCameraDataLock) {
            cameraDataAlreadyCount++;
            prepareCameraDataLock.notify();
          }
        }
      });
    } catch (IOException e) {
      e.printStackTrace();
    }
    mCamera.startPreview();
  }

  /**
   * The camera error tip is shown at most once for each activity instance.
   */
  boolean hasCameraErrorTip = false;
  boolean flash_on = false;

  /**
   * 打开摄像头
   *
   * @param facing 摄像头类型
   */
  private void openCamera(int facing, int expectWidth, int expectHeight) {
    // Resets the count so that any wait starts fresh, and releases any earlier camera. The first
    // camera facing the requested way is opened.
    cameraDataAlreadyCount = 0;

    releaseCamera();

    Camera.CameraInfo info = new Camera.CameraInfo();
    int number = Camera.getNumberOfCameras();
    int cameraId = 0;
    for (int i = 0; i < number; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        mCamera = Camera.open(i);
        cameraId = i;
        currentCameraType = facing;
        break;
      }
    }

    // No camera could be opened. Notifying the lock wakes a waiting onDrawFrame, which then sees
    // mCamera is null and returns.
    if (mCamera == null) {//手机坏啦~
      record.setEnabled(false);
      synchronized (prepareCameraDataLock) {
        prepareCameraDataLock.notify();
      }
      if(!hasCameraErrorTip){
        hasCameraErrorTip = true;
        CihiPermissionUtil.getInstance().showPermissionTip(TakeBeautyPictureActivity.this, R.string.camera_error_tip);
      }
      return;
    }

    record.setEnabled(true);
    CameraUtils.setCameraDisplayOrientation(this, cameraId, mCamera);
    Camera.Parameters parameters = mCamera.getParameters();//get camera parameters

    //设置foucusMode

    List<String> focusModes = parameters.getSupportedFocusModes();
    // Continuous video focus is used only when the camera lists it as supported.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    CameraUtils.choosePreviewSize(parameters, expectWidth, expectHeight);

    // Camera fps ranges are scaled by 1000, and the range closest to 30 fps is applied as it is.
    int[] thousandFps = CameraUtils.closetFramerate(parameters, 30);
      parameters.setPreviewFpsRange(thousandFps[0], thousandFps[1]);
    mCamera.setParameters(parameters);

    // The size is read back because choosePreviewSize may pick something other than 1280x720, and
    // everything downstream has to match the real frame size.
    Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
    cameraWidth = previewSize.width;
    cameraHeight = previewSize.height;
  }

  /**
   * The callback and texture are detached before release. mCamera becomes null only if every step
   * succeeds.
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

  public int getCurrentCameraType() {
    return currentCameraType;
  }

  int currentFrameCnt = 0;
  long lastOneHundredFrameTimeStamp = 0;
  long oneHundredFrameFUTime = 0;

  //FaceUnity
  static int mEffectItem = 0;
  static int mFacebeautyItem = 0;
  static int[] itemsArray = {mFacebeautyItem, mEffectItem};

  /**
   * Default beauty values; onDrawFrame sends them to faceunity on every frame.
   */
  float mFilterLevel = 1.0f;            //滤镜强度
  float mFaceBeautyALLBlurLevel = 1.0f; //磨皮范围
  float mFacebeautyColorLevel = 0.2f;   //美白
  float mFacebeautyBlurLevel = 6.0f;    //磨皮
  float mFacebeautyCheeckThin = 1.0f;   //瘦脸
  float mFacebeautyEnlargeEye = 0.5f;   //大眼
  float mFacebeautyRedLevel = 0.5f;     //红润
  int mFaceShape = 3;                   //脸型
  float mFaceShapeLevel = 0.5f;         //脸型程度
  String mFilterName = "origin";        //滤镜名称

  /**
   * "-1" means no sticker, and the click listener compares against it.
   */
  String mEffectFileId = "-1";
  boolean isNeedEffectItem = true;

  boolean isInPause = false;

  /**
   * onDrawFrame calls this on the GL thread, and the work is queued to the GL thread. "-1" means no
   * sticker.
   */
  private void loadEffect() {
    // The new item is created before the old one is destroyed, so slot 1 never holds a destroyed
    // item. If the bundle file is missing, the current sticker stays. The rotation is 90 for the
    // front camera and 270 for the back.
    glSf.queueEvent(() -> {
      try {
        if (TextUtils.equals("-1", mEffectFileId)) {
          itemsArray[1] = mEffectItem = 0;
        } else {
          File itemFile = new File(DaojuUtils.DAOJU_VIDEORECORD_PATH + mEffectFileId + DaojuUtils.DAOJU_BUNDLE_SUFFIX);
          if (!itemFile.exists()) return;

          FileInputStream fis = new FileInputStream(itemFile);
          // The whole bundle is read in one read call, sized by available().
          byte[] itemData = new byte[fis.available()];
          fis.read(itemData);
          fis.close();

          int oldEffectItem = itemsArray[1];
          itemsArray[1] = mEffectItem = faceunity.fuCreateItemFromPackage(itemData);
          faceunity.fuItemSetParam(mEffectItem, "isAndroid", 1.0);
          faceunity.fuItemSetParam(mEffectItem, "rotationAngle", getCurrentCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT? 90.0 : 270.0);
          if (oldEffectItem != 0) {
            faceunity.fuDestroyItem(oldEffectItem);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    });
  }


  @Override public void getRecordState(RecordState state) {}

  /**
   * When the preview screen accepts, the saved file name is returned as "imageName" and the screen
   * closes. When it cancels, the saved file is deleted so rejected shots do not stay in private
   * storage.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode){
      case GO_RELEASE_PREVIEW_REQUEST:
        if(resultCode == RESULT_SUCCESS){
          if(!TextUtils.isEmpty(mImgUrl)){
            Log.d("mFileName","mFileName:"+mFileName);
            File imageFile = new File(mImgUrl);
            if (imageFile.exists()){
              Log.d("exists","file exists");
            }
            Intent intent = new Intent();
            intent.putExtra("imageName",mFileName);
            setResult(RESULT_OK,intent);
            this.superFinish();
          }
        }else if(resultCode == RESULT_CANCELED){//取消删除
          if(!TextUtils.isEmpty(mImgUrl)){
            File imageFile = new File(mImgUrl);
            if (imageFile.isFile() && imageFile.exists()){
              imageFile.delete();
            }
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Read in onStopSuccess to decide whether the recorded file is deleted.
   */
  OnRecordStateChangeListener.RecordState currentRecordState;

  /**
   * 下载道具通知刷新
   * @param daoJuDownEvent
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void getDaoJu(DaoJuDownEvent daoJuDownEvent){
    // Finds the first sticker whose source matches the download URL and refreshes only that row.
    // Success sets load state "1"; failure sets "3" along with the event's percent.
    if(daoJuDownEvent.isOk()){
      for (int i = 0; i < guajianAdapter.getItemCount(); i++) {
        if(TextUtils.equals(guajianAdapter.getLists().get(i).getSource(), daoJuDownEvent.getDownloadUrl())){
          guajianAdapter.notifyItemChanged(i, guajianAdapter.getLists().get(i).setLoadState("1"));
          break;
        }
      }
    }else{
      for (int i = 0; i < guajianAdapter.getItemCount(); i++) {
        if(TextUtils.equals(guajianAdapter.getLists().get(i).getSource(), daoJuDownEvent.getDownloadUrl())){
          guajianAdapter.notifyItemChanged(i, guajianAdapter.getLists().get(i).setLoadState("3").setPercent(daoJuDownEvent.getPercent()));
          break;
        }
      }
    }
  }

  /**
   * Set when a recording starts and read when the encoder stops.
   */
  String videoFileName;

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void getVideoDaoju(GetVideoDaojuEvent event){
    // Replaces the adapter's sticker list with the one DaojuUtils currently holds.
    List<DaojuBean> videoRecord = DaojuUtils.getInstance().getDaojuVideoRecord();
    guajianAdapter.setLists(videoRecord);
  }
}
