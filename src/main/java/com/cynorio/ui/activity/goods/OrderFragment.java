/*
 * Hosts four order-list tabs in a view pager and forwards order data and order-state changes to
 * them. onCreateView registers this fragment's handler with Goods, and handlerPacketMsg routes
 * each incoming message to the tab matching its type. Event-bus subscriptions for cancelled orders
 * and mall opinions, and the payment-success entry point, share the orderNo and state fields with
 * two runnables. Each runnable looks an order up in the tabs and adds it to another tab. Api's
 * done and deleted order collections are cleared when the view is destroyed.
 */
package com.cynorio.ui.activity.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.cynorio.protocol.Api;
import com.cynorio.protocol.goods.Goods;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.FixedIndicatorView;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar.ColorBar;
import com.cynorio.ui.widget.viewpagerindicator.indicator.transition.OnTransitionTextListener;
import com.cynorio.util.ToastUtil;
import com.litesuits.common.utils.DisplayUtil;

import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class OrderFragment extends BaseFragment {
    public static final int ORDER_STATE_BACK = 17;
    /**
     * Tabs are created once with the field at indices 0 to 3. handlerPacketMsg and both runnables
     * address them by these fixed positions, and the adapter returns these same instances.
     */
    private OrderItemFragment[] mOrderItemFragment =
            {OrderItemFragment.newInstance(0)
                    , OrderItemFragment.newInstance(1)
                    , OrderItemFragment.newInstance(2)
                    , OrderItemFragment.newInstance(3)};

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here means order numbers recorded by doneOrder last only while this view
        // exists.
        Api.getInstance().getDoneOrders().clear();
        Api.getInstance().getDeleteOrders().clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers this fragment's handler before the layout is inflated, so Goods messages reach
        // handlerPacketMsg.
        Goods.setHandler(getHandler());
        return inflater.inflate(R.layout.activity_order_query,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        FixedIndicatorView indicator = (FixedIndicatorView) view.findViewById(R.id.indicatorMain);
        UltraViewPager pager = (UltraViewPager) view.findViewById(R.id.vpMain);

        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, pager);

        // The selected-tab underline is 2 dp high and drawn in the selected colour.
        int tabHeight = DisplayUtil.dp2px(2);
        int unSelectedColor = Color.parseColor("#9b9b9b");
        int selectedColor = Color.parseColor("#ee3e2c");
        // The child fragment manager ties the tab fragments' lifecycle to this fragment.
        indicatorViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()));
        indicator.setScrollBar(new ColorBar(getContext(), selectedColor, tabHeight));
        indicator.setOnTransitionListener(new OnTransitionTextListener(17, 17, selectedColor, unSelectedColor));
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        // For the four order-list messages msg.obj must be a Bundle. An absent or empty "orders"
        // list is sent to the tab as "noData", and a non-empty one as "yesData".
        switch (msg.what) {
            // All orders go to tab 0; the pay, post and posted messages below go to tabs 1, 2 and
            // 3.
            case Event.GOODS_ORDERS_ALL:
                ArrayList<Bundle> orders = ((Bundle) msg.obj).getParcelableArrayList("orders");
                if (orders != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[0].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[0].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_PAY:
                ArrayList<Bundle> orders2 = ((Bundle) msg.obj).getParcelableArrayList("orders");
                if (orders2 != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[1].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[1].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_POST:
                ArrayList<Bundle> orders3 = ((Bundle) msg.obj).getParcelableArrayList("orders");
                if (orders3 != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[2].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[2].sendMessage(msg, "noData");
                }
                break;
            case Event.GOODS_ORDERS_POSTED:
                ArrayList<Bundle> orders4 = ((Bundle) msg.obj).getParcelableArrayList("orders");
                if (orders4 != null && ((Bundle) msg.obj).getParcelableArrayList("orders").size() > 0) {
                    mOrderItemFragment[3].sendMessage(msg, "yesData");
                } else {
                    mOrderItemFragment[3].sendMessage(msg, "noData");
                }
                break;
            // Every tab is told that an order was confirmed.
            case Event.CONFIRM_SUCCESS:
                for (OrderItemFragment fragment : mOrderItemFragment) {
                    fragment.notifyConfirmOrder();
                }
                break;
            // Code 11 shows the server-error toast and then falls into default, which does nothing
            // more.
            case 11:
                ToastUtil.showToast(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT);
            default:
                break;
        }
    }


    /**
     * 支付成功后更新订单
     */
    public void updateOrderAfterPaySuccess(String orderNo) {
        // A null or empty number does nothing. The posted task sets orderNo to the paid number
        // only for the synchronous resultRunnable call. It then restores the value orderNo held
        // when the task started, so writes from the event handlers are kept.
        if (!TextUtils.isEmpty(orderNo)) {
            this.orderNo = orderNo;
            final String paidOrderNo = orderNo;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String previous = OrderFragment.this.orderNo;
                    OrderFragment.this.orderNo = paidOrderNo;
                    resultRunnable.run();
                    OrderFragment.this.orderNo = previous;
                }
            });
        }
    }

    /**
     * 更新订单
     */
    private void updateOrder() {
        for (OrderItemFragment fragment : mOrderItemFragment) {
            fragment.refresh();
        }
    }

    /**
     * Shared by both runnables, doneOrder and receiveOpinionEvent. The payment lookup uses the
     * order number it was posted with; for reRunnable, whichever writes last before it runs
     * decides the order it looks up.
     */
    private String orderNo = "";

    private Runnable resultRunnable = new Runnable() {

        @Override
        public void run() {
            // Searches tab 0 first and falls back to tab 1; an order found in either is added to
            // tab 2.
            Bundle order = mOrderItemFragment[0].getOrder(orderNo);
            if (order == null)
                order = mOrderItemFragment[1].getOrder(orderNo);
            else
                mOrderItemFragment[1].getOrder(orderNo);

            if (order != null) {
                mOrderItemFragment[2].addNewOrder(order);
            }
        }
    };

    /**
     * 收到取消订单的事件
     */
    @Subscribe
    public void receiveCancelOrderEvent(CancelOrderEvent event) {
        doneOrder(event.getOrderNo());
    }

    /**
     * 记录已完成的订单号
     */
    private void doneOrder(String orderNo) {
        // Makes the number the current orderNo and records it in Api's done collection, which
        // onDestroyView clears.
        this.orderNo = orderNo;
        Api.getInstance().getDoneOrders().add(orderNo);
    }

    private Runnable reRunnable = new Runnable() {

        @Override
        public void run() {
            // Tab 0 is checked first, then tabs 1 to 3 in order. getOrder is called on every tab,
            // and the earliest tab holding the order supplies it.
            Bundle order = mOrderItemFragment[0].getOrder(orderNo);
            for (int index = 1; index < mOrderItemFragment.length; index++) {
                Bundle order_t = mOrderItemFragment[index].getOrder(orderNo);
                if (order == null)
                    order = order_t;
            }
            if (order != null) {
                // The order's orderstate becomes the last opinion result code as a string, so a
                // code of 3 becomes "3", before the order is added to tab 0.
                order.putString("orderstate", "" + state);
                mOrderItemFragment[0].addNewOrder(order);
            }
        }
    };

    /**
     * 商城发表意见后，更改订单状态
     */
    @Subscribe
    public void receiveOpinionEvent(MallOpinionEvent event) {
        // state is updated for every event, but reRunnable is posted only when an order number is
        // present. reRunnable reads orderNo when it runs, so any later write before then changes
        // which order it moves.
        state = event.getResultCode();
        if (event.getOrderNumber() != null) {
            this.orderNo = event.getOrderNumber();
            getHandler().post(reRunnable);
        }
    }

    /**
     * Result code written by receiveOpinionEvent and read by reRunnable.
     */
    private int state = 6;

    /**
     * Pager adapter over the fixed tab array; order_titles must supply a title for each of the
     * four positions.
     */
    private class FragmentPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames;

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);

            tabNames = getResources().getStringArray(R.array.order_titles);
        }

        @Override
        public int getCount() {
            return mOrderItemFragment.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses the recycled tab view when one is given; the item_tab_top root must be a
            // TextView because of the cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_tab_top, container, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); // 设置标题导航条文字大小为17sp
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return mOrderItemFragment[position];
        }
    }
}
