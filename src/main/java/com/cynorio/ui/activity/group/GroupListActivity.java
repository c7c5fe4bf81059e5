/*
 * Shows a paged list of groups that are recruiting. onCreate sends the first request, and both
 * pull-to-refresh and load-more reuse the same queryMaps. Each response is parsed into a list of
 * Bundles of string fields and posted to the activity handler as a typed message. handlerPacketMsg
 * then fills the adapter and moves the paging cursor (groupdate and page) forward in queryMaps. An
 * empty groupdate marks a first page, and a page shorter than 20 ends loading more.
 */
package com.cynorio.ui.activity.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.GroupAdapter;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.group.Group;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.RecyclerViewLoadMoreLayout;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:群列表
 */
public class GroupListActivity extends BaseActivity{
    private TextView noneGroup;
    private TopNavigationBar topNavigationBar;
    private RecyclerView recyclerView;
    private RecyclerViewLoadMoreLayout recyclerViewLoadMoreLayout;
    private PullToRefreshLayout pullToRefreshView;
    private GroupAdapter groupAdapter;
    /**
     * Paging cursor: the date of the last group received, or empty when the next reply is a first
     * page.
     */
    private String groupdate ="";
    private int page = 1;
    /**
     * Request parameters shared by every request; they are changed in place between calls, not
     * rebuilt.
     */
    private HashMap<String, String> queryMaps = new HashMap<String, String>();
    private String queryUrl = "/cihimobile/group1_5_9/grouplist/";
    @Override
    protected void onResume() {
        super.onResume();
        Group.setHandler(getHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initView();
        initListener();
        topNavigationBar.setTitleText(getResources().getString(R.string.group_recruit));

        queryMaps.put("type", "recruit");
        // The page size of 20 must match the size < 20 checks in handlerPacketMsg, otherwise
        // paging would stop early or never stop.
        queryMaps.put("num", "20");
        queryMaps.put("date", groupdate);
        queryMaps.put("page", page + "");
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl,queryMaps, "POST");
    }

    @Override
    protected void initView(){
        topNavigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        pullToRefreshView = (PullToRefreshLayout) findViewById(R.id.pullToRefreshView);
        recyclerViewLoadMoreLayout = (RecyclerViewLoadMoreLayout) findViewById(R.id.loadMoreLayout);
        recyclerView = recyclerViewLoadMoreLayout.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noneGroup = (TextView) findViewById(R.id.noneGroup);
        groupAdapter = new GroupAdapter(GroupListActivity.this);
        recyclerView.setAdapter(groupAdapter);

    }

    private void initListener(){
        topNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupListActivity.this.finish();
                // Applies the exit animation for the finish call above.
                overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
            }
        });

        pullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables load-more, which a short earlier page may have switched off.
                recyclerViewLoadMoreLayout.setHasMore(true);
                // If a load-more is already in flight, no new request is sent; that reply still
                // reaches handlerPacketMsg, which ends the refresh spinner.
                if(!recyclerViewLoadMoreLayout.isLoading()){
                    // Resetting the cursor makes handlerPacketMsg treat the reply as a first page
                    // and clear the adapter.
                    groupdate = "";
                    page = 1;
                    queryMaps.put("date", groupdate);
                    queryMaps.put("page", page + "");
                    ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl,queryMaps, "POST");
                }
            }
        });

        recyclerViewLoadMoreLayout.setOnLoadMoreListener(new RecyclerViewLoadMoreLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(recyclerViewLoadMoreLayout.isHasMore()){
                    // Sends the parameters as the last reply left them, so this asks for the next
                    // page.
                    ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl,queryMaps, "POST");
                }
            }
        });
    }


    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // Any non-empty status counts as an error; if msg is missing, getString throws and
                // the catch block reports an HTTP error.
                if(!json.optString("status").equals("")){
                    getHandler().sendMessage(getHandler().obtainMessage(Event.ERROR_MSG,json.getString("msg")));
                } else {
                    if(json.optJSONArray("item") != null){
                        // The reply's type picks the message; types other than recruit and hot
                        // post nothing.
                        String groupType = json.getString("type");
                        JSONArray data = json.getJSONArray("item");
                        ArrayList<Bundle> groups = new ArrayList<Bundle>();
                        for (int i = 0; i < data.length(); i++) {
                            Bundle group = new Bundle();
                            JSONObject jsongroups = data.getJSONObject(i);
                            Iterator iterator = jsongroups.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                // Every field is stored as a string, so numbers and nested objects
                                // arrive in the Bundle as their text form.
                                group.putString(key, jsongroups.getString(key));
                            }
                            groups.add(group);
                        }
                        if (TextUtils.equals(groupType, "recruit")) {
                            getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_RECRUIT, groups));
                        } else if(TextUtils.equals(groupType, "hot")) {
                            getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_HOT, groups));
                        }
                    }
                }
            } catch(JSONException e){
                e.printStackTrace();
                // A parse failure is shown to the user the same way as a network failure.
                getHandler().sendEmptyMessage(Event.HTTP_ERROR);
            }
        }

        @Override
        public void resultFailure() {
            getHandler().sendEmptyMessage(Event.HTTP_ERROR);
        }};

    /**
     * 处理消息
     */
    @Override
    protected void handlerPacketMsg(Message msg) {
        // Every message, errors included, stops the refresh and load-more indicators before it is
        // handled.
        pullToRefreshView.doneRefresh();
        recyclerViewLoadMoreLayout.setLoadMoreCompleted();
        switch(msg.what){
            case Event.ERROR_MSG:
                ToastUtil.show((String)msg.obj);
                break;
            case Event.GROUP_RECRUIT: {
                recyclerViewLoadMoreLayout.setLoadMoreCompleted();

                ArrayList<Bundle> groups = (ArrayList<Bundle>) msg.obj;
                int size = groups.size();
                // An empty cursor means this is the first page, from startup or a refresh: old
                // rows are cleared and the empty label is set from the size.
                if (groupdate.equals("")) {
                    groupAdapter.clearGroups();

                    if (size == 0) {
                        noneGroup.setVisibility(View.VISIBLE);
                    } else {
                        noneGroup.setVisibility(View.GONE);
                    }
                }

                // A short page means no more pages. A full one moves the cursor: with 20 items on
                // page 1, groupdate becomes the last item's date and page becomes 2.
                if (size < 20) {
                    recyclerViewLoadMoreLayout.setHasMore(false);
                } else {
                    groupdate = groups.get(groups.size() - 1).getString("date");
                    page++;
                }
                // When the page was short these writes leave the values as they were.
                queryMaps.put("date", groupdate);
                queryMaps.put("page", page + "");

                groupAdapter.addGroups(groups);
                groupAdapter.notifyDataSetChanged();
                break;
            }
            // Same paging logic as the recruit case, for replies of type hot.
            case Event.GROUP_HOT: {
                recyclerViewLoadMoreLayout.setLoadMoreCompleted();

                ArrayList<Bundle> groups = (ArrayList<Bundle>) msg.obj;
                int size = groups.size();
                if (groupdate.equals("")) {
                    groupAdapter.clearGroups();


                    if (size == 0) {
                        noneGroup.setVisibility(View.VISIBLE);
                    } else {
                        noneGroup.setVisibility(View.GONE);
                    }
                }

                if (size < 20) {
                    recyclerViewLoadMoreLayout.setHasMore(false);
                } else {
                    groupdate = groups.get(groups.size() - 1).getString("date");
                    page++;
                }
                queryMaps.put("date", groupdate);
                queryMaps.put("page", page + "");

                groupAdapter.addGroups(groups);
                groupAdapter.notifyDataSetChanged();
                break;
            }
            case Event.HTTP_ERROR:
                ToastUtil.show(R.string.getdataerror);
                break;
            default:
                break;
        }
    }
}
