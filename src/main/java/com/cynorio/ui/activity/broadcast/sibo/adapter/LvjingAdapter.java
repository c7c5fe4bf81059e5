/*
 * Shows a fixed list of nine named entries, each with its own drawable, and highlights one of
 * them. The drawable resource id doubles as the selection key. A tap passes the entry's name to
 * the listener, stores its id in selectItem and redraws. setSelectItem lets the caller move the
 * highlight from outside.
 */
package com.cynorio.ui.activity.broadcast.sibo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.activity.broadcast.sibo.bean.LvjingBean;
import com.cynorio.ui.activity.broadcast.sibo.listener.OnItemClickListener;
import com.cynorio.ui.base.RecyclerAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class LvjingAdapter extends RecyclerAdapterBase<LvjingBean,LvjingAdapter.ViewHolder>{

    private OnItemClickListener listener;
    /**
     * Holds a drawable resource id, not a position; it starts on the "origin" entry, so that one
     * is highlighted first.
     */
    private int selectItem = R.drawable.ic_lj_normal;

    public void setSelectItem(int selectItem) {
        // The caller passes a drawable id, and the full refresh moves the highlight at once.
        this.selectItem = selectItem;
        this.notifyDataSetChanged();
    }



    public LvjingAdapter(Context context,List<LvjingBean> ljLists,OnItemClickListener listener ) {
        super(context, ljLists);
        this.listener = listener;
        // The entries shown are this fixed list of nine, installed with setLists after the base
        // constructor has run.
        List<LvjingBean> ljList = new ArrayList<>();
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_normal).setName("origin"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_delta).setName("delta"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_dry).setName("dry"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_girly).setName("girly"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_hdr).setName("HDR"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_pink).setName("pink"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_redtea).setName("red tea"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_slowlived).setName("slowlived"));
        ljList.add(new LvjingBean().setId(R.drawable.ic_lj_tokyo).setName("tokyo"));
        setLists(ljList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.lvjing_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageResource(getLists().get(position).getId());
        holder.text.setText(getLists().get(position).getName());

        // Only the entry whose drawable id equals selectItem gets the highlight; every other cell
        // is reset to transparent, which matters because holders are recycled.
        if(selectItem==getLists().get(position).getId()){
            holder.image.setBackgroundResource(R.drawable.shape_bg_lj);
        }else{
            holder.image.setBackgroundResource(R.drawable.transparent);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the name string, such as "HDR" or "red tea", not the
                // drawable id.
                listener.onclik(getLists().get(position).getName());
                selectItem = getLists().get(position).getId();
                // The whole list is redrawn so the old highlight is cleared at the same time the
                // new one is drawn.
                LvjingAdapter.this.notifyDataSetChanged();
            }
        });
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            text = (TextView) view.findViewById(R.id.text);
        }
    }

}
