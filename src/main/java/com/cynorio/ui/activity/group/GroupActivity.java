/*
 * Shows a group home screen with two lists: a short recruit list and a paged, three-column hot
 * list, both fetched by POST to the same grouplist path. Each response reaches the shared
 * httpPostCallback, which turns its items into a list of Bundles and posts it to the activity's
 * handler. handlerPacketMsg then fills the matching adapter and advances the paging cursor. The
 * hot query's parameters live in queryMaps, and every later page request resends that map after
 * the previous response has updated its date and page. The next page is requested either when the
 * scroll view reaches the bottom or when the user taps the footer.
 */
package com.cynorio.ui.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cynorio.R;
import com.cynorio.adapter.GroupAdapter;
import com.cynorio.adapter.HotGroupAdapter;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.group.Group;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.GroupScrollView;
import com.cynorio.ui.widget.SearchButton;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.UserLoginMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity {
    private TopBarWhite topBar;
    private RecyclerView groupRecyclerView;
    RecyclerView recyclerView;
    private GroupScrollView groupScrollView;
    private GroupAdapter recruitAdapter;
    private HotGroupAdapter hotgroupAdapter;
    /**
     * False until the first hot response arrives, so scrolling to the bottom does nothing before
     * then. It is reset to false each time a page request is sent, so the scroll listener cannot
     * send a second request while one is pending.
     */
    private boolean receivedData;
    private View groupFootView;
    /**
     * Date of the last hot item received, sent back as the "date" cursor for the next page.
     */
    private String groupdate = "";
    /**
     * One-based page counter for the hot list; it is incremented only when a full page of 20 items
     * arrives.
     */
    private int page = 1;
    private HashMap<String, String> queryMaps = new HashMap<>();
    private String queryUrl = "/cihimobile/group1_5_9/grouplist/";
    /**
     * Cleared for good once a hot response has fewer than 20 items; nothing sets it back to true.
     */
    private boolean hasMore = true;
    private SearchButton searchButton;
    private View recruitTV;

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity's handler to Group each time the screen returns to the foreground.
        Group.setHandler(getHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initView();
        initListener();
        initAdapter();
        // The recruit request asks for 2 items on page 1 with an empty date.
        queryMaps.put("type", "recruit");
        queryMaps.put("num", "2");
        queryMaps.put("date", "");
        queryMaps.put("page", "1");
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
        // The same map is overwritten for the hot request and keeps these hot parameters
        // afterwards, so the load-more paths resend them once handlerPacketMsg has updated date
        // and page.
        queryMaps.put("type", "hot");
        queryMaps.put("num", "20");
        queryMaps.put("date", "");
        queryMaps.put("page", page + "");
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
    }

    @Override
    protected void initView() {
        topBar = (TopBarWhite) findViewById(R.id.topBar);
        topBar.getRightImageView().setPadding(DisplayUtil.dip2px(15), DisplayUtil.dip2px(15),
                DisplayUtil.dip2px(15), DisplayUtil.dip2px(15));
        groupScrollView = (GroupScrollView) findViewById(R.id.scrollGroups);
        groupRecyclerView = (RecyclerView) findViewById(R.id.groupRecyclerView);
        // Both lists turn off their own vertical scrolling so the enclosing GroupScrollView
        // scrolls everything; its bottom callback is what drives paging.
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        searchButton = (SearchButton) findViewById(R.id.searchButton);
        searchButton.setTag(R.id.tag_parent_view, findViewById(R.id.parent));
        recruitTV = findViewById(R.id.recruitTV);
        groupFootView = findViewById(R.id.layoutLoadMore);
        // The footer stays hidden until a full hot page suggests that more items may exist.
        groupFootView.setVisibility(View.GONE);
    }

    private void initListener() {
        groupFootView.setOnClickListener(this);
        topBar.getLeftImageView().setOnClickListener(this);
        topBar.getRightImageView().setOnClickListener(this);
        recruitTV.setOnClickListener(this);
        groupScrollView.setOnScrollToBottomListener(new GroupScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollBottomListener() {
                // No request is sent after a short page (hasMore false) or while a request is
                // still pending (receivedData false).
                if (hasMore && receivedData) {
                    ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
                    receivedData = false;
                }
            }
        });
    }

    private void initAdapter() {
        recruitAdapter = new GroupAdapter(this);
        groupRecyclerView.setAdapter(recruitAdapter);
        hotgroupAdapter = new HotGroupAdapter(this);
        recyclerView.setAdapter(hotgroupAdapter);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case Event.HTTP_ERROR:
                ToastUtil.show(R.string.server_error);
                break;
            case Event.ERROR_MSG:
                ToastUtil.show((String) msg.obj);
                break;
            case Event.GROUP_RECRUIT:
                // Recruit items are always appended and never replace the existing list.
                recruitAdapter.addGroups((ArrayList) msg.obj);
                recruitAdapter.notifyDataSetChanged();
                break;
            case Event.GROUP_HOT:
                receivedData = true;
                ArrayList groups = (ArrayList) msg.obj;
                // The threshold 20 matches "num" in the hot query, so fewer items means the last
                // page. Example: 20 items make item 20's date the cursor, move page from 1 to 2
                // and show the footer with its spinner. 7 items set hasMore to false and hide the
                // footer.
                if (groups.size() < 20) {
                    hasMore = false;
                    groupFootView.setVisibility(View.GONE);
                } else {
                    groupdate = ((Bundle) groups.get(groups.size() - 1)).getString("date");
                    queryMaps.put("date", groupdate);
                    queryMaps.put("page", "" + ++page);
                    groupFootView.setVisibility(View.VISIBLE);
                    groupFootView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                    groupFootView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                }
                // Page is incremented above before this check, so it is still 1 only when this
                // response was short and no earlier full page arrived. In that case the hot list
                // is replaced; in every other case the items are appended.
                if (page == 1) {
                    hotgroupAdapter.setGroups(groups);
                } else {
                    hotgroupAdapter.addGroups(groups);
                }
                hotgroupAdapter.notifyDataSetChanged();
                break;
        }
    }

    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any non-empty "status" is handled as an error and its "msg" is shown. A missing
                // "msg", or other malformed JSON, ends in the catch below and is reported as 522. A
                // response without an "item" array, or with a type other than recruit or hot, is
                // dropped.
                if (!jsonObject.optString("status").equals("")) {
                    getHandler().sendMessage(getHandler().obtainMessage(Event.ERROR_MSG, jsonObject.getString("msg")));
                } else if (jsonObject.optJSONArray("item") != null) {
                    String type = jsonObject.getString("type");
                    JSONArray jsonArray = jsonObject.getJSONArray("item");
                    ArrayList<Bundle> items = new ArrayList<>();
                    // Each key of an item object becomes a Bundle string entry, and every value is
                    // read with getString.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Bundle bundle = new Bundle();
                        JSONObject json = jsonArray.getJSONObject(i);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            bundle.putString(key, json.getString(key));
                        }
                        items.add(bundle);
                    }
                    // The response's own "type" field decides which list the items feed; any other
                    // type is dropped.
                    if (TextUtils.equals(type, "recruit")) {
                        getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_RECRUIT, items));
                    } else if (TextUtils.equals(type, "hot")) {
                        getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_HOT, items));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                getHandler().sendEmptyMessage(Event.HTTP_ERROR);
            }
        }

        @Override
        public void resultFailure() {
            // A request failure is reported through the same HTTP_ERROR toast as a parse error.
            getHandler().sendEmptyMessage(Event.HTTP_ERROR);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutLoadMore:
                // Tapping the footer shows the spinner and resends the current queryMaps, exactly
                // like the scroll-to-bottom path.
                groupFootView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                groupFootView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
                receivedData = false;
                break;
            case R.id.leftImageView:
                onBackPressed();
                break;
            case R.id.rightImageView:
                // Tourists are sent to login instead of the create screen.
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(this);
                } else {
                    startActivity(new Intent(this, GroupCreateActivity.class));
                    overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                }
                break;
            case R.id.recruitTV:
                startActivity(new Intent(this, GroupListActivity.class));
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is expected to carry a "groupid" extra, and that group is removed from
        // both lists. Because data is read unconditionally, it must not be null for this code.
        if (resultCode == 3) {
            recruitAdapter.removeGroup(data.getStringExtra("groupid"));
            hotgroupAdapter.removeGroupById(data.getStringExtra("groupid"));
            recruitAdapter.notifyDataSetChanged();
            hotgroupAdapter.notifyDataSetChanged();
        }
    }
}
