/*
 * Backs a list-style view with a list of label strings, each shown in a TextView from the
 * item_lable layout. The add and set methods change that list, and getCount and getView read it,
 * so the view shows whatever the list holds when it next redraws.
 */
package com.cynorio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynorio.R;

import java.util.ArrayList;
import java.util.Collections;

public class LableAdapter extends BaseAdapter {

    private ArrayList<String> lables = new ArrayList<>();

    @Override
    public int getCount() {
        return lables.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row returned is the TextView found inside the inflated layout, not the layout root,
        // which is why a recycled convertView can be cast straight to TextView.
        TextView textView;
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lable, parent, false);
            textView = (TextView) view.findViewById(R.id.textView);
            convertView = textView;
        } else {
            textView = (TextView) convertView;
        }

        textView.setText(lables.get(position));
        return convertView;
    }

    public void addLables(String... lable) {
        Collections.addAll(lables, lable);
    }

    public void addLables(ArrayList<String> addlable) {
        lables.addAll(addlable);
    }

    public void setLables(String... lable) {
        lables.clear();
        Collections.addAll(lables, lable);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes show up here; the varargs
     * overload instead copies into the list already held.
     */
    public void setLables(ArrayList<String> lables) {
        this.lables = lables;
    }
}
