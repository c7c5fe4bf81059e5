/*
 * Lets the user pick a birth date, works out an age and a zodiac sign from it, and then either
 * hands the date back to a registration caller or saves it to the server and the local database.
 * onCreate seeds the picker from today or from the stored user info, and the done button computes
 * the values. In the non-registration path, the HTTP success callback posts UPDATE_PROFILE to the
 * handler, and handlerPacketMsg then writes mDbBundle and closes the screen. The date fields are
 * static, so every instance shares them and a date picked once is offered again the next time.
 */
package com.cynorio.ui.activity.profile;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(12)
public class AgeEditActivity extends BaseActivity implements View.OnClickListener {

	private DatePicker mDatePicker;
	private Intent intent;
	/**
	 * Month is zero-based, as DatePicker uses it; all three at zero means no date has been set in
	 * this process yet.
	 */
	private static int year = 0, month = 0, day = 0;

	/**
	 * First day of each sign, indexed by zero-based month: a day before this value belongs to the
	 * previous month's sign in sConstellationArr.
	 */
	public static final int[] sConstellationEdgeDay = { 20, 19, 21, 20, 21,
			22, 23, 23, 23, 24, 23, 22 };

	public static final String[] sConstellationArr = { "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age_edit);

		intent = getIntent();
		mDatePicker = (DatePicker) findViewById(R.id.datePicker);

		TopNavigationBar topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		topNavigationBar.getLeftButton().setBackgroundResource(0);
		topNavigationBar.getRightButton().setBackgroundResource(0);

		topNavigationBar.getLeftButton().setOnClickListener(this);
		topNavigationBar.getRightButton().setOnClickListener(this);

		// 设置默认日期
		if (year == 0 && month == 0 && day == 0) {
			// Today as yyyyMMdd, split by position; the month digits are reduced by one to match
			// DatePicker.
			String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
			year = Integer.parseInt(dateStr.substring(0, 4));
			month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
			day = Integer.parseInt(dateStr.substring(6, 8));
		}

		// 不是注册流程时,读取已保存的生日
		if (intent.getStringExtra("reg") == null) {
			Bundle userinfo = DatabaseUtil.getUserInfo(Api.getInstance()
					.getUserName());
			if (userinfo != null) {
				String birth = userinfo.getString("birth");

				// Two layouts are read: a string longer than 10 chars takes month and day from
				// positions 4-6 and 6-8, otherwise the dashed yyyy-MM-dd positions 5-7 and 8-10. A
				// null or malformed value is caught here, and the fields keep whatever was
				// assigned before the failure.
				try {
					year = Integer.parseInt(birth.substring(0, 4));

					if (birth.length() > 10) {
						month = Integer.parseInt(birth.substring(4, 6)) - 1;
						day = Integer.parseInt(birth.substring(6, 8));
					} else {
						month = Integer.parseInt(birth.substring(5, 7)) - 1;
						day = Integer.parseInt(birth.substring(8, 10));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Runs on both paths, so a registration caller sees the last chosen date or today.
		mDatePicker.updateDate(year, month, day);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton: // 返回
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			break;
		case R.id.btnTopBarRight: // 完成
			// Reading back into the static fields keeps this choice as the default for the next
			// instance.
			year = mDatePicker.getYear();
			month = mDatePicker.getMonth();
			day = mDatePicker.getDayOfMonth();
			Calendar c = Calendar.getInstance();
			int currentYear = c.get(Calendar.YEAR);
			int currentMonth = c.get(Calendar.MONTH) + 1;
			int currentDay = c.get(Calendar.DAY_OF_MONTH);

			// Starts from the year difference; a birth year equal to or after the current year is
			// rejected before the birthday adjustment.
			int age = currentYear - year;
			if (age <= 0) {
				ToastUtil.showToast(this, "出生日期不正确", 0);
				return;
			}

			// month 从 0 开始,currentMonth 从 1 开始
			if (currentMonth < month + 1
					|| (currentMonth == month + 1 && currentDay < day)) {
				// Birthday not reached yet this year. For example, current month 3, day 10 with
				// month index 4 (month 5) gives 3 < 5, so a difference of 30 becomes 29.
				age--;
			}

			// 计算星座
			int constellationIndex = month;
			// Defaults to the last entry. That default is kept when a January day falls before 20,
			// because the index then drops to -1. Example: month 0, day 25 stays at index 0; month
			// 5, day 10 is below 22 and moves to index 4.
			String constellationStr = sConstellationArr[11];
			if (day < sConstellationEdgeDay[constellationIndex]) {
				constellationIndex = constellationIndex - 1;
			}
			if (constellationIndex >= 0) {
				constellationStr = sConstellationArr[constellationIndex];
			}

			// 只读取日期
			String birthday = year + "-" + String.format("%02d", month + 1)
					+ "-" + String.format("%02d", day);

			// Registration flow: nothing is sent to the server, and the age and the dashed birth
			// string go back to the caller in the result intent.
			if (intent.getStringExtra("reg") != null) {
				Intent data = new Intent();
				data.putExtra("age", "" + age);
				data.putExtra("birth", birthday);

				setResult(RESULT_OK, data);
				finish();
			} else { // 修改出生信息
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "birth");
				params.put("birthday", birthday);
				params.put("age", "" + age);
				params.put("constellation", constellationStr);

				// Filled before the request so the UPDATE_PROFILE handler has values to store;
				// they are written only after the server replies with msg success.
				mDbBundle = new Bundle();
				mDbBundle.putString("birth", birthday);
				mDbBundle.putString("age", "" + age);
				mDbBundle.putString("constellation", constellationStr);

				ApiByHTTP.getInstance().setRequestListener(
						new HttpPostCallback() {
							@Override
							public void resultSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// Any other msg, a failure callback or unparsable JSON leaves
									// the activity open with no message sent.
									if (json.optString("msg").equals("success")) {
										getHandler().sendEmptyMessage(Event.UPDATE_PROFILE);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void resultFailure() {
							}
						}, "/cihimobile/userinfo1_5_7/modify/", params,
						"POST", false);
			}
			break;
		}

	}

	private Bundle mDbBundle;

	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);

		if (msg.what == Event.UPDATE_PROFILE) {
			if (mDbBundle != null) {
				DatabaseUtil database = new DatabaseUtil();
				database.open();
				// The row is tagged with the current user name under hino before
				// insertOrUpdateUser.
				mDbBundle.putString("hino", Api.getInstance().getUserName());
				database.insertOrUpdateUser(mDbBundle);
				database.close();
			}

			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
		}
	}
}
