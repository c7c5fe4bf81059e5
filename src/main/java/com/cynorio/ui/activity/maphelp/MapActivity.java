/*
 * Lets the user pick a place on a map and returns it to the caller. Each successful location fix
 * from an AMapLocationClient is stored in LocationUtil and passed to the map's location source,
 * and each one also installs the camera listener. When the camera stops moving, the centre point
 * is reverse-geocoded, and the nearby POIs fill the list and the info popup. Tapping a row moves
 * the camera to that POI without starting a new lookup, because the needRefresh flag suppresses
 * it. The top-bar right button returns the checked row's title, snippet and coordinates as the
 * activity result.
 */
package com.cynorio.ui.activity.maphelp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.CancelableCallback;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

@SuppressLint("InflateParams")
public class MapActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, OnClickListener {
	@ViewInject(R.id.mapview)
	private MapView mapView;
	/**
	 * Taken from mapView once in initData; the null check there keeps setUpMap from running twice.
	 */
	private AMap aMap;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null, so the my-location marker stops updating after onPause.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private UiSettings mUiSettings;
	@ViewInject(R.id.topNavigationBar)
	private TopNavigationBar topBar;
	private GeocodeSearch gecodeSearch;

	/**
	 * The map_img view of the row whose pin is currently shown; it is hidden before another row's
	 * pin is made visible.
	 */
	private View shownMarker = null;
	private View map_view;

	@ViewInject(R.id.backMapImg)
	private ImageButton backMapImg;
	
	
	//-----------------------信息弹窗-----------------------
	 @ViewInject(R.id.TextView_Title)
	 private TextView _TextView_Title;
	 
	 @ViewInject(R.id.TextView_SubTitle)
	 private TextView _TextView_SubTitle;
	 
	 @ViewInject(R.id.mapmaplayout1)
	 private LinearLayout mapAllPopView;
	
	
	//-----------------------底部-------------------------------
	@ViewInject(R.id.LinearLayout_ProgressBar)
	private LinearLayout mLinearLayout_ProgressBar;

	@ViewInject(R.id.ListView)
	private ListView mListView;

	@ViewInject(R.id.LinearLayout_ListView)
	private LinearLayout mLinearLayout_ListView;

	@ViewInject(R.id.TextView_EmptyView)
	private TextView mTextView_EmptyView;

	private AdapterPOI mAdapterPOI;

	/**
	 * True from the first onCameraChange of a move until onCameraChangeFinish, so the popup is
	 * hidden only once per move.
	 */
	private boolean cameraChanging = false;
	/**
	 * Cleared just before a row click animates the camera, so that move neither hides the popup
	 * nor triggers a reverse-geocode; onCameraChangeFinish sets it back to true in its finally
	 * block.
	 */
	private boolean needRefresh = true; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ViewUtils.inject(this);
		// The MapView must receive onCreate before getMap is called in initData; the later
		// lifecycle overrides forward to it in the same way.
		mapView.onCreate(savedInstanceState);
		initData();
		initListener();
	}

	@Override
	protected void initData() {
		mListView.setEmptyView(mTextView_EmptyView);
		mAdapterPOI = new AdapterPOI(this);
		mListView.setAdapter(mAdapterPOI);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		gecodeSearch = new GeocodeSearch(this);
		gecodeSearch.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A null result, a non-zero code or an empty POI list falls to the else branch,
				// which hides the popup and the list and shows the progress area.
				if (result != null && rCode == 0 && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getPois() != null
						&& !result.getRegeocodeAddress().getPois().isEmpty()) {
					RegeocodeAddress regeocodeAddress = result
							.getRegeocodeAddress();
					// The first POI fills the popup; when its snippet is empty, the title is shown
					// in both lines.
					_TextView_Title.setText(regeocodeAddress.getPois().get(0).getTitle());
					_TextView_SubTitle.setText(StringUtil.isEmpty(regeocodeAddress.getPois().get(0).getSnippet())?regeocodeAddress.getPois().get(0).getTitle():regeocodeAddress.getPois().get(0).getSnippet());
					mapAllPopView.setVisibility(View.VISIBLE);
					_TextView_Title.setVisibility(View.VISIBLE);
					_TextView_SubTitle.setVisibility(View.VISIBLE);
					
					if (shownMarker != null) {
						shownMarker.setVisibility(View.GONE);
					}
					// Row views are reused for the new list, so the previously shown pin is hidden
					// and forgotten here.
					shownMarker = null;
					mAdapterPOI.flag = 0;
					mAdapterPOI.setItemList(regeocodeAddress.getPois());
					mLinearLayout_ProgressBar.setVisibility(View.GONE);
					mLinearLayout_ListView.setVisibility(View.VISIBLE);
					// Checking row 0 makes the first POI the default answer for the right top-bar
					// button, which reads getCheckedItemPosition.
					mListView.setItemChecked(0, true);
					mListView.smoothScrollToPosition(0);
					mListView.setSelection(0);
				} else {
					mapAllPopView.setVisibility(View.GONE);
					mLinearLayout_ProgressBar.setVisibility(View.VISIBLE);
					mLinearLayout_ListView.setVisibility(View.GONE);
					ToastUtil.showLongToast(MapActivity.this, "木有数据啦", 0);
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Initial zoom of 14; the back-to-location button animates to this same level.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setLogoPosition(2);
	}

	private void initListener() {
		backMapImg.setOnClickListener(this);
		topBar.setOnClickListener(this);
		topBar.getRightButton().setOnClickListener(this);
		topBar.getLeftButton().setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before animateCamera so the camera listener already sees it when the move
				// starts.
				needRefresh=false;
				// After a refresh, shownMarker starts from the adapter's tmpView, so that image can
				// be hidden when another row is picked.
				if (shownMarker == null) {
					shownMarker = mAdapterPOI.tmpView;
				}
				map_view = view.findViewById(R.id.map_img);
				if (shownMarker != null) {
					shownMarker.setVisibility(View.GONE);
				}
				map_view.setVisibility(View.VISIBLE);
				shownMarker = map_view;
				// The camera pans to the row's POI over 500 ms, and the popup shows its title and
				// snippet, falling back to the title when the snippet is empty.
				PoiItem selectedItem = (PoiItem) parent.getItemAtPosition(position);
				if (null!=selectedItem) {
					aMap.animateCamera(CameraUpdateFactory
							.changeLatLng(new LatLng(selectedItem
									.getLatLonPoint().getLatitude(),
									selectedItem.getLatLonPoint().getLongitude())),500L,cancelableCallback);
					mapAllPopView.setVisibility(View.VISIBLE);
					_TextView_Title.setVisibility(View.VISIBLE);
					_TextView_SubTitle.setVisibility(View.VISIBLE);
					_TextView_Title.setText(selectedItem.getTitle());
					_TextView_SubTitle.setText(StringUtil.isEmpty(selectedItem.getSnippet())?selectedItem.getTitle():selectedItem.getSnippet());
				}
			}
		});
	}

	@Override
	public void onClick(@NonNull View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.btnTopBarRight:
			// Reads the row checked by the last refresh or click; if no item comes back, a toast
			// asks the user to choose.
			PoiItem _PoiItem =(PoiItem) mListView.getItemAtPosition(mListView.getCheckedItemPosition());
			if(null == _PoiItem){
				ToastUtil.showToast(this, "请选择一个位置", 0);
			}else{
				// A POI without a title is refused. The text extra joins title and snippet with a
				// comma, for example "Park,Main St", or "Park,Park" when the snippet is empty;
				// latitude and longitude go in as doubles.
				if(!StringUtil.isEmpty(_PoiItem.getTitle())){
					Intent intent = new Intent();
					intent.putExtra("text", _PoiItem.getTitle()+","
							+ (StringUtil.isEmpty(_PoiItem.getSnippet())? _PoiItem.getTitle():_PoiItem.getSnippet() ));
					intent.putExtra("latitude", _PoiItem.getLatLonPoint()
							.getLatitude());
					intent.putExtra("longitude", _PoiItem.getLatLonPoint()
							.getLongitude());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					ToastUtil.showToast(this, "当前位置无法准确定位", 0);
				}
			}

			break;
		case R.id.backMapImg:
			// A zero latitude or longitude counts as no stored fix, so the button does nothing
			// until onLocationChanged has written LocationUtil.
			if (LocationUtil.getLocationXY().x != 0 && LocationUtil.getLocationXY().y != 0) {
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtil.getLocationXY().x, LocationUtil.getLocationXY().y), 14),500L,cancelableCallback);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored while no listener is attached, and fixes with a non-zero error code
		// are dropped without any message.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				LocationUtil.getLocationXY().x = amapLocation.getLatitude();
				LocationUtil.getLocationXY().y = amapLocation.getLongitude();

				// The camera listener is installed again on every successful fix, replacing the
				// earlier one, so this code starts no geocode refresh before the first fix.
				aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
 
					@Override
					public void onCameraChangeFinish(
							CameraPosition cameraPosition) {
						try {
							if(needRefresh){
								mLinearLayout_ListView.setVisibility(View.GONE);
								mLinearLayout_ProgressBar.setVisibility(View.VISIBLE);
								LatLng latLon = cameraPosition.target;
								// Looks up POIs around the camera target with a radius of 3000;
								// the answer arrives in onRegeocodeSearched, and the progress area
								// stays visible until then.
								RegeocodeQuery query = new RegeocodeQuery(
										new LatLonPoint(latLon.latitude, latLon.longitude), 3000f, "autonavi");
								gecodeSearch.getFromLocationAsyn(query);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							needRefresh=true;
							cameraChanging=false;
						}
					}

					@Override
					public void onCameraChange(CameraPosition arg0) {
						if (!cameraChanging && needRefresh) {//地图开始移动时隐藏信息弹窗
							mapAllPopView.setVisibility(View.GONE);
						}
						cameraChanging = true;
					}
				});

				// Passing the fix on lets the map draw the my-location marker.
				mListener.onLocationChanged(amapLocation);
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built once per activate/deactivate cycle: deactivate destroys and nulls
		// it, so a later activate creates a new one. It asks for repeated fixes every 2000 ms in
		// high-accuracy mode, with address data and with mock locations disabled.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();

			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setOnceLocation(false);
			mLocationOption.setWifiActiveScan(true);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(2000);
			mlocationClient.setLocationOption(mLocationOption);

		}
		mlocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping location here means no fixes, and no newly installed camera listener, arrive
		// while the activity is paused.
		deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}
	
	/**
	 * Passed to both animateCamera calls; nothing happens when an animation finishes or is
	 * cancelled.
	 */
	private CancelableCallback cancelableCallback = new CancelableCallback() {
		@Override
		public void onFinish() {

		}
		@Override
		public void onCancel() {

		}
	};

}
