/*
 * Lists nearby users from the server a page at a time, with pull-to-refresh, load-more on scroll,
 * and a sex filter chosen from a menu. At startup the list is filled from rows cached in the local
 * database, then a refresh requests page one. Each response goes to parse_person_detail, which
 * replaces the list on page one, appends on later pages, writes page one back to the database, and
 * decides whether paging continues. current_page, hasMore, isLoading and is_divPage are shared by
 * the scroll listener, the refresh listener, the filter and the network callbacks, so any path
 * that restarts loading must reset page and hasMore together.
 */
package com.cynorio.ui.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.adapter.NearPersonAdapter;
import com.cynorio.common.base.BaseActivityCompat;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.widget.AlertMenu;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.near_person_activity)
public class NearPersonActivity extends BaseActivityCompat {
    @ViewInject(R.id.pullToRefreshView)
    PullToRefreshLayout mPersonRefreshView;
    @ViewInject(R.id.personbroadcastLV)
    ListView lvPerson;
    @ViewInject(R.id.topNavigationBar)
    TopNavigationBar topBar;
    private View person_footView;
    private NearPersonAdapter personAdapter;

    /**
     * Filter code sent as "type"; the menu sets "0", "1" or "2".
     */
    private String default_type = "0";

    /**
     * Starts at 1 and grows only after a full page; refresh and filter set it back to 1.
     */
    private int current_page = 1;
    /**
     * is_divPage is true while the list's last item is on screen; hasMore false stops scroll
     * loading until a refresh or filter sets it again; isLoading is true from request until any
     * callback.
     */
    private boolean is_divPage, hasMore = true, isLoading;

    private static final String GUIDEDNEARPERSON = "guidednearperson";

    /**
     * Each row is a map with keys hino, age, signature, sex, username, head, distance and viptime;
     * the adapter and the database cache both receive this list.
     */
    private List<Map<String, Object>> listPersons = new ArrayList<Map<String, Object>>();


    private AlertMenu sexMenu;

    /**
     * getString throws on any missing key. The catch then skips the rest of this response, shows
     * the rows already added and drops the footer, stopping paging until the next refresh.
     */
    private void parse_person_detail(JSONObject json) {
        try {
            // optJSONArray gives null for a missing or non-array "item", which is handled like an
            // empty page.
            JSONArray personArray = json.optJSONArray("item");
            if (personArray != null && personArray.length() > 0) {
                // Only page one empties the list, so later pages append after the rows already
                // shown.
                if (current_page == 1) {
                    listPersons.clear();
                }
                int count = personArray.length();
                for (int j = 0; j < count; j++) {
                    JSONObject jp = (JSONObject) personArray.get(j);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("hino", jp.getString("hino"));
                    map.put("age", jp.getString("age"));
                    map.put("signature", jp.getString("signature"));
                    map.put("sex", jp.getString("sex"));
                    // The server's "nickname" is stored under the "username" key.
                    map.put("username", jp.getString("nickname"));
                    map.put("head", jp.getString("head"));
                    map.put("distance", jp.getString("distance"));
                    map.put("viptime", jp.getString("viptime"));
                    listPersons.add(map);
                }

                // Page one results replace the cached rows, but new rows are inserted only if
                // removing the old ones succeeded.
                if (current_page == 1) {
                    mPersonRefreshView.doneRefreshBySound();
                    DatabaseUtil mDabaseUtil = new DatabaseUtil();
                    mDabaseUtil.open();
                    if (mDabaseUtil.removeAllPersonList()) {
                        mDabaseUtil.insertPersonList(listPersons);
                    }
                    mDabaseUtil.close();

                } else {
                    mPersonRefreshView.doneRefresh();
                }

                personAdapter.setListPersons(listPersons);
                personAdapter.notifyDataSetChanged();

                // A page of 20 or more rows counts as full: 20 rows moves to page 2, while 7 rows
                // sets hasMore false and removes the footer.
                if (personArray.length() >= 20) {
                    // 有下页数据
                    current_page++;
                    person_footView.setVisibility(View.VISIBLE);
                } else {
                    // 没有下页数据,隐藏下方加载dialog
                    hasMore = false;
                    if (lvPerson.getFooterViewsCount() > 0)
                        lvPerson.removeFooterView(person_footView);
                }
            } else {
                // An empty first page, for example after a filter with no matches, clears the
                // shown list; an empty later page keeps what is shown.
                if (current_page == 1) {
                    listPersons.clear();
                    personAdapter.setListPersons(listPersons);
                    personAdapter.notifyDataSetChanged();
                }

                // 没有下页数据,隐藏下方加载dialog
                hasMore = false;
                if (lvPerson.getFooterViewsCount() > 0)
                    lvPerson.removeFooterView(person_footView);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            personAdapter.notifyDataSetChanged();
            if (lvPerson.getFooterViewsCount() > 0)
                lvPerson.removeFooterView(person_footView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTopBar();
        initView();
    }

    @Override
    protected void initView() {
        mPersonRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Puts back a footer removed by an earlier end of data or failed request, so
                // load-more works again after the refresh.
                if (lvPerson.getFooterViewsCount() <= 0)
                    lvPerson.addFooterView(person_footView);

                current_page = 1;
                hasMore = true;
                getNearPerson();
            }
        });

        person_footView = LayoutInflater.from(this).inflate(R.layout.listview_load_more, null);
        lvPerson.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the last item is visible, scrolling has stopped,
                // more pages remain and the footer's loading view is hidden; the view is made
                // visible here, which blocks a second request until it is hidden again.
                if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && person_footView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE && hasMore) {
                    person_footView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                    getNearPerson();
                } else if (!is_divPage && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    person_footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                is_divPage = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // The footer is hidden until a full page arrives, but is added so the scroll listener can
        // reach it.
        person_footView.setVisibility(View.GONE);
        lvPerson.addFooterView(person_footView);

        // Cached rows replace the list before the adapter is built, since the adapter gets this
        // list reference; a database error leaves the list empty.
        try {
            DatabaseUtil mDabaseUtil = new DatabaseUtil();
            mDabaseUtil.open();
            if (!mDabaseUtil.isNearPersonEmpty())
                listPersons = mDabaseUtil.getNearPerson();
            mDabaseUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        personAdapter = new NearPersonAdapter(this, R.layout.near_person_item, listPersons);
        lvPerson.setAdapter(personAdapter);

        if (!SPUtil.getInstance().getBoolPreferences(GUIDEDNEARPERSON, false)) {
            SPUtil.getInstance().setBoolPreferences(GUIDEDNEARPERSON, true);
        }
        // Posts doRefresh to run 100 ms later on the UI thread, after onCreate has finished, so
        // the cached rows are already bound.
        mPersonRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPersonRefreshView.doRefresh();
            }
        }, 100);

    }

    private void initTopBar() {
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        personAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player so voice playback from this list ends when the screen leaves the
        // foreground.
        SpeexPlayer.getInstance().stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showSexDialog() {
        // The menu is built once and reused on later taps.
        if (sexMenu == null) {
            sexMenu = new AlertMenu(this, true, getString(R.string.filtesex), getString(R.string.all), getString(R.string.meal), getString(R.string.femeal));
            sexMenu.setOnItemClickListener(new AlertMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String item) {
                    // Positions follow the order of the items passed to AlertMenu, so 0, 1 and 2
                    // map to type codes "0", "1" and "2" with matching titles.
                    switch (position) {
                        case 0:
                            filterSex("0", R.string.ta);
                            break;
                        case 1:
                            filterSex("1", R.string.nearpersonmeal);
                            break;
                        case 2:
                            filterSex("2", R.string.nearpersonfemeal);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
        sexMenu.show();
    }

    /**
     * Restarts paging at page one with the new type; the shown rows stay until the response
     * replaces them.
     */
    private void filterSex(String type, int resId) {
        hasMore = true;
        current_page = 1;
        default_type = type;
        topBar.getTitleTextView().setText(resId);
        getNearPerson();
    }

    private void getNearPerson() {
        //type=0所有  1男 2女
        try {
            JSONObject jsonObject = new JSONObject();
            // getLocationXY is called once per coordinate; page is sent as a string.
            jsonObject.put("location-x", LocationUtil.getLocationXY().x);
            jsonObject.put("location-y", LocationUtil.getLocationXY().y);
            jsonObject.put("type", default_type);
            jsonObject.put("page", current_page + "");
            String url = "https://b.example/mobile/nearby1_5_7/view/" + Api.getInstance().getUserName();
            // Set before the request; each of the three callbacks clears it, so the idle-scroll
            // branch can hide the loading view again.
            isLoading = true;
            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    isLoading = false;
                    // On success the refresh state is ended here first; on page one
                    // parse_person_detail then ends it again with sound.
                    mPersonRefreshView.doneRefresh();
                    parse_person_detail(result);
                }

                @Override
                public void onError(int error, String msg) {
                    isLoading = false;
                    // After an error the footer is removed while hasMore stays true, so load-more
                    // stays off until a refresh adds the footer back.
                    lvPerson.removeFooterView(person_footView);
                    mPersonRefreshView.doneRefresh();
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    isLoading = false;
                    lvPerson.removeFooterView(person_footView);
                    mPersonRefreshView.doneRefresh();
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
