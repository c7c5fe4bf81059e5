/*
 * Shows one destination, passed in by intent extras, as a custom marker and offers two ways to
 * reach it. The coordinates are kept multiplied by 1E6 and divided back whenever a LatLng or
 * LatLonPoint is built. Tapping the marker tagged "daohang" opens a bottom menu. Its first action
 * hands the route to the external AMap app through a URI, and its second asks RouteSearch for a
 * driving route and draws it on this map. Both start from the last fix written to LocationUtil by
 * onLocationChanged, which does nothing else with it.
 */
package com.cynorio.ui.activity.maphelp;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.Log;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class NavigationActivity extends BaseActivity implements
		LocationSource, AMapLocationListener {
	@ViewInject(R.id.mapview)
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private UiSettings mUiSettings;
	@ViewInject(R.id.topNavigationBar)
	private TopNavigationBar topBar;
	/**
	 * Bitmap built from the inflated popup view in initOverlay and recycled in onDestroy.
	 */
	private BitmapDescriptor markerIcon = null;
	/**
	 * Degrees times 1E6; for example, a latitude extra of 31.23 is stored as 31230000.0 and turned
	 * back into 31.23 wherever it is used.
	 */
	private double mLatitudeE6;
	private double mLongitudeE6;
	private Marker mMarkerA;
	private String mName;
	private String mAddress;
	/**
	 * The inflated popup layout; it supplies the marker icon and is the view the bottom menu is
	 * shown from.
	 */
	private View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		ViewUtils.inject(this);
		mapView.onCreate(savedInstanceState);
		// initData must run before initOverlay, since the overlay needs aMap plus the coordinates
		// and name read from the intent.
		initData();
		initOverlay();
		initListener();
	}

	@Override
	protected void initData() {
		topBar.getRightImageButton().setVisibility(View.GONE);
		topBar.setRightImageButtonResource(R.drawable.more);
		mName = getIntent().getStringExtra("location_name");
		mAddress = getIntent().getStringExtra("location_addr");
		// A missing extra defaults to 0, which puts the marker at latitude 0, longitude 0.
		mLatitudeE6 = getIntent().getDoubleExtra("latitude", 0)*1E6;
		mLongitudeE6 = getIntent().getDoubleExtra("longitude", 0)*1E6;
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setLogoPosition(2);
	}

	private void initListener() {
		// 对marker设置点击监听
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			// marker对象被点击时回调的接口
			// 返回 true 则表示接口已响应事件，否则返回false
			@Override
			public boolean onMarkerClick(Marker marker) {
				String key = (String) marker.getObject();
				// Only the destination marker opens the menu; taps on any other marker are still
				// consumed without action.
				if (key != null && TextUtils.equals(key, "daohang")) {
					showAlertMenu();
				}
				return true;
			}
		});

		topBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setTitleText("位置");
	}

	public void initOverlay() {
		mView = getLayoutInflater().inflate(R.layout.popup_navigation, null);
		TextView _TextView_Title = (TextView) mView.findViewById(R.id.TextView_Title);
		TextView _TextView_SubTitle = (TextView) mView .findViewById(R.id.TextView_SubTitle);
		// An empty name leaves the title at its layout's default visibility, while an empty
		// address hides the subtitle.
		if (!StringUtil.isEmpty(mName)) {
			_TextView_Title.setText(mName);
			_TextView_Title.setVisibility(View.VISIBLE);
		}

		if (!StringUtil.isEmpty(mAddress)) {
			_TextView_SubTitle.setText(mAddress);
			_TextView_SubTitle.setVisibility(View.VISIBLE);
		} else {
			_TextView_SubTitle.setVisibility(View.GONE);
		}

		// The icon is made from mView at this point, so both texts have to be set first; the
		// marker does not follow later changes to mView.
		markerIcon = BitmapDescriptorFactory.fromView(mView);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.draggable(false).icon(markerIcon)
				.position(new LatLng(mLatitudeE6 / 1E6, mLongitudeE6 / 1E6))
				.visible(true);
		mMarkerA = aMap.addMarker(markerOption);
		// This tag is the key the marker click listener checks.
		mMarkerA.setObject("daohang");
		mMarkerA.showInfoWindow();
		// Centres the camera on the destination, keeping the zoom set in setUpMap.
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
				mLatitudeE6 / 1E6, mLongitudeE6 / 1E6)));
	}

	public void showAlertMenu() {
		List<String> actions = new ArrayList<String>();
		actions.add("高德地图");
		actions.add("显示路线");
		// mAddress is handed to the popup along with the two labels, whose list order gives the
		// index passed back to the lambda.
		new CihiButtomPopWindow(this, mAddress, actions,
				index -> {
					switch (index) {
					case 0:// 高德地图
						startAmapRoute();
						break;
					case 1:// 显示路线
						searchDriver();
						break;
					default:
						break;
					}
				}).showBottom(mView);
	}

	private void searchDriver() {
		RouteSearch routeSearch = new RouteSearch(this);
		// The start is whatever LocationUtil holds, so if no fix has been written yet, the route
		// starts from its earlier values.
		FromAndTo mFromAndTo = new FromAndTo(new LatLonPoint(
				LocationUtil.getLocationXY().x, LocationUtil.getLocationXY().y),
				new LatLonPoint(mLatitudeE6 / 1E6, mLongitudeE6 / 1E6));
		// No pass-by points, avoid polygons or avoided road are given.
		DriveRouteQuery query = new DriveRouteQuery(mFromAndTo,
				0, null, null, "");
		routeSearch.setRouteSearchListener(new OnRouteSearchListener() {

			@Override
			public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
				// A failed search returns without any message and leaves the map unchanged.
				if (errorCode != 0) {
					return;
				}
				if (result != null && result.getPaths() != null) {
					if (result.getPaths().size() > 0) {
						// Only the first path is drawn. clear() removes every overlay, including
						// the destination marker and any earlier route, before the route overlay
						// adds its own.
						final DrivePath drivePath = result.getPaths().get(0);
						aMap.clear();
						DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
								NavigationActivity.this, aMap, drivePath,
								result.getStartPos(), result.getTargetPos());
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						// Moves the camera so the whole route fits on screen.
						drivingRouteOverlay.zoomToSpan();
					}
				}
			}
			@Override
			public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
			}

		});
		routeSearch.calculateDriveRouteAsyn(query);
	}

	private void startAmapRoute() {
		StringBuilder _StringBuilder = new StringBuilder();
		// The URI carries start and destination coordinates in degrees; the name is URI-encoded
		// because it can contain spaces or non-ASCII text, and a null name becomes an empty value.
		_StringBuilder.append("androidamap://route?sourceApplication=示例应用|示例应用开发")
				//---------------------------------------------始点
				.append("&slat=")
				.append(LocationUtil.getLocationXY().x)
				.append("&slon=")
				.append(LocationUtil.getLocationXY().y)
				.append("&sname=")
				.append("我的位置")
						//---------------------------------------------目的地
				.append("&dlat=")
				.append(mLatitudeE6 / 1E6)
				.append("&dlon=")
				.append(mLongitudeE6 / 1E6)
				.append("&dname=")
				.append(mName == null ? "" : android.net.Uri.encode(mName))
				.append("&dev=0&m=0&t=2");
		try {
			Intent intent = new Intent("android.intent.action.VIEW",android.net.Uri.parse(_StringBuilder.toString()));
			intent.setAction("android.intent.action.VIEW");
            // Limiting the intent to the AMap package makes startActivity throw
            // ActivityNotFoundException when that app is missing, and the catch turns this into a
            // toast.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(this, "请先安装高德地图Android版", 0);
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are handled only while the map's location source is active.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				// Only records the fix in LocationUtil, for searchDriver and startAmapRoute.
				LocationUtil.getLocationXY().x = amapLocation.getLatitude();
				LocationUtil.getLocationXY().y = amapLocation.getLongitude();
			} else {
				// Reached only for a non-null fix with a non-zero error code, which is logged
				// together with its message.
				Log.d("nav", "定位失败," + amapLocation.getErrorCode() + ": "+ amapLocation.getErrorInfo());
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Rebuilt after each deactivate; it requests high-accuracy fixes at a 1000 ms interval.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(1000);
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
		// Location stops while paused, so LocationUtil keeps the last fix from before the pause.
		deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (null != markerIcon) {
			// Frees the marker bitmap created from the popup view.
			markerIcon.recycle();
		}
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}
}
