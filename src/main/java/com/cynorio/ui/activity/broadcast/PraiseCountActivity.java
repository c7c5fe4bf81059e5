/*
 * Lists the users who praised the item named by the "aid" extra. It loads pages of up to 20 users
 * through a POST request and shows them in a ListView with a loading footer. Pull-to-refresh
 * resets to page 1, and stopping at the bottom of the list fetches the next page. parsedate fills
 * lists and advances current_page; a short, oversized, empty or missing page removes the footer,
 * which ends paging until the next refresh. On exit, if the server's count differs from the "num"
 * extra, the loaded avatars are returned as the result.
 */
package com.cynorio.ui.activity.broadcast;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.adapter.PraiseCountAdapter;
import com.cynorio.entity.User;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseCountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TopNavigationBar topBar;
	private ListView praiseCountlist;
	private PraiseCountAdapter adapter;
	private PullToRefreshLayout pullToRefreshView;
	/**
	 * A null aid turns off all loading; num comes from the caller, sets the title and is compared
	 * with the server count on exit.
	 */
	private String aid = null;
	private String num = null;
	private List<User> lists = new ArrayList<User>();
	/**
	 * Count from the latest response, compared with num in exit.
	 */
	private String praisecount = "0";
	private boolean isdestory =false;
	private View footview;
	/**
	 * Set by onScroll when the last row, footer included, is visible.
	 */
	private boolean is_divPage;
	/**
	 * Next page to request; it only advances after a page with items has been parsed.
	 */
	private int current_page = 1;
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praisecountlayout);
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isdestory = true;
	}
	
	// 请求数据
	private void sendPraiseRequest() {
		try {
			JSONObject object = new JSONObject();
			object.put("aid", aid);
			object.put("page", current_page + "");
			// Set before the request so the scroll listener does not hide the loading indicator
			// while the request is in flight.
			isLoading = true;
			String url = "https://b.app-host.example/appmobile/appeal1_5_7/praisedusers/" + Api.getInstance().getUserName();
			CihiVolleyUtil.doPost(url, object, new JSONRequestCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					isLoading = false;
					// All three callbacks call doneRefresh, so the spinner stops however the
					// request ends.
					pullToRefreshView.doneRefresh();
					try {
						// If "count" or "item" is missing, the exception skips parsing, so
						// current_page does not advance and the same page is asked for next time.
						praisecount = response.getString("count");
						JSONArray array = response.getJSONArray("item");
						parsedate(array);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int errorType, String errorMessage) {
					super.onFailure(errorType, errorMessage);
					isLoading = false;
					// Only a transport failure removes the footer, which stops load-more until a
					// pull-to-refresh adds it back.
					praiseCountlist.removeFooterView(footview);
					pullToRefreshView.doneRefresh();
					ToastUtil.showHttpError();
				}
				@Override
				public void onError(int code, String message) {
					super.onError(code, message);
					isLoading = false;
					pullToRefreshView.doneRefresh();
					ToastUtil.show(message);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initListener() {
		topBar.getLeftButton().setOnClickListener(this);
		praiseCountlist.setOnItemClickListener(this);
		praiseCountlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The indicator's visibility acts as the guard: a request is sent only when it
					// is hidden, so repeated idle events at the bottom do not send duplicate
					// requests; parsedate hides it again afterwards.
					if(footview.findViewById(R.id.layoutLoading).getVisibility()==View.GONE){
						footview.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
						sendPraiseRequest();
					}
				}else if(!is_divPage && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 10, visibleItemCount 20 and totalItemCount 30, 10 + 20 =
				// 30, so the list counts as being at the bottom.
				is_divPage = (firstVisibleItem+visibleItemCount)==totalItemCount;
			}
			
		});
		
		pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(aid !=null){
					current_page = 1;
					// Puts back a footer that an earlier short page or failure removed; the count
					// check stops it from being added twice.
					if(praiseCountlist.getFooterViewsCount()==0){
						praiseCountlist.addFooterView(footview);
					}
					sendPraiseRequest();
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		aid = this.getIntent().getStringExtra("aid");
		num = this.getIntent().getStringExtra("num");
		if(num!= null){
			topBar.setTitleText(num+"个点赞");
		}
		if(aid !=null){
			// The footer stays hidden until the first page is parsed.
			footview.setVisibility(View.GONE);
			praiseCountlist.addFooterView(footview);
			adapter = new PraiseCountAdapter(PraiseCountActivity.this,lists);
			praiseCountlist.setAdapter(adapter);
			// onCreate calls initListener after initData, so posting the refresh instead of
			// calling it directly lets the refresh listener be in place when doRefresh runs.
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshView.doRefresh();
				}
			}, 100);
		}
	}
	
	@Override
	protected void initView() {
		topBar = (TopNavigationBar) this.findViewById(R.id.topNavigationBar);
		praiseCountlist = (ListView) this.findViewById(R.id.praiseCountlist);
		pullToRefreshView = (PullToRefreshLayout) this.findViewById(R.id.pullToRefreshView);
		footview = LayoutInflater.from(this).inflate(R.layout.listview_load_more, null);
	}
	
	private void exit(){
		// The result is set only when num is present and differs from the count. With num "5" and
		// count "6", the caller gets the avatars of every loaded user; with equal values, no
		// result is set.
		if(num !=null && !TextUtils.equals(praisecount, num)){
			Intent intent = new Intent();
			ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0; i < lists.size(); i++) {
				arrayList.add(lists.get(i).getAvatar());
			}
			intent.putStringArrayListExtra("lists", arrayList);
			this.setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			exit();
			break;
		}
		super.onClick(v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past lists.size() are the footer row, which has no user.
		if(position >= lists.size()){
			return;
		}
		Intent intent = new Intent(PraiseCountActivity.this,ProfileActivity.class);
		intent.putExtra("HiNum", lists.get(position).getId());
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
	}
	
	//解析数据
	private void parsedate(JSONArray array) {
		if(array !=null){
			// A page of exactly 20 keeps the footer so another page can load. A page of 12 is
			// added and then the footer is removed. More than 20 items is handled like an empty
			// page: nothing is added and the footer is removed.
			if(array.length()>0 && array.length()<=20){
				if(current_page ==1){
					// Page 1 replaces the list, so a refresh does not duplicate users.
					lists.clear();
				}
				if(array.length()<20){
					praiseCountlist.removeFooterView(footview);
				}
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject item = (JSONObject) array.get(i);
						Iterator<String> keyIterator = item.keys();
						Bundle bundle = new Bundle();
						// Every field is copied into the Bundle as a string; getString converts
						// non-string JSON values to text.
						while(keyIterator.hasNext()){
							String key = keyIterator.next();
							String value = item.getString(key);
							bundle.putString(key, value);
						}
						User mUser = new User(bundle);
						lists.add(mUser);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				footview.setVisibility(View.VISIBLE);
				footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				current_page++;
				topBar.setTitleText(praisecount+"个点赞");
				adapter.setlists(lists);
				adapter.notifyDataSetChanged();
			}else{
				praiseCountlist.removeFooterView(footview);
			}
		}else{
			praiseCountlist.removeFooterView(footview);
		}
	}
}
