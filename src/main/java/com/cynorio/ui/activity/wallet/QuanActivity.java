/*
 * Shows a paged list of QuanV7 tickets, fetched by POST from the tickets endpoint, with
 * pull-to-refresh and load-more. The "frombuy" intent extra sets the request type and is also
 * passed to QuanAdapter. getData sends the current page, and the shared httpPostCallback appends
 * each reply to quans, which the adapter displays, then advances page when a full page arrived. A
 * refresh resets page to 1 and clears the list before fetching again, and every reply or failure
 * ends both loading indicators.
 */
package com.cynorio.ui.activity.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynorio.R;
import com.cynorio.adapter.QuanAdapter;
import com.cynorio.entity.QuanV7;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.ui.widget.TopBarWhite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanActivity extends BaseActivity {

    private TopBarWhite topBar;
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerViewLoadMoreLayout loadMoreLayout;
    private RecyclerView recyclerView;
    private QuanAdapter adapter;
    /**
     * Read once from the "frombuy" extra, defaulting to false, and sent as type "1" or "0".
     */
    private boolean fromBuy;

    /**
     * Changed in place and never reassigned, so the reference handed to QuanAdapter stays the list
     * that is cleared and appended to.
     */
    private List<QuanV7> quans = new ArrayList<>();

    /**
     * Next page to request; advanced only after a full page arrives.
     */
    private int page = 1;

    /**
     * Reused for every request; getData overwrites both keys each time.
     */
    private HashMap map = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan);
        fromBuy = getIntent().getBooleanExtra("frombuy", false);
        setupLayout();
        getData();
    }

    private void setupLayout() {
        topBar = (TopBarWhite) findViewById(R.id.topBar);
        topBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshView);
        loadMoreLayout = (RecyclerViewLoadMoreLayout) findViewById(R.id.loadMoreLayout);
        recyclerView = loadMoreLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuanAdapter(this, quans, fromBuy);
        recyclerView.setAdapter(adapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a load-more request is running, so page is not reset under a
                // request already sent for a later page.
                if (!loadMoreLayout.isLoading()) {
                    page = 1;
                    // Clearing and notifying before the request empties the screen at once; the
                    // reply then appends page 1.
                    quans.clear();
                    adapter.notifyDataSetChanged();
                    getData();
                }
            }
        });
        loadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page index already advanced by the previous full reply.
                getData();
            }
        });
    }

    private void getData() {
        map.put("page", String.valueOf(page));
        map.put("type", fromBuy ? "1" : "0");
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, "/cihimobile/goods1_5_9/tickets/", map, "POST", false);
    }

    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String data) {
            super.resultSuccess(data);
            try {
                JSONObject jsonData = new JSONObject(data);
                // optJSONArray gives null when "data" is absent or not an array, which takes the
                // else branch and only ends the loading indicators.
                JSONArray jsonArray = jsonData.optJSONArray("data");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        QuanV7 quanV7 = new QuanV7();
                        quanV7.setUserTicketId(object.optString("userticketid"));
                        quanV7.setMoney(object.optString("money"));
                        quanV7.setDataEnd(object.optString("date_end"));
                        quanV7.setIsUsed(object.optString("isused"));
                        quanV7.setIsTimeOut(object.optString("istimeout"));
                        // Replies are always appended, so a refresh relies on the list having been
                        // cleared first.
                        quans.add(quanV7);
                    }
                    pullToRefreshLayout.refreshComplete();
                    loadMoreLayout.setLoadMoreCompleted();
                    // Treats the end as reached unless the page turns out full.
                    loadMoreLayout.setHasMore(false);
                    // a full page means there may be more to load
                    if (length >= 10) {
                        // 10 is taken as the page size: e.g. 10 items set hasMore and move page
                        // from 1 to 2, while 6 items leave page at 1 and load-more off.
                        loadMoreLayout.setHasMore(true);
                        page++;
                    }
                } else {
                    pullToRefreshLayout.refreshComplete();
                    loadMoreLayout.setLoadMoreCompleted();
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A parse error ends both indicators and leaves page unchanged, though items
                // parsed before the error stay in quans.
                e.printStackTrace();
                pullToRefreshLayout.refreshComplete();
                loadMoreLayout.setLoadMoreCompleted();
            }
        }

        @Override
        public void resultFailure() {
            super.resultFailure();
            // Failure leaves page and quans unchanged, so the next load-more asks for the same
            // page.
            pullToRefreshLayout.refreshComplete();
            loadMoreLayout.setLoadMoreCompleted();
        }
    };
}
