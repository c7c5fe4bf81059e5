/*
 * Shows the users who tipped one broadcast, identified by the "aid" intent extra, loading the list
 * page by page from the server. The first page is requested when the screen is created, and each
 * load-more gesture requests the next. Each reply's items are appended to the shared tipUsers list
 * and announced to the adapter as an inserted range. Paging stops when a page returns fewer than
 * ten items or a multiple-of-ten check fails.
 */
package com.cynorio.ui.activity.broadcast;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cynorio.R;
import com.cynorio.adapter.TipListAdapter;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播打赏列表
 */

public class TipListActivity extends BaseActivity {

    /**
     * 二级标题栏
     */
    private TopNavigationBar topBar;

    /**
     * 滑动的RecyclerView
     */
    private RecyclerViewLoadMoreLayout loadMoreLayout;

    /**
     * 内容框
     */
    private RecyclerView recyclerView;

    /**
     * 列表适配器
     */
    private TipListAdapter adapter;

    /**
     * 列表数据源
     */
    private List<BroadcastInfo.TipUser> tipUsers;

    /**
     * 广播ID
     */
    private String aid;

    /**
     * 分页参数
     */
    private int page = 1;

    /**
     * The order matters. initEvent needs the views found in initView, and initData sets the
     * adapter on the RecyclerView found there before it makes the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiplist);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        loadMoreLayout = (RecyclerViewLoadMoreLayout) findViewById(R.id.recyclerViewLoadMoreLayout);
        recyclerView = loadMoreLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        topBar = (TopNavigationBar) findViewById(R.id.topbar);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestTipUsers();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        tipUsers = new ArrayList<>();
        adapter = new TipListAdapter(tipUsers, this);
        recyclerView.setAdapter(adapter);
        // The broadcast id comes from the "aid" intent extra and is sent with every page request.
        aid = getIntent().getStringExtra("aid");
        requestTipUsers();
    }

    /**
     * Requests whichever page is current. page only advances after a full page is received, so a
     * repeated call after a short or failed reply asks for the same page again.
     */
    private void requestTipUsers() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("aid", aid);
        param.put("page", String.valueOf(page));
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, "/cihimobile/appeal1_5_8/gettipgift/", param, "POST", false);
    }

    private HttpPostCallback httpPostCallback = new HttpPostCallback() {

        @Override
        public void resultSuccess(String result) {
            super.resultSuccess(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg = jsonObject.optString("msg");
                // A non-empty "msg" is shown as a toast, and the reply's items are not read.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(TipListActivity.this, msg, 0);
                } else {
                    JSONArray item = jsonObject.optJSONArray("item");
                    // A missing "item" array counts as zero items, which ends paging below.
                    int length = item == null ? 0 : item.length();
                    for (int i = 0; i < length; i++) {
                        BroadcastInfo.TipUser tipUser = new BroadcastInfo.TipUser();
                        JSONObject tmp = item.getJSONObject(i);
                        tipUser.setHino(tmp.optString("hino"))
                                .setNickName(tmp.optString("nickname"))
                                .setHead(tmp.optString("head"))
                                .setGiftName(tmp.optString("giftname"))
                                .setViptime(tmp.optString("viptime"));
                        tipUsers.add(tipUser);
                    }
                    // The new rows sit at the end of the list. For example, with 10 rows already
                    // shown and 10 added, the count is 20 and the inserted range starts at 10 with
                    // length 10.
                    adapter.notifyItemRangeInserted(adapter.getItemCount() - length, length);
                    // A page is treated as full only when its size is a non-zero multiple of ten.
                    // For example, 7 items stops loading more, while 10 items moves on to the next
                    // page.
                    if (length == 0 || length % 10 != 0) {
                        loadMoreLayout.setHasMore(false);
                    } else {
                        page++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            super.resultFailure();
        }
    };
}
