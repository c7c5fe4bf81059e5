/*
 * Binds a grid of DaojuBean items whose loadState string decides what each cell shows and what a
 * tap does. Items in state "1" are usable: a tap reports the id to the listener and marks the item
 * selected. Items in state "2" start a download through DaojuUtils when the network is up, and
 * state "3" shows download progress. The entry with id "-1" is drawn as a delete icon, and
 * selectId, shared between binding and clicks, drives the highlight.
 */
package com.cynorio.ui.activity.broadcast.sibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnItemClickListener;
import com.cynorio.ui.base.RecyclerAdapterBase;
import com.cynorio.ui.widget.CircleProgress;
import com.cynorio.ui.widget.live.DaojuBean;
import com.cynorio.util.CihiApp;
import com.cynorio.util.NetUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.stickers.DaoJuState;
import com.cynorio.util.stickers.DaojuUtils;

import java.util.List;

public class GuajianAdapter extends RecyclerAdapterBase<DaojuBean, GuajianAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private Context mContext;
    /**
     * Id of the highlighted item; "-1" is both the starting value and the delete entry's id, and
     * neither produces a highlight.
     */
    private String selectId = "-1";
    private String isAllowDown = "0";

    public GuajianAdapter(Context context, List<DaojuBean> daojuLists, OnItemClickListener listener) {
        super(context, daojuLists);
        this.listener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.gujian_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Values other than "1", "2" or "3" leave the overlay views as the recycled holder last
        // had them.
        switch (getLists().get(position).getLoadState()) {
            case "1":
                holder.bottom.setVisibility(View.GONE);
                holder.load.setVisibility(View.GONE);
                break;
            case "2":
                // Not yet downloaded: full-opacity load icon over an empty progress ring.
                holder.load.setAlpha(1f);
                holder.bottom.setProgress(0);
                holder.load.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                break;
            case "3":
                // Downloading: dimmed icon, and the ring shows the bean's current percent.
                holder.load.setAlpha(0.5f);
                holder.bottom.setProgress(getLists().get(position).getPercent());
                holder.load.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.VISIBLE);
                break;
        }

        //删除
        if (TextUtils.equals("-1", getLists().get(position).getId())) {
            holder.image.setImageResource(R.drawable.ic_delete_all);
            holder.bottom.setVisibility(View.GONE);
            holder.load.setVisibility(View.GONE);
        } else {
            ImageLoaderHelper.displayImage(getLists().get(position).getImage(), holder.image);
        }

        // The second check keeps the delete entry from being highlighted after it has been tapped.
        if (TextUtils.equals(selectId, getLists().get(position).getId()) && !TextUtils.equals(selectId, "-1") ) {
            holder.image.setBackgroundResource(R.drawable.shape_bg_gj);
        } else {
            holder.image.setBackgroundResource(R.drawable.transparent);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DaojuBean bean = getLists().get(position);
                // Taps in state "3" fall through with no action, so a download in progress is not
                // started again.
                switch (bean.getLoadState()) {
                    case "1":
                        listener.onclik(getLists().get(position).getId());
                        selectId = getLists().get(position).getId();
                        // A full refresh is needed because the previously highlighted cell also
                        // has to lose its background.
                        notifyDataSetChanged();
                        break;
                    case "2":
                        if(NetUtil.isHaveNetConnected(CihiApp.getInstance())){
                            startLoad(position, bean);
                        } else {
                            ToastUtil.show("网络异常，请稍后重试");
                        }
                        break;

                }
            }
        });
    }

    public void startLoad(int position, DaojuBean bean) {
        // The state moves to "3" before the download is requested, so the rebind shows the
        // downloading look and a second tap falls into the ignored case.
        notifyItemChanged(position, bean.setLoadState("3"));
        DaojuUtils.getInstance().downLoadDaoju(DaoJuState.VIDEO_RECORD, bean);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView load;
        public ImageView image;
        public RelativeLayout layout;
        public CircleProgress bottom;

        public ViewHolder(View view) {
            super(view);
            load = (ImageView) view.findViewById(R.id.load);
            image = (ImageView) view.findViewById(R.id.image);
            bottom = (CircleProgress) view.findViewById(R.id.bottom);
            layout = (RelativeLayout) view.findViewById(R.id.layout);
        }
    }

}
