/*
 * Lets the user pick a province and city, then either hands the choice back to the caller or saves
 * it as a profile change. onCreate picks the mode from the launching intent. An extra named
 * ProfileEditNewActivity selects profile editing and loads the stored province and city from the
 * local database; otherwise the picker is preset from the values held by Api. The right button
 * then either returns result code 6 with province and city extras, or, if the selection differs
 * from the stored values, updates local user info, posts the change to the server and returns
 * RESULT_OK. Both buttons close with the same slide animation.
 */
package com.cynorio.ui.activity.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.cynorio.R;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.ProvinceCityPicker;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CityEditNewActivity extends BaseActivity {

	private ProvinceCityPicker provinceCityPicker;
	private String oldProvince;
	private String oldCity;
	private PopupWindow popWindow = null;
	/**
	 * Stays true unless the launching intent carries the ProfileEditNewActivity extra, and decides
	 * whether the right button returns the selection or saves it.
	 */
	private boolean goRegister = true;//是否进入注册流程进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_city_edit);

		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否进入注册流程
				if(goRegister){
					Intent i = new Intent();
					i.putExtra("province", provinceCityPicker.getProvince());
					i.putExtra("city", provinceCityPicker.getCity());
					setResult(6, i);
				}else{
					// 获取编辑后的省 和 市 名
					String newProvince = provinceCityPicker.getProvince();
					String newCity = provinceCityPicker.getCity();

					// A missing stored value also counts as a change, since equals against a null
					// old value is false. An unchanged selection sets no result, so the caller
					// gets the default canceled result.
					if(!newProvince.equals(oldProvince) || !newCity.equals(oldCity)) {
						HashMap<String, String> map = new HashMap<>();
						map.put("type", "location");
						map.put("province", newProvince);
						map.put("city", newCity);
						Bundle provinceMap = new Bundle();
						provinceMap.putString("province", newProvince);
						provinceMap.putString("city", newCity);
						UserinfoForHttp.getInstance().modifyUserinfo(provinceMap);
						//上传到服务器
						ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
							@Override
							public void resultSuccess(String resultInfo) {
							}
							@Override
							public void resultFailure() {
							}
						}, "/cihimobile/userinfo1_5_7/modify/", map, "POST", false);
						setResult(RESULT_OK);
					}
				}
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});
		topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});

		provinceCityPicker = (ProvinceCityPicker) findViewById(R.id.prov);
		//判断是否进入注册流程
		if(getIntent().getStringExtra("ProfileEditNewActivity")!=null) {
			goRegister = false;
			// 获取编辑前的省 与 市
			Bundle userMap = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
			if(userMap != null){
				oldProvince = userMap.getString("province");
				oldCity = userMap.getString("city");
			}
		}else {
			//从Api中获得
			String province = Api.getInstance().getProvince();
			String city = Api.getInstance().getCity();
			// 获得之后设置默认省市 和 选择对应的城市
			if (province!=null && city!=null) {
				// The preset is applied only when both values are present; otherwise the picker
				// keeps its own initial selection.
				provinceCityPicker.setProCity(province, city);
				provinceCityPicker.initPositin();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

	@Override
	protected void onDestroy() {
		if(popWindow!=null){
			popWindow.dismiss();
		}

		super.onDestroy();
	}
}
