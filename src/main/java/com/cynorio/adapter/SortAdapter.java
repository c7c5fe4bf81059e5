/*
 * Lists contacts grouped by sort letter, with a letter header on the first row of each group and
 * an invite button on every row. A button tap records that row's phone number and notifies the
 * listener. sendSms then opens the messaging app addressed to the recorded number, with the invite
 * text as the body. A header appears only at the first index carrying each letter, so grouping
 * relies on the list already being ordered by sortLetters.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.SortModel;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.Log;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context mContext;
    /**
     * Number from the most recent button tap, read by sendSms; it stays null until the first tap.
     */
    private String phone_num = null;
    /**
     * Item of the row being bound, only read within getView.
     */
    private SortModel mContent = null;
    private OnSendSmsListener listener = null;

    public SortAdapter(Context mContext, List<SortModel> list, OnSendSmsListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        Log.d("yyt", "加载===" + position);
        mContent = list.get(position);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.address_book_item, null);
            viewHolder.displayView = view.findViewById(R.id.display_view);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvButton = (Button) view.findViewById(R.id.btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section) && mContent != null) {
            // The first row of its letter group shows the letter and hides displayView; every
            // other row does the reverse.
            viewHolder.displayView.setVisibility(View.GONE);
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.displayView.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(this.list.get(position).getName());
        // The position goes into the button's tag, and the click handler reads it back from the
        // clicked view.
        viewHolder.tvButton.setTag(position);
        viewHolder.tvButton.setOnClickListener(v -> {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // Records the number before calling the listener, so a sendSms call made from
            // sendSmsMessage sees this row's number.
            phone_num = list.get((int) v.getTag()).getNum();
            if (listener != null) {
                listener.sendSmsMessage();
            }
        });
        return view;

    }

    public void sendSms() {
        // Builds an smsto: URI from phone_num and opens the send screen with the invite string as
        // the body; phone_num is only set by a button tap.
        Uri uri = Uri.parse("smsto:" + phone_num);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", mContext.getResources().getString(R.string.addressbook_invite_msg));
        mContext.startActivity(intent);
    }

    private class ViewHolder {
        private TextView tvLetter;
        private TextView tvTitle;
        private Button tvButton;
        private View displayView;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSectionForPosition(int position) {
        // The section is the character code of the first sort letter as stored, e.g. "A" gives 65;
        // the string must not be empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母的Char ascii值获取其第一次出现的位置
     */

    public int getPositionForSection(int section) {
        // A linear scan that returns the first index whose upper-cased first letter equals the
        // section code, or -1 when no row matches; getView calls it once per bound row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }





    @Override
    public Object[] getSections() {
        return null;
    }


    public interface OnSendSmsListener {
        public void sendSmsMessage();
    }
}
