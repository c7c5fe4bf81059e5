/*
 * Builds a list dialog from a fixed array of strings, with an optional title, and reports the
 * chosen index and string to one listener. The constructor registers the instance on the default
 * EventBus and builds the dialog, and show displays it. Every dismissal, whether by a choice, by
 * an ExitSiboSubUiEvent or otherwise, unregisters the instance and posts a DialogDismissEvent.
 * setOnItemClickListener returns this, so it can be chained between construction and show.
 */
package com.cynorio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.DialogDismissEvent;
import com.cynorio.event.ExitSiboSubUiEvent;
import com.cynorio.util.face.FaceConvertUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AlertMenu {
    private boolean showTitle = true;
    private Dialog dialog;
    private View titleLine;
    private OnItemClickListener mOnItemClickListener;
    private TextView titleTv;
    private String title;
    private ListView menuListView;
    private Context context;
    private String[] menuItem = {};

    public interface OnItemClickListener {
        void onItemClick(int itemIndex, String item);
    }

    /**
     * menuItem is kept as passed; with no varargs it is an empty array and the list shows no rows.
     */
    public AlertMenu(Context context, boolean showTitle, String title, String... menuItem) {
        this.context = context;
        this.showTitle = showTitle;
        this.title = title;
        this.menuItem = menuItem;
        init();
    }

    private void init() {
        //注册EventBus
        EventBus.getDefault().register(this);

        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_menu, null);
        titleLine = view.findViewById(R.id.titleLine);
        titleTv = (TextView) view.findViewById(R.id.titleTV);
        menuListView = (ListView) view.findViewById(R.id.menuListView);
        // The title text is set even when it is hidden, so showTitle alone decides whether the
        // title and its divider line appear.
        FaceConvertUtil.setTextKeepEmoji(titleTv, title);
        if (showTitle) {
            titleLine.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }

        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return menuItem.length;
            }

            @Override
            public Object getItem(int position) {
                return menuItem[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.alert_item, null);
                TextView alertBtn = (TextView) itemView.findViewById(R.id.alertBtn);
                FaceConvertUtil.setTextKeepEmoji(alertBtn, menuItem[position]);
                // 最后一个不显示分割线
                if (position == menuItem.length - 1) {
                    View v = itemView.findViewById(R.id.v);
                    v.setVisibility(View.GONE);
                }
                return itemView;
            }
        };

        menuListView.setAdapter(baseAdapter);
        menuListView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The dialog is closed before the listener is told, and the index passed is the row
            // position into menuItem.
            dialog.dismiss();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, menuItem[position]);
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(dialogInterface -> {
            EventBus.getDefault().unregister(AlertMenu.this);
            EventBus.getDefault().post(new DialogDismissEvent());
        });
    }

    public void show() {
        // The isShowing check makes a second call a no-op while the dialog is up.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public AlertMenu setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void exitSiboSubUi(ExitSiboSubUiEvent event) {
        // Any ExitSiboSubUiEvent closes the dialog on the main thread, which in turn runs the
        // dismiss listener.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
