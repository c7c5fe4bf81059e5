/*
 * Shows the signed-in user's follow lists in a three-page pager: people they follow (focus), their
 * fans, and their groups. On start, each page is filled from the local database through runnables
 * posted to the pager. The results come back as handler messages, and an empty database result
 * triggers a network fetch instead. Roster replies are parsed only when the server's version
 * differs from the stored one; the parse rebuilds the adapter and tab count and writes the roster
 * back to the database. Group pages arrive through ApiByHTTP callbacks that post Event messages to
 * handlerPacketMsg, which pages forward with a date cursor. When the intent carries "isForward",
 * taps open a forward dialog for the pending IM message instead of a profile or chat.
 */
package com.cynorio.ui.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.FollowingsAdapter;
import com.cynorio.adapter.GroupContactAdapter;
import com.cynorio.chat.bean.ChatTransferData;
import com.cynorio.chat.ui.IMChatActivity;
import com.cynorio.chat.util.IMMessageUtil;
import com.cynorio.db.DaoUtil;
import com.cynorio.entity.User;
import com.cynorio.event.ActiveContactsEvent;
import com.cynorio.event.ContactGroupRefresh;
import com.cynorio.event.ContactsRefresh;
import com.cynorio.event.Event;
import com.cynorio.event.UpdateGroupInfoEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.group.Group;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.ui.activity.chat.ChatType;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.ActiveContactsView;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.PullToRefreshLayout;
import com.cynorio.ui.widget.SearchButton;
import com.cynorio.ui.widget.SearchType;
import com.cynorio.ui.widget.WidgetViewPager;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.dialog.ImForwardDialog;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DateUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.SortUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.litesuits.common.net.VolleyUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Private message codes posted to this activity's handler and dispatched in handlerPacketMsg
     * next to the Event codes.
     */
    private static final int INIT_FOCUS = 10;
    private static final int INIT_FANS = 11;
    private static final int INIT_GROUP = 12;
    /**
     * Posted once the server confirms an unfollow; the handler then removes mStrFriendId locally.
     */
    private static final int REMOVE_FOCUS = 7;
    /**
     * Request code for ProfileActivity; onActivityResult refreshes the lists when it returns
     * RESULT_OK.
     */
    public static final int UPDATECONTACT = 1002;
    /**
     * The three pager pages in tab order (focus, fans, groups); views.get(0) also anchors the
     * bottom pop-up menu.
     */
    private List<View> views;
    /**
     * Tab codes 200, 201 and 202 carry the focus, fans and group counts in every notifyTabs call
     * here, and getcurrentIndex tells onItemClick which list was tapped.
     */
    WidgetViewPager mWidgetViewPager;
    private FollowingsAdapter fansAdapter;
    private PullToRefreshLayout fansPullToRefreshView;
    private ListView fansListView;
    private SearchButton searchFansButton;

    FollowingsAdapter focusAdapter;
    private PullToRefreshLayout focusPullToRefreshView;
    private ListView focusListView;
    private SearchButton searchFocusButton;

    private GroupContactAdapter groupAdapter;
    private View groupFootView;
    private ListView groupListView;
    private PullToRefreshLayout groupPullToRefreshView;
    /**
     * True while the last row of the group list, footer included, is on screen, as computed in
     * onScroll; it gates loading more when scrolling stops.
     */
    private boolean is_groupPage;

    /**
     * Date of the last group loaded, sent as the "date" cursor of the next page request; empty
     * means the next GROUP_SELF page starts a fresh list.
     */
    private String groupdate = "";
    /**
     * Kept as decimal text because REMOVE_FOCUS decrements it through Integer.parseInt.
     */
    String focusCount = "0";
    private String fansCount = "0";
    /**
     * Total group count from the server or the local database; GROUP_SELF compares it with the
     * adapter size to decide whether the load-more footer stays.
     */
    private int groupCount = 0;
    /**
     * Latest focus roster reply, read by parseFocus; fansResult plays the same role for parseFans.
     */
    private JSONObject focusResult = null;
    private JSONObject fansResult = null;

    /**
     * Number of groups read from the database at startup; it is copied into groupCount.
     */
    private int groupdbnum = 0;
    private Bundle ownerBundle;

    /**
     * Id picked by a long press; the unfollow dialog and REMOVE_FOCUS read it, and it is reset to
     * null after removal or a failed request.
     */
    String mStrFriendId = null;

    /**
     * Set by onItemClick from the current tab; showAlertDialog turns it into a Team or P2P session
     * type.
     */
    private ChatType currentChatType = ChatType.NORMALCHAT;

    /**
     * Parallel id and tid lists, filled and cleared within one GROUP_SELF message to update the
     * database in one call.
     */
    private List<String> dblists = new ArrayList<>();
    private List<String> dbGroupTids = new ArrayList<>();
    /**
     * Next group page to request; reset to 1 whenever the list is reloaded and advanced once per
     * non-empty page.
     */
    private int page = 1;

    /**
     * Shared parameters for the group list POST. "type" and "num" are set once in onCreate; "date"
     * and "page" are rewritten before each request. A page of 20 matches the full-page test in
     * GROUP_SELF.
     */
    private HashMap<String, String> queryMaps = new HashMap<>();
    private String queryUrl = "/cihimobile/group1_5_9/grouplist/";
    private String groupNumUrl = "/cihimobile/group1_5_9/getgroupnum/";
    private DatabaseUtil db = new DatabaseUtil();

    private ActiveContactsView activeContactsView;
    /**
     * Users whose iscontact is "1"; activeContactsView is a header of the focus list only while
     * this list is non-empty.
     */
    private List<User> activeContacts = new ArrayList<>();
    /**
     * Pending forwarded IM message; while non-null, list taps forward instead of navigating.
     */
    private IMMessage message;

    /**
     * queryMaps gets its fixed keys before any group request is built. initView must run first
     * because initViewPager uses the pager and search buttons it creates, and initlistener needs
     * the list views from initViewPager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryMaps.put("type", "self");
        queryMaps.put("num", "20");
        setContentView(R.layout.activity_contacts);
        Group.setHandler(getHandler());
        initView();
        initViewPager();
        initlistener();
    }

    /**
     * Parses the group-count reply. A non-empty "status" is an error whose "msg" is posted as
     * ERROR_MSG. Otherwise, because optString never returns null, the count is posted as
     * GROUP_NUM; for example {"count":"3"} posts "3". A missing key throws JSONException, which is
     * printed and dropped.
     */
    private HttpPostCallback numCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (!json.optString("status").equals("")) {
                    getHandler().sendMessage(getHandler().obtainMessage(Event.ERROR_MSG, json.getString("msg")));
                } else if (json.optString("count") != null) {
                    getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_NUM, json.getString("count")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            getHandler().sendEmptyMessage(Event.HTTP_ERROR);
        }
    };

    /**
     * Handles grouplist replies of type "self". Each item becomes a Bundle, is written to the
     * database keyed by its id through updateGroupInfoNoDelete, and the whole page is posted as
     * GROUP_SELF. Replies without that type post nothing.
     */
    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String result) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                if (!json.optString("type").equals("")) {
                    if (json.optString("type").equals("self")) {
                        ArrayList<Bundle> arrs = new ArrayList<>();
                        JSONArray array = json.getJSONArray("item");
                        JSONObject jsonObj;
                        Bundle b;
                        if (array != null) {
                            // An empty page is sent as code 601 with an empty list and returns
                            // here, so handlerPacketMsg still ends the refresh and loading state.
                            if (array.length() == 0) {
                                getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_SELF, arrs));
                                return;
                            }
                            // Empty fields default to "", so later getString calls on these
                            // bundles return text rather than null.
                            for (int i = 0; i < array.length(); i++) {
                                b = new Bundle();
                                jsonObj = array.getJSONObject(i);
                                b.putString("head", jsonObj.optString("head", ""));
                                b.putString("id", jsonObj.optString("id", ""));
                                b.putString("name", jsonObj.optString("name", ""));
                                b.putString("des", jsonObj.optString("des", ""));
                                b.putString("background", jsonObj.optString("background", ""));
                                b.putString("typeid", jsonObj.optString("typeid", ""));
                                b.putString("maxmems", jsonObj.optString("maxmems", ""));
                                b.putString("memnum", jsonObj.optString("memnum", ""));
                                b.putString("relation", jsonObj.optString("relation", ""));
                                b.putString("date", jsonObj.optString("date", ""));
                                b.putString("tid", jsonObj.optString("tid", ""));
                                arrs.add(b);
                            }
                            // The database is opened once around the whole page of upserts and
                            // closed afterwards.
                            if (arrs.size() > 0) {
                                db.open();
                                ArrayList<Pair<String, String>> contents;
                                for (Bundle bundle : arrs) {
                                    contents = new ArrayList<>();
                                    contents.add(new Pair<>("grouphead", bundle.getString("head", "")));
                                    contents.add(new Pair<>("groupname", bundle.getString("name", "")));
                                    contents.add(new Pair<>("groupdes", bundle.getString("des", "")));
                                    contents.add(new Pair<>("groupid", bundle.getString("id", "")));
                                    contents.add(new Pair<>("groupback", bundle.getString("background", "")));
                                    contents.add(new Pair<>("grouptype", bundle.getString("typeid", "")));
                                    contents.add(new Pair<>("maxmems", bundle.getString("maxmems", "")));
                                    contents.add(new Pair<>("memnum", bundle.getString("memnum", "")));
                                    contents.add(new Pair<>("tid", bundle.getString("tid", "")));

                                    db.updateGroupInfoNoDelete(bundle.getString("id", ""), contents);
                                }
                                db.close();
                            }
                            // The page is posted even though it was already stored, so
                            // handlerPacketMsg can append it and move the cursor.
                            getHandler().sendMessage(getHandler().obtainMessage(Event.GROUP_SELF, arrs));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void resultFailure() {
            getHandler().sendEmptyMessage(Event.HTTP_ERROR);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Decides on resume whether to reload the rosters. The stored contact state is either "0" or
     * the date of the last refresh; "0", or 12 or more elapsed hours, sets the refresh flag.
     */
    @Override
    protected void onResume() {
        // 距上次刷新超过12小时则重新拉取
        if (!TextUtils.equals(SPUtil.getInstance().getContactState(Api.getInstance().getUserName()), "0")) {
            // Reached when a stored date exists; the seconds between now and that date decide the
            // refresh.
            long cur_time = DateUtil.parseData(DateUtil.getDate());
            long pre_time = DateUtil.parseData(SPUtil.getInstance().getContactState(Api.getInstance().getUserName()));
            long diff = (cur_time - pre_time) / 1000;
            // The whole elapsed time counts in hours. Example: 13 hours is 46800 s, giving 13, so
            // the list refreshes. 36 hours is 129600 s, giving 36.
            long hour = diff / 3600;

            if (hour >= 12) {
                Api.getInstance().setContactsRefreshState(true);
            }
        } else {
            // A stored state of "0" always forces a refresh.
            Api.getInstance().setContactsRefreshState(true);
        }

        // The flag may also be set elsewhere through Api. It is consumed here: the date is stamped
        // and the flag cleared before refreshdata, so resuming within 12 hours does not fetch
        // again.
        if (Api.getInstance().getContactsRefreshState()) {
            SPUtil.getInstance().setContactState(Api.getInstance().getUserName(), DateUtil.getDate());
            Api.getInstance().setContactsRefreshState(false);
            refreshdata();
        }
        super.onResume();
    }

    /**
     * Patches the focus list in place from a follow change. State "0" adds the user read from the
     * database and re-sorts; any other state drops the user from the active contacts and the
     * adapter. The work is posted to the pager, and an id with no database record changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void notifyContacts(ContactsRefresh refresh) {
        Api.getInstance().setContactsRefreshState(false);
        mWidgetViewPager.post(() -> {
            Bundle bundle = DatabaseUtil.getUserInfo(refresh.getHino());
            if (null == bundle) return;
            List<User> tempUserInfoLists = focusAdapter.getUsers();
            if (TextUtils.equals(refresh.getState(), "0")) {
                User user = new User(bundle);
                tempUserInfoLists.add(user);
                // filledData runs before sorting, as in parseFocus, so the new user gets what the
                // sort and side-bar sections need.
                tempUserInfoLists = SortUtil.filledData(tempUserInfoLists);
                SortUtil.sortUserLists(tempUserInfoLists);
                focusAdapter.setUserInfoLists(tempUserInfoLists);
                focusAdapter.setIds(focusAdapter.getIds(tempUserInfoLists));
                focusAdapter.notifyDataSetChanged();
                mWidgetViewPager.notifyTabs(200, "" + tempUserInfoLists.size());
            } else {
                removeActiveContact(refresh.getHino());
                focusAdapter.remove_item(refresh.getHino());
                mWidgetViewPager.notifyTabs(200, focusAdapter.getUsers().size() + "");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void notifyGroupInfo(ContactGroupRefresh refresh) {
        if (groupCount > 0) {
            groupCount--;
            mWidgetViewPager.notifyTabs(202, groupCount + "");
            groupAdapter.removeGroup(refresh.getGroupId());
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * "1" copies the matching followed user from the database into the active contacts; "0"
     * removes it. Other values do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void notifyActiveContacts(ActiveContactsEvent event) {
        if (TextUtils.equals(event.getIsContact(), "1")) {
            db.open();
            List<User> users = db.fetchUsers(ConcernType.FOCUSTYPE);
            db.close();
            if (users.size() > 0) {
                int before = activeContacts.size();
                for (int i = 0; i < users.size(); i++) {
                    if (TextUtils.equals(users.get(i).getId(), event.getHino())) {
                        activeContacts.add(users.get(i));
                    }
                }
                // The header is attached only when the list goes from empty to non-empty, so a
                // second add does not attach it twice.
                if (before == 0 && activeContacts.size() > 0) {
                    focusListView.addHeaderView(activeContactsView);
                }
                updateActiveContacts();
            }
        } else if (TextUtils.equals(event.getIsContact(), "0")) {
            removeActiveContact(event.getHino());
        }
    }

    /**
     * Rebuilds the active contacts from a full roster, keeping users whose iscontact is "1". The
     * search button is always the first focus header, so two headers mean the active view is
     * already attached; it is detached and re-added so it holds the fresh data.
     */
    private void addactiveContacts(List<User> arrs) {
        if (activeContacts.size() > 0) {
            activeContacts.clear();
        }
        if (arrs.size() > 0) {
            for (User user : arrs) {
                if (TextUtils.equals(user.getIscontact(), "1")) {
                    activeContacts.add(user);
                }
            }
        }

        if (activeContacts.size() > 0) {
            if (focusListView.getHeaderViewsCount() == 2)
                focusListView.removeHeaderView(activeContactsView);
            updateActiveContacts();
            focusListView.addHeaderView(activeContactsView);
        }
    }

    /**
     * Removes entries whose id matches hino, then either redraws the strip or detaches the header
     * once nothing is left.
     */
    final void removeActiveContact(String hino) {
        if (activeContacts.size() > 0) {
            for (int i = 0; i < activeContacts.size(); i++) {
                if (TextUtils.equals(activeContacts.get(i).getId(), hino)) {
                    activeContacts.remove(activeContacts.get(i));
                }
            }
        }
        if (activeContacts.size() > 0) {
            updateActiveContacts();
        } else {
            focusListView.removeHeaderView(activeContactsView);
        }
    }

    /**
     * Sorts with the same ordering as the lists, then hands the list to the view and redraws it.
     */
    private void updateActiveContacts() {
        SortUtil.sortUserLists(activeContacts);
        activeContactsView.setUsers(activeContacts);
        activeContactsView.refresh();
    }

    /**
     * Loads the owner's record, builds the search buttons and the active-contacts header, and
     * wires the side-bar index. In forward mode the pending message is taken from IMMessageUtil
     * and also given to both search buttons.
     */
    @Override
    protected void initView() {
        ownerBundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());

        activeContactsView = new ActiveContactsView(this);

        searchFocusButton = new SearchButton(this);
        searchFansButton = new SearchButton(this);
        searchFocusButton.setSearchType(SearchType.CONTACTS);
        searchFocusButton.setText("输入用户名/嗨号");
        searchFocusButton.setTag(R.id.tag_parent_view, findViewById(R.id.contacts_parents));

        searchFansButton.setSearchType(SearchType.CONTACTS);
        searchFansButton.setText("输入用户名/嗨号");
        searchFansButton.setTag(R.id.tag_parent_view, findViewById(R.id.contacts_parents));

        if (getIntent().getBooleanExtra("isForward", false)) {
            message = IMMessageUtil.fowardIMMessage;
            searchFocusButton.setMessage(message);
            searchFansButton.setMessage(message);
        }

        mWidgetViewPager = findViewById(R.id.viewPager);
        mWidgetViewPager.setSideBarListener(new SideBarBackValueListener() {
            @Override
            public void backForFocus(String letter) {
                // The section's first adapter position is shifted by the header count; for example
                // adapter position 5 with the search and active headers selects list row 7. -1
                // means no entry for that letter, and the jump is skipped.
                int position = focusAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    focusListView.setSelection(position + focusListView.getHeaderViewsCount());
                }
            }

            @Override
            public void backForFans(String letter) {
                int position = fansAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    fansListView.setSelection(position + fansListView.getHeaderViewsCount());
                }
            }
        });


    }

    /**
     * Fetches one roster from the server with the stored version. Type "0" is focus and "1" is
     * fans. The refresh date is stamped first. A reply is parsed only when it carries a non-empty
     * version different from the stored one; the new version is saved before parsing. Every
     * callback ends that page's pull-to-refresh.
     */
    private void getConcernPersons(final ConcernType type) {
        SPUtil.getInstance().setContactState(Api.getInstance().getUserName(), DateUtil.getDate());
        if (type == ConcernType.FOCUSTYPE) {
            try {
                JSONObject data = new JSONObject();
                data.put("type", "0");
                data.put("version", SPUtil.getInstance().getContactVersion(ConcernType.FOCUSTYPE));
                CihiVolleyUtil.doPost("https://api.example/mobile/roster1_5_7/view/" + Api.getInstance().getUserName(), data, new JSONRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        focusPullToRefreshView.doneRefresh();
                        focusResult = object;
                        String version = object.optString("version");
                        // An unchanged version leaves the adapter and database as they are, so an
                        // identical roster costs no reparse.
                        if (!StringUtil.isEmpty(version) && !TextUtils.equals(version, SPUtil.getInstance().getContactVersion(ConcernType.FOCUSTYPE))) {
                            SPUtil.getInstance().setContactVersion(ConcernType.FOCUSTYPE, object.optString("version"));
                            parseFocus();
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtil.show(msg);
                        focusPullToRefreshView.doneRefresh();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showHttpError();
                        focusPullToRefreshView.doneRefresh();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == ConcernType.FANTYPE) {
            try {
                JSONObject data = new JSONObject();
                data.put("type", "1");
                data.put("version", SPUtil.getInstance().getContactVersion(ConcernType.FANTYPE));
                CihiVolleyUtil.doPost("https://api.example/mobile/roster1_5_7/view/" + Api.getInstance().getUserName(), data, new JSONRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        fansPullToRefreshView.doneRefresh();
                        fansResult = object;
                        String version = object.optString("version");
                        if (!StringUtil.isEmpty(version) && !TextUtils.equals(version, SPUtil.getInstance().getContactVersion(ConcernType.FANTYPE))) {
                            SPUtil.getInstance().setContactVersion(ConcernType.FANTYPE, object.optString("version"));
                            parseFans();
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        ToastUtil.show(msg);
                        fansPullToRefreshView.doneRefresh();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showHttpError();
                        fansPullToRefreshView.doneRefresh();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the focus and fans tab counts from the server totals; focusCount is overwritten, so a
     * later REMOVE_FOCUS decrements this value.
     */
    private void getContactPersonCount() {
        VolleyUtil.doGet("https://api.example/mobile/roster1_5_7/rosternum/" + Api.getInstance().getUserName(), new JSONRequestCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                focusCount = object.optString("concern");
                fansCount = object.optString("concerned");
                mWidgetViewPager.notifyTabs(200, focusCount);
                mWidgetViewPager.notifyTabs(201, fansCount);
            }
        });
    }

    /**
     * Posts the count request and both roster fetches to the pager's queue so they start after
     * pending view work.
     */
    private void refreshdata() {
        mWidgetViewPager.post(() -> {
            //刷新关注、粉丝人数及列表
            getContactPersonCount();
            getConcernPersons(ConcernType.FOCUSTYPE);
            getConcernPersons(ConcernType.FANTYPE);
        });

    }


    /**
     * The group list's click listener is set in initViewPager. No long-click listener is set on
     * the fans list, so onItemLongClick only receives focus-list rows. A tap on the active strip
     * forwards in forward mode and otherwise opens the profile for a result.
     */
    private void initlistener() {
        focusListView.setOnItemLongClickListener(this);
        focusListView.setOnItemClickListener(this);
        fansListView.setOnItemClickListener(this);
        activeContactsView.setOnActiveContactsItemClickListener(new ActiveContactsView.OnActiveContactsItemClickListener() {
            @Override
            public void onActiveContactsItemClick(View view, int position) {
                String id = activeContacts.get(position).getId();
                if (message != null) {
                    showAlertDialog(id);
                } else {
                    Intent intentProfile = new Intent(ContactsActivity.this, ProfileActivity.class);
                    intentProfile.putExtra("HiNum", id);
                    startActivityForResult(intentProfile, UPDATECONTACT);
                    overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                }
            }

            @Override
            public void onActiveContactsItemLongClick(View v, int position) {
                String id = activeContacts.get(position).getId();
                String name=activeContacts.get(position).getName();
                String remarkName = RemarksUtil.getRemarkName(id,name);
                mStrFriendId = id;
                showAlertMenu(mStrFriendId,remarkName);
            }
        });
    }

    /**
     * The back button closes with the reverse slide animation; the top-bar right button opens
     * AddConcerActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
                break;
            case R.id.btnTopBarRight:
                Intent intent = new Intent(this, AddConcerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
        }
    }

    /**
     * Builds the three pages from the same layout, each with its own adapter and pull-to-refresh.
     * Each database read is posted to the pager and its result sent as an INIT_* message; a null
     * obj means the table was empty. The pager starts on the "contact" extra, defaulting to the
     * focus page.
     */
    public void initViewPager() {
        views = new ArrayList<>();
        mWidgetViewPager.setTabs("关注", "粉丝", "群组");
        //关注
        View appointView = getLayoutInflater().inflate(R.layout.fragment_contacts, null);
        focusPullToRefreshView = appointView.findViewById(R.id.pullToRefreshView);
        focusPullToRefreshView.setOnRefreshListener(() -> getConcernPersons(ConcernType.FOCUSTYPE));
        focusListView = appointView.findViewById(R.id.listView);
        focusListView.setDividerHeight(0);
        //设置adapter
        focusAdapter = new FollowingsAdapter();
        focusListView.setAdapter(focusAdapter);

        mWidgetViewPager.post(() -> {
            db.open();
            List<User> temp = db.fetchUsers(ConcernType.FOCUSTYPE);
            db.close();
            if (ArrayUtils.isEmpty(temp)) {
                getHandler().sendEmptyMessage(INIT_FOCUS);
            } else {
                getHandler().sendMessage(getHandler().obtainMessage(INIT_FOCUS, temp));
            }
        });


        // The search button becomes the first header of the focus list; onItemClick and
        // addactiveContacts count on that.
        focusListView.addHeaderView(searchFocusButton);


        //粉丝
        View fansView = getLayoutInflater().inflate(R.layout.fragment_contacts, null);
        fansPullToRefreshView = fansView.findViewById(R.id.pullToRefreshView);
        fansPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getConcernPersons(ConcernType.FANTYPE);
            }
        });
        fansListView = fansView.findViewById(R.id.listView);
        fansListView.setDividerHeight(0);
        fansListView.addHeaderView(searchFansButton);
        fansAdapter = new FollowingsAdapter();
        fansListView.setAdapter(fansAdapter);

        mWidgetViewPager.post(() -> {
            db.open();
            List<User> temp = db.fetchUsers(ConcernType.FANTYPE);
            db.close();
            if (ArrayUtils.isEmpty(temp)) {
                getHandler().sendEmptyMessage(INIT_FANS);
            } else {
                getHandler().sendMessage(getHandler().obtainMessage(INIT_FANS, temp));
            }
        });

        //群组
        // 设置adapter
        groupAdapter = new GroupContactAdapter(this);
        // GroupContactAdapter is told to ignore clicks on its group code.
        groupAdapter.setBlockClick(true); //不需要点击群二维码查看群详情

        mWidgetViewPager.post(() -> {
            db.open();
            ArrayList<Bundle> groups = db.getContactGroups();
            db.close();
            if (ArrayUtils.isEmpty(groups)) {
                getHandler().sendEmptyMessage(INIT_GROUP);
            } else {
                getHandler().sendMessage(getHandler().obtainMessage(INIT_GROUP, groups));
            }
        });

        View groupView = getLayoutInflater().inflate(R.layout.fragment_contacts, null);
        groupPullToRefreshView = groupView.findViewById(R.id.pullToRefreshView);
        // A pull on the group page reloads from scratch: it asks for the count, clears the date
        // cursor, resets page to 1, and requests the first page.
        groupPullToRefreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiByHTTP.getInstance().setRequestListener(numCallback, groupNumUrl, "GET");
                queryMaps.put("date", (groupdate = ""));
                queryMaps.put("page", ((page = 1) + ""));
                ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
            }
        });


        groupListView = groupView.findViewById(R.id.listView);
        groupFootView = LayoutInflater.from(this).inflate(R.layout.item_load_more, null);
        groupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops at the bottom with the footer showing "load more" and no
                // load running, the footer switches to loading and the next page is requested with
                // the current cursor and page number.
                if (is_groupPage && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (groupFootView.findViewById(R.id.tvLoadMore).getVisibility() == View.VISIBLE
                            && groupFootView.findViewById(R.id.layoutLoading).getVisibility() == View.GONE) {
                        //加载更多
                        groupFootView.findViewById(R.id.tvLoadMore).setVisibility(View.GONE);
                        groupFootView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                        queryMaps.put("date", groupdate);
                        queryMaps.put("page", page + "");
                        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
                    }
                } else if (!is_groupPage && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    groupFootView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                    groupFootView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // True when the first visible row plus the visible count reaches the total; for
                // example 10 + 8 with 18 rows, footer included.
                is_groupPage = i + i1 == i2;
            }
        });
        // The footer starts hidden; GROUP_SELF decides whether it is shown.
        groupFootView.setVisibility(View.GONE);
        groupListView.setDividerHeight(0);
        groupListView.addFooterView(groupFootView);
        groupListView.setOnItemClickListener(this);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();

        views.add(appointView);
        views.add(fansView);
        views.add(groupView);
        mWidgetViewPager.setAdapter(new MyViewPagerAdapter(views));
        mWidgetViewPager.setCurrentItem(getIntent().getIntExtra("contact", 0));
    }

    /**
     * Every message first returns a visible group footer to its idle state, ending any load-more
     * spinner, before the message is dispatched.
     */
    @Override
    protected void handlerPacketMsg(Message msg) {
        if (groupListView.getFooterViewsCount() != 0) {
            if (groupFootView.getVisibility() == View.VISIBLE) {
                groupFootView.findViewById(R.id.tvLoadMore).setVisibility(View.VISIBLE);
                groupFootView.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
        }

        switch (msg.what) {
            case Event.GROUP_SELF:
                groupPullToRefreshView.doneRefresh();
                ArrayList<Bundle> groupPage = (ArrayList<Bundle>) msg.obj;
                int pageCount = groupPage.size();
                // The footer hides when the page is short and the adapter then holds at least
                // groupCount groups. For example, groupCount 25 with 20 loaded and a page of 5
                // gives 25 <= 25, so it hides. A full page of 20 keeps it shown.
                if ((pageCount != 20) && (groupCount <= groupAdapter.getCount() + pageCount)) {
                    groupFootView.setVisibility(View.GONE);
                } else {
                    groupFootView.setVisibility(View.VISIBLE);
                }
                // An empty page only ends the refresh; the cursor and page number stay as they
                // were.
                if (pageCount == 0) return;
                // An empty cursor marks the first page of a reload; its ids and tids are passed to
                // updateContactGroupid and the adapter is cleared before the page is added.
                if (groupdate.equals("")) {
                    if (pageCount > 0) {
                        db.open();
                        for (Bundle bundle : groupPage) {
                            if (bundle.getString("id") != null) {
                                dblists.add(bundle.getString("id"));
                                dbGroupTids.add(bundle.getString("tid"));
                            }
                        }
                        if (dblists.size() > 0) {
                            db.updateContactGroupid(dblists, dbGroupTids);
                        }
                        db.close();
                        dblists.clear();
                        dbGroupTids.clear();
                    }
                    groupAdapter.clearGroups();
                }
                // The last item's date becomes the cursor for the next page.
                groupdate = groupPage.get(pageCount - 1).getString("date");

                if (page == 1) {
                    groupAdapter.clearGroups();
                }
                page++;
                groupAdapter.addGroups(groupPage);
                groupAdapter.notifyDataSetChanged();
                break;
            // UserInfo's handler is released first. A string obj is an error message; otherwise a
            // "closed" value of "1" shows the blocked notice instead of opening the profile.
            case Event.USERINFO:
                UserInfo.setHandler(null);
                Bundle userData = msg.getData();
                String errMsg = (String) msg.obj;
                if (errMsg != null) {
                    ToastUtil.showLongToast(this, errMsg, Toast.LENGTH_SHORT);
                } else {
                    if (userData != null) {
                        if (userData.getString("closed") != null && userData.getString("closed").equals("1")) {
                            ToastUtil.showToast(this, null, R.string.forbidhino);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(ContactsActivity.this, ProfileActivity.class);
                            intent.putExtra("HiNum", userData.getString("hino"));
                            startActivity(intent);
                        }
                    }
                }
                break;
            case Event.GROUP_NUM:
                if (msg.obj != null) {
                    String groupNum = (String) msg.obj;
                    // An empty count is read as 0. A count of 0 also clears the stored group ids
                    // and empties the adapter, so no stale group stays listed.
                    groupCount = Integer.parseInt((groupNum == null || groupNum.length() == 0) ? "0" : groupNum);
                    if (groupCount == 0) {
                        db.open();
                        db.clearContactGroupid();
                        db.close();
                        groupAdapter.clearGroups();
                        groupAdapter.notifyDataSetChanged();
                        mWidgetViewPager.notifyTabs(202, "0");
                    } else {
                        mWidgetViewPager.notifyTabs(202, groupCount + "");
                    }
                }
                break;
            case Event.ERROR_MSG:
                ToastUtil.show((String) msg.obj);
                break;
            case Event.HTTP_ERROR:
                groupPullToRefreshView.doneRefresh();
                ToastUtil.show(R.string.getdataerror);
                break;
            // Runs after the server confirms an unfollow of mStrFriendId. The user is removed from
            // the strip and the list, the count is decremented, the user is stored with iscontact
            // "0", and the concern row and remark are deleted. mStrFriendId is cleared last
            // because every step before reads it.
            case REMOVE_FOCUS:
                removeActiveContact(mStrFriendId);
                focusCount = (Integer.parseInt(focusCount) - 1) + "";
                focusAdapter.remove_item(mStrFriendId);
                focusAdapter.notifyDataSetChanged();
                mWidgetViewPager.notifyTabs(200, focusCount);
                Bundle userInfo = DatabaseUtil.getUserInfo(mStrFriendId);
                userInfo.putString("iscontact", "0");

                db.open();
                db.insertOrUpdateUser(userInfo);
                db.delConcern(mStrFriendId);
                db.close();

                RemarksUtil.dltRemarksData(mStrFriendId);
                // When the count reaches "0", DaoUtil.deleteAllBroadcasts is called with 1.
                if (TextUtils.equals(focusCount, "0")) {
                    DaoUtil.deleteAllBroadcasts(1);
                }
                mStrFriendId = null;
                break;
            // A null obj means the focus table was empty, so the tab shows 0 and the roster is
            // fetched; otherwise the stored list is sorted, split into active contacts and shown.
            case INIT_FOCUS:
                if (msg.obj == null) {
                    mWidgetViewPager.notifyTabs(200, "0");
                    getConcernPersons(ConcernType.FOCUSTYPE);
                } else {
                    List<User> temp1 = (List<User>) msg.obj;
                    SortUtil.sortUserLists(temp1);
                    addactiveContacts(temp1);
                    focusAdapter.setUserInfoLists(temp1);
                    focusAdapter.setIds(focusAdapter.getIds(temp1));
                    focusCount = temp1.size() + "";
                    mWidgetViewPager.notifyTabs(200, temp1.size() + "");
                }
                break;
            // Same as INIT_FOCUS for fans, without active contacts.
            case INIT_FANS:
                if (msg.obj == null) {
                    mWidgetViewPager.notifyTabs(201, "0");
                    getConcernPersons(ConcernType.FANTYPE);
                } else {
                    List<User> temp1 = (List<User>) msg.obj;
                    SortUtil.sortUserLists(temp1);
                    fansAdapter.setUserInfoLists(temp1);
                    fansAdapter.setIds(fansAdapter.getIds(temp1));
                    fansCount = temp1.size() + "";
                    mWidgetViewPager.notifyTabs(201, temp1.size() + "");
                }
                break;
            // The local groups are shown first. The count request and page 1 are then always sent;
            // at startup the cursor is still empty, so that page replaces the list.
            case INIT_GROUP:
                if (msg.obj == null) {
                    mWidgetViewPager.notifyTabs(202, "0");
                } else {
                    ArrayList<Bundle> groups = (ArrayList<Bundle>) msg.obj;
                    groupAdapter.setGroups(groups);
                    groupdbnum = groups.size();
                    groupCount = groupdbnum;
                    mWidgetViewPager.notifyTabs(202, groupCount + "");
                }
                ApiByHTTP.getInstance().setRequestListener(numCallback, groupNumUrl, "GET");

                queryMaps.put("date", (groupdate));
                queryMaps.put("page", ((page = 1) + ""));
                ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
                break;
            default:
                break;
        }
    }

    /**
     * type is "concern" for focus or "concerned" for fans; parseFocus and parseFans pass a null
     * bundle when the roster is empty.
     */
    private void updateRoster(String type, Bundle bundle) {
        db.open();
        db.insertOrUpdateUsers(type, bundle);
        db.close();
    }

    /**
     * Turns focusResult's "item" array into user bundles keyed by hino for the database and User
     * objects for the adapter. The server's nickname and head are stored under "username" and
     * "inithead", and "pubsub" is "1" for focus entries. A missing "item" array throws; the
     * exception is printed and nothing changes.
     */
    private void parseFocus() {
        try {
            JSONArray array = focusResult.getJSONArray("item");
            Bundle bundle = new Bundle();
            List<User> temp = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Bundle temp_bundle = new Bundle();
                    temp_bundle.putString("hino", item.optString("hino"));
                    temp_bundle.putString("username", item.optString("nickname"));
                    temp_bundle.putString("inithead", item.optString("head"));
                    temp_bundle.putString("age", item.optString("age"));
                    temp_bundle.putString("province", item.optString("province"));
                    temp_bundle.putString("city", item.optString("city"));
                    temp_bundle.putString("career", item.optString("career"));
                    temp_bundle.putString("sex", item.optString("sex"));
                    temp_bundle.putString("date", item.optString("date"));
                    temp_bundle.putString("distance", item.optString("distance"));
                    temp_bundle.putString("viptime", item.optString("viptime"));
                    temp_bundle.putString("livestatus", item.optString("livestatus"));
                    temp_bundle.putString("iscontact", item.optString("iscontact"));
                    temp_bundle.putString("pubsub", "1");
                    bundle.putBundle(item.optString("hino"), temp_bundle);
                    User userInfo = new User(temp_bundle);
                    temp.add(userInfo);
                }
                // filledData runs before sorting, then the active contacts, adapter, count and tab
                // are all rebuilt from this one list before the roster is saved.
                List<User> tempUserInfoLists = SortUtil.filledData(temp);
                SortUtil.sortUserLists(tempUserInfoLists);
                addactiveContacts(tempUserInfoLists);
                focusAdapter.setUserInfoLists(tempUserInfoLists);
                focusAdapter.setIds(focusAdapter.getIds(tempUserInfoLists));
                focusCount = tempUserInfoLists.size() + "";
                mWidgetViewPager.notifyTabs(200, focusCount);
                updateRoster("concern", bundle);
            } else {
                updateRoster("concern", null);
                focusAdapter.setIds(null);
                mWidgetViewPager.notifyTabs(200, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors parseFocus for fansResult, with "pubsub" set to "0" and no active-contacts step.
     */
    private void parseFans() {
        try {
            JSONArray array = fansResult.getJSONArray("item");
            Bundle bundle = new Bundle();
            List<User> temp = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Bundle temp_bundle = new Bundle();
                    // As in parseFocus, a missing field is read as an empty string.
                    temp_bundle.putString("hino", item.optString("hino"));
                    temp_bundle.putString("username", item.optString("nickname"));
                    temp_bundle.putString("inithead", item.optString("head"));
                    temp_bundle.putString("age", item.optString("age"));
                    temp_bundle.putString("province", item.optString("province"));
                    temp_bundle.putString("city", item.optString("city"));
                    temp_bundle.putString("career", item.optString("career"));
                    temp_bundle.putString("sex", item.optString("sex"));
                    temp_bundle.putString("date", item.optString("date"));
                    temp_bundle.putString("distance", item.optString("distance"));
                    temp_bundle.putString("viptime", item.optString("viptime"));
                    temp_bundle.putString("livestatus", item.optString("livestatus"));
                    temp_bundle.putString("iscontact", item.optString("iscontact"));

                    // "0" marks fans, where parseFocus writes "1".
                    temp_bundle.putString("pubsub", "0");
                    bundle.putBundle(item.optString("hino"), temp_bundle);
                    User userInfo = new User(temp_bundle);
                    temp.add(userInfo);
                }
                List<User> temp2 = SortUtil.filledData(temp);
                SortUtil.sortUserLists(temp2);
                fansAdapter.setUserInfoLists(temp2);
                fansCount = temp2.size() + "";
                mWidgetViewPager.notifyTabs(201, fansCount);
                fansAdapter.setIds(fansAdapter.getIds(temp2));
                updateRoster("concerned", bundle);
            } else {
                updateRoster("concerned", null);
                fansAdapter.setIds(null);
                mWidgetViewPager.notifyTabs(201, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the three prebuilt page views; pages are never recreated. The object returned by
     * instantiateItem is the view itself, so isViewFromObject compares identities.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(mListViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * tid is a user id or a team tid, and the session type comes from currentChatType. On confirm,
     * each message the dialog returns is sent through the NIM MsgService and also posted as
     * ADD_LOCAL_MESSAGE on EventBus; the activity then closes with a success toast.
     */
    public void showAlertDialog(String tid) {
        new ImForwardDialog(this, message, tid, currentChatType == ChatType.GROUPCHAT ? SessionTypeEnum.Team : SessionTypeEnum.P2P)
                .setOnDialogListener(messages -> {
            for (IMMessage message1 : messages) {
                NIMClient.getService(MsgService.class).sendMessage(message1, false);

                EventBus.getDefault().post(new ChatMsgStateEvent()
                        .setMessage(message1)
                        .setTo(message1.getSessionId())
                        .setState(ChatMsgState.ADD_LOCAL_MESSAGE));
            }

            ToastUtil.show("转发成功");
            finish();
            overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
        });
    }

    /**
     * Maps a tapped row to an adapter item through header offsets. The focus list has the search
     * header plus the active strip while it is non-empty, so row 2 then maps to item 0; fans have
     * one header. Group rows are passed to getGroupItem unshifted. The current tab, not parent,
     * picks the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String friendId = "";
        if (mWidgetViewPager.getcurrentIndex() == 0) {
            currentChatType = ChatType.NORMALCHAT;
            if (activeContacts.size() > 0) {
                friendId = (String) focusAdapter.getItem(position - 2);
            } else {
                friendId = (String) focusAdapter.getItem(position - 1);
            }
        } else if (mWidgetViewPager.getcurrentIndex() == 1) {
            currentChatType = ChatType.NORMALCHAT;
            friendId = (String) fansAdapter.getItem(position - 1);
        } else if (mWidgetViewPager.getcurrentIndex() == 2) {
            currentChatType = ChatType.GROUPCHAT;
        }

        // Forward mode sends to the user id or the group's tid; otherwise a group opens its team
        // chat and a user opens the profile for a result.
        if (message != null) {
            if (currentChatType == ChatType.GROUPCHAT) {
                Bundle group = groupAdapter.getGroupItem(position);
                if (group != null)
                    showAlertDialog(group.getString("tid", ""));
            } else {
                showAlertDialog(friendId);
            }
        } else {
            if (currentChatType == ChatType.GROUPCHAT) {
                Bundle group = groupAdapter.getGroupItem(position);
                if (group == null) return;
                String tid = group.getString("tid", "");
                // A group without a tid cannot open a team chat, so the tap does nothing.
                if (TextUtils.isEmpty(tid)) return;

                Intent intent = new Intent(this, IMChatActivity.class);
                intent.putExtra("data", new ChatTransferData()
                        .setSessionType(SessionTypeEnum.Team)
                        .setSessionId(group.getString("tid", "")));
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            } else {
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("HiNum", friendId);
                startActivityForResult(intent, UPDATECONTACT);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        }
    }

    /**
     * Only the focus list has this listener, so the same two-or-one header offset as onItemClick
     * applies. The id then finds the User for the remark name shown as the menu title.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String friendId;
        if (activeContacts.size() > 0) {
            friendId = (String) focusAdapter.getItem(position - 2);
        } else {
            friendId = (String) focusAdapter.getItem(position - 1);
        }

        String name = (focusAdapter.getUserInfoLists().get(friendId).getName());
        mStrFriendId = friendId;
        showAlertMenu(friendId, RemarksUtil.getRemarkName(friendId, name));
        return true;
    }

    /**
     * Offers unfollow and an active-contact toggle; the toggle label and action follow the
     * "iscontact" value in the database. Both callers set mStrFriendId before calling, and the
     * unfollow request uses it.
     */
    public void showAlertMenu(final String id, String name) {

        Bundle bundle = DatabaseUtil.getUserInfo(id);
        String temp = bundle.getString("iscontact");
        List<String> items = new ArrayList<>();
        items.add("取消关注");
        String text = TextUtils.equals(temp, "1") ? getResources().getString(R.string.action_remove_active_contact) : getResources().getString(R.string.action_add_active_contact);
        items.add(text);

        CihiButtomPopWindow bottomPopWindow = new CihiButtomPopWindow(this, "", items, index -> {
            switch (index) {
                case 0:
                    new CihiAlertDialog(ContactsActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onOk() {
                            ApiByHTTP.getInstance().setConcernState(new HttpPostCallback() {
                                @Override
                                public void resultSuccess(String result) {
                                    // Only a success posts REMOVE_FOCUS; a failure just forgets
                                    // the selected id.
                                    getHandler().sendMessage(getHandler().obtainMessage(REMOVE_FOCUS));
                                }

                                @Override
                                public void resultFailure() {
                                    mStrFriendId = null;
                                }
                            }, mStrFriendId, "1");
                        }
                    }, "提示", "确定不再关注TA吗？").show();
                    break;
                case 1:
                    // Removing sends type "1", and adding sends type "0", matching the toasts in
                    // activeContactRequest. The database is updated before the reply and written
                    // again when it succeeds.
                    if (TextUtils.equals(temp, "1")) {
                        removeActiveContact(mStrFriendId);
                        focusAdapter.notifyDataSetChanged();
                        activeContactRequest("1", id);
                        bundle.putString("iscontact", "0");
                        db.open();
                        db.insertOrUpdateUser(bundle);
                        db.close();
                    } else {
                        db.open();
                        List<User> temp1 = db.fetchUsers(ConcernType.FOCUSTYPE);
                        db.close();

                        if (temp1.size() > 0) {
                            // The header is attached only when the strip was empty before this
                            // add.
                            if (activeContacts.size() == 0) {
                                focusListView.addHeaderView(activeContactsView);
                            }
                            for (int i = 0; i < temp1.size(); i++) {
                                if (TextUtils.equals(temp1.get(i).getId(), id)) {
                                    activeContacts.add(temp1.get(i));
                                }
                            }
                            updateActiveContacts();
                        }
                        focusAdapter.notifyDataSetChanged();
                        activeContactRequest("0", id);
                        bundle.putString("iscontact", "1");
                        db.open();
                        db.insertOrUpdateUser(bundle);
                        db.close();
                    }
                    break;
                default:
                    break;
            }
        });
        bottomPopWindow.showBottom(views.get(0));
    }

    /**
     * Tells the server to add ("0") or remove ("1") hino as an active contact. On success the
     * stored iscontact is set to match and a toast confirms it; an error shows its message and a
     * failure is ignored.
     */
    private void activeContactRequest(final String type, final String hino) {
        try {
            JSONObject data = new JSONObject();
            data.put("dest", hino);
            data.put("type", type);
            CihiVolleyUtil.doPost("https://api.example/mobile/roster1_5_7/recontact/" + Api.getInstance().getUserName(), data, new JSONRequestCallback(200) {
                @Override
                public void onSuccess(JSONObject object) {
                    Bundle bundle = DatabaseUtil.getUserInfo(hino);
                    if (TextUtils.equals(type, "0")) {
                        ToastUtil.show("已加入常用联系人");
                        bundle.putString("iscontact", "1");
                    } else {
                        ToastUtil.show("已移出常用联系人");
                        bundle.putString("iscontact", "0");
                    }
                    db.open();
                    db.insertOrUpdateUser(bundle);
                    db.close();
                }

                @Override
                public void onError(int error, String msg) {
                    ToastUtil.show(msg);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A RESULT_OK return from a profile redraws both lists and the strip. Result codes 2 and 3
     * carry "groupid" to drop that group, whatever the request code, so data is read there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == UPDATECONTACT) {
                activeContactsView.refresh();
                focusAdapter.notifyDataSetChanged();
                fansAdapter.notifyDataSetChanged();
            }
        }
        if (resultCode == 2 || resultCode == 3) {
            groupAdapter.removeGroup(data.getStringExtra("groupid"));
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A group change with a non-empty tid reloads the group page exactly as a pull-to-refresh
     * does: count, cleared cursor, page 1.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateInfo(UpdateGroupInfoEvent event) {
        if (!TextUtils.isEmpty(event.getTid())) {
            ApiByHTTP.getInstance().setRequestListener(numCallback, groupNumUrl, "GET");
            queryMaps.put("date", (groupdate = ""));
            queryMaps.put("page", ((page = 1) + ""));
            ApiByHTTP.getInstance().setRequestListener(httpPostCallback, queryUrl, queryMaps, "POST");
        }
    }
}
