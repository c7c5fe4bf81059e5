/*
 * Shows a task list split into finished and unfinished tasks, requested once from onCreate. The
 * request callback parses the response's item array into Bundles and sorts them by their isfinish
 * flag into overTasks and needTasks, then posts Event.GET_TASKS to the activity's handler.
 * handlerPacketMsg reacts to that event by attaching OverTaskAdapter and NeedTaskAdapter, which
 * read those two shared lists directly. Binding a row gives it a TaskItemClickListener that opens
 * TaskDetailActivity with that row's Bundle, and leaving the screen plays a slide-out animation.
 */
package com.cynorio.ui.activity.found;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayTaskActivity extends BaseActivity {
	private TopBarWhite topBar;
	private ListView needTask;
	private ListView overTask;
	/**
	 * Finished tasks. Both lists are replaced with new ones on each parsed response and are read
	 * by the adapters and click listeners at the moment they run.
	 */
	private ArrayList<Bundle> overTasks;
	private ArrayList<Bundle> needTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_task);
		topBar = (TopBarWhite) findViewById(R.id.topBar);

		// The top bar's left image closes the screen through the overridden finish, so it gets the
		// same exit animation.
		topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		needTask = (ListView) findViewById(R.id.needTask);    //未完成
		overTask = (ListView) findViewById(R.id.overTask);    //完成

		// Registers the task request (GET, no parameters) together with its callback; the response
		// is handled in resultSuccess below.
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

			@Override
			public void resultSuccess(String result) {
				super.resultSuccess(result);

				try {
					JSONObject jb = new JSONObject(result);
					JSONArray ja = jb.optJSONArray("item");
					// A non-empty msg is shown as a toast even when the response also carries
					// items, so a message and a list can appear together.
					String error = jb.optString("msg");
					if (!StringUtil.isEmpty(error))
						ToastUtil.showToast(TodayTaskActivity.this, error, 0);
					// Without an item array neither list is rebuilt and GET_TASKS is not sent, so
					// the lists keep no adapter.
					if (ja != null) {
						overTasks = new ArrayList<Bundle>();
						needTasks = new ArrayList<Bundle>();
						for (int i = 0; i < ja.length(); i++) {
							Bundle bundle = new Bundle();
							JSONObject item = ja.getJSONObject(i);
							// content, isfinish and value are read with getString, which throws
							// when a key is missing; the catch below then drops the whole
							// response, while num and hinos fall back to an empty string through
							// optString.
							bundle.putString("content",
									item.getString("content"));
							bundle.putString("isfinish",
									item.getString("isfinish"));
							bundle.putString("value", item.getString("value"));
							bundle.putString("num", item.optString("num"));
							bundle.putString("hinos", item.optString("hinos"));
							// Only the exact text "1" counts as finished; "0", an empty string or
							// any other value puts the task in needTasks.
							if (bundle.getString("isfinish").equals("1")) {
								overTasks.add(bundle);
							} else {
								needTasks.add(bundle);

							}
						}
						// Both lists are complete before this message is sent, so the adapters
						// created in handlerPacketMsg never see a half-filled list.
						getHandler().sendEmptyMessage(Event.GET_TASKS);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void resultFailure() {
				super.resultFailure();
			}
		}, "/cihimobile/integral1_5_7/tasks/", null, "GET", false);

		needTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Drops a second tap that arrives too soon after the first, so one tap opens only
				// one detail screen.
				if (CommonUtils.isFastDoubleClick())
					return;
				
				Bundle bundle = (Bundle) view.getTag();
				Intent intent = new Intent(getApplicationContext(),
						TaskDetailActivity.class);
				intent.putExtra("task", bundle);

				startActivity(intent);
				overridePendingTransition(R.anim.right_to_hold,
						R.anim.hold_on_left);
			}
		});
	}
	
	@Override
	protected void handlerPacketMsg(Message msg) {
		super.handlerPacketMsg(msg);
		switch (msg.what) {

		case Event.GET_TASKS:
			// Fresh adapters are attached on every GET_TASKS, so a later response redraws both
			// lists from the newly built lists.
			overTask.setAdapter(new OverTaskAdapter());
			needTask.setAdapter(new NeedTaskAdapter());
			break;
		}
	}

	private class OverTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return overTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return overTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskHolderView tv;
			View view;
			// A holder is made only when a row is first inflated; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				tv = new TaskHolderView();

				view = LayoutInflater.from(TodayTaskActivity.this).inflate(
						R.layout.view_task_item, null);
				tv.taskImage = (ImageView) view.findViewById(R.id.taskitemiv);
				tv.taskName = (TextView) view.findViewById(R.id.tvName);
				tv.taskPoint = (TextView) view.findViewById(R.id.tvPoints);
				view.setTag(tv);
			} else {
				tv = (TaskHolderView) convertView.getTag();
				view=convertView;
			}
			// Every finished row shows the same icon, whatever the task title.
			tv.taskImage.setImageResource(R.drawable.task_over);
			tv.taskName.setText(overTasks.get(position).getString("content"));
			String tmpvalue=overTasks.get(position).getString("value");
			// Example: a value of "5" shows "+ 5", while the text "null" leaves the points field
			// blank.
			tv.taskPoint.setText(tmpvalue.equals("null")?"":("+ "+tmpvalue));
			// A new listener is attached on each bind, so a recycled row opens the task now at its
			// position rather than the one it showed before.
			view.setOnClickListener(new TaskItemClickListener(true,position));
			return view;
		}
	}

	/**
	 * Opens the detail screen for one row; overFlag selects which list the position indexes, true
	 * for overTasks and false for needTasks.
	 */
	class TaskItemClickListener implements View.OnClickListener {

		private boolean overFlag;
		private int position;
		public TaskItemClickListener(boolean overFlag,int position) {
			this.overFlag=overFlag;
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					TaskDetailActivity.class);
			// The task's Bundle travels as the "task" extra, so TaskDetailActivity sees the same
			// keys that were parsed from the response.
			intent.putExtra("task", overFlag? overTasks.get(position):needTasks.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
		}

	}

	private class NeedTaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return needTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return needTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskHolderView tv;
			View view;
			if (convertView == null) {
				tv = new TaskHolderView();
				view = LayoutInflater.from(TodayTaskActivity.this).inflate(
						R.layout.view_task_item, null);
				tv.taskImage = (ImageView) view.findViewById(R.id.taskitemiv);
				// Captures the layout's own icon before any task icon is set, so the fallback
				// branch below restores it on recycled rows instead of leaving the previous row's
				// icon.
				tv.defaultImage = tv.taskImage.getDrawable();
				tv.taskName = (TextView) view.findViewById(R.id.tvName);
				tv.taskPoint = (TextView) view.findViewById(R.id.tvPoints);
				view.setTag(tv);
			} else {
				tv = (TaskHolderView) convertView.getTag();
				view=convertView;
			}
			String task=needTasks.get(position).getString("content");
			// The icon is picked by exact task title. A title that matches none of these gets the
			// icon the row view had when it was inflated.
			if (task.equals("邀请新用户") || task.equals("精彩赞！赞！赞！") || task.equals("购买商品")) {
				tv.taskImage.setImageResource(R.drawable.task_invitenew);
			} else if (task.equals("填写邀请人嗨号") || task.equals("完善个人资料") || task.equals("完善相册") || task.equals("我要上头条") || task.equals("日常任务！")) {
				tv.taskImage.setImageResource(R.drawable.task_repeat);
			} else if(task.equals("魅力起跑线")){
				tv.taskImage.setImageResource(R.drawable.task_charm);
			} else {
				tv.taskImage.setImageDrawable(tv.defaultImage);
			}
			tv.taskName.setText(needTasks.get(position).getString("content"));
			String tmpvalue=needTasks.get(position).getString("value");
			// Same points rule as the finished list: "null" shows nothing, any other value is
			// prefixed with "+ ".
			tv.taskPoint.setText(tmpvalue.equals("null")?"":("+ "+tmpvalue));
			view.setOnClickListener(new TaskItemClickListener(false,position));
			return view;
		}
	}

	/**
	 * Per-row view cache kept in the row's tag; defaultImage is filled only by NeedTaskAdapter.
	 */
	class TaskHolderView {
		private ImageView taskImage;
		private TextView taskName;
		private TextView taskPoint;
		private Drawable defaultImage;

	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the closing slide plays for every way this screen is left
		// through finish.
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

}
