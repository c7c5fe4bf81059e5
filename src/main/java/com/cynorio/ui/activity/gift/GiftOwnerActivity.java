/*
 * Shows a paged list of gift detail entries that loads twenty at a time as the list is scrolled to
 * its end. onCreate must run initView first, because initListener and initData use the top bar,
 * footer view and adapter it creates. Each request in getDetailGiftList sends the date of the last
 * item received as a cursor, and doSuccess appends the page, decides from its size whether more
 * remain, and either keeps or removes the load-more footer. The footer's child visibilities double
 * as loading state: a new request starts only while the load-more text shows and the loading
 * layout is hidden.
 */
package com.cynorio.ui.activity.gift;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.adapter.GiftOwnerAdapter;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftOwnerActivity extends BaseActivity {

    private TopNavigationBar topbar;
    private GiftOwnerAdapter adapter;
    private ListView giftList;
    /**
     * Load-more footer; its tvLoadMore, layoutLoading and extra_view children are switched between
     * the "load more" and "loading" states.
     */
    private View footview = null;
    /*滑动到底部的标志*/
    private boolean is_divPage;
    /**
     * Paging cursor: empty for the first page, then set to the date of the last item of each page,
     * which the next request sends as fromdate.
     */
    private String fromdate = "";
    /*是否有更多数据*/
    private boolean hasMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts_owner);
        // Order matters: initListener and initData use the views and adapter that initView
        // creates.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void initView() {
        topbar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        giftList = (ListView) findViewById(R.id.giftList);

        footview = LayoutInflater.from(GiftOwnerActivity.this).inflate(R.layout.item_load_more, null);
        // Hidden until a full page of twenty arrives and doSuccess shows it.
        footview.setVisibility(View.GONE);
        adapter = new GiftOwnerAdapter();
        // The footer is added before setAdapter, the order older ListView versions require for
        // footer views.
        giftList.addFooterView(footview);
        giftList.setAdapter(adapter);
    }

    private void initListener() {
        // The back button routes to onClick, where leftButton calls finish.
        topbar.getLeftButton().setOnClickListener(this);

        /**设置滑动监听*/
        giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /**判断是否属于加载更多*/
                if (hasMore && is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && footview.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE
                        && footview.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {

                    if (footview.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE) {
                        // Switches the footer to its loading state before the request; doSuccess,
                        // onFailure and onError switch it back.
                        footview.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                        footview.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                        footview.findViewById(R.id.extra_view).setVisibility(View.VISIBLE);

                        /**获取数据*/
                        getDetailGiftList();
                    }
                } else {
                    // Away from the bottom, an idle list resets the footer to its load-more text,
                    // unless a request is still loading.
                    if (!is_divPage && footview.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            /**重置状态*/
                            footview.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                            footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                            footview.findViewById(R.id.extra_view).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row, footer included. Example: first
                // 10, 8 visible, 18 total gives 10 + 8 = 18, so true.
                is_divPage = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });
    }

    @Override
    protected void initData() {
        topbar.setTitleText(getResources().getString(R.string.mine_gift));

        // The first page goes out with an empty fromdate.
        getDetailGiftList();
    }

    /**
     * 获取礼物明细数据
     */
    public void getDetailGiftList() {
        try {
            JSONObject params = new JSONObject();
            params.put("hino", Api.getInstance().getUserName());
            // Twenty per page; doSuccess compares the page size with this same number to decide
            // whether more remain.
            params.put("pagenum", "20");
            params.put("fromdate", fromdate);

            // Posts to the detail-list endpoint with the user name both in the path and in the
            // hino parameter.
            CihiVolleyUtil.doPost("https://api.example/cihimobile/gift1_5_8/detaillist/" + Api.getInstance().getUserName(), params, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // A response without an item array is treated as an empty page, which ends
                        // paging.
                        if (data.optJSONArray("item") != null) {
                            JSONArray dataArray = data.getJSONArray("item");
                            List<Gift> giftList = new ArrayList<>();

                            for (int i = 0; i < dataArray.length(); i++) {
                                Map<String, String> giftItemMap = new HashMap<>();
                                JSONObject dataGift = dataArray.getJSONObject(i);
                                // Every key of the item is copied as a string; the Gift
                                // constructor keeps only the ten it knows.
                                Iterator<String> iterator = dataGift.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();

                                    if (TextUtils.equals(key, "date")) {
                                        // Overwritten for each item, so after the loop fromdate
                                        // holds the date of the last item in the array.
                                        fromdate = dataGift.getString(key);
                                    }

                                    giftItemMap.put(key, dataGift.getString(key));
                                }
                                // An item with no keys at all produces no Gift.
                                if (!giftItemMap.isEmpty()) {
                                    giftList.add(new Gift(giftItemMap));
                                }
                            }
                            // An empty page also goes to doSuccess, which ends paging and hides
                            // the footer.
                            doSuccess(giftList);
                        } else {
                            doSuccess(new ArrayList<Gift>());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String title) {
                    // Restores the load-more text so the list can retry on the next scroll, then
                    // shows the server's title.
                    if (footview != null) {
                        footview.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                        footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    ToastUtil.show(title);
                }

                @Override
                public void onError(int responseCode, String responseMessage) {
                    // Same footer reset as onFailure, with a generic network error toast instead
                    // of a server message.
                    if (footview != null) {
                        footview.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                        footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    }
                    ToastUtil.showHttpError();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据请求成功
     */
    public void doSuccess(List<Gift> data) {
        /**判断是否更多数据*/
        if (data.size() < 20) {
            // Example: a page of 20 keeps hasMore true; a page of 7 or 0 sets it false and stops
            // scroll loading.
            hasMore = false;
        } else {
            hasMore = true;
        }

        // The page is handed to the adapter before the footer is updated, so the redraw below
        // shows both changes together.
        adapter.addGifts(data);
        if (footview != null) {
            footview.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
            footview.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        }

        // Only a full page keeps the footer; any shorter page hides it and removes it from the
        // list for good, as no later page is expected.
        if (data.size() == 20) {
            footview.setVisibility(View.VISIBLE);
        } else {
            footview.setVisibility(View.GONE);
            giftList.removeFooterView(footview);
        }
        // Redraws the list with the newly added gifts.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                break;
            // Same path as the scroll trigger: show loading, then request the page after fromdate.
            case R.id.tvLoadMore:
                footview.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                footview.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

                /**获取数据*/
                getDetailGiftList();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so leaving through the back button also plays the closing
        // slide.
        overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
    }
}
