/*
 * RecyclerView adapter for the recent-contacts list, with one row per contact drawn by a
 * NormalItemView in an IMMessageViewHolder. addItem keeps one entry per contact id and re-sorts
 * the list newest first. Both addItem and delItem refresh the whole list with notifyDataSetChanged
 * instead of notifying single rows.
 */
package com.cynorio.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cynorio.chat.holder.IMMessageViewHolder;
import com.cynorio.chat.listener.IMMessageListener;
import com.cynorio.ui.widget.NormalItemView;
import com.cynorio.util.ArrayUtils;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMMessageAdapter extends RecyclerView.Adapter<IMMessageViewHolder> {

    private List<RecentContact> recentContacts;
    private IMMessageListener listener;

    public IMMessageAdapter(ArrayList<RecentContact> recentContacts, IMMessageListener listener) {
        this.recentContacts = recentContacts;
        this.listener = listener;
    }

    public IMMessageAdapter setImMessages(List<RecentContact> recentContacts) {
        this.recentContacts = recentContacts;
        notifyDataSetChanged();
        return this;
    }

    public void addItem(RecentContact recentContact) {
        if (recentContact == null) return;
        if (ArrayUtils.isEmpty(recentContacts)) {
            recentContacts = new ArrayList<>();
        }

        // An incoming contact replaces the first entry with the same contact id. This keeps each
        // contact once, provided the list had no duplicates to begin with.
        for (int i = 0; i < recentContacts.size(); i++) {
            if (TextUtils.equals(recentContacts.get(i).getContactId(), recentContact.getContactId())) {
                recentContacts.remove(recentContacts.get(i));
                break;
            }
        }
        recentContacts.add(recentContact);
        // Returns -1 when lhs is newer, which sorts by time in descending order. For example,
        // times 100, 300 and 200 end up ordered 300, 200, 100.
        Collections.sort(recentContacts, (lhs, rhs) -> {
            if (rhs.getTime() < lhs.getTime()) {
                return -1;
            } else if (rhs.getTime() == lhs.getTime()) {
                return 0;
            } else {
                return 1;
            }
        });
        notifyDataSetChanged();
    }


    /**
     * Matches on contact id, not on object identity. Only the first match is removed, and nothing
     * is notified if none is found.
     */
    public void delItem(RecentContact recentContact) {
        if (ArrayUtils.isEmpty(recentContacts) || recentContact == null) return;

        for (int i = 0; i < recentContacts.size(); i++) {
            if (TextUtils.equals(recentContacts.get(i).getContactId(), recentContact.getContactId())) {
                recentContacts.remove(recentContacts.get(i));
                notifyDataSetChanged();
                return;
            }
        }

    }

    @NonNull
    @Override
    public IMMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row view is built in code, and viewType is ignored because every row uses the same
        // layout.
        NormalItemView normalItemView = new NormalItemView(parent.getContext());
        return new IMMessageViewHolder(normalItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull IMMessageViewHolder holder, int position) {
        holder.onBind(recentContacts.get(position), listener);

    }

    @Override
    public int getItemCount() {
        if (ArrayUtils.isEmpty(recentContacts)) {
            recentContacts = new ArrayList<>();
        }
        return recentContacts.size();
    }
}
