/*
 * Shows a horizontal RecyclerView of SiboItem cards whose active item follows scrolling. The
 * constructor stores the items and reload listener, then inflates, builds the adapter, fills data
 * and hooks the scroll helper in that order. Each scroll report from CardBottomAlphaHelper stores
 * the position in SiBoCurrentPoi and passes it to SingleListViewItemActiveCalculator, and
 * onStopItem passes it again to stop that item. SiboPopUpdateEvent posts arrive on the main thread
 * and copy status and type into the matching item before the adapter is refreshed.
 */
package com.cynorio.ui.activity.broadcast.sibo.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.adapter.SiBoBottomAdapter;
import com.cynorio.entity.broadcast.SiboItem;
import com.cynorio.event.SiboPopUpdateEvent;
import com.cynorio.globalstate.SiBoCurrentPoi;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnReLoadListener;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnSiBoScrollListener;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.Log;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.cynorio.util.view.sibohome.CardBottomAlphaHelper;
import com.cynorio.util.view.sibohome.RLoopRecyclerView;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class SiBoHomeView extends RelativeLayout implements OnReLoadListener {

    @ViewInject(R.id.bottom)
    RLoopRecyclerView bottom;
    SiBoBottomAdapter bottomAdapter;
    CardBottomAlphaHelper mCardScaleHelper = new CardBottomAlphaHelper();
    private SingleListViewItemActiveCalculator mCalculator;
    /**
     * Stays -1 until the first scroll callback; refreshRecycleView and onStopItem pass it on as
     * is.
     */
    private int currentPosition = -1;
    private Context context;
    private OnReLoadListener listener;
    /**
     * Edited in place by updateSiboData and then handed to the adapter again.
     */
    List<SiboItem> siboItems;

    public SiBoHomeView(Context context, List<SiboItem> siboItems, OnReLoadListener listener) {
        super(context);
        // Registering in the constructor means events arrive from creation on; the view
        // unregisters while detached and registers again when attached.
        EventBus.getDefault().register(this);
        this.context = context;
        this.siboItems = siboItems;
        this.listener = listener;
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach follows the constructor's registration, and EventBus rejects
        // registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void init(Context context) {
        // initView must run before initData, which uses bottomAdapter.
        ViewUtils.inject(LayoutInflater.from(context).inflate(R.layout.sibo_home_item_layout, this, true));
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        bottom.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bottomAdapter = new SiBoBottomAdapter(context);
        bottomAdapter.setRecyclerView(bottom);
        // The adapter's reload requests come back to reLoad here and are forwarded to the outer
        // listener.
        bottomAdapter.setListener(this);
    }

    private void initEvent() {
        mCardScaleHelper.setListener(new OnSiBoScrollListener() {
            @Override
            public void onscroll(int dx, int currentPosition) {
                // Only the log depends on a change; refreshRecycleView runs on every scroll
                // callback.
                if (SiBoHomeView.this.currentPosition != currentPosition) {
                    SiBoHomeView.this.currentPosition = currentPosition;
                    Log.d("yyt", "currentPosition == " + SiBoHomeView.this.currentPosition);
                }
                refreshRecycleView();
            }

            @Override
            public void onscrolled() {
                Log.d("yyt", "底部滑动停止");
            }
        });
    }

    private void initData() {
        // With no items the calculator and scroll helper are never set up, so mCalculator stays
        // null and refreshRecycleView and onStopItem do nothing.
        if (ArrayUtils.isEmpty(siboItems))
            return;
        bottomAdapter.setDatas(siboItems);
        mCalculator = new SingleListViewItemActiveCalculator(bottomAdapter, new RecyclerViewItemPositionGetter(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false), bottom));
        bottom.setAdapter(bottomAdapter);
        // Starts far into the range at a whole multiple of the item count, e.g. 5 items give
        // position 5000.
        int position = siboItems.size() * 1000;
        // Set before attachToRecyclerView so the helper starts from this position.
        mCardScaleHelper.setCurrentItemPos(position);
        mCardScaleHelper.attachToRecyclerView(bottom);
    }


    @Override
    public void reLoad() {
        if (listener != null)
            listener.reLoad();
    }

    public void refreshRecycleView() {
        if (mCalculator != null) {
            // Published to the SiBoCurrentPoi singleton and then to the calculator; neither
            // happens before initData has built mCalculator.
            SiBoCurrentPoi.getInstance().setPosition(currentPosition);
            mCalculator.onScrollStateIdle(currentPosition);
        }
    }

    public void onStopItem() {
        if (mCalculator != null)
            mCalculator.onStopItem(currentPosition);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateSiboData(SiboPopUpdateEvent event) {
        // An event without an item is ignored.
        if (event == null || event.getItem() == null)
            return;
        // Matches by hino with TextUtils.equals, so two null hinos also match; only the first
        // match is updated.
        for (SiboItem item : siboItems) {
            if (TextUtils.equals(item.getHino(), event.getItem().getHino())) {
                item.setStatus(event.getItem().getStatus());
                item.setType(event.getItem().getType());
                break;
            }
        }
        // The whole list is handed to the adapter again even when no item matched.
        bottomAdapter.setDatas(siboItems);
    }

    /**
     * 以 reload 命名的重新加载回调，转发到 reLoad。
     */
    public interface OnReloadClickListener extends OnReLoadListener {
        void reload();

        default void reLoad() {
            reload();
        }
    }
}
