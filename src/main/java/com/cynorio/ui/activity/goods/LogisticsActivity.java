/*
 * Shows the shipping company, tracking number and tracking history of one order. onCreate sets the
 * layout, then initView reads the order id from the intent extras and builds the list. initData
 * then posts that id to the order tracking endpoint and fills the views from the reply. Back and
 * close both finish the screen, each with a different exit animation.
 */
package com.cynorio.ui.activity.goods;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.adapter.PostdetailAdapter;
import com.cynorio.common.OnClickListener;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity {

    private ListView listView;
    private PostdetailAdapter adapter;

    private TextView companyTV, orderTV;

    /**
     * Replaced by the "orderId" extra whenever extras exist; getString returns null when that key
     * is absent.
     */
    private String order_no = "";

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);

        initView();
        initData();

    }

    @Override
    protected void initData() {
        // No network: a toast is shown and no request is made.
        if (NetUtil.getAPNType(this) == NetUtil.NET_NONE) {
            ToastUtil.showToast(this, getResources().getString(R.string.unnormalnet), 0);
            return;
        }
        // A null order id, which comes from extras without "orderId", stops here before any
        // request is made.
        if (order_no == null)
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", order_no);

        // The request is sent as POST with orderid as its only parameter, and the reply is handled
        // in resultSuccess.
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String msg) {
                super.resultSuccess(msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Only status "200" counts as success; any other status shows the server's msg
                    // text as a toast.
                    if (jsonObject.optString("status").equals("200")) {
                        JSONObject obj = jsonObject.optJSONObject("data");

                        companyTV.setText(obj.optString("business"));
                        orderTV.setText(obj.optString("postid"));

                        // Each postdesc entry becomes a Bundle with "date" and "desc"; when the
                        // array is missing, an empty list is added.
                        JSONArray array = obj.optJSONArray("postdesc");
                        ArrayList<Bundle> postdeatilList = new ArrayList<Bundle>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject obj2 = array.getJSONObject(i);
                            Bundle bundle = new Bundle();
                            bundle.putString("date", obj2.optString("date"));
                            bundle.putString("desc", obj2.optString("desc"));
                            postdeatilList.add(bundle);
                        }
                        // addPostdetail is followed by notifyDataSetChanged so the ListView
                        // redraws with the new rows.
                        adapter.addPostdetail(postdeatilList);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // The JSONObject constructor throws on text that is not JSON, and
                    // getJSONObject throws on an entry that is not an object; either case ends
                    // parsing with only a stack trace.
                    e.printStackTrace();
                }
            }
        }, "/cihimobile/goods1_5_9/orderpost/", params, "POST", false);

    }

    @Override
    protected void initView() {
        // Must run before initData, which reads the order_no set here.
        Bundle data = getIntent().getExtras();
        {
            if (data != null) {
                order_no = data.getString("orderId");
            }
        }

        companyTV = (TextView) findViewById(R.id.companyTV);
        orderTV = (TextView) findViewById(R.id.orderTV);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new PostdetailAdapter();
        listView.setAdapter(adapter);
        View footView = new View(this);
        // The footer is one pixel tall, full width and white.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        footView.setLayoutParams(layoutParams);
        footView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.addFooterView(footView);

        //back
        TopNavigationBar navigationBar = (TopNavigationBar) findViewById(R.id.topNavigationBar);
        navigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                // This exit plays only hold_to_right on the outgoing screen; the close button
                // below finishes with no animation.
                overridePendingTransition(0, R.anim.hold_to_right);
            }
        });

        this.findViewById(R.id.tvClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                finish();

                overridePendingTransition(0, 0);
            }
        });
    }
}
