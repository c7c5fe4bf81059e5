/*
 * Lists tipping users, one row per entry in the given list, each with avatar, display name and the
 * gift they sent. onBindViewHolder resolves the shown name through RemarksUtil and colours it from
 * the user's VIP time. It also wires the avatar to open that user's profile through the adapter's
 * Context.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.util.DateUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TipListAdapter extends RecyclerView.Adapter<TipListAdapter.TipListViewHolder> {

    private List<BroadcastInfo.TipUser> tipUsers;
    private Context context;

    public TipListAdapter(List<BroadcastInfo.TipUser> tipUsers, Context context) {
        this.tipUsers = tipUsers;
        this.context = context;
    }

    @Override
    public TipListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiplist, null);
        TipListViewHolder holder = new TipListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TipListViewHolder holder, int position) {
        // Declared final so the click listener below captures this row's user; each bind replaces
        // the previous listener with a new one.
        final BroadcastInfo.TipUser tipUser = tipUsers.get(position);
        holder.tipHead.setImageURI(Uri.parse(tipUser.getHead()));
        // The name lookup takes the user's number and nickname. The result is set through
        // FaceConvertUtil so emoji in names are kept.
        String name = RemarksUtil.getRemarkName(tipUser.getHino(), tipUser.getNickname());
        FaceConvertUtil.setTextKeepEmoji(holder.tipName,name);
        holder.giftName.setText(tipUser.getGiftname() + " × 1");
        // A non-empty VIP time gives red when DateUtil.compareTime returns false and grey
        // otherwise, and an empty one is always grey. The colour is set in every case so a
        // recycled row never keeps the previous user's colour.
        if (!StringUtil.isEmpty(tipUser.getViptime())) {
            holder.tipName.setTextColor(Color.parseColor(!DateUtil.compareTime(tipUser.getViptime()) ? "#EE3E2F" : "#797979"));
        } else {
            holder.tipName.setTextColor(Color.parseColor("#797979"));
        }
        holder.tipHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen receives the user's number under the "HiNum" extra. The cast
                // that follows requires the Context passed to the constructor to be an Activity.
                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("HiNum", tipUser.getHino()));
                ((Activity) context).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tipUsers.size();
    }

    public class TipListViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView tipHead;
        private TextView tipName;
        private TextView giftName;

        public TipListViewHolder(View itemView) {
            super(itemView);
            tipHead = (SimpleDraweeView) itemView.findViewById(R.id.tiphead);
            tipName = (TextView) itemView.findViewById(R.id.tipname);
            giftName = (TextView) itemView.findViewById(R.id.giftname);

        }

    }
}
