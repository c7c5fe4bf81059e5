/*
 * Runs the main tabbed screen. It builds a pager adapter that pairs five bottom-tab layouts with
 * five page fragments by index. It also answers handler messages by switching pages, logging out
 * or showing toasts. For users in normal login mode, it asks the server for launch-screen settings
 * and stores them in preferences. MainView provides the tab containers and performs page changes,
 * and the presenter only calls into it. doInitWork does nothing and returns false until Api's
 * loginOnLine is set, so it must run after an online login exists.
 */
package com.cynorio.ui.activity.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;
import com.cynorio.event.Event;
import com.cynorio.event.LogoutEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.activity.FragmentMine;
import com.cynorio.ui.activity.FragmentMsg;
import com.cynorio.ui.activity.ShopFragment;
import com.cynorio.ui.activity.SiBoFragment;
import com.cynorio.ui.activity.broadcast.NearBroadcastFragment;
import com.cynorio.ui.activity.login.LoginActivity;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.process.MessageTask;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.util.CheckUpdate;
import com.cynorio.util.CihiApp;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainPresenter extends BaseViewPresenter<MainPresenter.MainView> {
	/**
	 * Kept as the concrete MainView so that tab building and page switching can call its methods
	 * directly.
	 */
	private final MainView mView;

	public MainPresenter(MainView view) {
		super(view);
		mView = view;
	}

	/**
	 * Tabs and pages line up by index: position 0 is SiBoFragment and 2 is ShopFragment. That is
	 * why handleMessage switches to pages 0 and 2.
	 */
	public IndicatorViewPager.IndicatorPagerAdapter getFragmentPagerAdapter(FragmentManager fragmentManager) {
		return new IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
			private int[] tabLayouts = { R.layout.item_sibo, R.layout.nav_item_broadcast, R.layout.nav_item_make_money, R.layout.item_message, R.layout.item_mine };

			// Each adapter creates its fragments once, and getFragmentForPage hands back these
			// same instances. getCount reads tabLayouts, so both arrays must keep the same length
			// and order.
			private Fragment[] fragments = { new SiBoFragment(), NearBroadcastFragment.newInstance(), new ShopFragment(),new FragmentMsg(),new FragmentMine() };

			@Override
			public int getCount() {
				return tabLayouts.length;
			}

			@Override
			public View getViewForTab(int position, View convertView, ViewGroup container) {
				// The view asks for a tab container only when none is recycled. A reused container
				// is refilled below.
				if (convertView == null) {
					convertView = mView.getTabItemLayout(position, container);
				}
				final RelativeLayout rl_bottom = (RelativeLayout) convertView.findViewById(R.id.bottomLayout);
				// Clearing first keeps a recycled tab from holding its old icon layout next to the
				// new one.
				rl_bottom.removeAllViews();
				rl_bottom.addView(LayoutInflater.from(getContext()).inflate(tabLayouts[position], null));
				return convertView;
			}

			@Override
			public Fragment getFragmentForPage(int position) {
				return fragments[position];
			}
		};
	}

	public void checkUpdate() {
		new CheckUpdate(getContext()).checkUpdate();
	}

	/**
	 * Returns true whenever an online login exists, even if the request fails. Failures are only
	 * printed or ignored.
	 */
	public boolean doInitWork() {
		if (Api.getInstance().loginOnLine == null) {
			return false;
		}
		if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "0");
				// Sends the stored launchVersion, or "0" if none was saved. A successful type "1"
				// reply overwrites it.
				params.put("version", SPUtil.getInstance().getLaunchVal("launchVersion", "0"));
				ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

					@Override
					public void resultSuccess(String result) {
						try {
							JSONObject res = new JSONObject(result);
							// Only a reply whose type is "1" is stored. getString throws if
							// android, sdate, edate, version or adurl is missing. Each value is
							// saved as it is read, so keys before the missing one stay written.
							// showtime uses optString and is saved empty when absent.
							if ((!res.optString("type").equals("")) && res.getString("type").equals("1")) {
								SPUtil.getInstance().setLaunchVal("launchImgUrl", res.getString("android"));
								SPUtil.getInstance().setLaunchVal("launchSdate", res.getString("sdate"));
								SPUtil.getInstance().setLaunchVal("launchEdate", res.getString("edate"));
								SPUtil.getInstance().setLaunchVal("launchTime", res.optString("showtime"));
								SPUtil.getInstance().setLaunchVal("launchVersion", res.getString("version"));
								SPUtil.getInstance().setLaunchVal("adurl", res.getString("adurl"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void resultFailure() {
					}
				}, "/cihimobile/config1_5_7/launchimages/", params, "POST", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {

		case Event.MAIN_PAGE_TO_SIBO:
			mView.startChangePage(0);
			break;
		case Event.MAIN_PAGE_TO_SHOP:
			mView.startChangePage(2);
			break;
		// Treated as a logout: posts LogoutEvent and returns to the first page.
		case 115:
			EventBus.getDefault().post(new LogoutEvent());
			mView.startChangePage(0);
			break;
		// LogoutEvent is posted in every case, but the full teardown needs a non-empty String in
		// message.obj. The order is: set preference flags, exit the app, switch to tourist mode,
		// tell the unread handler if one is registered, show the toast, then open LoginActivity.
		case HandlerTask.ACTIVITYMAINOUT:
			EventBus.getDefault().post(new LogoutEvent());
			String msg = (String) message.obj;
			if (!StringUtil.isEmpty(msg)) {
				SPUtil.getInstance().setBoolPreferences("CIHIisLogout", true);
				SPUtil.getInstance().setBoolPreferences("refresh", true);
				CihiApp.getInstance().exit();
				UserLoginMode.getInstance().changeToTourist(getContext());
				if (MessageTask.getInstance().getUnreadHandler() != null) {
					MessageTask.getInstance().getUnreadHandler().sendEmptyMessage(115);
				}
				ToastUtil.showLongToast(getContext(), msg, Toast.LENGTH_SHORT);
				getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			}
			break;
		case Constants.What.ADD_POINT:
			String score = (String) message.obj;
			if (!StringUtil.isEmpty(score)) {
				// The score from message.obj is appended to a fixed first-login-of-the-day text.
				// An empty or null score shows nothing.
				ToastUtil.showLongToast(getContext(), "今日首次登录, 金币+" + score, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
		// Runs after every case, including unmatched codes, so the base class sees each message
		// too.
		super.handleMessage(message);
	}

	/**
	 * Swaps the siboiv icon to the refresh image and spins it. The linear interpolator keeps the
	 * rotation at a constant speed.
	 */
	public void doRefreseIconAnim(View rootView) {
		ImageView ivTick = (ImageView) rootView.findViewById(R.id.siboiv);
		ivTick.setImageResource(R.drawable.ic_sb_bottom_refrese);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sb_bottom_rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			ivTick.startAnimation(animation);
		} else {
			ivTick.setAnimation(animation);
			ivTick.startAnimation(animation);
		}
	}

	public interface MainView extends BasePresenterView {
		void updateTabFlagNumber();

		void startChangePage(int pageIndex);

		View getTabItemLayout(int position, ViewGroup container);
	}
}
