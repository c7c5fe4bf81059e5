/*
 * Loads the user's service items from the server into a 4-column grid, lets the user toggle which
 * ones are set, and posts the set ids back. The serviceItems list is shared by the adapter, the
 * item click handler, getAllSetService and updateService: initData and updateService replace or
 * modify it and then hand it to the adapter again, so a grid position always indexes the same
 * list. Turning an item on is refused once MAX_NUM are set, and saving needs at least MAX_NUM set
 * items. A successful save posts ServiceSettingSuccess and closes the screen.
 */
package com.cynorio.ui.activity.siboformine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cynorio.R;
import com.cynorio.adapter.ServiceSettingAdapter;
import com.cynorio.entity.ServiceItem;
import com.cynorio.entity.ServiceSettingSuccess;
import com.cynorio.entity.TotalServiceItem;
import com.cynorio.event.ServiceUpdateEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.GsonRequestCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.ArrayUtils;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.imageselect.OnRecyclerViewClickListener;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.bo_service_setting_layout)
public class BoServiceSettingActivty extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as both the cap on turning items on and the minimum count that saving accepts.
     */
    private static final int MAX_NUM = 8;

    @ViewInject(R.id.topBar)
    TopNavigationBar topBar;

    @ViewInject(R.id.recycleview)
    RecyclerView recycleview;

    @ViewInject(R.id.edit)
    Button edit;

    @ViewInject(R.id.save)
    Button save;

    ServiceSettingAdapter adapter;

    /**
     * Starts empty so the adapter created in initView has a list before the server response
     * replaces it.
     */
    List<ServiceItem> serviceItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        topBar.hideBottomLine();
        recycleview.setHasFixedSize(true);
        // Integer arithmetic: on a 1080 px wide screen where 280 dp is 840 px, gap is (1080 - 840)
        // / 10 = 24, and the grid becomes 1080 - 48 = 1032 px wide.
        int gap = (DisplayUtil.getWidth() - DisplayUtil.dip2px(280.0F)) / 10;
        recycleview.getLayoutParams().width = DisplayUtil.getWidth() - gap * 2;
        recycleview.invalidate();

        // The adapter must exist before initData and initEvent run, since the response callback
        // and the click listener both use it.
        adapter = new ServiceSettingAdapter(this, serviceItems);
        // Four columns per row; each item takes one cell.
        GridLayoutManager manager = new GridLayoutManager(BoServiceSettingActivty.this, 4);
        recycleview.setLayoutManager(manager);
        recycleview.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        try {
            JSONObject body = new JSONObject();
            // The request body carries a type of "1" and the user name, and the same user name is
            // also appended to the URL.
            body.put("type", "1");
            body.put("hino", Api.getInstance().getUserName());
            CihiVolleyUtil.doPost("https://b.broadcaster-app.example/mobile/live/services/" + Api.getInstance().getUserName(), body, new
                    GsonRequestCallback<TotalServiceItem>(TotalServiceItem.class, 200) {
                        @Override
                        public void onSuccess(TotalServiceItem response) {
                            super.onSuccess(response);
                            // The field is replaced by the response list and given straight to the
                            // adapter, so click positions and getAllSetService see the loaded
                            // items.
                            serviceItems = response.getData();
                            adapter.setList(serviceItems);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int status, String message) {
                            super.onError(status, message);
                            ToastUtil.showToast(BoServiceSettingActivty.this, message, 0);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                            // Network failures reuse onError, so both paths end in the same toast
                            // showing the message.
                            onError(errorCode, errorMessage);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        topBar.getLeftButton().setOnClickListener(this);
        save.setOnClickListener(this);
        edit.setOnClickListener(this);
        adapter.setOnClickListener(new OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Reads from serviceItems rather than from the adapter, which works only because
                // both refer to the same list.
                ServiceItem item = serviceItems.get(postion);
                if (null != item) {
                    // Any value other than "1" counts as unset, so a tap turns it into "1"; a "1"
                    // becomes "0".
                    String isset = TextUtils.equals(item.getIsset(), "1") ? "0" : "1";
                    // With 8 items already set, tapping an unset item shows a toast and changes
                    // nothing, while tapping a set item always turns it off.
                    if (TextUtils.equals(isset, "1") && getAllSetService().size() == MAX_NUM) {
                        ToastUtil.show("最多设置8个服务项");
                        return;
                    }
                    item.setIsset(isset);
                    // Passing the item as a payload redraws only the tapped cell instead of the
                    // whole grid.
                    adapter.notifyItemChanged(postion, item);
                }
            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        });
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.edit:
                List<ServiceItem> itemList = new ArrayList();
                for (ServiceItem item : serviceItems) {
                    // Only items whose issystem is "0" are sent to the edit screen; the rest are
                    // not editable there.
                    if (TextUtils.equals(item.getIssystem(), "0")) {
                        itemList.add(item);
                    }
                }
                Intent intent = new Intent(this, EditServiceActivty.class);
                // The cast holds because itemList is created as an ArrayList.
                intent.putParcelableArrayListExtra("data", (ArrayList<ServiceItem>) itemList);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
                break;
            case R.id.save:

                List<ServiceItem> settingServiceData = getAllSetService();
                // Also ensures the builder holds at least one id, so the trailing-comma removal
                // below always removes a comma.
                if (ArrayUtils.isEmpty(settingServiceData) || settingServiceData.size() < MAX_NUM) {
                    ToastUtil.show("你选择的服务数量不足8个");
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("[");
                for (ServiceItem i : settingServiceData) {
                    // Builds a bracketed, comma-separated id string: ids 3 and 5 produce "[3,5,"
                    // before the last comma is trimmed.
                    if (TextUtils.equals(i.getIsset(), "1"))
                        sb.append(i.getServiceid() + ",");
                }
                // Removes the trailing comma and closes the bracket, turning "[3,5," into "[3,5]".
                sb.deleteCharAt(sb.toString().length() - 1).append("]");

                try {
                    JSONObject body = new JSONObject();
                    // The ids go to the server as one string in array form, not as a JSONArray
                    // value.
                    body.put("services", sb.toString());
                    CihiVolleyUtil.doPost("https://b.broadcaster-app.example/mobile/live/serviceset/" + Api.getInstance().getUserName(), body, new JSONRequestCallback(200) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            ToastUtil.show("私播服务设置成功");
                            // Other screens learn of the new setting through the event before this
                            // one closes.
                            EventBus.getDefault().post(new ServiceSettingSuccess());
                            superFinish();
                        }

                        @Override
                        public void onError(int status, String message) {
                            super.onError(status, message);
                            ToastUtil.showToast(BoServiceSettingActivty.this, message, 0);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                            onError(errorCode, errorMessage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a new list on each call holding the items whose isset is "1", in grid order; editing
     * it does not change serviceItems.
     */
    public List<ServiceItem> getAllSetService() {
        List<ServiceItem> settingServiceData = new ArrayList<>();
        for (ServiceItem item : serviceItems) {
            if (TextUtils.equals(item.getIsset(), "1")) {
                settingServiceData.add(item);
            }
        }

        return settingServiceData;
    }

    /**
     * Applies changes made on the edit screen: type "0" appends the item, "1" replaces the first
     * item with the same serviceid at its old position, and "2" removes the first such item. Any
     * other type leaves the list unchanged but still refreshes the grid.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateService(ServiceUpdateEvent event) {
        // A null list is replaced with a new one so the add below cannot fail; an empty list is
        // also swapped for a fresh one.
        if (ArrayUtils.isEmpty(serviceItems)) {
            serviceItems = new ArrayList<>();
        }
        switch (event.getType()) {
            case "0":
                serviceItems.add(event.getItem());
                break;
            case "1":
                for (ServiceItem i : serviceItems) {
                    if (TextUtils.equals(i.getServiceid(), event.getItem().getServiceid())) {
                        int index = serviceItems.indexOf(i);
                        serviceItems.remove(i);
                        serviceItems.add(index, event.getItem());
                        // Leaving the loop right after changing the list stops the iterator from
                        // continuing over a modified list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                break;
            case "2":
                for (ServiceItem i : serviceItems) {
                    if (TextUtils.equals(i.getServiceid(), event.getItem().getServiceid())) {
                        serviceItems.remove(i);
                        break;
                    }
                }
                break;
        }
        // The possibly new list is handed to the adapter again so it keeps sharing the field's
        // list.
        adapter.setList(serviceItems);
        adapter.notifyDataSetChanged();
    }
}
