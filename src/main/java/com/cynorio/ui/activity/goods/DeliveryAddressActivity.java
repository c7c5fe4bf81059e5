/*
 * Shows the user's delivery addresses, loaded by a POST request and parsed into one Bundle per
 * address that is kept in step with the list adapter. Tapping a row returns that address to the
 * caller with result code 1. The top-bar button opens ModifyAddressActivity to add an address, and
 * the new row comes back through onActivityResult. A long press on a non-default row offers
 * deletion. Address and removal messages arriving in handlerPacketMsg also update the adapter.
 * initView must run before initData, and the progress dialog shown before each request is
 * dismissed by the response or by a handler message.
 */
package com.cynorio.ui.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.DeliveryAdapter;
import com.cynorio.common.OnClickListener;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * One Bundle per address, in server order. The add limit, the long-press lookup, onItemClick
	 * and on_back all index this list by row position, so it must match what the adapter shows.
	 */
	private List<Bundle> lists = new ArrayList<>();
	DeliveryAdapter adapter;
	CihiDialog cihiDialog;
	private TopNavigationBar topBar;
	private ListView delivery_addr_listview;
	private RelativeLayout mLayout;
	/**
	 * addrid is the id passed in by the caller's intent and handed to the adapter. addrid_str
	 * holds the id chosen by the last long press until the delete menu uses it.
	 */
	private String addrid, addrid_str = null;
	/**
	 * Request code for the add form; onActivityResult adds the returned row when this code comes
	 * back with result 1.
	 */
	public static final int REQUEST_MODIFY_ADDR = 13;
	/**
	 * Request code that onActivityResult treats as an edit of an existing row rather than an
	 * addition.
	 */
	public static final int REQUEST_MODIFY_MODIFY = 14;
	/**
	 * True between onResume and onStop; handlerPacketMsg shows server error dialogs only while
	 * this is set.
	 */
	private boolean isExist = true;

	@Override
	protected void onStop() {
		isExist = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		isExist = true;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		// initView has to come first, because initData uses topBar, the adapter, cihiDialog and
		// the list view that it assigns.
		initView();
		initData();
	}

	@Override
	protected void initData() {
		topBar.getRightButton().setVisibility(View.VISIBLE);
		topBar.setRightButtonText(getResources().getString(R.string.goods_address_add));
		topBar.getLeftButton().setVisibility(View.VISIBLE);
		topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				on_back();
			}
		});
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Adding is allowed only while fewer than four addresses are listed. With three
				// rows the form opens; with four a toast is shown instead, so this button can
				// bring the list to at most four.
				if (lists.size() < 4) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("title", getResources().getString(R.string.goods_address_add_title));
					bundle.putString("type", "add");
					// is_first tells the form whether this is the first address: an empty list
					// sends "1" and a list of two sends "0".
					if (lists.size() == 0) {
						bundle.putString("is_first", "1");
					} else {
						bundle.putString("is_first", "0");
					}
					intent.putExtras(bundle);
					intent.setClass(DeliveryAddressActivity.this, ModifyAddressActivity.class);
					startActivityForResult(intent, REQUEST_MODIFY_ADDR);
					overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
				} else {
					ToastUtil.showToast(DeliveryAddressActivity.this, getResources().getString(R.string.goods_toast_no_more), Toast.LENGTH_SHORT);
				}
			}
		});
		// The progress dialog stays up until resultSuccess or a handler message dismisses it.
		cihiDialog.showCihiDialog(this);
		Goods.setHandler(getHandler());
		HashMap<String, String> params = new HashMap<>();
		// The listener, path, empty params and POST method are passed in one call, and
		// resultSuccess receives the raw response text.
		ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
			@Override
			public void resultSuccess(String string) {
				super.resultSuccess(string);
				cihiDialog.dismissCihiDialog(DeliveryAddressActivity.this);
				try {
					JSONObject object = new JSONObject(string);
					// Status is compared as a string. optString yields an empty string for a
					// missing status, so such a response falls to the toast of its msg.
					if (object.optString("status").equals("200")) {
						JSONArray array = object.optJSONArray("data");
						// Without a data array the list is left untouched; the dialog has already
						// been dismissed above.
						if (array == null)
							return;
						int arr_length = array.length();
						for (int i = 0; arr_length > 0 && i < arr_length; i++) {
							JSONObject temp_object = array.getJSONObject(i);
							// Each address object becomes a Bundle with the same eight keys.
							// optString stores a missing field as an empty string instead of
							// leaving the key out.
							Bundle bundle = new Bundle();
							bundle.putString("addrid", temp_object.optString("addrid"));
							bundle.putString("province", temp_object.optString("province"));
							bundle.putString("city", temp_object.optString("city"));
							bundle.putString("district", temp_object.optString("district"));
							bundle.putString("addrname", temp_object.optString("addrname"));
							bundle.putString("addressee", temp_object.optString("addressee"));
							bundle.putString("phone", temp_object.optString("phone"));
							bundle.putString("default", temp_object.optString("default"));
							// Rows are appended to the existing list, so a second successful load
							// would place its rows after the ones already there.
							lists.add(bundle);
						}
						if (lists != null) {
							adapter.set_lists(lists);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.showToast(DeliveryAddressActivity.this, getResources().getString(R.string.goods_no_addresses), Toast.LENGTH_SHORT);
						}
					} else {
						ToastUtil.show(object.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void resultFailure() {
				super.resultFailure();
			}
		}, "/cihimobile/goods1_5_9/getaddress/", params, "POST", false);
		delivery_addr_listview.setOnItemLongClickListener(this);
		delivery_addr_listview.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new address saved with result 1 is added from the returned extras. If no adapter
		// exists yet, one is built first around the returned addrid.
		if (requestCode == REQUEST_MODIFY_ADDR) {
			if (resultCode == 1) {
				if (data != null && !"".equals(data)) {
					Bundle bundle = data.getExtras();
					if (null == adapter) {
						addrid = bundle.getString("addrid");
						adapter = new DeliveryAdapter(lists, this, addrid);
						delivery_addr_listview.setAdapter(adapter);
					}
					adapter.add_position(bundle);
				}
			}
		} else if (requestCode == REQUEST_MODIFY_MODIFY) {
			if (resultCode == 1) {
				if (data != null && !"".equals(data)) {
					Bundle bundle = data.getExtras();
					adapter.modify_position(bundle);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through on_back so that the first address is set as the result before
		// the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			on_back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the first address with result code 1, for example the top row of two listed. With an
	 * empty list no result is set and the activity just finishes.
	 */
	private void on_back() {
		if (lists != null && lists.size() > 0) {
			Intent intent = new Intent();
			intent.putExtras(lists.get(0));
			setResult(1, intent);
		}
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}

	@Override
	protected void handlerPacketMsg(Message msg) {
		switch (msg.what) {
			case Event.GETADDRESSES:
				cihiDialog.dismissCihiDialog(this);
				Bundle data = (Bundle) msg.obj;
				if (data != null) {
					// The error dialog appears only while the screen is visible, and processing of
					// the message continues after it.
					if (data.getString("errorcode") != null && isExist)
						ToastUtil.showhttpDialogByErrorCode(this, data.getString("errorcode"));
					// This reassigns the field, so later position lookups in onItemClick and
					// onItemLongClick read this new list.
					lists = data.getParcelableArrayList("lists");
					if (lists != null) {
						adapter.set_lists(lists);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(this, getResources().getString(R.string.goods_no_addresses), Toast.LENGTH_SHORT);
					}
				}
				break;
			case Event.REMOVEADDRESS:
				cihiDialog.dismissCihiDialog(this);
				Bundle del_data = (Bundle) msg.obj;
				if (del_data != null) {
					if (del_data.getString("errorcode") != null && isExist)
						ToastUtil.showxmppDialogByErrorCode(this, del_data.getString("errorcode"));
					String rm_addr_id = del_data.getString("addr_id");
					if (rm_addr_id != null) {
						adapter.del_addrbyid(rm_addr_id);
					}
				}
				break;
		}
	}

	@Override
	protected void initView() {
		// Id from the caller's intent; it is null when the intent has no such extra.
		addrid = getIntent().getStringExtra("addrid");
		adapter = new DeliveryAdapter(lists, this, addrid);
		mLayout = findViewById(R.id.layout);
		topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
		delivery_addr_listview = (ListView) findViewById(R.id.delivery_addr_listview);
		delivery_addr_listview.setAdapter(adapter);
		cihiDialog = CihiDialog.getInstance(this);
		// The close button finishes without setting a result and without animation, unlike
		// on_back.
		findViewById(R.id.tvClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClickNonRapid(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only rows whose "default" value is exactly "0" open the delete menu. TextUtils.equals
		// treats null as unequal, so a row without that key is ignored. Returning true consumes
		// the long press in every case, so onItemClick does not also fire.
		if(TextUtils.equals(lists.get(position).getString("default"),"0")){
			addrid_str = lists.get(position).getString("addrid");
			showAlertMenu();
		}
		return true;
	}
	/**
	 * Offers a single delete action for the address picked by the last long press. Choosing it
	 * posts type=remove with addrid_str. On status 200 the row is removed using the addrid echoed
	 * in the response data, not addrid_str.
	 */
	public void showAlertMenu() {
		List<String> actions = new ArrayList<>();
		actions.add(getResources().getString(R.string.action_delete));
		new CihiButtomPopWindow(this, "", actions, position -> {
			if (addrid_str != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("type", "remove");
				params.put("addrid", addrid_str);
				cihiDialog.showCihiDialog(this);
				Goods.setHandler(getHandler());
				ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
					@Override
					public void resultSuccess(String string) {
						super.resultSuccess(string);
						cihiDialog.dismissCihiDialog(DeliveryAddressActivity.this);
						try {
							JSONObject object = new JSONObject(string);
							if (object.optString("status").equals("200")) {
								JSONObject temp_object = object.optJSONObject("data");
								String rm_addr_id = temp_object.optString("addrid");
								if (rm_addr_id != null) {
									adapter.del_addrbyid(rm_addr_id);
								}
							} else {
								ToastUtil.show(object.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void resultFailure() {
						super.resultFailure();
					}
				}, "/cihimobile/goods1_5_9/updateaddress/", params, "POST", false);
			}
		}).showBottom(mLayout);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtras(lists.get(position));
		setResult(1, intent);
		finish();
		overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
	}
}
