/*
 * Shows the details of one task passed in the intent's "task" bundle: its name, finished state,
 * points, kind and description texts, each chosen by matching the task name against a fixed list.
 * The invite task (邀请新用户) also lists the invited accounts and uses its own state and points text.
 * The set-inviter task (填写邀请人嗨号) shows a button that opens SetInviterActivity while it is
 * unfinished.
 */
package com.cynorio.ui.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;

public class TaskDetailActivity extends BaseActivity {
	private TopBarWhite topBar;
	private TextView hinoNum;
	private TextView hinosTextView;
	private Button btnBack;
	private Button setInviterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getBundleExtra("task");
		// With no bundle or no content, the method returns before setContentView, so the activity
		// stays open with no layout.
		if (data == null) {
			return;
		}
		final String task = data.getString("content");
		if (TextUtils.isEmpty(task)) {
			return;
		}
		setContentView(R.layout.activity_task_detail);
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		topBar.setTitleText(task);
		topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
			}
		});
		TextView tvName = (TextView) findViewById(R.id.tvName);
		TextView tvState = (TextView) findViewById(R.id.tvState);
		TextView points = (TextView) findViewById(R.id.tvPoints);
		TextView nature = (TextView) findViewById(R.id.task_nature);
		TextView detail1 = (TextView) findViewById(R.id.taskdetail1);
		TextView detail2 = (TextView) findViewById(R.id.taskdetail2);
		hinoNum = (TextView) findViewById(R.id.hinodesc);
		hinosTextView = (TextView) findViewById(R.id.hinos);
		setInviterBtn = (Button) findViewById(R.id.setinviterbtn);
		
		if (task.equals("邀请新用户")) {
			hinoNum.setVisibility(View.VISIBLE);
			hinosTextView.setVisibility(View.VISIBLE);
			String num = data.getString("num");
			hinoNum.setText("成功邀请：" + num + "个用户");
			String hinos = data.getString("hinos");
			if (!TextUtils.isEmpty(hinos)) {
				// The comma-separated list is written one account per line, and all spaces are
				// removed; for example "a, b" becomes "a" and "b" on two lines.
				String[] hinoArray = hinos.split(",");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < hinoArray.length; i++) {
					sb.append(hinoArray[i] + "\n");
				}
				hinosTextView.setText(sb.toString().replace(",", "").replaceAll(" ", ""));
			}
		}
		
		tvName.setText(task);
		String isFinish = data.getString("isfinish");
		// Only "1" counts as finished; null, empty or any other value shows as unfinished.
		if (!TextUtils.isEmpty(isFinish) && isFinish.equals("1")) {
			tvState.setText(getString(R.string.task_state_finished));
		} else {
			tvState.setText(getString(R.string.task_state_unfinished));
		}
		// The invite task overrides the state set just above, and further down it also overrides
		// the points text. These overrides must stay after the general cases or they would be
		// overwritten.
		if (task.equals("邀请新用户")) {
			tvState.setText(getString(R.string.task_invite_define));
		}
		String value = data.getString("value");
		// With no isfinish value the points show "-". The literal string "null" shows a fixed list
		// of four values. Anything else is shown after a plus sign.
		if (TextUtils.isEmpty(isFinish)) {
			points.setText("-");
		} else {
			if (value.equals("null")) {
				points.setText("+500、+400、+300、+100");
			} else {
				points.setText(" + " + value);
			}
		}
		if (task.equals("邀请新用户")) {
			points.setText("+" + value + "(每成功邀请三位)");
		}
		// A name with no match here leaves the detail and kind texts unset by this method.
		if (task.equals("完善个人资料")) {
			detail1.setText(R.string.task_edit_1);
			detail2.setText(R.string.task_edit_2);
			nature.setText(R.string.once_task);
		} else if (task.equals("完善相册")) {
			detail1.setText(R.string.task_photo_1);
			detail2.setText(R.string.task_photo_2);
			nature.setText(R.string.once_task);
		} else if (task.equals("今日登录")) {
			detail1.setText(R.string.task_login);
		} else if (task.equals("邀请新用户")) {
			detail1.setText(R.string.task_invite_1);
			detail2.setText(R.string.task_invite_2);
			nature.setText(R.string.accumulate_task);
			tvState.setText(tvState.getText().toString());
		} else if (task.equals("购买商品")) {
			detail1.setText(R.string.task_buyed);
			nature.setText(R.string.day_task);
		} else if (task.equals("填写邀请人嗨号")) {
			detail1.setText(R.string.task_setinviter);
			nature.setText(R.string.once_task);
			// The button becomes visible only for this task and only when isfinish is "0"; the
			// listener below is attached for every task.
			if (isFinish.equals("0")) {
				setInviterBtn.setVisibility(View.VISIBLE);
			}
		} else if (task.equals("魅力起跑线")) {
			detail1.setText(R.string.task_charm);
			nature.setText(R.string.week_task);
		} else if (task.equals("玫瑰力量")) {
			detail1.setText(R.string.task_gift);
			nature.setText(R.string.month_task);
		} else if (task.equals("精彩赞！赞！赞！")) {
			detail1.setText(R.string.task_praise);
			nature.setText(R.string.week_task);
		} else if (task.equals("我要上头条")) {
			detail1.setText(R.string.task_best);
			nature.setText(R.string.accumulate_task);
		}
		
		// Opens SetInviterActivity with the forward slide without finishing this screen.
		setInviterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SetInviterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
			}
		});
	}
}
