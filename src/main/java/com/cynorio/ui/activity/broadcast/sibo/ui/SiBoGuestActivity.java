/*
 * Full-screen guest screen that swaps fragments inside R.id.container. On create it clears the
 * LiveRequestUtil exit flag and shows a SiBoGuestFragment built from the intent's siboitem, adding
 * liverState when that extra is present. EventBus SiBoGuestUiState events then either finish the
 * screen, setting the exit flag back to true, or leave full-screen mode and replace the content
 * with SiBoGuestPlayerFragment. Back presses are forwarded to whichever of those two fragments is
 * showing.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.cynorio.R;
import com.cynorio.entity.broadcast.LiverStateItem;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.SiBoGuestUiState;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@ContentView(R.layout.siboguest_layout)
public class SiBoGuestActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        LiveRequestUtil.getInstance().setSiBoExit(false);
        initView();
    }

    @Override
    protected void initView() {
        // Without a siboitem extra no fragment is added and the container stays empty.
        SiboItem siboItem=getIntent().getParcelableExtra("siboitem");
        LiverStateItem liverState=getIntent().getParcelableExtra("liverState");
        if(liverState!=null&&siboItem!=null){
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SiBoGuestFragment.newInstance(liverState, siboItem))
                    .commitAllowingStateLoss();
        }else if(siboItem!=null){
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SiBoGuestFragment.newInstance(siboItem))
                    .commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void changeUIState(SiBoGuestUiState uiState){
        if(uiState==null){
            return;
        }
        if(uiState.isExit()){
            LiveRequestUtil.getInstance().setSiBoExit(true);
            superFinish();
            overridePendingTransition(R.anim.anim_none,R.anim.hold_to_bottom);
        }
        // Both flags are checked for the same event, and the player swap needs a non-null bundle
        // to build SiBoGuestPlayerFragment.
        if(uiState.isGoPlayer()&&uiState.getBundle()!=null){
            reInitImmersionBar();
            // Leaves full screen by clearing FLAG_FULLSCREEN from the window attributes and
            // dropping FLAG_LAYOUT_NO_LIMITS before the player fragment is shown.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, SiBoGuestPlayerFragment.newInstance(uiState.getBundle()))
            .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so only the current fragment decides whether the
        // screen closes; with any other fragment showing, back does nothing.
        Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment instanceof SiBoGuestFragment){
            ((SiBoGuestFragment)fragment).onBackPressed();
        }else if(fragment instanceof SiBoGuestPlayerFragment){
            ((SiBoGuestPlayerFragment)fragment).onBackPressed();
        }
    }
}
