/*
 * Second registration step: the user enters a password twice, and once it is checked it is
 * forwarded with the incoming tel and uuid to RegisterThreeActivity. A receiver for the
 * "action.FinishReg2" broadcast lets other screens close this one; it is registered in onCreate
 * and unregistered in onDestroy. The static instance points at the live activity and is cleared on
 * destroy only while it still refers to this one.
 */
package com.cynorio.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 业务层--设置密码
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener {
	private TopBarWhite topBar;
	private EditText register_pass, register_repass;
	private Button clear_pass, clear_repass, next;
	/**
	 * These are overwritten from the launching intent in onCreate, so they become null if the
	 * extras are missing, and they are forwarded unchanged.
	 */
	private String tel = "", uuid = "";
	public static BaseActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		instance = this;
		tel = getIntent().getStringExtra("tel");
		uuid = getIntent().getStringExtra("uuid");
		initView();
		initListener();
		// Registration here is paired with unregisterReceiver in onDestroy; registering without
		// that pairing would leak the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.FinishReg2");
		registerReceiver(receiver, filter);
	}

	/**
	 * As a field initializer this runs before onCreate, so the receiver already exists when it is
	 * registered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.FinishReg2"))
				finish();
		}
	};

	@Override
	protected void initView() {
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		register_pass = (EditText) findViewById(R.id.register_pass);
		register_repass = (EditText) findViewById(R.id.register_repass);
		clear_pass = (Button) findViewById(R.id.clear_pass);
		clear_repass = (Button) findViewById(R.id.clear_repass);
		next = (Button) findViewById(R.id.next);
	}

	private void initListener() {
		topBar.getLeftImageView().setOnClickListener(this);
		next.setOnClickListener(this);
		clear_pass.setOnClickListener(this);
		clear_repass.setOnClickListener(this);
		register_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the field has text, and it hides again
				// after clear_pass empties it.
				if (register_pass.getText().length() > 0)
					clear_pass.setVisibility(View.VISIBLE);
				else
					clear_pass.setVisibility(View.GONE);

				// Input is capped at 20 characters: pasting 25 keeps the first 20 and shows a
				// toast. The setText call fires this watcher again with 20 characters, which
				// passes the check, so it does not loop.
				if (s.toString().length() > 20) {
					ToastUtil.showToast(RegisterTwoActivity.this, "密码长度过长",
							0);
					String pass = s.toString().substring(0, 20);
					register_pass.setText(pass);
					// 光标移到截断后的末尾
					CharSequence charSequence = register_pass.getText();
					// setText moves the cursor to the start, so it is placed back at the end of
					// the truncated text.
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, pass.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		register_repass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (register_repass.getText().length() > 0)
					clear_repass.setVisibility(View.VISIBLE);
				else
					clear_repass.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImageView:
			onBack();
			break;
		case R.id.next:
			// Checks run in order: a length of at least 6 (5 is rejected, 6 passes), a non-empty
			// repeat, then an exact match. Only the last case moves on to the next step.
			if (register_pass.getText().length() <= 5)
				ToastUtil.showToast(this, "密码过于简单", 0);
			else if (register_repass.getText().length() == 0)
				ToastUtil.showToast(this, "请输入重复密码", 0);
			else if (register_pass
					.getText()
					.toString()
					.equals(register_repass.getText().toString())) {
				MobclickAgent.onEvent(RegisterTwoActivity.this, "regist_3");
				// The repeat field is sent as the password; at this point it equals the first
				// field.
				startActivity(new Intent(RegisterTwoActivity.this,
						RegisterThreeActivity.class).putExtra("uuid", uuid)
						.putExtra("password",
								register_repass.getText().toString())
						.putExtra("tel", tel));
				overridePendingTransition(R.anim.right_to_hold,
						R.anim.hold_on_left);
			} else
				ToastUtil.showToast(this, "两次密码不一致", 0);

			break;
		case R.id.clear_pass:
			register_pass.setText("");
			break;
		case R.id.clear_repass:
			register_repass.setText("");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// The static field is cleared only if it still points here, so a newer instance created
		// before this one is destroyed keeps its reference.
		if (instance == this)
			instance = null;
	}

	/**
	 * Closes this step and plays the reverse of the forward transition used when advancing.
	 */
	private void onBack() {
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}
}
