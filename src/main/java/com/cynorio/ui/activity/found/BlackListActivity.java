/*
 * Shows the signed-in user's blacklist, filled first from the local database and then from the
 * server page by page. Items is the list the adapter displays. Each server page is parsed into
 * blackitems and merged into Items, and the whole list is written back to the database after every
 * non-empty page. Scrolling to the bottom while the footer shows tvLoadMore requests the next
 * page. A long press offers removal, which goes to the server, then the database, then Items. On
 * destroy only the first 20 entries are saved.
 */
package com.cynorio.ui.activity.found;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.BlackListAdapter;
import com.cynorio.entity.BlackUserItem;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {
	private TopBarWhite topBar;
	private View footView;
	private ListView mListView;
	BlackListAdapter adapter;
	private String mHiNum;
	private RelativeLayout mLayout;
	/**
	 * True while the last visible row is the last row of the list, footer included; recomputed on
	 * every scroll.
	 */
	private boolean is_divPage;
	/**
	 * True from sending a page request until one of its callbacks runs; while set, the footer is
	 * not reset.
	 */
	private boolean isLoading = false;
	/**
	 * Next page to request; it starts at 1 and advances only after a non-empty page.
	 */
	private int currentpage = 1;
	/**
	 * ListView position of the last long-pressed row, or -1 before any long press.
	 */
	int longposition = -1;
	/**
	 * Reused buffer of database rows, rebuilt on each update_database call.
	 */
	private List<ContentValues> values = new ArrayList<ContentValues>();
	/**
	 * Rows of the most recent server page only; Items holds the accumulated list.
	 */
	private List<BlackUserItem> blackitems = new ArrayList<BlackUserItem>();
	List<BlackUserItem> Items = new ArrayList<BlackUserItem>();
	/**
	 * Upper bound on rows written by update_database: unlimited while the screen is open, lowered
	 * to 20 in onDestroy.
	 */
	private int blackCount = Integer.MAX_VALUE;
	CihiDialog dialog;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init_view must run first, because init_data and init_listener use the views and mHiNum
		// it sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		init_view();
		init_data();
		init_listener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftImageView:
			finish();
			overridePendingTransition(R.anim.left_on_hold,
					R.anim.hold_to_right);
			break;
		}
		super.onClick(v);
	}

	private void init_listener() {
		topBar.getLeftImageView().setOnClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only the position is stored here; showAlert's callback reads it later and checks
				// it against Items.
				longposition = arg2;
				showAlert();
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				BlackUserItem mBlackUserItem = (BlackUserItem) mListView
						.getAdapter().getItem(arg2);
				// The load-more footer has no item behind it
				if (mBlackUserItem == null) {
					return;
				}
				Intent intent = null;
				intent = new Intent(BlackListActivity.this,
						ProfileActivity.class);
				intent.putExtra("HiNum", mBlackUserItem.getHiNum());
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_hold,
						R.anim.hold_on_left);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the list rests at the bottom and the footer shows
				// tvLoadMore rather than layoutLoading. The footer switches to loading first, so a
				// second idle event cannot send another request.
				if (is_divPage
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& footView.findViewById(R.id.tvLoadMore)
								.getVisibility() == View.VISIBLE
						&& footView.findViewById(R.id.layoutLoading)
								.getVisibility() == View.GONE) {
					// 当在最后一个Item，时加载更多
					footView.findViewById(R.id.tvLoadMore).setVisibility(
							View.GONE);
					footView.findViewById(R.id.layoutLoading).setVisibility(
							View.VISIBLE);
					queryblack();
				} else if (!is_divPage && !isLoading
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					footView.findViewById(R.id.tvLoadMore).setVisibility(
							View.VISIBLE);
					footView.findViewById(R.id.layoutLoading).setVisibility(
							View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with rows 10 to 19 visible out of 20, 10 + 10 == 20, so the bottom is
				// reached.
				is_divPage = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
	}

	/**
	 * Query the current page of the black list from the server
	 */
	private void queryblack() {
		// The page number for mHiNum is sent and the reply goes to parse_black. isLoading is
		// cleared on success, error and failure alike.
		try {
			JSONObject params = new JSONObject();
			params.put("page", "" + currentpage);
			isLoading = true;
			CihiVolleyUtil.doPost("https://b.service-host.example/cihimobile/roster1_5_7/blacklist/"
					+ mHiNum, params,
					new JSONRequestCallback() {

						@Override
						public void onSuccess(JSONObject obj) {
							isLoading = false;
							parse_black(obj);

						}

						public void onError(int status, String reason) {
							isLoading = false;
							ToastUtil.show(reason);
						}

						public void onFailure(int status, String reason) {
							isLoading = false;
							ToastUtil.showHttpError();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init_data() {
		adapter = new BlackListAdapter(blackitems, this);
		// The footer is added before setAdapter, as older ListView versions require, but stays
		// hidden until the first non-empty page arrives.
		footView.setVisibility(View.GONE);
		mListView.setDividerHeight(0);
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		// Cached rows show at once; the request that follows replaces them when page 1 returns
		// data.
		if (initUserListFromDb()) {
			adapter.set_blacklist(Items);
			adapter.notifyDataSetChanged();
		}
		queryblack();
	}

	private void init_view() {
		mLayout = (RelativeLayout) findViewById(R.id.layout);
		footView = LayoutInflater.from(this).inflate(R.layout.item_load_more,
				null);
		topBar = (TopBarWhite) findViewById(R.id.topBar);
		mListView = (ListView) findViewById(R.id.list);
		mHiNum = Api.getInstance().getUserName();
		dialog = CihiDialog.getInstance(BlackListActivity.this);
	}

	/**
	 * Show alert while client long clicked
	 */
	private void showAlert() {
		// The popup offers a single delete action; its callback ignores which button was chosen
		// and acts on longposition.
		final List<String> buttons = new ArrayList<String>();
		String delete = getResources().getString(R.string.action_delete);
		buttons.add(delete);
		CihiButtomPopWindow cihiButtomPopWindow = new CihiButtomPopWindow(this,
				"", buttons, position -> {
						// A long press on the footer gives a position equal to Items.size(), which
						// fails this check, so nothing is sent.
						if (longposition > -1 && longposition < Items.size()) {
							dialog.showCihiDialog(BlackListActivity.this);

							final BlackUserItem mBlackUserItem = Items
									.get(longposition);

							JSONObject params = null;
							try {

								params = new JSONObject();
								params.put("dest", mBlackUserItem.getHiNum());
								// This removal request sends type 1; the reply's own type field
								// picks the branch below.
								params.put("type", "1");
								CihiVolleyUtil.doPost(
										"https://b.service-host.example/cihimobile/roster1_5_7/black/"
										+ mHiNum, params,
										new JSONRequestCallback() {
											@Override
											public void onSuccess(JSONObject obj) {
												// The progress dialog opened above is dismissed in
												// each of the three callbacks.
												dialog.dismissCihiDialog(BlackListActivity.this);
												try {
													String type = obj
															.getString("type");
													if (TextUtils.equals(type,
															"0")) {
														// 加入
														ToastUtil.show("添加成功");
													} else if (TextUtils
															.equals(type, "1")) {
														// 取消
														DatabaseUtil dbHelper = new DatabaseUtil();
														dbHelper.open();
														// If deleteBlacklistUser returns false, Items and
														// the screen stay as they were and no toast is
														// shown.
														if (dbHelper
																.deleteBlacklistUser(
																		Api.getInstance()
																				.getUserName(),
																		mBlackUserItem.getHiNum())) {
															// The scan runs from the end so a removal does not
															// shift entries still to be checked; every entry
															// with that number is removed.
															for (int i = Items.size() - 1; i >= 0; i--) {
																if (TextUtils.equals(Items.get(i).getHiNum(), mBlackUserItem.getHiNum())) {
																	Items.remove(i);
																}
															}
															adapter.set_blacklist(Items);
															adapter.notifyDataSetChanged();
															ToastUtil
																	.showToast(
																			BlackListActivity.this,
																			"删除成功",
																			Toast.LENGTH_SHORT);
														}
														dbHelper.close();
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}

											public void onError(int status,
													String reason) {
												ToastUtil.show(reason);
												dialog.dismissCihiDialog(BlackListActivity.this);
											}

											public void onFailure(int status,
													String reason) {
												ToastUtil.showHttpError();
												dialog.dismissCihiDialog(BlackListActivity.this);
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

				});
		cihiButtomPopWindow.showBottom(mLayout);

	}

	/**
	 * Init user list from database while enter the block list activity
	 * 
	 * @return boolean true if the operation success
	 */
	private boolean initUserListFromDb() {
		DatabaseUtil dbHelper = new DatabaseUtil();
		dbHelper.open();
		List<Bundle> mBlacklist = dbHelper.queryBlacklist(mHiNum);
		dbHelper.close();
		// A null result leaves the list untouched; an empty list still counts as success and
		// clears Items.
		if (mBlacklist == null) {
			return false;
		}
		Items.clear();
		for (int i = 0; i < mBlacklist.size(); i++) {
			Bundle temp = mBlacklist.get(i);
			BlackUserItem mBlackUserItem = new BlackUserItem();
			// Database columns differ from the server's: the nickname is stored under username.
			mBlackUserItem.setHiNum(temp.getString("hino"));
			mBlackUserItem.setNickname(temp.getString("username"));
			mBlackUserItem.setAddTime(temp.getString("blacktime"));
			mBlackUserItem.setAge(temp.getString("age"));
			mBlackUserItem.setAvatar(temp.getString("head"));
			mBlackUserItem.setCareer(temp.getString("career"));
			mBlackUserItem.setProvince(temp.getString("province"));
			mBlackUserItem.setCity(temp.getString("city"));
			mBlackUserItem.setSex(temp.getString("sex"));
			mBlackUserItem.setViptime(temp.getString("viptime"));
			Items.add(mBlackUserItem);
		}
		return true;
	}

	/**
	 * Parse black list from net
	 */
	private void parse_black(JSONObject obj) {
		JSONArray Mjsonarr = null;
		if (obj != null) {
			try {
				// A reply without an item array throws JSONException, which is only logged; the
				// screen does not change.
				Mjsonarr = obj.getJSONArray("item");
				// Fewer than 20 entries is taken as the last page, and the footer is removed from
				// the list.
				if (Mjsonarr.length() < 20) {
					mListView.removeFooterView(footView);
				}
				if (Mjsonarr != null && Mjsonarr.length() > 0) {
					blackitems.clear();
					for (int i = 0; i < Mjsonarr.length(); i++) {
						BlackUserItem mItem = new BlackUserItem();
						JSONObject json = (JSONObject) Mjsonarr.get(i);
						mItem.setHiNum(json.getString("hino"));
						mItem.setNickname(json.getString("nickname"));
						mItem.setAvatar(json.getString("head"));
						mItem.setAge(json.getString("age"));
						mItem.setProvince(json.getString("province"));
						mItem.setCity(json.getString("city"));
						mItem.setCareer(json.getString("career"));
						mItem.setSex(json.getString("sex"));
						mItem.setAddTime(json.getString("blacktime"));
						if (StringUtil.isEmpty(json.getString("viptime"))) {
							mItem.setViptime("");
						} else {
							mItem.setViptime(json.getString("viptime"));
						}
						blackitems.add(mItem);
					}
					// Page 1 replaces everything, including rows from the cache; later pages
					// append. Example: a page 1 with 20 rows leaves 20 in Items and sets
					// currentpage to 2; a page 2 with 5 rows makes 25 and removes the footer.
					if (currentpage == 1) {
						// 如果是第一页重新来过
						Items.clear();
					}
					Items.addAll(blackitems);
					update_database(Items);
					adapter.set_blacklist(Items);
					adapter.notifyDataSetChanged();

					// The footer becomes visible only once some page has returned data.
					footView.setVisibility(View.VISIBLE);
					currentpage++;
				} else {
					// An empty first page clears both the screen and the database cache; an empty
					// later page changes nothing.
					if (currentpage == 1) {
						// 清空所有
						Items.clear();
						update_database(Items);
						adapter.set_blacklist(Items);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Update the modified operation to db
	 */
	private void update_database(List<BlackUserItem> list) {
		if (values.size() != 0) {
			values.clear();
		}

		// Rows at index blackCount and beyond are skipped. With 45 items and blackCount 20,
		// indexes 0 to 19 are written.
		for (int i = 0; i < list.size(); i++) {
			if (i < blackCount) {
				BlackUserItem Item = list.get(i);
				ContentValues dbValue = new ContentValues();
				dbValue.put("hino", Item.getHiNum());
				dbValue.put("username", Item.getNickname());
				dbValue.put("head", Item.getAvatar());
				dbValue.put("age", Item.getAge());
				dbValue.put("career", Item.getCareer());
				dbValue.put("city", Item.getCity());
				dbValue.put("province", Item.getProvince());
				dbValue.put("sex", Item.getSex());
				dbValue.put("blacktime", Item.getAddTime());
				dbValue.put("viptime", Item.getViptime());
				values.add(dbValue);
			}
		}
		DatabaseUtil dbhelper = new DatabaseUtil();
		dbhelper.open();
		dbhelper.updateBlacklist(Api.getInstance().getUserName(), values);
		dbhelper.close();
	}

	@Override
	protected void onDestroy() {
		// Lowering the limit before the final write leaves at most 20 rows in the cache after the
		// screen closes.
		blackCount = 20;
		update_database(Items);
		super.onDestroy();
	}

}
