/*
 * Draws a vertical timeline of Bundle entries, each with "desc" and "date" strings, back to front
 * so the list's last entry is the top row. That entry gets the post marker and color, and the
 * others get the posted style. The row for the list's first entry, shown at the bottom, hides its
 * connecting line. addPostdetail replaces the contents with a copy and does not refresh the view.
 */
package com.cynorio.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynorio.R;

import java.util.ArrayList;

public class PostdetailAdapter extends BaseAdapter{
    private ArrayList<Bundle> postdetailArrayList = new ArrayList<>();

    /**
     * Despite its name, this clears the list first, so the adapter ends with a copy of exactly the
     * given entries; the view is not notified.
     */
    public void addPostdetail(ArrayList<Bundle> detailArrayList) {
        this.postdetailArrayList.clear();
        this.postdetailArrayList.addAll(detailArrayList);
    }

    @Override
    public int getCount() {
        return postdetailArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return postdetailArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are read back to front: with 3 entries, on-screen row 0 binds list index 2 and row 2
     * binds index 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are shown in reverse order of the list
        position = getCount() - position - 1;
        if (convertView == null) {
            // No view holder is used; the four child views are looked up on every bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_postdetail, null, false);
        }
        View lineView = convertView.findViewById(R.id.line);
        View tempView = convertView.findViewById(R.id.temp);
        TextView descView = (TextView) convertView.findViewById(R.id.descTV);
        TextView dateView = (TextView) convertView.findViewById(R.id.dateTV);

        int resId;
        int textColor;
        // Reset to visible first, so a recycled row that hid its line shows it again.
        lineView.setVisibility(View.VISIBLE);
        // With a single entry, index 0 is also the last index, so that row takes the post style
        // and keeps its line.
        if (position == getCount() - 1) {
            resId = R.drawable.shape_oval_post;
            textColor = parent.getContext().getResources().getColor(R.color.post_text);
        } else {
            resId = R.drawable.shape_oval_posted;
            textColor = parent.getContext().getResources().getColor(R.color.posted_text);
            // The bottom row, list index 0, has no line below it.
            if (position == 0) {
                lineView.setVisibility(View.GONE);
            }
        }
        tempView.setBackgroundResource(resId);

        // The applied color is cached in the description view's tag, so both text colors change
        // only when it differs. A fresh view has no tag yet and always gets set.
        if (descView.getTag() == null || (int) descView.getTag() != textColor) {
            descView.setTag(textColor);
            descView.setTextColor(textColor);
            dateView.setTextColor(textColor);
        }
        Bundle bundle = postdetailArrayList.get(position);
        descView.setText(bundle.getString("desc"));
        dateView.setText(bundle.getString("date"));
        return convertView;
    }
}
