/*
 * Lists reply or praise reminders, each stored as a Bundle and drawn by a ReplyView row. The
 * ispraise flag passed at construction picks which ReplyView setter fills a row, and it pairs with
 * the matching load and delete methods. initData or initPraiseData fills the list from
 * DatabaseUtil. delRemind or delPraise removes one entry from both the list and the database.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cynorio.ui.widget.ReplyView;
import com.cynorio.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyRemindAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<Bundle> reminds = new ArrayList<>();
    private boolean ispraise = false;

    public ReplyRemindAdapter(Context context, boolean ispraise) {
        mInflater = LayoutInflater.from(context);
        this.ispraise = ispraise;
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(Bundle bundle) {
        // New reminders go to the front, so the newest shows first; the view is not refreshed
        // here.
        reminds.add(0, bundle);
    }

    public void setListItems(List<Bundle> list) {
        // Replaces the list reference without notifying, and initData and initPraiseData inherit
        // that, so the caller must redraw.
        reminds = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row is a ReplyView, which the cast below relies on.
            convertView = new ReplyView(parent.getContext());
        }
        ReplyView item = (ReplyView) convertView;
        Bundle bundle = reminds.get(position);
        if (bundle != null) {
            if (ispraise) {
                item.setPraiseOrTipBundle(bundle);
            } else {
                item.setReplyBundle(bundle);
            }
        } else {
            reminds.remove(position);
        }
        return convertView;
    }

    /**
     * Opens the database, loads the reminders and closes it again on each call.
     */
    public void initData() {
        DatabaseUtil mDbUtil = new DatabaseUtil();
        mDbUtil.open();
        this.setListItems(mDbUtil.getReminds());
        mDbUtil.close();
    }

    public void initPraiseData() {
        DatabaseUtil mDbUtil = new DatabaseUtil();
        mDbUtil.open();
        this.setListItems(mDbUtil.getPraise());
        mDbUtil.close();
    }

    /**
     * 清除回复提醒
     *
     * @param position
     */
    public void delRemind(int position) {
        // Removes the row first, then deletes the matching database record by its "commentid" key
        // and refreshes; a position out of range throws before anything is deleted.
        Bundle bundle = reminds.remove(position);
        if (bundle != null) {
            DatabaseUtil mDbUtil = new DatabaseUtil();
            mDbUtil.open();
            mDbUtil.delRemind(bundle.getString("commentid"));
            mDbUtil.close();
            notifyDataSetChanged();
        }
    }

    /**
     * 清除点赞提醒
     *
     * @param position
     */
    public void delPraise(int position) {
        // Works like delRemind but is keyed on "praiseid" and deletes through delPraise.
        Bundle bundle = reminds.remove(position);
        if (bundle != null) {
            DatabaseUtil mDbUtil = new DatabaseUtil();
            mDbUtil.open();
            mDbUtil.delPraise(bundle.getString("praiseid"));
            mDbUtil.close();
            notifyDataSetChanged();
        }
    }
}
