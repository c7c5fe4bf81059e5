/*
 * Shows a row of ad images in an UltraViewPager that scrolls itself and loops. setAdInfos builds
 * count + 2 pages, a copy of the last ad first and a copy of the first ad last, plus one dot per
 * ad when there are at least two, and starts on page 1. After startPlay, a Handler task advances
 * currentItem on a timer. The page change listener jumps silently off the edge copies when
 * scrolling stops and pauses advancing while the user drags. A click hands a Bundle to the
 * OnPageClickListener, chosen by ad type.
 */
package com.cynorio.ui.widget.viewpagerindicator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.goods.HotSalePresenter.AdItem.SaleAdInfo;
import com.cynorio.ui.activity.goods.MallPresenter;
import com.cynorio.util.PhotoThumbUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义广告展示view，用于多广告位自动轮播的展示
 */
public class AutoScrollLayout extends FrameLayout {

	// views列表
	private List<SimpleDraweeView> imageViews;

	// 自动轮播的ViewPager
	private UltraViewPager viewPager;

	// 用于定时的handler
	private Handler handler;

	// 是否自动轮播
	private boolean isAutoPlay;

	// 轮播延迟的时间，默认2秒
	private int delayTime;

	// 当前索引
	private int currentItem;

	// 总数量
	private int count;

	/**
	 * Width and height of each indicator dot in pixels, converted from 8dp in initData.
	 */
	private int dotSize;

	private LinearLayout layoutDot;

	private OnPageClickListener mPageClickListener;

	/**
	 * One shared instance, so showTime can remove it before adding it again and repeated
	 * setAdInfos calls never register it twice.
	 */
	private final MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();

	public AutoScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Created before initLayout and initData; the handler binds to the constructing thread's
		// looper, so the timed task runs on that thread, normally the UI thread.
		handler = new Handler();
		initLayout();
		initData();
	}

	public AutoScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoScrollLayout(Context context) {
		this(context, null);
	}

	private void initData() {
		imageViews = new ArrayList<>();
		delayTime = 2000;
		dotSize = DisplayUtil.dp2px(8);
	}

	/**
	 * 重写广告loopviewpager的布局样式
	 */
	private void initLayout() {
		// Inflated with attachToRoot true, so the findViewById calls below search the inflated
		// children; the layout must hold an UltraViewPager with id vp and a LinearLayout with id
		// ll_dot.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_scroll, this, true);
		viewPager = (UltraViewPager) findViewById(R.id.vp);
		// 重新设置切换的速度
		viewPager.setScrollDurationFactor(3);
		layoutDot = (LinearLayout) findViewById(R.id.ll_dot);

	}

	/** 设置广告 */
	public void setAdInfos(List<SaleAdInfo> list) {
		// Old pages and dots are dropped first, so a second call replaces the ads instead of
		// adding to them.
		imageViews.clear();
		layoutDot.removeAllViews();
		initAds(list);
		showTime();
	}

	private void initAds(List<SaleAdInfo> list) {
		// The list must hold at least one ad, since page 0 reads list.get(count - 1). For ads A,
		// B, C the loop builds five pages: C, A, B, C, A.
		count = list.size();
		SaleAdInfo mInfo;
		for (int i = 0; i <= count + 1; i++) {
			SimpleDraweeView view = new SimpleDraweeView(getContext());
			view.setScaleType(ScaleType.FIT_XY);
			// 设置轮播使用的图片地址，首尾各多一张用于循环衔接
			if (i == 0) {
				mInfo = list.get(count - 1);
			} else if (i == count + 1) {
				mInfo = list.get(0);
			} else {
				mInfo = list.get(i - 1);
			}
			ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(mInfo.getImgurl(), PhotoThumbUtil.PhotoThumb.MBIGW), view);
			view.setTag(mInfo);
			imageViews.add(view);
		}
		// A single ad gets no dots, so updataDotView finds no children to recolor.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
				// These margins are raw pixels, while dotSize is converted from dp.
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				imageView.setImageResource(R.drawable.bg_oval_gray);
				layoutDot.addView(imageView, layoutParams);
			}
		}
	}

	private void showTime() {
		viewPager.setAdapter(new KannerPagerAdapter());
		// 设置可获取焦点
		viewPager.setFocusable(true);
		// Page 1 is the first real ad; page 0 is the copy of the last one.
		viewPager.setCurrentItem(1);
		currentItem = 1;
		updataDotView(1);
		viewPager.removeOnPageChangeListener(pageChangeListener);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	/** 开始轮播(手动控制自动轮播与否，便于资源控制) */
	public void startPlay() {
		isAutoPlay = true;
		// Removing first keeps repeated startPlay calls from queuing the task more than once.
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayTime);
	}

	/** 停止轮播(手动控制自动轮播与否，便于资源控制) */
	public void stopPlay() {
		isAutoPlay = false;
		handler.removeCallbacks(task);
	}

	/** 定时任务 */
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (isAutoPlay) {
				// Steps through pages 1..count+1 and wraps. With 3 ads: 1→2, 2→3, 3→4, and 4 gives
				// (4 % 4) + 1 = 1.
				currentItem = (currentItem % (count + 1)) + 1;
				if (currentItem == 1) {
					viewPager.setCurrentItem(currentItem, false);
					// After the silent jump to page 1 the task reposts at once, so the next run
					// animates to page 2 without waiting a full period.
					handler.post(task);
				} else {
					viewPager.setCurrentItem(currentItem);
					// Only the first run waits delayTime; each later animated step waits 3000 ms.
					handler.postDelayed(task, 3000);
				}
			} else {
				// While paused by a drag the task keeps rechecking every 5000 ms; only stopPlay
				// removes it.
				handler.postDelayed(task, 5000);
			}
		}
	};

	class KannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages are the prebuilt views from imageViews, and the ad comes back from the tag set
			// in initAds.
			final SimpleDraweeView view = imageViews.get(position);
			final SaleAdInfo info = (SaleAdInfo) view.getTag();
			view.setOnClickListener(new com.cynorio.common.OnClickListener() {
				@Override
				public void onClickNonRapid(View v) {
					Bundle bundle = new Bundle();
					/**
					 * 跳转类型：1 广告页 0 商品详情页
					 */
					switch (info.getType()) {
					case "1":
						// 去往广告详情页
						bundle.putString("first_key", info.getWeburl());
						bundle.putString("second_key", info.getName());
						bundle.putSerializable("hotSellAdInfo", info);
						if (mPageClickListener != null) {
							mPageClickListener.onAdPageClick(v, bundle);
						}
						break;
					case "0":
						// 去往商品详情页
						MallPresenter.SaleItem.SaleInfo saleInfo = new MallPresenter.SaleItem.SaleInfo();
						// Only image url, good id, name and type are copied onto saleInfo, so the
						// desc and price entries below take whatever a new SaleInfo holds.
						saleInfo.setImgurl(info.getImgurl()).setGoodid(info.getGoodid()).setName(info.getName()).setType(info.getType());
						Bundle bundle1 = new Bundle();
						bundle1.putString("goodid", saleInfo.getGoodid());
						bundle1.putString("name", saleInfo.getName());
						bundle1.putString("desc", saleInfo.getDesc());
						bundle1.putString("imgurl", saleInfo.getImgurl());
						bundle1.putString("newprice", saleInfo.getNewprice());
						bundle1.putString("type", saleInfo.getType());
						bundle1.putString("oldprice", saleInfo.getOldprice());

						if(mPageClickListener!=null){
							mPageClickListener.onSalePageClick(v,bundle1);
						}
						break;
					// Any other type value makes the click do nothing.
					default:
						break;
					}

				}
			});

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored view for this position, the same object instantiateItem returned.
			container.removeView(imageViews.get(position));
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:// 什么都没做
				// 如果当前是首尾的衔接页，则立即切换到相应位置并取消动画效果
				if (viewPager.getCurrentItem() == 0) {
					viewPager.setCurrentItem(count, false);
				} else if (viewPager.getCurrentItem() == count + 1) {
					viewPager.setCurrentItem(1, false);
				}
				// Syncing currentItem lets the timer continue from the page the user left on.
				currentItem = viewPager.getCurrentItem();
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:// 正在滑动
				// While dragging, the running task stops advancing and only reposts itself.
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 正在滑向目标页
				isAutoPlay = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			updataDotView(position);
		}
	}

	private void updataDotView(int position) {
		// Only positions up to the number of dots are handled, so count + 1 is skipped, and
		// position 0 leaves every dot gray since no index equals -1. With 3 dots, position 2 turns
		// dot index 1 white.
		if (layoutDot.getChildCount() + 1 > position) {
			for (int i = 0; i < layoutDot.getChildCount(); i++) {
				if (position - 1 == i) {
					((ImageView) layoutDot.getChildAt(i)).setImageResource(R.drawable.bg_oval_white);
				} else {
					((ImageView) layoutDot.getChildAt(i)).setImageResource(R.drawable.bg_oval_gray);
				}
			}
		}
	}

	public void setCanScroll(boolean canScroll) {
		viewPager.setCanScroll(canScroll);
	}


	public void setPageClickListener(OnPageClickListener pageClickListener){
		mPageClickListener = pageClickListener;
	}

	/**
	 * Type "1" ads call onAdPageClick with first_key, second_key and hotSellAdInfo; type "0" ads
	 * call onSalePageClick with the sale fields.
	 */
	public interface OnPageClickListener{
		void onAdPageClick(View view,Bundle bundle);
		void onSalePageClick(View view,Bundle bundle);
	}
}
