/*
 * Lets the user switch two account settings, a privacy flag and a visibility flag, using two check
 * boxes whose starting state comes from shared preferences. Each toggle is saved locally at once
 * and marked as changed. When the screen is left, either with back or with the top bar's back
 * icon, only the changed settings are posted to the server, and the replies are ignored.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.cynorio.R;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.SPUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.HashMap;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.topBar)
	private TopBarWhite topBar = null;
	@ViewInject(R.id.privacybtn1)
	private CheckBox privacybtn1 =null;
	@ViewInject(R.id.privacybtn2)
	private CheckBox privacybtn2 =null;
	/**
	 * Changed flags, set by the first toggle of the matching box and read in onBackPressed.
	 * Toggling a box twice still leaves its flag true, so the unchanged value is sent again.
	 */
	private boolean privacy1;
	private boolean privacy2;

	private boolean privacybtn1State=true;
	private boolean privacybtn2State=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_set);
		ViewUtils.inject(this);
		initData();
		initListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The server and the preferences use opposite codes: a checked first box is posted as
		// privacy=1 but stored locally as "0".
		if (privacy1){
			String key= privacybtn1State ? "1":"0";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("privacy",key);
			ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
				@Override
				public void resultSuccess(String result) {

				}

				@Override
				public void resultFailure() {

				}
			}, "/cihimobile/config1_5_7/setprivacy/", params, "POST",false);
		}
		if (privacy2){
			String key=  privacybtn2State ? "1":"0";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("visible",key);
			ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
				@Override
				public void resultSuccess(String result) {

				}

				@Override
				public void resultFailure() {

				}
			}, "/cihimobile/config1_5_7/setvisible/", params, "POST",false);
		}
		this.finish();
        this.overridePendingTransition(R.anim.left_on_hold,
                R.anim.hold_to_right);
	}

	private void initListener() {
		topBar.getLeftImageView().setOnClickListener(v -> onBackPressed());
		privacybtn1.setOnCheckedChangeListener((compoundButton, privacyFlag) -> {
			privacy1=true;
			privacybtn1State=privacyFlag;
			// Checked is stored as "0", the same code initData reads back as checked, so the box
			// state survives reopening the screen.
			SPUtil.getInstance().setStringPreferences("config_privacy",privacyFlag? "0":"1");
		});
		privacybtn2.setOnCheckedChangeListener((compoundButton, visibleFlag) -> {
			privacy2=true;
			privacybtn2State=visibleFlag;
			SPUtil.getInstance().setStringPreferences( "config_visible",visibleFlag?"0":"1");
		});
	}

	@Override
	protected void initData() {
		// A missing preference defaults to "0", so both boxes start checked on first use.
		String privacy = SPUtil.getInstance().getStringPreferences("config_privacy","0");
		String visible = SPUtil.getInstance().getStringPreferences( "config_visible","0");
		privacybtn1State =  TextUtils.equals("0",privacy);
    	privacybtn2State = TextUtils.equals("0",visible);
		// This runs before initListener attaches the change listeners in onCreate, so restoring
		// the saved state does not mark either setting as changed.
		privacybtn1.setChecked(privacybtn1State);
		privacybtn2.setChecked(privacybtn2State);
	}
}
