/*
 * Shows the shop tab: a top bar whose right icon opens the shopping cart and carries a badge with
 * the cart item count, plus an indicator-driven pager of seven shop pages. The badge count lives
 * in the count field, is mirrored to preferences under "bagcount", and is set either from a server
 * reply in getBagCount or by adding deltas from AddCartEvent. The badge view is looked up in
 * onViewCreated, after setupLayout has built the top bar in onCreateView, and the first server
 * fetch happens right after that lookup.
 */
package com.cynorio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.AddCartEvent;
import com.cynorio.event.LoginSuccessEvent;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.shop.LinearShopFragment;
import com.cynorio.ui.shop.Shop1Fragment;
import com.cynorio.ui.shop.ShoppingCartActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.ui.widget.viewpagerindicator.UltraViewPager;
import com.cynorio.ui.widget.viewpagerindicator.indicator.Indicator;
import com.cynorio.ui.widget.viewpagerindicator.indicator.IndicatorViewPager;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.SPUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment {

    private TopBarWhite topBarWhite;
    private IndicatorViewPager indicatorViewPager;
    private TextView shopCartCount;
    /**
     * Current cart count behind the badge; both the server reply and the AddCartEvent deltas
     * overwrite or adjust this one value.
     */
    private int count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        setupLayout(view);
        return view;
    }


    //init layout
    private void setupLayout(View view) {
        topBarWhite = (TopBarWhite) view.findViewById(R.id.topBar);
        topBarWhite.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
            }
        });
        // Resizes the cart icon to 32dp square and centres it vertically inside the bar's
        // RelativeLayout, reusing its existing params so other rules stay in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBarWhite.getRightImageView().getLayoutParams();
        lp.width = DisplayUtil.dip2px(32);
        lp.height = DisplayUtil.dip2px(32);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        topBarWhite.getRightImageView().setLayoutParams(lp);
        //UltraViewPager
        UltraViewPager ultraViewPager = (UltraViewPager) view.findViewById(R.id.viewPager);
        // With seven pages and a limit of 7, every shop page stays alive once created instead of
        // being rebuilt when swiped away.
        ultraViewPager.setOffscreenPageLimit(7);
        Indicator indicator = (Indicator) view.findViewById(R.id.indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, ultraViewPager);
        inflater = LayoutInflater.from(getActivity());
        // Child fragment manager is used because the pages are nested inside this fragment.
        ShopFragmentAdapter adapter = new ShopFragmentAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addCartSuccess(AddCartEvent event) {
        // needUpdate asks the server for the true count, while reset only hides the badge and
        // leaves count and the stored preference unchanged.
        if (event.needUpdate()) {
            getBagCount();
        } else if (event.isReset()) {
            shopCartCount.setVisibility(View.GONE);
        } else {
            // Applies the delta locally, for example 98 plus 3 gives 101, which is stored and
            // shown as "99+". A delta that brings the count to 0 or below hides the badge.
            count = count + event.getAddCount();
            SPUtil.getInstance().setIntPreferences("bagcount", count);
            if (count > 0) {
                shopCartCount.setVisibility(View.VISIBLE);
                shopCartCount.setText(count > 99 ? "99+" : count + "");
            } else {
                shopCartCount.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void receiveLoginSuccessEvent(LoginSuccessEvent loginSuccessEvent) {
        // After login the cart belongs to a different user, so the count is fetched again from the
        // server.
        getBagCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The badge sits inside the top bar, so this lookup relies on setupLayout having already
        // run in onCreateView.
        shopCartCount = (TextView) topBarWhite.findViewById(R.id.shopCartCount);
        getBagCount();
    }

    private void getBagCount() {
        // The request sends no parameters; the server identifies the cart on its side.
        HashMap<String, String> map = new HashMap<>();
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

            @Override
            public void resultSuccess(String result) {
                super.resultSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Reads data.count as a string so the same text can be shown directly when it
                    // is 99 or less. A non-numeric value makes parseInt throw, and the generic
                    // catch leaves the badge as it was.
                    String count_s = data.optString("count");
                    count = Integer.parseInt(count_s);
                    if (count > 0) {
                        shopCartCount.setVisibility(View.VISIBLE);
                        shopCartCount.setText(count > 99 ? "99+" : count_s);
                    } else {
                        shopCartCount.setVisibility(View.GONE);
                    }
                    SPUtil.getInstance().setIntPreferences("bagcount", count);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/cartgoodscount/", map, "POST", false);
    }

    private class ShopFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Tab icons run parallel to the fragments array: the icon at each index belongs to the
         * page at the same index, which is why shop6 comes before shop5 in both.
         */
        private int[] images = {R.drawable.shop0, R.drawable.shop1, R.drawable.shop2,
                R.drawable.shop3, R.drawable.shop4, R.drawable.shop6, R.drawable.shop5};
        /**
         * All seven page fragments are created once with the adapter. The first page uses
         * LinearShopFragment, and the others are Shop1Fragment instances with different ids.
         */
        private Fragment fragments[] = {LinearShopFragment.newInstance(),
                Shop1Fragment.getInstance("1"),
                Shop1Fragment.getInstance("2"),
                Shop1Fragment.getInstance("3"),
                Shop1Fragment.getInstance("4"),
                Shop1Fragment.getInstance("6"),
                Shop1Fragment.getInstance("5")};

        public ShopFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragments array, so images must have at least as many
            // entries.
            return fragments.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Inflates a tab view only when the indicator has none to recycle; a recycled view
            // just gets its icon replaced.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.top_shop, container, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            imageView.setImageResource(images[position]);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragments[position];
        }
    }

}
