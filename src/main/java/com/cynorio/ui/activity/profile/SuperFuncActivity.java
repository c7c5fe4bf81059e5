/*
 * Shows a two-column grid of tools loaded from the server, lets VIP users buy an unused tool and
 * redraws the grid after a purchase. onCreate styles the status bar, sets up the views and calls
 * initData, whose GET callback parses the "item" array into Bundles in tools and posts MINE_FUNC
 * so the handler attaches the adapter. Tapping an unused tool's price button either starts
 * buySuperFunc or offers the VIP centre. The purchase callback posts MINE_FUNC_BUY with msg,
 * endtime and position, and handlerPacketMsg uses them to update tools and refresh the grid.
 */
package com.cynorio.ui.activity.profile;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.activity.vip.VipCenterActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.BroadcastUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超能道具
 */
public class SuperFuncActivity extends BaseActivity {

    private TextView title;
    private ImmersionBar immersionBar;
    private ImageView cancel;
    private RecyclerView recyclerView;
    private FuncAdapter adapter;
    /**
     * One Bundle per tool, holding string fields such as id, type, title, imgurl and endtime; it
     * stays null until the first list response is parsed, which is why the adapter is attached
     * only after MINE_FUNC.
     */
    private List<Bundle> tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar styling is released again in onDestroy.
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.superfunc_darkblue)
                .fitsSystemWindows(true);
        immersionBar.init();
        setContentView(R.layout.activity_superfunc);
        initView();
        initData();
    }

    /**
     * A GET without parameters; its result arrives in httpPostCallback, not here.
     */
    protected void initData() {
        ApiByHTTP.getInstance().setRequestListener(httpPostCallback, "/cihimobile/integral1_5_9/tools/", null, "GET", false);
    }

    protected void initView() {
        title = findViewById(R.id.title);
        title.getPaint().setFakeBoldText(true);
        cancel = findViewById(R.id.funccancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Created now but attached only in handlerPacketMsg, because getItemCount reads tools,
        // which is still null at this point.
        adapter = new FuncAdapter();
        recyclerView = findViewById(R.id.recyclerView);
        // Adds 10dp of left offset to odd positions only, which yields a gap between the two grid
        // columns.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(10.0F)));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        switch (msg.what) {
            // Sent once tools has been filled, so the adapter can now count and bind rows.
            case Event.MINE_FUNC:
                //初始化数据成功
                recyclerView.setAdapter(adapter);
                break;
            case Event.MINE_FUNC_BUY:
                Bundle bundle = msg.getData();
                String buyMsg = bundle.getString("msg");
                // Any text other than "success" is shown to the user as a toast, including an
                // empty string when the response had no msg.
                if (buyMsg.equals("success")) {
                    //购买成功
                    int position = bundle.getInt("position");
                    String endtime = bundle.getString("endtime");
                    //同类型道具置为未使用
                    String type = tools.get(position).getString("type");
                    for (int i = 0; i < tools.size(); i++) {
                        Bundle b = tools.get(i);
                        if (b.getString("type").equals(type)) {
                            if (b.getString("endtime").length() >= 10) {
                                tools.get(i).putString("endtime", "null");
                                break;
                            }
                        }
                    }
                    // Written after the loop, so the newly bought tool keeps its end time even
                    // though it shares the type.
                    tools.get(position).putString("endtime", endtime);
                    adapter.notifyDataSetChanged();
                } else {
                    //购买失败
                    ToastUtil.showToast(this, buyMsg, 0);
                }
                break;
        }
    }

    /**
     * Builds a new tools list from the response. resultFailure only calls super, so a failed
     * request leaves the grid without an adapter and empty.
     */
    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String response) {
            super.resultSuccess(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // With no "item" array nothing is stored or posted, and the grid stays empty.
                JSONArray jsonArray = jsonObject.optJSONArray("item");
                if (null != jsonArray) {
                    int length = jsonArray.length();
                    // Each successful response replaces the previous list rather than appending to
                    // it.
                    tools = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        Bundle bundle = new Bundle();
                        JSONObject object = jsonArray.getJSONObject(i);
                        bundle.putString("id", object.optString("id"));
                        bundle.putString("type", object.optString("type"));
                        bundle.putString("title", object.optString("title"));
                        bundle.putString("des", object.optString("des"));
                        bundle.putString("imgurl", object.optString("imgurl"));
                        bundle.putString("time", object.optString("time"));
                        bundle.putString("value", object.optString("value"));
                        bundle.putString("buytime", object.optString("buytime"));
                        // optString yields "" for a missing field; the bind and click code treat
                        // "" and "null" alike as a tool not in use.
                        bundle.putString("endtime", object.optString("endtime"));
                        bundle.putString("tagimg", object.optString("tagimg"));
                        tools.add(bundle);
                    }
                    // The parsed list reaches the UI only through this handler message.
                    getHandler().sendEmptyMessage(Event.MINE_FUNC);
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

    /**
     * Binds one tools entry per row; its state, unused or in use, is decided solely by endtime.
     */
    class FuncAdapter extends RecyclerView.Adapter<FuncAdapter.FuncViewHolder> {

        @NonNull
        @Override
        public FuncAdapter.FuncViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FuncViewHolder(LayoutInflater.from(SuperFuncActivity.this).inflate(R.layout.item_superfunc, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FuncAdapter.FuncViewHolder holder, int position) {
            Bundle bundle = tools.get(position);
            String type = bundle.getString("type");
            String endTime = bundle.getString("endtime");
            holder.funcName.setText(bundle.getString("title"));
            holder.funcImg.setImageURI(Uri.parse(bundle.getString("imgurl")));
            holder.funcDesc.setText(bundle.getString("des"));
            // Unused: a blue "会员免费" button, no expiry text and the buy-state icon hidden. In use:
            // a gray "使用中" button, the expiry date and the icon shown.
            if (StringUtil.isEmpty(endTime) || endTime.equals("null")) {
                holder.funcPrice.setBackgroundResource(R.drawable.func_btn_blue);
                holder.funcPrice.setTextColor(getResources().getColor(R.color.func_blue));
                holder.funcPrice.setText("会员免费");
                holder.funcOverTime.setText("");
                holder.funcBuy.setVisibility(View.GONE);
            } else {
                holder.funcPrice.setBackgroundResource(R.drawable.func_btn_gray);
                holder.funcPrice.setText("使用中");
                holder.funcPrice.setTextColor(getResources().getColor(R.color.text_gray_color));
                holder.funcOverTime.setVisibility(View.VISIBLE);
                // Relies on endtime holding at least 10 characters. For example, "YYYY-MM-DD
                // hh:mm" becomes "YYYY.MM.DD到期".
                holder.funcOverTime.setText(endTime.substring(0, 10).replaceAll("-", ".") + "到期");
                holder.funcBuy.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind and captures the row index at bind time, which
            // is later sent back as the purchase position.
            holder.funcPrice.setOnClickListener(new BuyClickListener(position));
        }

        @Override
        public int getItemCount() {
            return tools.size();
        }

        class FuncViewHolder extends RecyclerView.ViewHolder {
            TextView funcName;
            SimpleDraweeView funcImg;
            ImageView funcBuy;
            TextView funcDesc;
            TextView funcPrice;
            TextView funcOverTime;

            public FuncViewHolder(@NonNull View itemView) {
                super(itemView);
                funcImg = itemView.findViewById(R.id.func_img);
                funcBuy = itemView.findViewById(R.id.func_buystate);
                funcName = itemView.findViewById(R.id.func_name);
                funcDesc = itemView.findViewById(R.id.func_desc);
                funcPrice = itemView.findViewById(R.id.func_price);
                funcOverTime = itemView.findViewById(R.id.func_overtime);
            }
        }
    }

    /**
     * Sets only the left offset, so rows get no vertical spacing, and the first column gets no
     * spacing either.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            //设置item间间隔
            int itemPosition = parent.getChildPosition(view);
            // For positions 0, 1, 2 and 3, only 1 and 3 (the right column of a 2-span grid) get
            // left = space.
            if (itemPosition % 2 != 0) {
                outRect.left = space;
            }
        }
    }

    /**
     * Acts only on tools that are not in use; taps on in-use tools do nothing.
     */
    class BuyClickListener implements View.OnClickListener {

        private int position;

        public BuyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final Bundle bundle = tools.get(position);
            String endtime = bundle.getString("endtime");
            if (StringUtil.isEmpty(endtime) || endtime.equals("null")) {
                String type = bundle.getString("type");
                String title = null;
                for (int i = 0; i < tools.size(); i++) {
                    Bundle b = tools.get(i);
                    if (b.getString("type").equals(type)) {
                        if (b.getString("endtime").length() >= 10) {
                            title = b.getString("title");
                            break;
                        }
                    }
                }

                // VIP status is judged from the locally stored VIP end time, not by asking the
                // server.
                if (BroadcastUtil.isVip(SPUtil.getInstance().getOwnerVipEndTime())) {
                    //购买流程
                    buySuperFunc(position, bundle);
                } else {
                    //开通会员
                    new CihiAlertDialog(SuperFuncActivity.this, new CihiAlertDialog.DialogListener() {
                        @Override
                        public void onOk() {
                            // Only the confirm button leads anywhere; cancelling just closes the
                            // dialog.
                            startActivity(new Intent(SuperFuncActivity.this, VipCenterActivity.class));
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "会员特权", "超能道具为会员专享特权，只有会员才能使用，快快成为会员吧", "取消", "成为会员").show();
                }
            }
        }
    }

    /**
     * POSTs the tool id. The callback does not touch views; it forwards msg, endtime and the
     * clicked position to the handler as MINE_FUNC_BUY.
     */
    private void buySuperFunc(final int position, Bundle bundle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", bundle.getString("id"));
        ApiByHTTP.getInstance().setRequestListener(new HttpPostCallback() {
            @Override
            public void resultSuccess(String response) {
                super.resultSuccess(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    String endtime = jsonObject.optString("endtime");
                    // The position is carried in the message so the handler knows which tools
                    // entry to update once the reply arrives.
                    Message message = new Message();
                    message.what = Event.MINE_FUNC_BUY;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("msg", msg);
                    mBundle.putString("endtime", endtime);
                    mBundle.putInt("position", position);
                    message.setData(mBundle);
                    getHandler().sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void resultFailure() {
                super.resultFailure();
            }
        }, "/cihimobile/integral1_5_7/buytool/", map, "POST", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != immersionBar) {
            immersionBar.destroy();
        }
    }
}
