/*
 * Lets the user pick a place from a list and returns it to the calling screen. The list starts
 * with the current-location item, the item passed in under "poiItem", or both. Nearby pages of 20
 * POIs are then fetched asynchronously within 3000 of the current location. Each search callback
 * drops results whose title matches the passed item and appends the rest. It then sends handler
 * message 1 to show a "load more" footer or 0 to remove it. Scrolling to the end while idle
 * requests the next page. Tapping a row finishes with RESULT_OK and a new "markPoi" item. The
 * right bar button finishes with RESULT_CANCELED and the current coordinates.
 */
package com.cynorio.ui.activity.maphelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.SearchButton;
import com.cynorio.ui.widget.SearchType;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.Log;
import com.cynorio.util.StringUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位界面
 */
public class LocationSelectActivity extends BaseActivity implements
		View.OnClickListener, PoiSearch.OnPoiSearchListener {

	// 定于适配器
	private LocationSelAdapter adapter = null;
	@ViewInject(R.id.topNavigationBar)
	private TopNavigationBar topBar;
	// 附近数据
	@ViewInject(R.id.maplist)
	private ListView maplist;
	/** 页码标志 */
	private int pageNum = 0;
	/**
	 * Footer row swapped between its tvLoadMore text and its layoutLoading spinner; it stays
	 * hidden until a full page arrives.
	 */
	private View footView;
	/**
	 * Set by onScroll when the last list row, header and footer included, is visible; read when
	 * scrolling stops.
	 */
	private boolean is_divPage;
	/** 搜搜按钮 */
	private SearchButton searchButton = null;
	/** 其他页面的参数 */
	private PoiItem comePoiItem;
	/** 结果集数据 */
	private List<PoiItem> poiItemList = new ArrayList<PoiItem>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maplistlayout);

		// initData uses the @ViewInject fields topBar and maplist, which are not assigned anywhere
		// else here, so injection must run first.
		ViewUtils.inject(this);

		initData();

		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 启动定位
		LocationUtil.getCurrentLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止定位
		LocationUtil.stopCurrentLocation();
	}

	@Override
	protected void initData() {
		comePoiItem = getIntent().getParcelableExtra("poiItem");
		searchButton = new SearchButton(this);
		searchButton.setSearchType(SearchType.LOCATION);
		searchButton.setText("搜索");
		searchButton.setTag(R.id.tag_parent_view,
				findViewById(R.id.location_parents));

		footView = LayoutInflater.from(this).inflate(
				R.layout.item_load_more, null);
		footView.setVisibility(View.GONE);

		maplist.addHeaderView(searchButton);
		maplist.addFooterView(footView);
		// 加载推荐地点，如果有值，则显示
		adapter = new LocationSelAdapter(this);
		// The right button is hidden when no titled item was passed in. If the passed title
		// differs from the current location's, both rows are seeded. If it matches, only the
		// passed item is shown, so the place is not listed twice.
		if (comePoiItem == null
				|| StringUtil.isEmpty(comePoiItem.getTitle())) {
			topBar.getRightButton().setVisibility(View.GONE);
			adapter.addItemList(LocationUtil.getmLocationPoiItem().poiItem);
		} else if (!TextUtils.equals(comePoiItem.getTitle(), LocationUtil
				.getmLocationPoiItem().poiItem.getTitle())) {
			topBar.getRightButton().setVisibility(View.VISIBLE);
			adapter.addItemList(LocationUtil.getmLocationPoiItem().poiItem);
			adapter.addItemList(comePoiItem);
		} else {
			topBar.getRightButton().setVisibility(View.VISIBLE);
			adapter.addItemList(comePoiItem);
		}

		maplist.setAdapter(adapter);

		requestNearInfoData();
	}

	/**
	 * 附近数据请求
	 */
	private void requestNearInfoData() {
		// 构造检索查询类 PoiSearch.Query
		PoiSearch.Query query = new PoiSearch.Query("",
				"汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施",
				"");
		// 设置每页最多返回多少条poiitem
		query.setPageSize(20);
		// 设置查询页码，并递增到下一页
		query.setPageNum(pageNum++);

		PoiSearch poiSearch = new PoiSearch(this, query);
		// The location's x and y go into LatLonPoint as latitude and longitude.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(LocationUtil
				.getLocationXY().x, LocationUtil.getLocationXY().y), 3000));// 设置周边搜索的中心点以及区域
		poiSearch.setOnPoiSearchListener(this);

		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 数据搜索的回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int resultCode) {
		// Only a zero result code with a non-null result is parsed; any other outcome leaves the
		// list and footer as they are.
		if (resultCode == 0 && poiResult != null) {
			poiItemList.clear();
			getPoiData(poiResult);
		} else {
			Log.d("yyt", "木有查到数据啦");
		}
	}

	/**
	 * 解析数据
	 */
	private void getPoiData(final PoiResult result) {
		if (result.getPois() != null && result.getPois().size() > 0) {
			// A page holding exactly the page size of 20 may have more behind it, so message 1
			// shows the footer. A shorter page, such as 7 items, sends 0 and removes it.
			if (result.getPois().size() == 20) {
				getHandler().sendEmptyMessage(1);
			} else {
				getHandler().sendEmptyMessage(0);
			}
			List<PoiItem> items = new ArrayList<PoiItem>();
			if (comePoiItem == null
					|| StringUtil.isEmpty(comePoiItem.getTitle())) {
				items = result.getPois();
			} else {
				// Results whose title equals the passed item's are skipped, because that item is
				// already in the list from initData.
				for (PoiItem item : result.getPois()) {
					if (!TextUtils.equals(comePoiItem.getTitle(), item.getTitle()))
						items.add(item);
				}
			}

			if (items.size() > 0)
				adapter.addItemList(items);
		} else {
			getHandler().sendEmptyMessage(0);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initListener() {
		topBar.getLeftButton().setOnClickListener(this);
		topBar.getRightButton().setOnClickListener(this);
		// 点击事件
		maplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The search button is header row 0, so list position 1 maps to adapter index 0.
				PoiItem item = adapter.getItem(position - 1);
				if (position >= 1 && item != null) {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// The pick is rebuilt with id "markPoi" and the tapped item's coordinates,
					// title and snippet; that id is what the adapter marks with the selection
					// icon.
					bundle.putParcelable("poiItem", new PoiItem("markPoi",
							new LatLonPoint(item.getLatLonPoint()
									.getLatitude(), item.getLatLonPoint()
									.getLongitude()), item.getTitle(), item
									.getSnippet()));
					data.putExtras(bundle);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		maplist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is requested only when scrolling stops at the end while the footer
				// shows its text and not its spinner. Switching to the spinner first keeps another
				// stop at the end from firing a second request before message 1 restores the text.
				if (is_divPage && scrollState == SCROLL_STATE_IDLE
						&& footView.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE && footView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
					footView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
					footView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
					requestNearInfoData();
				} else if (!is_divPage && scrollState == SCROLL_STATE_IDLE) {
					footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
					footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					is_divPage = true;
				} else {
					is_divPage = false;
				}
			}
		});

	}

	/**
	 * 按钮统一处理
	 */
	@Override
	public void onClick(@NonNull View v) {
		Intent data = new Intent();
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btnTopBarRight:
			bundle = new Bundle();
			// Returns the current coordinates with an empty title and snippet under
			// RESULT_CANCELED, rather than a tapped row under RESULT_OK.
			bundle.putParcelable("poiItem", new PoiItem("markPoi",
					new LatLonPoint(LocationUtil.getLocationXY().x,
							LocationUtil.getLocationXY().y), "", ""));
			data.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, data);
			finish();
			break;
		// 返回
		case R.id.leftButton:
			finish();
			break;

		}
	}

	/**
	 * 控制状态导航
	 */
	@Override
	protected void handlerPacketMsg(Message msg) {
		switch (msg.what) {
		case 0:
			// Sent for a short or empty page: no further pages are fetched, so the footer is taken
			// out of the list.
			maplist.removeFooterView(footView);
			break;
		case 1:
			maplist.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
    		// Resets the footer from spinner back to text after a page loads, which re-arms the
    		// scroll trigger.
    		footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
    		footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// The base handler still receives every message after the footer handling.
		super.handlerPacketMsg(msg);
	}

}
