/*
 * Shows a user's shop orders in four tabbed OrderItemFragment pages and keeps those pages in step
 * as orders are paid, confirmed, cancelled, completed or reviewed. Messages reaching
 * handlerPacketMsg are routed by code: list results go to the page matching the code, tagged
 * "yesData" or "noData", and status changes go to every page. Event bus subscribers and
 * updateOrderAfterPaySuccess write the affected order number into the shared orderNo field, then
 * post a runnable that looks that order up in the pages and adds it to another page. Completed
 * order numbers are also stored in Api's done-orders collection, which onDestroy clears along with
 * the delete-orders collection.
 */
package com.cynorio.ui.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.event.CancelOrderEvent;
import com.cynorio.event.Event;
import com.cynorio.event.MallOpinionEvent;
import com.cynorio.event.OrderPaySuccess;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.activity.goods.OrderItemFragment;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ColorBar;
import com.cynorio.ui.widget.viewpagerindicator.indicator.transition.OnTransitionTextListener;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.utils.DisplayUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class OrdersActivity extends BaseActivity {

    public static final int ORDER_STATE_BACK = 17;
    private TopBarWhite topBarWhite;

    /**
     * Built eagerly and fixed for the activity's lifetime; the index is the tab position, and
     * handlerPacketMsg sends all-orders lists to 0, to-pay to 1, to-ship to 2 and shipped to 3.
     */
    private OrderItemFragment[] mOrderItemFragment = new OrderItemFragment[]{
            OrderItemFragment.newInstance(0),
            OrderItemFragment.newInstance(1),
            OrderItemFragment.newInstance(2),
            OrderItemFragment.newInstance(3),
    };

    /**
     * Shared by the subscribers and both runnables; a runnable reads it when it runs, not when it
     * is posted, so a later event arriving first changes which order it handles.
     */
    private String orderNo = "";
    /**
     * Holds the result code of the last MallOpinionEvent; reRunnable writes it into the order's
     * "orderstate" entry.
     */
    private int state = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_query);
        // Gives Goods this activity's handler before the pages are created.
        Goods.setHandler(getHandler());
        initView();
    }

    @Override
    protected void initView() {
        topBarWhite = (TopBarWhite) findViewById(R.id.topBarWhite);
        // A tap anywhere on the top bar acts as back, not only on its icon.
        topBarWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        FixedIndicatorView mIndicatorViewMain = (FixedIndicatorView) findViewById(R.id.indicatorMain);
        UltraViewPager mViewPagerMain = (UltraViewPager) findViewById(R.id.vpMain);
        final IndicatorViewPager mIndicatorViewPagerMain = new IndicatorViewPager(mIndicatorViewMain, mViewPagerMain);

        // 2dp in pixels; this becomes the height of the coloured bar under the selected tab.
        final int size = DisplayUtil.dp2px(2); // scrollbar's height
        final int unSelectColor = Color.parseColor("#9b9b9b");
        final int selectColor = Color.parseColor("#ee3e2c");
        mIndicatorViewPagerMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()));
        mIndicatorViewMain.setScrollBar(new ColorBar(this, selectColor, size));
        // The same size of 17 is given for both states, so moving between tabs only switches the
        // text between the selected and unselected colours.
        mIndicatorViewMain.setOnTransitionListener(new OnTransitionTextListener(17, 17, selectColor, unSelectColor));
    }

    /**
     * Empty order numbers are ignored; otherwise the lookup is posted to the handler instead of
     * run inline, the same as in updateOrderAfterPaySuccess.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void afterPaySuccess(OrderPaySuccess event) {
        if (!TextUtils.isEmpty(event.getOrderNo())) {
            orderNo = event.getOrderNo();
            // 更新订单
            getHandler().post(resultRunnable);
        }
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case 11:
                ToastUtil.showToast(this, getString(R.string.server_error), Toast.LENGTH_SHORT);
                break;
            case Event.CONFIRM_SUCCESS:
                // 更新订单状态
                for (OrderItemFragment fragment : mOrderItemFragment)
                    fragment.notifyConfirmOrder();
                break;
            case Event.CANCEL_SUCCESS:
                // msg.obj must be the cancelled order number as a String; any other type throws
                // ClassCastException here.
                String orderNo = (String) msg.obj;
                for (OrderItemFragment fragment : mOrderItemFragment)
                    fragment.notifyCancelOrder(orderNo);
                break;
            case 39:
                String doneNo = (String) msg.obj;
                for (OrderItemFragment fragment : mOrderItemFragment)
                    fragment.notifyDoneOrder(doneNo);
                break;
            case Event.GOODS_ORDERS_ALL:
                // msg.obj must be a Bundle; for example, an "orders" list of three entries sends
                // "yesData" to page 0, while a missing or empty list sends "noData" so the page
                // can show its empty state.
                if (((Bundle) msg.obj).getParcelableArrayList("orders") != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[0].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[0].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_PAY:
                // Same rule as above, for the to-pay page at index 1.
                if (((Bundle) msg.obj).getParcelableArrayList("orders") != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[1].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[1].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_POST:
                // Same rule, for page 2.
                if (((Bundle) msg.obj).getParcelableArrayList("orders") != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[2].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[2].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_POSTED:
                // Same rule, for page 3.
                if (((Bundle) msg.obj).getParcelableArrayList("orders") != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[3].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[3].sendMessage(msg, "noData");
                }
                break;
        }
    }

    /**
     * Looks orderNo up in page 0 and, only if it is not there, takes page 1's copy; any copy found
     * is added to page 2. For example, order "A" absent from page 0 but listed on page 1 gets page
     * 1's bundle appended to page 2.
     */
    private Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            OrderItemFragment orderFragment = mOrderItemFragment[0];
            Bundle order = orderFragment.getOrder(orderNo);
            if (order == null)
                order = mOrderItemFragment[1].getOrder(orderNo);
            else
                mOrderItemFragment[1].getOrder(orderNo);
            if (order != null)
                mOrderItemFragment[2].addNewOrder(order);
        }
    };

    /**
     * 更新订单状态
     *
     * @param orderNo
     */
    public void updateOrderAfterPaySuccess(String orderNo) {
        // A null or empty number does nothing, so no lookup is posted.
        if (!TextUtils.isEmpty(orderNo)) {
            this.orderNo = orderNo;
            // 更新订单
            getHandler().post(resultRunnable);
        }
    }

    /**
     * Makes every page reload its list.
     */
    private void updateOrder() {
        for (OrderItemFragment fragment : mOrderItemFragment)
            fragment.refresh();
    }

    @Subscribe
    public void receiveCancelOrderEvent(CancelOrderEvent event) {
        doneOrder(event.getOrderNo());
    }

    /**
     * The number is also kept in Api's shared collection, where it stays until onDestroy clears
     * it, before each page is told the order is done.
     */
    private void doneOrder(String orderNo) {
        this.orderNo = orderNo;
        Api.getInstance().getDoneOrders().add(orderNo);
        for (OrderItemFragment fragment : mOrderItemFragment)
            fragment.notifyDoneOrder(orderNo);
    }

    @Subscribe
    public void receiveOpinionEvent(MallOpinionEvent mallop) {
        // state is updated even when the event carries no order number, in which case no lookup
        // runs.
        state = mallop.getResultCode();
        if (mallop.getOrderNumber() != null) {
            orderNo = mallop.getOrderNumber();
            getHandler().post(reRunnable);
        }
    }

    /**
     * Uses page 0's copy when it has one; otherwise it uses the first hit from pages 1 to 3 in
     * order. Every page is still queried. For example, with no copy on page 0 and hits on pages 2
     * and 3, page 2's bundle is used. The result is stamped with state and added to page 0.
     */
    private Runnable reRunnable = new Runnable() {
        @Override
        public void run() {
            OrderItemFragment orderFragment = mOrderItemFragment[0];
            Bundle order = orderFragment.getOrder(orderNo);
            for (int i = 1; i < mOrderItemFragment.length; i++) {
                OrderItemFragment fragment = mOrderItemFragment[i];
                Bundle order2 = fragment.getOrder(orderNo);
                if (order == null) {
                    order = order2;
                }
            }
            if (order != null) {
                // The int becomes its decimal text; for example, 5 becomes "5".
                order.putString("orderstate", state + "");
                mOrderItemFragment[0].addNewOrder(order);
            }
        }
    };


    /**
     * Tab titles come from R.array.order_titles, which needs at least as many entries as there are
     * fragments, or getViewForTab throws ArrayIndexOutOfBoundsException.
     */
    private class FragmentPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames;

        public FragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabNames = getResources().getStringArray(R.array.order_titles);
        }

        @Override
        public int getCount() {
            return mOrderItemFragment.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflated only when no view is recycled; the root of item_tab_top must be a TextView
            // for the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrdersActivity.this).inflate(R.layout.item_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the same instances that handlerPacketMsg and the runnables talk to, so their
            // updates reach the pages on screen.
            return mOrderItemFragment[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared Api collections so entries do not carry over to the next time this
        // screen is opened.
        Api.getInstance().getDoneOrders().clear();
        Api.getInstance().getDeleteOrders().clear();
    }
}
