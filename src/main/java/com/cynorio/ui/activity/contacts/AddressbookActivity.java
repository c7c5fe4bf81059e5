/*
 * Shows the device address book as two lists: contacts the server reports as registered users, in
 * a header list, and the rest as an invite list sorted by sort letter, with a side index bar.
 * onCreate builds the views, reads the contacts and posts their phone numbers, joined by commas,
 * to the server. The JSON reply becomes a Bundle sent with handler code 300 to handlerPacketMsg,
 * which calls manage_data. manage_data drops every number the server returned from a copy of the
 * contacts, then converts and sorts the remainder on a worker thread. It posts message 1 to
 * mHandler, which attaches both adapters on the UI thread. Sending SMS from the list goes through
 * the generated permission dispatcher first.
 */
package com.cynorio.ui.activity.contacts;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.adapter.Addressbook_first_adapter;
import com.cynorio.adapter.SortAdapter;
import com.cynorio.entity.SortModel;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.NoScrollListview;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CihiPermissionUtil;
import com.cynorio.util.ContactsUtil;
import com.cynorio.util.SortUtil;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 通讯录页面
 */
@RuntimePermissions
public class AddressbookActivity extends BaseActivity implements SortAdapter.OnSendSmsListener {
    private TopNavigationBar topBar = null;
    private View view = null;
    /**
     * 通讯录信息
     */
    private Map<String, String> contacts = new HashMap<String, String>();
    /**
     * 已关注信息
     */
    private List<Bundle> tmp_lists = new LinkedList<Bundle>();
    /**
     * 邀请关注信息
     */
    private List<SortModel> SourceDateList;
    /**
     * Contact phone numbers (the keys of contacts) joined by commas, sent as the "phones" request
     * parameter.
     */
    private StringBuffer phones = null;
    /**
     * Parallel to lists_num: index i holds a contact name and lists_num index i holds that
     * contact's number.
     */
    private List<String> lists = new LinkedList<String>();
    private List<String> lists_num = new LinkedList<String>();
    /**
     * The reply's "concerned" value, a comma-separated number string whose numbers are left out of
     * the invite list.
     */
    private String phones_num = null;
    /**
     * Registered-user bundles from the reply; each also carries a "phone" that is removed from the
     * invite list.
     */
    private ArrayList<Bundle> bundle_lists = null;
    /**
     * Stored as "is_guanzhu" on every registered-user Bundle built from the reply.
     */
    private final String IS_GUANZHU = "no";
    /***
     * 用于检测Activity是否存在
     */
    private boolean isExist = true;
    /**
     * Receives 1 (invite list sorted) and 2 (conversion or sort threw) from manage_data's worker
     * thread. It is created with no Looper during activity construction, so handleMessage runs on
     * the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The adapters are built here, not in onCreate, because SourceDateList only
                    // exists once the worker thread has finished.
                    adapter1 = new Addressbook_first_adapter(AddressbookActivity.this, tmp_lists, contacts, txt1);
                    adapter = new SortAdapter(AddressbookActivity.this, SourceDateList,AddressbookActivity.this);
                    listview1.setAdapter(adapter1);
                    // The header from initViews holds listview1, txt1 and txt2. It is added before
                    // setAdapter; on older platform versions, adding a header after an adapter is
                    // set throws.
                    sortListView.addHeaderView(view);
                    sortListView.setAdapter(adapter);
                    if (tmp_lists.size() > 0) {
                        // For example, 3 registered contacts gives "3" followed by the
                        // follow-concern string.
                        txt1.setText(tmp_lists.size() + getResources().getString(R.string.addressbook_follow_concern));
                    } else {
                        txt1.setVisibility(View.GONE);
                    }
                    // This tests the whole contacts map, not the invite list, so an empty invite
                    // list still shows the bar when contacts exist.
                    if (contacts.size() > 0) {
                        sideBar.setVisibility(View.VISIBLE);
                        txt2.setText(SourceDateList.size() + getResources().getString(R.string.addressbook_invite_concern));
                    } else {
                        sideBar.setVisibility(View.GONE);
                        txt2.setVisibility(View.GONE);
                    }

                    // The progress dialog is closed only once the list lays out, so it covers
                    // adapter rendering too. The listener stays attached, so it fires again on
                    // later layout passes.
                    sortListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            cihiDialog.dismissCihiDialog(AddressbookActivity.this);
                        }
                    });
                    break;
                }
                case 2: {
                    // Worker-thread failure: close the progress dialog and report a load error.
                    cihiDialog.dismissCihiDialog(AddressbookActivity.this);
                    ToastUtil.showToast(AddressbookActivity.this, getResources().getString(R.string.error_load_data), Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
    };
    public ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private Addressbook_first_adapter adapter1;
    private NoScrollListview listview1;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private TextView txt1, txt2;
    private CihiDialog cihiDialog;

    @Override
    protected void onStop() {
        isExist = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        isExist = true;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book);
        initViews();
        set_data1();
        init_click();
    }

    private void init_click() {
        // Maps a touched letter to the adapter position where that letter first appears, or -1 if
        // no contact has it.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // ListView positions count header views, so the header count is added to the
                    // adapter position.
                    sortListView.setSelection(position + sortListView.getHeaderViewsCount());
                }
            }
        });
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // Applies the exit animation for the finish() just called.
                AddressbookActivity.this.overridePendingTransition(R.anim.left_on_hold, R.anim.hold_to_right);
            }
        });
    }

    /**
     * Shows the progress dialog, reads the contacts map (keys are numbers, values are names) and
     * posts the numbers to the server. With no contacts it closes the dialog and shows a toast
     * instead. Example: keys 111 and 222 give "111,222," and the last comma is then removed.
     */
    private void set_data1() {
        cihiDialog.showCihiDialog(this);
        contacts = ContactsUtil.getPhoneContacts(AddressbookActivity.this);
        if (contacts != null && contacts.size() > 0) {
            phones = new StringBuffer();
            for (Map.Entry<String, String> entry : contacts.entrySet()) {
                phones.append(entry.getKey()).append(",");
            }
            if (phones.length() > 0)
                phones.deleteCharAt(phones.length() - 1);
            if (phones != null && !phones.toString().isEmpty()) {
                HashMap<String, String> temp = new HashMap<String, String>();
                temp.put("phones", phones.toString());
                // optString yields "" when "status" is missing, so only an absent or empty status
                // counts as success; any other status posts 500.
                ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {

                    @Override
                    public void resultSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optString("status").equals("")) {
                                Bundle tmp = new Bundle();
                                // "concerned" is passed through as a single string and split later
                                // in manage_data.
                                if (!json.optString("concerned").equals("")) {
                                    tmp.putString("phones", json.getString("concerned"));
                                }
                                // getJSONArray throws if "registered" is missing. The exception is
                                // logged and posted as 500.
                                JSONArray lists_bundles = json.getJSONArray("registered");
                                if (lists_bundles != null) {
                                    ArrayList<Bundle> lists = new ArrayList<Bundle>();
                                    for (int i = 0; i < lists_bundles.length(); i++) {
                                        Bundle temp1 = new Bundle();
                                        JSONObject json1 = lists_bundles.getJSONObject(i);
                                        temp1.putString("hino", json1.getString("hino"));
                                        temp1.putString("username", json1.getString("nickname"));
                                        temp1.putString("head", json1.getString("head"));
                                        temp1.putString("phone", json1.getString("phone"));
                                        temp1.putString("is_guanzhu", IS_GUANZHU);
                                        lists.add(temp1);
                                    }
                                    if (lists != null)
                                        tmp.putParcelableArrayList("contacts", lists);
                                }

                                // Code 300 is handled by handlerPacketMsg's case 300, which reads
                                // this Bundle.
                                getHandler().sendMessage(getHandler().obtainMessage(300, tmp));
                            } else {
                                getHandler().sendEmptyMessage(500);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            getHandler().sendEmptyMessage(500);
                        }

                    }

                    @Override
                    public void resultFailure() {

                    }

                }, "/cihimobile/roster1_5_7/getcontacts/", temp, "POST", false);
            }
        } else {
            cihiDialog.dismissCihiDialog(this);
            ToastUtil.showToast(this, getResources().getString(R.string.no_addressbook), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Works on a copy, so contacts stays whole for adapter1. Example: contacts {111:A, 222:B,
     * 333:C}, concerned "111" and registered [222] leave only C/333 to invite. Registered bundles
     * are appended to tmp_lists, which feeds the header list.
     */
    private void manage_data(String phones_num, ArrayList<Bundle> bundle_lists) {
        Map<String, String> contacts2 = new HashMap<String, String>();
        contacts2.putAll(contacts);
        if (phones_num != null) {
            String[] temp = phones_num.split(",");
            for (int i = 0; i < temp.length; i++) {
                contacts2.remove(temp[i]);
            }
        }
        if (bundle_lists != null) {
            tmp_lists.addAll(bundle_lists);
            for (Bundle bundle : bundle_lists) {
                contacts2.remove(bundle.getString("phone"));
            }
        }
        // HashMap iteration order is arbitrary, hence the sort below; adding the name and number
        // in one pass keeps the two lists aligned by index.
        for (Map.Entry<String, String> entry : contacts2.entrySet()) {
            lists.add(entry.getValue());
            lists_num.add(entry.getKey());
        }
        // Conversion and sorting run off the UI thread; SourceDateList is assigned before message
        // 1 is sent, so handleMessage sees it.
        new Thread(() -> {
            try {
                SourceDateList = filledData(lists, lists_num);
                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                mHandler.sendMessage(Message.obtain(mHandler, 1));
            } catch (Exception e) {
                mHandler.sendMessage(Message.obtain(mHandler, 2));
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<String> date, List<String> number) {
        // date and number must have the same length and be aligned by index. The sort letter from
        // SortUtil is what PinyinComparator and the side bar use.
        List<SortModel> mSortList = new LinkedList<SortModel>();
        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i));
            sortModel.setNum(number.get(i));
            String pinyin = SortUtil.getSortLetter(date.get(i));
            sortModel.setSortLetters(pinyin);
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        switch (msg.what) {
            case 300: {
                Bundle bun = (Bundle) msg.obj;
                if (bun != null) {
                    if (bun.getString("errorcode") != null && isExist)
                        ToastUtil.showxmppDialogByErrorCode(this, bun
                                .getString("errorcode"));
                    else {
                        phones_num = bun.getString("phones");
                        bundle_lists = bun.getParcelableArrayList("contacts");
                        manage_data(phones_num, bundle_lists);
                    }
                }
                break;
            }
            // This is the last case, so the missing break has no effect.
            case 500: {
                cihiDialog.dismissCihiDialog(this);
                ToastUtil.showLongToast(this, null, R.string.xmpperror500);
            }
        }
    }

    private void initViews() {
        cihiDialog = CihiDialog.getInstance(this);
        topBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        // Inflated with no parent because it is added later as the sortListView header in
        // mHandler's case 1.
        view = LayoutInflater.from(this).inflate(
                R.layout.address_book_head_view, null);
        listview1 = (NoScrollListview) view.findViewById(R.id.listview1);
        txt1 = (TextView) view.findViewById(R.id.txt1);
        txt2 = (TextView) view.findViewById(R.id.txt2);
    }

    @Override
    public void sendSmsMessage() {
        // Called by SortAdapter; the dispatcher runs sendSms at once if SEND_SMS is granted,
        // otherwise it asks first.
        AddressbookActivityPermissionsDispatcher.sendSmsWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call sendSms or sendSmsNeverAskAgain.
        AddressbookActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.SEND_SMS})
    void sendSms() {
        // adapter stays null until mHandler's message 1 has run.
        if(adapter!=null){
            adapter.sendSms();
        }
    }

    @OnShowRationale({Manifest.permission.SEND_SMS})
    void sendSmsShow(PermissionRequest request) {
        // No explanation is shown; the request goes straight to the system permission prompt.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.SEND_SMS})
    void sendSmsNeverAskAgain() {
        // Tells the user to enable the SMS/MMS permission in the system app settings.
        CihiPermissionUtil.getInstance().showPermissionDialog(AddressbookActivity.this, "当前功能需要在设置-应用-嗨聊-权限中开启发送短信/发送彩信权限。");
    }
}
