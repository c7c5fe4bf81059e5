/*
 * Shows the service settings screen. Its button opens BoServiceSettingActivty, and the top bar's
 * left button finishes the screen. Views are injected by ViewUtils in onCreate before initView and
 * initEvent dereference the injected fields. A ServiceSettingSuccess event closes the screen
 * through superFinish.
 */
package com.cynorio.ui.activity.siboformine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.ServiceSettingSuccess;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@ContentView(R.layout.service_set_layout)
public class ServiceSettingActivty extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.btn)
    Button btn;
    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        topBar.hideBottomLine();
    }

    @Override
    protected void initEvent() {
        btn.setOnClickListener(this);
        topBar.getLeftButton().setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.btn:
                Intent intent = new Intent(this, BoServiceSettingActivty.class);
                UIhelper.startAcitvity(this, intent);
                break;
            // The left button id comes from the top bar's own layout, so clicks are matched
            // against R.id.leftButton rather than the top bar's id.
            case R.id.leftButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread delivery lets superFinish act on the activity even when the event is posted from
     * a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void videoUploadSuccess(ServiceSettingSuccess success){
        superFinish();
    }
}
