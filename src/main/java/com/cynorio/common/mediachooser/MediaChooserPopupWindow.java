/*
 * Builds the drop-down list under the media chooser title from the device's videos. create queries
 * the video store once, turns each row into a MediaObject holding a path and an album name, and
 * hands that list to a BucketAdapter inside a plain ListView. The window then wraps that same
 * ListView. Callers read rows through getAdapter and react to taps through setOnItemClickListener,
 * which forwards to that ListView.
 */
package com.cynorio.common.mediachooser;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynorio.R;
import com.cynorio.common.mediachooser.adapter.BucketAdapter;

import java.util.ArrayList;

/**
 * 媒体选择页标题下拉出的相册列表：列出所有视频所在的相册
 */
public class MediaChooserPopupWindow extends PopupWindow {

    private final BucketAdapter adapter;
    private final ListView listView;

    /**
     * Only create calls this, so the window, list and adapter always come from one query. The
     * height is 60% of the screen height; for example, 1920 px gives 1152. The last argument makes
     * the window focusable.
     */
    private MediaChooserPopupWindow(Activity activity, ListView listView, BucketAdapter adapter) {
        super(listView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6f), true);
        this.listView = listView;
        this.adapter = adapter;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public static MediaChooserPopupWindow create(Activity activity) {
        ArrayList<MediaObject> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come newest first by DATE_TAKEN. Column 0 is the file path and column 1 the
            // album name, in the order the MediaObject constructor takes them.
            cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new MediaObject(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BucketAdapter adapter = new BucketAdapter(activity, R.layout.item_bucket_media_chooser, videos, true);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        return new MediaChooserPopupWindow(activity, listView, adapter);
    }

    public BucketAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
