/*
 * Shows a burn-after-reading image message and closes it on a countdown. The message comes from
 * the intent; the first full load of the image records a start time, notifies the sender and
 * starts an 8-second timer. A later opening finds the stored start time and resumes the remaining
 * time instead. The timer reports through the main-thread handler, which updates the progress ring
 * and, at zero, returns the message with RESULT_CODE_BURN; back or a tap returns it with
 * RESULT_CANCELED.
 */
package com.cynorio.ui.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.DragImageView;
import com.cynorio.ui.widget.RoundProgressBar;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.MsgCountDown;
import com.cynorio.util.SPUtil;
import com.im.IMSend;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 阅后即焚
 */
public class BurnAfterReadActivity extends BaseActivity{

	/**
	 * 阅后即焚 返回值
	 */
	public final static int RESULT_CODE_BURN = 2;

	private CihiDialog cihiDialog;
	private DragImageView mPhotoView_MsgPhoto;
	private RoundProgressBar mRoundProgressBar;
	private CountDown mCountDown;
	public IMMessage message;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 17 and later the window is marked secure, which keeps its content out of
		// screenshots and non-secure displays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_burn_after_read);
		
		// init must run first because initView and loadMsg both read message.
		init();
		initView();
		loadMsg();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pending image loads are cancelled while stopped; onRestart starts a new load.
		ImageLoader.getInstance().cancelDisplayTask(mPhotoView_MsgPhoto);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		loadMsg();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer and clearing the handler's queue stops a late tick from updating
		// the view or finishing after destroy.
		if(mCountDown!=null)
			mCountDown.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		cihiDialog = CihiDialog.getInstance(this);
		message = (IMMessage) getIntent().getSerializableExtra("message");
	}

	@Override
	protected void initView() {
		mRoundProgressBar = (RoundProgressBar)findViewById(R.id.roundProgressBar);
		mPhotoView_MsgPhoto = (DragImageView)findViewById(R.id.PhotoView_MsgPhoto);
		mPhotoView_MsgPhoto.setmActivity(this);
		mPhotoView_MsgPhoto.setScreen_H(DisplayUtil.getDisplayMetrics().heightPixels);
		mPhotoView_MsgPhoto.setScreen_W(DisplayUtil.getDisplayMetrics().widthPixels);
		mPhotoView_MsgPhoto.setDragImageViewOnClickListener(new DragImageView.DragImageViewOnClickListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("message", message);
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		});
		
		// A stored start time means the message was already opened, so the timer resumes rather
		// than waiting for the image.
		if(!TextUtils.equals(SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"), "0")){
			int currentCountDown = MsgCountDown.getInstance().getCurrentCountDown(7, message.getUuid());
			// The count is treated as seconds and padded by one: a count of 3 gives a 4000 ms
			// timer and progress maximum.
			mRoundProgressBar.setMax((currentCountDown+1)*1000);
			mCountDown = new CountDown((currentCountDown+1)*1000,1,mHandler);//阅后即焚时间
			mCountDown.start();
		}else{
			// With no start time the dialog stays up until the image loads and loadMsg dismisses
			// it.
			cihiDialog.showCihiDialog(this);
		}
	}
	
	/**
	 * Static timer that only forwards each tick to the given handler as the remaining milliseconds
	 * in Message.what.
	 */
	public static class CountDown extends CountDownTimer{
		
		private Handler mMainThreadHandler;
		
		/**
		 * An interval of 1 ms asks for ticks as often as the timer can deliver them, so the ring
		 * moves smoothly.
		 */
		public CountDown(long millisInFuture, long countDownInterval,Handler mHandler) {
			super(millisInFuture, countDownInterval);
			this.mMainThreadHandler = mHandler;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mMainThreadHandler.sendEmptyMessage((int)millisUntilFinished);
		}

		@Override
		public void onFinish() {
			// Sends 0, which the handler reads as the end of reading.
			mMainThreadHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 获取当前计数器进度
	 */
	private Handler  mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			// A positive value is remaining milliseconds shown on the ring; zero or less clears
			// it, returns the message with RESULT_CODE_BURN and finishes.
			if(msg.what>0){
				mRoundProgressBar.setProgress(msg.what);
			}else{
				mRoundProgressBar.setProgress(0);
				Intent intent = new Intent();
				intent.putExtra("message", message);
				setResult(RESULT_CODE_BURN,intent);
				finish();
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(RESULT_CANCELED,intent);
		finish();
		super.onBackPressed();
	}
	
	private void loadMsg(){
		// The message's attachment must be an image attachment, or the cast throws.
		final ImageAttachment attachment = (ImageAttachment)message.getAttachment();
		ImageLoader.getInstance().displayImage(attachment.getUrl(), mPhotoView_MsgPhoto, 
				options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(cihiDialog!=null)
					cihiDialog.dismiss();
				
				// Only the first full load, with no start time yet, records the time, tells the
				// sender the message was read and starts the 8000 ms timer; reloads after a
				// restart find the time and start nothing.
				if(TextUtils.equals(SPUtil.getInstance().getBurnMsgStartTime(message.getUuid(), "0"), "0")){
					SPUtil.getInstance().setBurnMsgStartTime(DateUtil.getDate(),message.getUuid());
					IMSend.getInstance().sendBurnMsg(message.getFromAccount(), message.getUuid());
					mRoundProgressBar.setMax(8*1000);
					mCountDown = new CountDown(8*1000,1,mHandler);
					mCountDown.start();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
}
