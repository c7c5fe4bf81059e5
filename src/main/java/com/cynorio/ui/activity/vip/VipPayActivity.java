/*
 * Lists VIP payment plans from the server, sends the chosen plan to PayActivity, and refreshes the
 * user's VIP status after a payment. onCreate builds the views and wires the listeners. It then
 * issues a GET whose callback forwards the raw response to the activity handler as GET_DATA.
 * handlerPacketMsg parses that response into one Bundle per plan, keyed by its "expires" value,
 * and gives the adapter those keys sorted largest first. After a payment, onActivityResult or
 * payVipSuccess calls initRequestUserData. A later USERINFO message carrying "viptime" is posted
 * on EventBus as a VipControlEvent before the screen closes.
 */
package com.cynorio.ui.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.adapter.VipPayInfoItemAdapter;
import com.cynorio.common.OnClickListener;
import com.cynorio.entity.VipEntity;
import com.cynorio.event.Event;
import com.cynorio.event.VipControlEvent;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.CihiVolleyUtil;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.protocol.JSONRequestCallback;
import com.cynorio.protocol.userinfo.UserInfo;
import com.cynorio.protocol.userinfo.UserinfoForHttp;
import com.cynorio.ui.activity.goods.FragmentCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.shop.PayActivity;
import com.cynorio.ui.widget.CihiDialog;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP充值
 */
public class VipPayActivity extends BaseActivity implements FragmentCallback.PayVipCallBack {
    /**
     * Request code for the PayActivity launch; onActivityResult also compares the returned result
     * code against this value.
     */
    public static final int PAY_SUCCESS = 0;
    /**
     * Message.what used when the plan-list response is forwarded to the handler.
     */
    public static final int GET_DATA = 3;

    private ListView listView;
    private VipPayInfoItemAdapter adapter;
    private TopBarWhite vipPayNavigationBar;
    private CihiDialog cihiDialog;
    /**
     * Plan durations read from "expires", in descending order once sorted; null until the first
     * list response is parsed.
     */
    private int[] month = null;
    /**
     * Plan bundles keyed by duration, passed to the adapter together with month.
     */
    private Map<Integer,Bundle> map =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);
        initView();
        initEvent();
        // Runs after initView because the response path dismisses the dialog shown there and fills
        // the adapter set there.
        initRequestPayData();
    }

    private void initRequestPayData() {
        // The user name is appended to the path, and the response is delivered to
        // getVipPayInfoCallback.
        CihiVolleyUtil.doGet("https://b.service.example/mobile/vip1_5_7/paylist/"+Api.getInstance().getUserName(),getVipPayInfoCallback);
    }

    @Override
	protected void initView() {
        adapter = new VipPayInfoItemAdapter(this);
        vipPayNavigationBar = (TopBarWhite) findViewById(R.id.vipPayNavigationBar);
        listView = (ListView)findViewById(R.id.vip_pay_lv);
        cihiDialog = CihiDialog.getInstance(this);
        // The dialog stays up until the plan list arrives or the request fails.
        cihiDialog.showCihiDialog(this);

        listView.setAdapter(adapter);
    }

    @Override
	protected void initEvent() {
        vipPayNavigationBar.getLeftImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                onClickBack();
            }
        });

        // A plan click opens PayActivity with "payvip" set and the clicked bundle as "payextra",
        // then relabels the top bar; onClickBack puts the original title back.
        adapter.setOnVipPayItemClickListener( (bundle)->{
            startActivityForResult(new Intent(VipPayActivity.this, PayActivity.class)
                                        .putExtra("payvip", true).putExtra("payextra",bundle),
                                    PAY_SUCCESS);
            vipPayNavigationBar.setTitleText("支付");
        });
    }



	/**
	 * With fragments on the back stack, it closes the soft keyboard, pops one entry and restores
	 * the title; with an empty back stack the activity finishes.
	 */
	private void onClickBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            IMEUtil.closeIME(this);
            getSupportFragmentManager().popBackStack();
            vipPayNavigationBar.setTitleText("会员支付");
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the top bar's back arrow.
        onClickBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code equal to PAY_SUCCESS triggers a user-data refresh; the request code is
        // not checked.
        if (resultCode == PAY_SUCCESS) {
            initRequestUserData();
        }
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        switch (msg.what) {
            case GET_DATA:
                try {
                    // Dismissed before parsing, so the dialog closes even when parsing throws a
                    // JSONException.
                    cihiDialog.dismissCihiDialog(this);
                    String s = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray array = jsonObject.getJSONArray("item");
                    // month and map are replaced, not merged, on every response.
                    month = new int[array.length()];
                    map = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        Bundle bundle = new Bundle();

                        JSONObject itemObject = array.getJSONObject(i);
                        bundle.putString("id" , itemObject.getString("id"));
                        bundle.putString("expires" , itemObject.getString("expires"));
                        bundle.putString("oldprice" , itemObject.getString("oldprice"));
                        bundle.putString("newprice" , itemObject.getString("newprice"));
                        bundle.putString("discount" , itemObject.getString("discount"));
                        // Plans sharing an "expires" value overwrite each other in map, while
                        // month keeps every occurrence; expires 12, 1, 12 gives map keys {12, 1}
                        // and month [12, 12, 1] after sorting.
                        map.put(Integer.parseInt(itemObject.getString("expires")) , bundle);
                        month[i] = Integer.parseInt(itemObject.getString("expires"));
                    }
                    // Expires values "1", "12", "3" give month [1, 12, 3], which sort turns into
                    // [12, 3, 1].
                    sort(month);
                    adapter.setData(map ,month);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Acts only when the message carries a data bundle; "viptime" becomes the VIP end time
            // in the posted event, and the activity then finishes.
            case Event.USERINFO:
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    VipControlEvent event = new VipControlEvent();
                    VipEntity vipEntity = new VipEntity();
                    vipEntity.setVipEndTime(bundle.getString("viptime"));
                    event.setVipEntity(vipEntity);
                    EventBus.getDefault().post(event);
                    finish();
                }
                break;
        }

        // Runs after either case, so the base class sees every message too.
        super.handlerPacketMsg(msg);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Posts the user name as "dest" to the user-info endpoint. On success, this activity's handler
     * is registered with UserInfo before the JSON string is handed to UserinfoForHttp. A failure
     * or error only shows a toast and leaves the screen open.
     */
    public void initRequestUserData() {
        try {
            String url = "https://b.service.example/mobile/userinfo1_5_9/view/" + Api.getInstance().getUserName();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dest",Api.getInstance().getUserName());
            CihiVolleyUtil.doPost(url, jsonObject, new JSONRequestCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    UserInfo.setHandler(VipPayActivity.this.getHandler());
                    try {
                        UserinfoForHttp.getInstance().getUserInfo(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int resultCode, String message) {
                    ToastUtil.show(message);
                }

                @Override
                public void onError(int errorCode, String message) {
                    ToastUtil.showHttpError();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Success forwards the raw response string as GET_DATA, so parsing and adapter updates happen
     * in handlerPacketMsg; failure dismisses the dialog and shows a network-error toast.
     */
    private HttpPostCallback getVipPayInfoCallback=new HttpPostCallback(){
        @Override
        public void resultSuccess(String obj) {
            super.resultSuccess(obj);
            Message message = new Message();
            message.what = GET_DATA;
            message.obj = obj;
            VipPayActivity.this.getHandler().sendMessage(message);
        }

        @Override
        public void resultFailure() {
            cihiDialog.dismissCihiDialog(VipPayActivity.this);
            ToastUtil.showHttpError();
        }
    };

    /**
     * Sorts in place in descending order, swapping a[i] with any later element that is larger.
     * Arrays of length 0 or 1 are left unchanged because the outer loop never runs.
     */
    public static void sort(int[] a){
        for(int i=0;i<a.length-1;i++){
            for(int j=i+1;j<a.length;j++){
                if(a[i]<a[j]){
                    int temp = a[i];
                    a[i]=a[j];
                    a[j]=temp;
                }

            }
        }
    }

    /**
     * Callback for FragmentCallback.PayVipCallBack; it refreshes user data the same way a
     * PAY_SUCCESS activity result does.
     */
    @Override
    public void payVipSuccess() {
        initRequestUserData();
    }

}
