/*
 * Shows a paged list of recommended goods with pull-to-refresh and load-more. onViewCreated wires
 * the views and fetches the first page. Each response is parsed into GoodV7 items, appended to
 * goodV7s (the list handed to the adapter), and the adapter is then notified. The page counter is
 * shared by refresh, load-more and the response handler: refresh resets it to 1 and empties the
 * list, and a response advances it only when it returned a full page.
 */
package com.cynorio.ui.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.adapter.LinearShopAdapter;
import com.cynorio.entity.GoodV7;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearShopFragment extends BaseFragment {

    private RecyclerViewLoadMoreLayout loadMoreLayout;
    private LinearShopAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Reused for every request; only the "page" entry is overwritten each time.
     */
    private HashMap map = new HashMap();
    private List<GoodV7> goodV7s = new ArrayList<>();
    /**
     * The next page to request, starting at 1.
     */
    private int page = 1;

    public static LinearShopFragment newInstance() {
        return new LinearShopFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linearshop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLayout(view);
        getData();
    }

    private void setupLayout(View view) {

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshView);
        loadMoreLayout = (RecyclerViewLoadMoreLayout) view.findViewById(R.id.loadMoreLayout);
        recyclerView = loadMoreLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new LinearShopAdapter(goodV7s, getActivity());
        recyclerView.setAdapter(adapter);

        // Refresh goes back to page 1 and empties the list, notifying at once so the old rows
        // vanish before the new page arrives.
        pullToRefreshLayout.setOnRefreshListener(() -> {
            //刷新数据
            page = 1;
            goodV7s.clear();
            adapter.notifyDataSetChanged();
            getData();
        });
        loadMoreLayout.setOnLoadMoreListener(() -> getData());
    }

    /**
     * One callback instance serves every request, refresh and load-more alike, so results are
     * always appended to goodV7s.
     */
    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String data) {
            super.resultSuccess(data);
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("data");
                // A missing "data" array ends both indicators but leaves the has-more state as it
                // was.
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        GoodV7 goodV7 = new GoodV7();
                        goodV7.setGoodId(object1.optString("goodid"));
                        goodV7.setImgUrl(object1.optString("imgurl"));
                        goodV7.setName(object1.optString("name"));
                        goodV7.setDesc(object1.optString("desc"));
                        goodV7.setNewPrice(object1.optString("newprice"));
                        goodV7.setOldPrice(object1.optString("oldprice"));
                        goodV7.setRemainder(object1.optString("remainder"));
                        goodV7.setCount(object1.optString("count"));
                        goodV7.setRecommendHino(object1.optString("recommendhino"));
                        goodV7.setRecommendName(object1.optString("recommendname"));
                        goodV7.setRecommendHead(object1.optString("recommendhead"));
                        goodV7s.add(goodV7);
                    }
                    // Both the refresh and load-more indicators are ended, since either one may
                    // have started this request.
                    pullToRefreshLayout.refreshComplete();
                    loadMoreLayout.setLoadMoreCompleted();
                    // Ten or more items count as a full page. With 10 items on page 1, more
                    // loading stays on and page becomes 2; with 7 items, has-more turns off and
                    // page stays at 1.
                    loadMoreLayout.setHasMore(false);
                    if (len >= 10) {
                        loadMoreLayout.setHasMore(true);
                        page++;
                    }
                } else {
                    pullToRefreshLayout.refreshComplete();
                    loadMoreLayout.setLoadMoreCompleted();
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // On unparseable JSON the indicators are still ended so neither spinner keeps
                // running; items parsed before the failure stay in the list.
                e.printStackTrace();
                pullToRefreshLayout.refreshComplete();
                loadMoreLayout.setLoadMoreCompleted();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void resultFailure() {
            // A failed request only ends the indicators; page and the list stay as they were.
            super.resultFailure();
            pullToRefreshLayout.refreshComplete();
            loadMoreLayout.setLoadMoreCompleted();
            adapter.notifyDataSetChanged();
        }
    };

    private void getData() {
        // The current page is sent as a string under "page" to the recommend endpoint.
        map.put("page", String.valueOf(page));
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback,
                "/cihimobile/goods1_5_9/recommend/", map, "POST", false);
    }
}
