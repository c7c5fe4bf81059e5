/*
 * A full-screen search popup that runs one of three modes chosen at construction. Group mode
 * searches a server endpoint and offers tag chips and a tap-to-load-more footer. Contacts mode
 * searches the local database as the user types and searches the server on the keyboard's search
 * action. Location mode runs the map library's nearby POI search and loads further pages on
 * scroll. The TextWatcher sends each edit to the active mode; results return as messages to
 * mhandler or as direct callbacks, which update the adapter and toggle the spinner, delete icon
 * and empty hints. Callers construct it, optionally set hints and a dismiss listener, then call
 * showAsLocation; closing resets the query text, lastKey and the adapters.
 */
package com.cynorio.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cynorio.R;
import com.cynorio.adapter.FollowingsAdapter;
import com.cynorio.adapter.GroupAdapterForLV;
import com.cynorio.adapter.LableAdapter;
import com.cynorio.entity.User;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.activity.contacts.ConcernType;
import com.cynorio.ui.activity.maphelp.LocationSelAdapter;
import com.cynorio.ui.activity.process.HandlerTask;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.dialog.ImForwardDialog;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.LocationUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索窗
 */
public class SearchPopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener, TextView.OnEditorActionListener {

    private Context mcontext;
    private PopupWindow popupWindow;
    private EditText editText;
    private ImageView delTextIV;
    private ListView searchLV;
    private ProgressBar progressBar;
    private TextView emptyHint, emptySearch;
    private View footView;
    /**
     * Next group result page to request, 1-based; it is reset to 1 for each new group query and
     * advanced by showGroups only when a full page of 20 arrives.
     */
    private int page = 1;
    /**
     * Contact ids matching the current query, filled either by the local database search or by the
     * server search and handed to contactsadapter to filter its list.
     */
    private List<String> hinos = new ArrayList<>();
    /**
     * Group search request parameters "key" and "page", kept between requests so the load-more
     * footer can resend the same query with the next page number.
     */
    private HashMap<String, String> groupMap = new HashMap<>();
    private String groupSearchUrl = "/cihimobile/group1_5_9/search/";
    private View searchFootView;
    private LableAdapter groupLableAdapter;
    private View emptyText;
    private FlowView groupLableFV;
    private FollowingsAdapter contactsadapter;
    private GroupAdapterForLV groupAdapter;


    /**
     * True while the last list row is on screen, as set by onScroll; the scroll-idle handler uses
     * it to decide whether to fetch the next POI page.
     */
    private boolean is_divPage;
    /**
     * Zero-based index of the next POI page; requestNearInfoData requests it and then increments
     * it, so a fresh query sends page 0, the first load-more sends page 1, and so on.
     */
    private int pageNum = 0;
    private String locationKeyWord;
    private LocationSelAdapter locationSelAdapter;
    private SearchType searchType;
    private IMMessage message;
    /**
     * In contacts mode, every stored user of all concern types, loaded once in the constructor and
     * given to the adapter as the unfiltered list.
     */
    private List<User> allUsers = new ArrayList<>();
    /**
     * Last query text in escaped form; the group branch compares against it before resending, the
     * contacts branch and the server search read it, and the overridden dismiss resets it to
     * empty.
     */
    private String lastKey = "";

    /**
     * Builds the popup view and wires only the widgets for the given searchType, so adapters and
     * views of the other modes stay null; later code checks searchType before touching them.
     */
    public SearchPopupWindow(Context context, SearchType searchType, IMMessage message) {
        this.mcontext = context;
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.alert_search, null);

            editText = (EditText) view.findViewById(R.id.editText);
            delTextIV = (ImageView) view.findViewById(R.id.delTextIV);

            searchLV = (ListView) view.findViewById(R.id.searchLV);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            emptyHint = (TextView) view.findViewById(R.id.emptyHint);
            emptySearch = (TextView) view.findViewById(R.id.emptySearch);
            FrameLayout searchLL = (FrameLayout) view.findViewById(R.id.searchLL);

            this.message = message;
            // Group mode places the tag panel inside searchLL and also makes it the list's empty
            // view, so the tags stay visible until group results fill the list.
            if (searchType == SearchType.GROUP) {
                View groupView = LayoutInflater.from(context).inflate(R.layout.item_group_search, null, false);
                emptyText = groupView.findViewById(R.id.emptyText);
                emptyText.setVisibility(View.GONE);
                groupLableFV = (FlowView) groupView.findViewById(R.id.groupLableFV);
                groupLableAdapter = new LableAdapter();
                groupLableFV.setAdapter(groupLableAdapter);
                groupLableFV.setOnItemClickListener(onItemClickListener);

                searchLL.addView(groupView);
                groupAdapter = new GroupAdapterForLV(context);
                searchFootView = LayoutInflater.from(context).inflate(R.layout.item_load_more, null);
                searchFootView.setVisibility(View.GONE);
                // The footer gets the layoutLoadMore id so onClick routes taps on it to the
                // next-page request.
                searchFootView.setId(R.id.layoutLoadMore);
                searchFootView.setOnClickListener(this);
                if (SearchType.GROUP == searchType) {
                    searchLV.setAdapter(groupAdapter);
                    searchLV.addFooterView(searchFootView);
                    searchLV.setEmptyView(groupView);
                }

                // The tag request is sent from the constructor, so tags may load before the popup
                // is shown; the reply arrives through typeCallback as Event.GET_TYPES.
                ApiByHTTP.getInstance().setRequestListener(typeCallback, "/cihimobile/group1_5_9/types/", "GET");
            } else if (SearchType.CONTACTS == searchType) {
                // Contacts mode reads all users synchronously on the calling thread and registers
                // mhandler with HandlerTask, so code holding that handler can send CONTACTSREFRESH
                // to drop a contact from the list.
                contactsadapter = new FollowingsAdapter();
                DatabaseUtil util = new DatabaseUtil();
                util.open();
                allUsers = util.fetchUsers(ConcernType.ALLTYPE);
                util.close();
                HandlerTask.getInstance().setContactsHandler(mhandler);
                contactsadapter.setUserInfoLists(allUsers);
                searchLV.setAdapter(contactsadapter);
                searchLV.setOnItemClickListener(this);
                // Only contacts mode listens for keyboard actions; the search action starts the
                // server lookup in onEditorAction.
                editText.setOnEditorActionListener(this);
            } else if (SearchType.LOCATION == searchType) {
                // Location mode uses the footer as a scroll-triggered pager rather than a tap
                // target, so no click listener is set on it.
                footView = LayoutInflater.from(context).inflate(R.layout.item_load_more, null);
                footView.setVisibility(View.GONE);
                searchLV.addFooterView(footView);
                locationSelAdapter = new LocationSelAdapter(context);
                searchLV.setAdapter(locationSelAdapter);
                searchLV.setOnItemClickListener(this);
                searchLV.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops with the last row visible and the footer shows its
                        // load-more label, the footer switches to its loading state and the next
                        // POI page is requested; the layoutLoading check blocks a second request
                        // while one is in flight.
                        if (is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footView.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE) {
                            if (footView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
                                footView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                                footView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                                requestNearInfoData(locationKeyWord);
                            }
                        } else if (!is_divPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && footView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
                            // Scrolling stopped away from the bottom while nothing is loading, so
                            // the footer's label is restored, ready for the next time the bottom
                            // is reached.
                            footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                            footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: rows 10 to 19 visible out of 20 gives 10 + 10 == 20, so the
                        // bottom counts as reached.
                        is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
                    }
                });
            }
            // The watcher is attached after the mode is wired, so the very first character already
            // goes to the right branch.
            editText.requestFocus();
            editText.addTextChangedListener(textWatcher);
            view.findViewById(R.id.done).setOnClickListener(this);
            delTextIV.setOnClickListener(this);
            // This override runs however the popup closes, including outside taps and back, and
            // resets the query and adapters so a reopened popup starts empty.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                @Override
                public void dismiss() {
                    // Clearing the text fires afterTextChanged with an empty key, which only hides
                    // emptyHint.
                    editText.setText("");
                    lastKey = "";
                    // The contacts handler is cleared only if it is still this instance's, so a
                    // handler registered by another instance stays in place.
                    if (HandlerTask.getInstance().getContactsHandler() == mhandler) {
                        HandlerTask.getInstance().setContactsHandler(null);
                    }
                    if (groupAdapter != null) {
                        groupAdapter.clearGroups();
                        groupAdapter.notifyDataSetChanged();
                    } else if (contactsadapter != null) {
                        contactsadapter.setIds(null);
                    }
                    super.dismiss();
                }
            };
            // A focusable window lets the EditText take input, and a background drawable lets the
            // popup close on outside touch and the back key.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.emptyAnimation);
        }
        this.searchType = searchType;
    }


    /**
     * Starts an asynchronous POI search for key, 20 results per page, bounded to a radius of 3000
     * around the current location; the result is delivered to onPoiSearched. An empty key sends
     * nothing and leaves the spinner as the caller set it.
     */
    private void requestNearInfoData(String key) {
        if (!StringUtil.isEmpty(key)) {
            PoiSearch.Query query = new PoiSearch.Query(key, "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");
            query.setPageSize(20);
            // Post-increment: the current pageNum is requested and the counter moves on for the
            // next load-more.
            query.setPageNum(pageNum++);
            PoiSearch poiSearch = new PoiSearch(mcontext, query);
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(LocationUtil.getLocationXY().x,
                    LocationUtil.getLocationXY().y), 3000));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * Can be called any time after construction, since editText is created in every mode.
     */
    public void setHint(String sHint) {
        editText.setHint(sHint);
    }

    /**
     * Sets the text shown when a search finds nothing.
     */
    public void setEmptyHint(String hint) {
        emptyHint.setText(hint);
    }

    /**
     * Parses the group tag list. A non-empty "status" counts as a server error whose "msg" is
     * toasted; otherwise each object in "item" contributes its "des" string. Example:
     * {"item":[{"des":"A"},{"des":"B"}]} yields [A, B], sent as Event.GET_TYPES. A reply with
     * neither sends nothing, and a malformed one is only logged.
     */
    private HttpPostCallback typeCallback = new HttpPostCallback() {

        @Override
        public void resultSuccess(String json) {

            try {
                JSONObject obj = new JSONObject(json);
                String status = obj.optString("status");
                if (!status.equals("")) {
                    mhandler.sendMessage(mhandler.obtainMessage(Event.ERROR_MSG, obj.getString("msg")));
                } else if (obj.optJSONArray("item") != null) {
                    JSONArray jsonArray = obj.getJSONArray("item");
                    ArrayList<String> types = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        types.add(item.getString("des"));
                    }
                    mhandler.sendMessage(mhandler.obtainMessage(Event.GET_TYPES, types));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            // A network failure becomes Event.HTTP_ERROR, which stops the spinner and shows the
            // empty hint with an error toast.
            mhandler.sendEmptyMessage(Event.HTTP_ERROR);
        }
    };

    /**
     * Serves both the first request of each group query and every load-more request; page
     * bookkeeping happens later in showGroups.
     */
    private HttpPostCallback groupCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String json) {
            parseGroupJson(json, Event.GROUP_SEARCH);
        }

        @Override
        public void resultFailure() {
            mhandler.sendEmptyMessage(Event.HTTP_ERROR);
        }
    };


    /**
     * Applies one page of group results: page 1 replaces the list, later pages append. A page of
     * 20 or more means more may follow, so page advances and the footer shows; fewer hides the
     * footer. Example: a first reply of 20 sets page to 2 and the next footer tap posts page 2; a
     * reply of 7 keeps page and hides the footer.
     */
    private void showGroups(Message msg) {
        ArrayList groupList = (ArrayList) msg.obj;
        int count = groupList.size();
        if (page == 1) {
            groupAdapter.setGroups(groupList);
        } else {
            groupAdapter.addGroups(groupList);
        }
        groupAdapter.notifyDataSetChanged();

        // Emptiness is judged on the whole adapter, so an empty later page after earlier results
        // keeps the list shown and the hint hidden.
        if (groupAdapter.getCount() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
        } else {
            emptyHint.setVisibility(View.GONE);
            if (count < 20) {
                searchFootView.setVisibility(View.GONE);
            } else {
                page++;
                searchFootView.setVisibility(View.VISIBLE);
            }
        }
        groupMap.put("page", page + "");
    }


    /**
     * Created without a Looper, so it runs on the thread that built this popup. It receives
     * database results, both HTTP callbacks and HandlerTask messages. Before dispatching, it
     * resets shared UI: the group footer returns to its label when it is showing with results, the
     * spinner hides and the delete icon shows.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (searchFootView != null && searchFootView.getVisibility() == View.VISIBLE && groupAdapter.getCount() != 0) {
                searchFootView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                searchFootView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            delTextIV.setVisibility(View.VISIBLE);

            switch (msg.what) {
                // Local database search found matches, so the contacts list is filtered to hinos.
                case 1:
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.GONE);
                    if (SearchType.CONTACTS == searchType) {
                        contactsadapter.setIds(hinos);
                        emptySearch.setVisibility(View.GONE);
                    }
                    break;
                // Local search found nothing, so the filter is cleared and the contacts-specific
                // no-result text is shown.
                case 2:
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.GONE);
                    if (SearchType.CONTACTS == searchType) {
                        contactsadapter.setIds(null);
                        emptySearch.setVisibility(View.VISIBLE);
                    }
                    break;

                // The tag list arrived; emptyText is shown only when there is at least one tag.
                case Event.GET_TYPES:
                    @SuppressWarnings("unchecked")
                    ArrayList<String> lables = (ArrayList<String>) msg.obj;
                    if (lables.size() > 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }

                    groupLableAdapter.setLables(lables);
                    groupLableAdapter.notifyDataSetChanged();
                    break;

                // The message object is the id of a contact to remove from the list; a null object
                // changes nothing.
                case HandlerTask.CONTACTSREFRESH:
                    if (msg.obj != null) {
                        contactsadapter.remove_item((String) msg.obj);
                        contactsadapter.notifyDataSetChanged();
                    }
                    break;

                // Group reply had no item array or failed to parse: the empty hint shows with a
                // data error toast.
                case 100:
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                    ToastUtil.showToast(mcontext, null, R.string.error_data);
                    if (SearchType.CONTACTS == searchType) {
                        emptySearch.setVisibility(View.GONE);
                    }
                    break;
                case 200:
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                    if (SearchType.CONTACTS == searchType) {
                        emptySearch.setVisibility(View.GONE);
                    }
                    break;

                // A server-side error message from a non-empty status is only toasted; the list is
                // left as it is.
                case Event.ERROR_MSG:
                    ToastUtil.show((String) msg.obj);
                    break;

                case Event.HTTP_ERROR:
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                    ToastUtil.show(R.string.getdataerror);
                    break;
                case Event.GROUP_SEARCH:
                    showGroups(msg);
                    break;
            }
        }
    };

    /**
     * Turns a group search reply into Bundles, one per item, each holding every field of that item
     * as a string, and sends the list to mhandler under the given what. Example: item
     * [{"id":5,"name":"x"}] becomes one Bundle with id "5" and name "x". A non-empty status goes
     * to ERROR_MSG; a reply without item, or one that fails to parse, sends code 100.
     */
    private void parseGroupJson(String json, int what) {

        try {
            JSONObject obj = new JSONObject(json);
            String status = obj.optString("status");
            if (!status.equals("")) {
                mhandler.sendMessage(mhandler.obtainMessage(Event.ERROR_MSG, obj.getString("msg")));
            } else if (obj.optJSONArray("item") != null) {
                JSONArray jsonArray = obj.getJSONArray("item");
                ArrayList<Bundle> groups = new ArrayList<Bundle>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Bundle data = new Bundle();
                    JSONObject group = jsonArray.getJSONObject(i);
                    Iterator<String> iter = group.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // getString converts numbers and booleans to their text form, so every
                        // value is stored as a String.
                        data.putString(key, group.getString(key));
                    }
                    groups.add(data);
                }
                mhandler.sendMessage(mhandler.obtainMessage(what, groups));
            } else {
                mhandler.sendEmptyMessage(100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mhandler.sendEmptyMessage(100);
        }

    }

    /**
     * Looks up ids matching lastKey in the local database. The work is posted to mhandler, so it
     * runs after the current text callback returns and reads lastKey at that later time. The
     * current user's own id is removed, then message 1 reports matches and message 2 reports none.
     */
    private void searchByDb() {
        mhandler.post(() -> {
            DatabaseUtil util = new DatabaseUtil();
            util.open();
            hinos = util.getSearchList(lastKey);
            util.close();
            if (!ArrayUtils.isEmpty(hinos)) {
                // The emptiness check happens before this removal, so a result holding only the
                // user's own id still reports message 1, now with an empty list.
                if (hinos.contains(Api.getInstance().getUserName())) {
                    hinos.remove(Api.getInstance().getUserName());
                }
                mhandler.sendEmptyMessage(1);
            } else {
                mhandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Applies the server contact search result. A null array shows the empty hint. Otherwise hinos
     * is refilled with each element's "hino" and given to the adapter; elements that are not
     * objects with that field are skipped. An empty array shows the empty hint and leaves the
     * adapter's current filter in place.
     */
    private void parseContactData(JSONArray response) {
        if (response == null) {
            progressBar.setVisibility(View.GONE);
            delTextIV.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.VISIBLE);
            emptySearch.setVisibility(View.GONE);
        } else {
            // hinos is cleared in place before refilling, so the same list instance is what the
            // adapter receives.
            hinos.clear();
            if (response.length() > 0) {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject json;
                    try {
                        json = (JSONObject) response.get(i);
                        String hino = json.getString("hino");
                        hinos.add(hino);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                progressBar.setVisibility(View.GONE);
                delTextIV.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
                contactsadapter.setIds(hinos);
                emptySearch.setVisibility(View.GONE);

            } else {
                progressBar.setVisibility(View.GONE);
                delTextIV.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
                emptySearch.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Shows the popup full screen and opens the keyboard. The contacts handler is registered again
     * because dismiss clears it, so a popup shown a second time still receives CONTACTSREFRESH.
     */
    public void showAsLocation() {
        if (SearchType.CONTACTS == searchType) {
            HandlerTask.getInstance().setContactsHandler(mhandler);
        }
        popupWindow.showAtLocation(editText, Gravity.BOTTOM, 0, 0);
        IMEUtil.showIME(editText.getContext());
    }

    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot send
        // two load-more requests.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.delTextIV:
                editText.setText("");
                break;

            case R.id.done:
                dismiss();
                break;

            // Resends the current group query with groupMap's page, already advanced by
            // showGroups, and shows the footer's loading state until mhandler resets it.
            case R.id.layoutLoadMore:
                searchFootView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                searchFootView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                ApiByHTTP.getInstance().setRequestListener(groupCallback, groupSearchUrl, groupMap, "POST");
                break;
        }
    }

    /**
     * Closes the popup from the done button. It clears the contacts and topic search handlers held
     * by HandlerTask and hides the keyboard, then calls the popup's overridden dismiss, which
     * resets the query and adapters.
     */
    private void dismiss() {
        if (HandlerTask.getInstance().getContactsHandler() != null) {
            HandlerTask.getInstance().setContactsHandler(null);
        }
        if (HandlerTask.getInstance().getTopicSearchHandlr() != null) {
            HandlerTask.getInstance().setTopicSearchHandlr(null);
        }
        IMEUtil.hideIME(editText);
        popupWindow.dismiss();
    }

    /**
     * The listener runs inside super.dismiss, after the override has already reset the popup
     * state.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener disListener) {
        popupWindow.setOnDismissListener(disListener);
    }

    /**
     * Tapping a group tag puts its text into the field, and that text change starts a group search
     * for the tag; the cursor is then moved to the end.
     */
    private FlowView.OnItemClickListener onItemClickListener = new FlowView.OnItemClickListener() {
        @Override
        public void onItemClick(FlowView parent, View view, int position) {
            if (SearchType.GROUP == searchType) {
                editText.setText(((TextView) view).getText());
                editText.setSelection(editText.getText().length());
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete icon follows whether the field has text; afterTextChanged may hide it
            // again while a search is running.
            delTextIV.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Starts a search on every edit, by searchType. Text is HTML-escaped before it is sent
            // or stored, '<' to "&lt;" and '>' to "&gt;", so "a<b" becomes "a&lt;b". Clearing the
            // field only hides the empty hint and leaves the previous results in place.
            String key = s.toString();
            if (!StringUtil.isEmpty(key)) {
                // Group branch: a changed key restarts at page 1 and posts the first page, while
                // an unchanged key is not resent.
                if (SearchType.GROUP == searchType && !lastKey.equals(key)) {
                    key = key.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                    page = 1;
                    groupMap.put("key", key);
                    groupMap.put("page", page + "");
                    ApiByHTTP.getInstance().setRequestListener(groupCallback, groupSearchUrl, groupMap, "POST");
                    lastKey = key;
                    progressBar.setVisibility(View.VISIBLE);
                    delTextIV.setVisibility(View.GONE);
                } else if (SearchType.CONTACTS == searchType) {
                    // Contacts branch searches only the local database on each edit; the server
                    // search waits for the keyboard's search action.
                    progressBar.setVisibility(View.VISIBLE);
                    delTextIV.setVisibility(View.GONE);
                    key = key.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
                    Log.d("yyt", "key == " + key);
                    lastKey = key;
                    searchByDb();
                } else if (SearchType.LOCATION == searchType) {
                    // Location branch clears earlier places and restarts at page 0, and adds the
                    // footer back if a previous short or empty result removed it.
                    footView.setVisibility(View.GONE);
                    locationSelAdapter.clearItemList();
                    locationSelAdapter.notifyDataSetChanged();
                    pageNum = 0;
                    locationKeyWord = key;
                    if (searchLV.getFooterViewsCount() == 0) {
                        searchLV.addFooterView(footView);
                    }
                    requestNearInfoData(locationKeyWord);
                    progressBar.setVisibility(View.VISIBLE);
                    delTextIV.setVisibility(View.GONE);
                }
            } else {
                emptyHint.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the forward dialog for the held message to contact hino as a one-to-one session. When
     * the dialog returns its list, each message is sent through the IM message service and posted
     * on EventBus as a local message, then a success toast shows and the host Activity is
     * finished. mcontext must be an Activity for these casts.
     */
    public void showAlertDialog(String hino) {
        new ImForwardDialog(mcontext, message, hino,
                SessionTypeEnum.P2P).setOnDialogListener(list -> {
                    for (IMMessage msg : list) {
                        NIMClient.getService(MsgService.class).sendMessage(msg, false);
                        EventBus.getDefault().post(new ChatMsgStateEvent().setMessage(msg).setTo(msg.getSessionId()).setState(ChatMsgState.ADD_LOCAL_MESSAGE));
                    }
                    ToastUtil.show("转发成功");
                    ((Activity) mcontext).finish();
                    ((Activity) mcontext).overridePendingTransition(
                            R.anim.left_on_hold, R.anim.hold_to_right);
                });
    }

    /**
     * Contacts mode: with a message to forward, a tap opens the forward dialog for that contact;
     * without one, it opens that contact's profile. Location mode: the tapped place is set as the
     * host Activity's result under "poiItem", and the Activity is finished.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IMEUtil.hideIME(view);
        if (SearchType.CONTACTS == searchType) {
            if (message != null) {
                showAlertDialog((String) contactsadapter.getItem(position));
            } else {
                Intent hiNumIntent = new Intent(mcontext, ProfileActivity.class);
                hiNumIntent.putExtra("HiNum", (String) contactsadapter.getItem(position));
                mcontext.startActivity(hiNumIntent);
                ((Activity) mcontext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        } else if (SearchType.LOCATION == searchType) {
            PoiItem poiItem = locationSelAdapter.getItem(position);
            // When the adapter returns null for the tapped row, no result is set and the Activity
            // stays open.
            if (poiItem != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtras(getBundlePoi(poiItem));
                ((Activity) mcontext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) mcontext).finish();
            }
        }
    }

    /**
     * Copies only the coordinates, title and snippet into a new PoiItem with the fixed id
     * "markPoi"; the receiver reads it under the "poiItem" key.
     */
    private Bundle getBundlePoi(PoiItem poiItem) {
        Bundle data = new Bundle();
        PoiItem item = new PoiItem("markPoi", new LatLonPoint(poiItem.getLatLonPoint().getLatitude(),
                poiItem.getLatLonPoint().getLongitude()), poiItem.getTitle(), poiItem.getSnippet());
        data.putParcelable("poiItem", item);
        return data;
    }

    /**
     * Handles each POI page. Result code 0 with items appends them: a page of 20 or more keeps the
     * footer with its load-more label, and a shorter page removes it. An empty page after earlier
     * results only removes the footer. An empty first page, any other code or a null result also
     * shows the empty hint. Example: 20 results on page 0 then 5 on page 1 gives 25 rows and no
     * footer.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        emptyHint.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        delTextIV.setVisibility(View.VISIBLE);
        if (resultCode == 0 && poiResult != null) {
            ArrayList<PoiItem> poiItems = poiResult.getPois();
            if (poiItems != null && poiItems.size() > 0) {
                if (poiItems.size() >= 20) {
                    footView.setVisibility(View.VISIBLE);
                    footView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                    footView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                } else {
                    searchLV.removeFooterView(footView);
                }
                locationSelAdapter.addItemList(poiItems);
            } else {
                if (locationSelAdapter.getItemList() != null && locationSelAdapter.getItemList().size() != 0) {
                    searchLV.removeFooterView(footView);
                } else {
                    searchLV.removeFooterView(footView);
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                }
            }
        } else {
            searchLV.removeFooterView(footView);
            progressBar.setVisibility(View.GONE);
            delTextIV.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles only the keyboard's search action: it hides the keyboard, starts the server contact
     * search for lastKey, shows the spinner and returns true to consume the action. Other actions
     * return false for default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            searchContacts();
            progressBar.setVisibility(View.VISIBLE);
            delTextIV.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Posts lastKey to the server as both "key" and "unique", with the current user's name in the
     * URL path. Errors and failures stop the spinner and show the empty hint with a toast. An
     * exception while building the request is only logged, and the spinner set by onEditorAction
     * stays visible.
     */
    private void searchContacts() {
        try {
            JSONObject json = new JSONObject();
            json.put("key", lastKey);
            json.put("unique", lastKey);
            String url = "https://b.searchapp.example/cihimobile/roster1_5_7/search/" + Api.getInstance().getUserName();
            CihiVolleyUtil.doPost(url, json, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonResult) {
                    try {
                        // A reply missing "unique" or "item" throws; it is only logged, and the
                        // list and spinner stay unchanged.
                        String unique = jsonResult.getString("unique");
                        // The reply is applied only when the echoed "unique" value still equals
                        // the field's current text in escaped form. A reply for an older query that
                        // arrives after the user has typed further is dropped.
                        if (TextUtils.equals(unique, editText.getText().toString().replaceAll("<", "&lt;").replaceAll(">", "&gt;"))) {
                            JSONArray jsonArray = jsonResult.getJSONArray("item");
                            parseContactData(jsonArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String errorMessage) {
                    // A server-reported error toasts its message and shows the empty hint instead
                    // of results.
                    ToastUtil.show(errorMessage);
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                    emptySearch.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    ToastUtil.showHttpError();
                    progressBar.setVisibility(View.GONE);
                    delTextIV.setVisibility(View.VISIBLE);
                    emptyHint.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
