/*
 * Shows a grid of gifts fetched from the server for the id held in hino, with an empty view when
 * there are none. The request is sent at the end of onCreate. httpPostCallback parses the reply
 * into one Bundle per gift and passes results or errors to the activity handler as Event messages.
 * handlerPacketMsg then shows a toast or builds a GiftAdapter over the list. When the list belongs
 * to the signed-in user, it is also stored in Gift.ownerGifts keyed by gift id, and the top right
 * button opens GiftOwnerActivity for that user.
 */
package com.cynorio.ui.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.Event;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.protocol.HttpPostCallback;
import com.cynorio.ui.activity.gift.Gift;
import com.cynorio.ui.activity.gift.GiftOwnerActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物馆列表
 */
public class GiftActivity extends BaseActivity{
    private GridView gridView;
    private TopNavigationBar topBar;
    private GiftAdapter albumGifAdapter;
    /**
     * Id whose gifts are requested; it is compared with the signed-in user name to decide whether
     * the list is the user's own.
     */
    private String hino;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        this.gridView = (GridView) findViewById(R.id.gift_photos);
        gridView.setEmptyView(findViewById(R.id.gif_no_ly));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.topBar = (TopNavigationBar) findViewById(R.id.minegifttopbar);
        topBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        hino = Api.getInstance().getUserName();
        if (!hino.equals(Api.getInstance().getUserName())){
            topBar.getRightButton().setVisibility(View.GONE);
            topBar.getTitleTextView().setText("Ta的礼物");
        }
        topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(GiftActivity.this, GiftOwnerActivity.class).putExtra("hino", Api.getInstance().getUserName()));
                overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        });
        // Over-scrolling is switched off only on devices above API 9.
        if (Build.VERSION.SDK_INT>9){
            gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        ApiByHTTP.getInstance().ownerGift(httpPostCallback, hino);
    }

    @Override
    protected void handlerPacketMsg(Message msg) {
        super.handlerPacketMsg(msg);
        switch (msg.what){
            case Event.HTTP_ERROR:
                ToastUtil.show(R.string.getdataerror);
                break;
            case Event.ERROR_MSG:
                ToastUtil.show((String)msg.obj);
                break;
            // The adapter is rebuilt on each GIFTS message and must get its list before it is
            // attached, because getCount reads the list directly.
            case Event.GIFTS:
                albumGifAdapter = new GiftAdapter(this);
                albumGifAdapter.setGiftsInfos((ArrayList<Bundle>) msg.obj);
                gridView.setAdapter(albumGifAdapter);
                break;
        }
    }

    private HttpPostCallback httpPostCallback = new HttpPostCallback() {
        @Override
        public void resultSuccess(String resultInfo) {
            try {
                JSONObject jsonObject = new JSONObject(resultInfo);
                // An empty or missing status marks success; any other status sends its msg text as
                // an error toast. A successful reply without an item array sends no message, so
                // the grid keeps its empty view.
                if (jsonObject.optString("status").equals("")){
                    if (jsonObject.optJSONArray("item")!=null){
                        JSONArray item = jsonObject.getJSONArray("item");
                        JSONObject itemObj;
                        ArrayList<Bundle> giftsInfos = new ArrayList<>();
                        // Every key of each gift object is copied as a string, so numeric fields
                        // arrive as text; for example, a num of 3 becomes "3".
                        for(int i =0;i<item.length();i++){
                            Bundle gift = new Bundle();
                            itemObj = item.getJSONObject(i);
                            Iterator iterator = itemObj.keys();
                            String key;
                            while(iterator.hasNext()) {
                                key = (String) iterator.next();
                                gift.putString(key,itemObj.getString(key));
                            }
                            giftsInfos.add(gift);
                        }
                        // Gifts sharing a giftid keep only the last one in the map.
                        if(hino.equals(Api.getInstance().getUserName())) {
                            Map<String,Gift> map = new HashMap<>();
                            for (Bundle bundle : giftsInfos) {
                                map.put(bundle.getString("giftid"), new Gift(bundle));
                            }
                            Gift.ownerGifts = map;
                        }
                        // Views are updated only in handlerPacketMsg, which this message reaches
                        // through the handler.
                        getHandler().sendMessage(getHandler().obtainMessage(Event.GIFTS,giftsInfos));
                    }
                }else{
                    getHandler().sendMessage(getHandler().obtainMessage(Event.ERROR_MSG,jsonObject.getString("msg")));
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

    class GiftAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<Bundle> giftInfos;
        /**
         * One LayoutParams instance, sized in the constructor, is shared by every cell.
         */
        private AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
        public GiftAdapter(Context context) {
            this.context = context;
            // Three columns share the screen width minus 32 dp, and each cell is 30 dp taller than
            // it is wide to fit the name line. For example, with a width of 1080 and dip2px(32)
            // returning 96, each cell is 328 wide, and it is 418 tall if dip2px(30) returns 90.
            params.width = (DisplayUtil.getWidth() - DisplayUtil.dip2px(32))/3;
            params.height = params.width + DisplayUtil.dip2px(30);
        }

        public void setGiftsInfos(ArrayList<Bundle> giftsInfos) {
            this.giftInfos = giftsInfos;
        }

        @Override
        public int getCount() {
            return giftInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return giftInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageItem item;

            // Each cell view is inflated once and its holder kept in the tag, so recycled cells
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gif_profile, null);
                item = new ImageItem();
                item.giftIV = (SimpleDraweeView) convertView.findViewById(R.id.minegiftimg);
                item.giftname = (TextView) convertView.findViewById(R.id.minegiftname);
                convertView.setLayoutParams(params);
                convertView.setTag(item);
            } else {
                item = (ImageItem) convertView.getTag();
            }

            Bundle bundle = giftInfos.get(position);
            item.giftIV.setImageURI(Uri.parse(bundle.getString("image")));
            // Shows the name followed by the count, for example Rose x3.
            item.giftname.setText(bundle.getString("name")+" x"+ bundle.getString("num"));
            return convertView;
        }
        private class ImageItem {
            private SimpleDraweeView giftIV;
            private TextView giftname;
        }
    }
}
