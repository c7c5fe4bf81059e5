/*
 * The video version of the shared grid. It queries the video store, tells the adapter it is
 * showing videos, and lets callers swap in another album's cursor through setAdapter. Selection
 * changes reach the host activity only when it implements OnVideoSelectedListener.
 */
package com.cynorio.common.mediachooser.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.cynorio.common.mediachooser.MediaObject;

import java.util.ArrayList;

/**
 * 选择视频
 */
public class VideoFragment extends MediaGridFragment {

    public interface OnVideoSelectedListener {
        void onVideoSelected(ArrayList<MediaObject> videoList);
    }

    @Override
    protected Cursor query(String bucket) {
        try {
            // Same query shape as the image grid: an album name is bound as a selection argument,
            // and a null bucket lists every video newest first. Any exception gives null, which
            // shows as an empty grid.
            return getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                    bucket == null ? null : MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                    bucket == null ? null : new String[]{bucket},
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    /** 换成另一个相册的视频(游标的第一列为路径) */
    public void setAdapter(Cursor cursor) {
        // fill closes the passed cursor and clears any current selection.
        fill(cursor);
    }

    public ArrayList<MediaObject> getSelectedVideoList() {
        return getSelected();
    }

    @Override
    protected void onSelectionChanged(ArrayList<MediaObject> selected) {
        if (getActivity() instanceof OnVideoSelectedListener) {
            ((OnVideoSelectedListener) getActivity()).onVideoSelected(selected);
        }
    }
}
