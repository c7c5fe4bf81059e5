/*
 * A shared base for the image and video choosers. It owns the list of MediaObject items behind a
 * GridView, and the selection lives in each item's status flag rather than in the adapter.
 * onCreateView builds the grid and reads the optional album from the "name" argument. It then asks
 * the subclass's query for a cursor and passes it to fill. Every tap changes that one list and
 * then pushes a freshly built selection list to the subclass.
 */
package com.cynorio.common.mediachooser.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynorio.R;
import com.cynorio.common.mediachooser.MediaObject;
import com.cynorio.common.mediachooser.adapter.MediaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频选择页共用的网格：三列，点一项切换选中，选中变化时通知 onSelectionChanged
 */
abstract class MediaGridFragment extends Fragment {

    private final List<MediaObject> mediaObjects = new ArrayList<>();
    private GridView gridView;
    private MediaAdapter adapter;

    /** 要显示的媒体(列0为路径，列1为相册名)，bucket 为null时为全部 */
    protected abstract Cursor query(String bucket);

    protected abstract boolean isVideo();

    protected abstract void onSelectionChanged(ArrayList<MediaObject> selected);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        // Two density-independent pixels between cells; for example, 6 px at density 3.
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mediaObjects directly, because the adapter was built over this
                // same list.
                MediaObject object = mediaObjects.get(position);
                object.status = !object.status;
                adapter.notifyDataSetChanged();
                onSelectionChanged(getSelected());
            }
        });
        String bucket = getArguments() == null ? null : getArguments().getString("name");
        fill(query(bucket));
        return gridView;
    }

    /** 换成另一个游标的内容 */
    void fill(Cursor cursor) {
        // Clearing drops every earlier item along with its status, so replacing the content also
        // clears the selection. The cursor is always closed here, and a one-column cursor gives
        // each item a null album.
        mediaObjects.clear();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mediaObjects.add(new MediaObject(cursor.getString(0), cursor.getColumnCount() > 1 ? cursor.getString(1) : null));
                }
            } finally {
                cursor.close();
            }
        }
        // Before onCreateView, the list is still filled but no adapter is made. Cells are a third
        // of the screen width tall; for example, 1080 px gives 360.
        if (gridView != null) {
            int column = getResources().getDisplayMetrics().widthPixels / 3;
            adapter = new MediaAdapter(getActivity(), R.layout.item_media_chooser, mediaObjects, isVideo()).setColumnHeight(column);
            gridView.setAdapter(adapter);
        }
    }

    ArrayList<MediaObject> getSelected() {
        ArrayList<MediaObject> selected = new ArrayList<>();
        for (MediaObject object : mediaObjects) {
            if (object.status) {
                selected.add(object);
            }
        }
        return selected;
    }
}
