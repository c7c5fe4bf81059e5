/*
 * Incoming-request screen for the owner side. It wakes the device, shows the sender's avatar over
 * the user's head image, and waits for accept or reject on the LiveEvent passed in the intent.
 * SiBoOwnerPresenter holds the accept and exit flags that every handler checks. Timeouts run on
 * the handler: 40 s to answer, then 20 s to connect once an accept succeeds. SiBoOwnerUiState and
 * LiveEvent messages drive the later states, and exitSibo stops the timers and playback, then
 * finishes.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.event.CloseSiBoPlayEvent;
import com.cynorio.event.LiveEvent;
import com.cynorio.event.SiBoOwnerUiState;
import com.cynorio.globalstate.SiBoCome;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.activity.broadcast.live.statecontrol.LiveStateControl;
import com.cynorio.ui.activity.broadcast.presenter.SiBoOwnerPresenter;
import com.cynorio.ui.activity.broadcast.sibo.util.SiboMediaPlayer;
import com.cynorio.ui.activity.broadcast.util.CloseStatus;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CihiBehaviorRequest;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.Log;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@ContentView(R.layout.siboownerpreparelayout)
public class SiboOwnerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnReject)
    Button btnReject;
    @ViewInject(R.id.btnOk)
    Button btnOk;
    @ViewInject(R.id.bottom_img)
    ImageView imageView;
    @ViewInject(R.id.avater)
    SimpleDraweeView avater;
    @ViewInject(R.id.text)
    TextView text;

    @ViewInject(R.id.topLayout)
    RelativeLayout topLayout;
    private SiBoOwnerPresenter presenter;
    LiveEvent event;

    /**
     * Marks an intended end: it is set by exitSibo or on entering the player state, and onDestroy
     * relaunches the screen only while it is still false.
     */
    private boolean isValid=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        // Turning the screen on, keeping it on and dismissing the keyguard let the request appear
        // on a sleeping or locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
        presenter=new SiBoOwnerPresenter(this);
        ViewUtils.inject(this);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, SiBoOwnerFragment.newInstance())
                .commitAllowingStateLoss();
        // Every handler below reads this LiveEvent, so the intent must carry it under the "event"
        // key.
        event=getIntent().getParcelableExtra("event");
    }

    @Override
    protected void initEvent() {
        btnOk.setOnClickListener(this);
        btnReject.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Sends a behaviour record through CihiBehaviorRequest, built from fixed type codes, the
        // stream id and the event's from field.
        JSONObject obj=new JSONObject();
        try {
            obj.put("bigType","1");
            obj.put("conductType","2");
            obj.put("id",event.getLivestreamid());
            obj.put("conductToHino",event.getFrom());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        CihiBehaviorRequest request=new CihiBehaviorRequest(obj);
        request.behaviorRequest();

        // When LiveStateControl.removeItem returns true for this stream id, the screen exits
        // immediately; otherwise the event held by SiBoCome is cleared.
        if(event!=null&&!TextUtils.isEmpty(event.getLivestreamid())
                &&LiveStateControl.getInstance().removeItem(event.getLivestreamid())){
            exitSibo("");
        }else {
            SiBoCome.getInstance().setEvent(null);
        }
        String name=Api.getInstance().getUserName();
        Bundle bundle=DatabaseUtil.getUserInfo(name);
        if(bundle!=null){
            String headUrl=bundle.getString("inithead","");
            // The head image comes from TransformUtil's cache lookup when it returns a bitmap;
            // otherwise Glide loads it asynchronously.
            Bitmap bitmap=null;
            if(TransformUtil.getBitmapFromFrescoCache(this, Uri.parse(headUrl))!=null){
                bitmap=TransformUtil.getBitmapFromFrescoCache(this,Uri.parse(headUrl));
            }
            if(bitmap!=null){
                imageView.setImageBitmap(bitmap);
            }else {
                Glide.with(this).load(headUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                });
            }
        }
        ImageLoaderHelper.displayImage(event.getHeadaddress(),avater);
        // This answer window is cancelled either by exitSibo or by a successful accept, which
        // swaps in the 20 s connect timer.
        handler.postDelayed(answerTimeoutRunnable,40000);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()){
            // Reject is ignored while an accept is in progress; otherwise the presenter sends the
            // rejection and the screen exits.
            case R.id.btnReject:
                if(presenter.isAccept()){
                    return;
                }
                presenter.doReject(event);
                exitSibo("");
                break;
            case R.id.btnOk:
                if(presenter.isAccept()){
                    return;
                }
                // Taps are also dropped within 1000 ms of the last one or once an exit has begun.
                // clearNotify runs before the network check, so it still happens when the tap then
                // fails for lack of network.
                if(CommonUtils.isFastDoubleClick(1000)||presenter.isExit()){
                    return;
                }
                presenter.clearNotify(false);
                if (!NetUtil.isHaveNetConnected(this)) {
                    ToastUtil.show(R.string.no_net_host);
                    return;
                }
                // doVideo runs now if both permissions are held, or later through the permission
                // flow.
                SiboOwnerActivityPermissionsDispatcher.doVideoWithPermissionCheck(this);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getSiBoOwnerUiState(SiBoOwnerUiState uiState){
        if(uiState==null){
            return;
        }
        // Several flags may be set on one event and they are handled in this order, so an exit is
        // processed before the state changes below.
        if(uiState.isNeedExit()){
            exitSibo(uiState.getExitMsg());
        }
        // Clearing the accept flag lets the user tap accept or reject again.
        if(uiState.isCanClickOk()){
            presenter.setAccept(false);
        }
        // Accepted: the answer timer is swapped for a 20 s connect timer, and its expiry posts
        // message 1.
        if(uiState.isAcceptSuccess()){
            handler.removeCallbacks(answerTimeoutRunnable);
            handler.postDelayed(connectTimeoutRunnable,20000);
            text.setText("连接中");
        }
        // Connected: marking the session valid prevents the relaunch in onDestroy. The rest stops
        // SiboMediaPlayer, hides the prompt and leaves full screen the same way the guest screen
        // does.
        if(uiState.isGoOwnerPlay()){
            isValid=true;
            handler.removeCallbacks(connectTimeoutRunnable);
            SiboMediaPlayer.getInstance().stopPlay();
            topLayout.setVisibility(View.GONE);
            reInitImmersionBar();
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void getLiveMessage(LiveEvent liveEvent) {
        // Only events from the same sender as this request count, and a cancel closes the screen
        // with a toast.
        if(!TextUtils.isEmpty(liveEvent.getType())&&TextUtils.equals(liveEvent.getFrom(),event.getFrom())){
            String type=liveEvent.getType();
            switch (type){
                case "cancel":
                    exitSibo("对方已取消");
                    break;
            }
        }
    }

    /**
     * Guarded by presenter.isExit, so only the first call from a button, timer or event does the
     * work and later calls return at once.
     */
    public void exitSibo(String msg){
        if(presenter.isExit()){
            return;
        }
        // Setting isValid stops onDestroy from relaunching this screen.
        isValid=true;
        LiveRequestUtil.getInstance().setLiving(false);
        presenter.setExit(true);
        if(presenter!=null){
            presenter.clearNotify(true);
        }
        // Both timers are removed so that message 1 cannot later call presenter.exitSibo or show a
        // timeout toast.
        if(handler!=null){
            handler.removeCallbacks(answerTimeoutRunnable);
            handler.removeCallbacks(connectTimeoutRunnable);
        }
        btnOk.setEnabled(false);
        btnReject.setEnabled(false);
        ToastUtil.show(msg);
        SiboMediaPlayer.getInstance().stopPlay();
        finish();
        overridePendingTransition(R.anim.anim_none,R.anim.hold_to_top);
    }


    /**
     * Message 0 closes silently after the 40 s wait. Message 1 first calls presenter.exitSibo with
     * CONECTING_OVERTIME_CLOSE, then closes with the timeout text.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    exitSibo("");
                    break;
                case 1:
                    presenter.exitSibo(event,CloseStatus.CONECTING_OVERTIME_CLOSE);
                    exitSibo("连接超时");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The runnables only post messages, so the timeout work itself runs in handleMessage above.
     */
    private Runnable answerTimeoutRunnable=()->{
        handler.sendEmptyMessage(0);
    };
    private Runnable connectTimeoutRunnable=()->{
        handler.sendEmptyMessage(1);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming clears notifications and posts CloseSiBoPlayEvent. While the prompt is still
        // visible, the stream is checked again, so a request that ended while the screen was
        // paused exits instead of resuming playback.
        presenter.clearNotify(true);
        EventBus.getDefault().post(new CloseSiBoPlayEvent());
        if(topLayout.getVisibility()==View.VISIBLE){
            if(event!=null&&!TextUtils.isEmpty(event.getLivestreamid())
                    &&LiveStateControl.getInstance().removeItem(event.getLivestreamid())){
                exitSibo("");
            }else {
                SiboMediaPlayer.getInstance().resumePlay();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the prompt is showing, back acts as reject unless an accept is in progress. After
        // the player state, back goes only to SiBoOwnerPlayerFragment, and super is never called.
        if(topLayout.getVisibility()==View.VISIBLE){
            if(presenter.isAccept()){
                return;
            }else {
                presenter.doReject(event);
                exitSibo("");
            }
        }else {
            Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment instanceof SiBoOwnerPlayerFragment){
                ((SiBoOwnerPlayerFragment)fragment).onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeout messages are dropped first so none reaches exitSibo after destruction.
        handler.removeCallbacksAndMessages(null);
        if(isBind){
            unbindService(connection);
            isBind=false;
        }
        stopSrService();
        // Not valid means the screen was destroyed without an exit or a connection. The event is
        // then stored in SiBoCome and, unless the keyguard is showing, a new SiboOwnerActivity is
        // started for the same event.
        if(isValid){
            Log.d("yyt","onDestroyonDestroy");
        }else {
            SiBoCome.getInstance().setEvent(event);
            KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
            boolean isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
            SiBoCome siBoCome= SiBoCome.getInstance();
            if(siBoCome.getEvent()!=null&&!isLocked){
                LiveRequestUtil.getInstance().setShowRequest(false);
                Intent intent=new Intent(CihiApp.getInstance().getApplicationContext(), SiboOwnerActivity.class);
                intent.putExtra("event",SiBoCome.getInstance().getEvent());
                startActivity(intent);
                overridePendingTransition(R.anim.top_to_hold,R.anim.anim_none);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SiboOwnerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    void doVideo(){
        presenter.setAccept(true);
        presenter.doOk(event);
    }

    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    void doVideoShow(PermissionRequest request){
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO})
    void doVideoNerverAskAgain(){
        CihiPermissionUtil.getInstance().showPermissionDialog(this,"当前功能需要在设置-应用-嗨聊-权限中开启相机、录音权限。");
    }
}
