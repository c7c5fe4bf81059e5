/*
 * Feeds an AdapterView one text row per string, rendered through FaceConvertUtil so emoji survive.
 * Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.List;

public class ToAppealAdapter extends BaseAdapter {


    private Context mcontext;

    private List<String> strs;

    public ToAppealAdapter(Context mcontext, List<String> strs) {

        this.mcontext = mcontext;
        this.strs = strs;
    }


    /**
     * Only swaps the list reference; the widget does not redraw until notifyDataSetChanged is
     * called.
     */
    public void setLists(List<String> strs) {

        this.strs = strs;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and getView is never reached.
        return strs == null ? 0 : strs.size();
    }

    @Override
    public Object getItem(int position) {
        return strs == null ? null : strs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {

        private TextView msg_item;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder stored as the tag that the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.toappeatextlitem, null);
            viewHolder = new ViewHolder();
            viewHolder.msg_item = (TextView) convertView.findViewById(R.id.msg_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FaceConvertUtil.setTextKeepEmoji(viewHolder.msg_item, strs.get(position));

        return convertView;
    }
}
