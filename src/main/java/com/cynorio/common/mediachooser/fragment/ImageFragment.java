/*
 * Fills the shared selection grid with device images and passes each selection change to the host
 * activity. Changes go out only when the activity implements OnImageSelectedListener; otherwise
 * nothing is reported.
 */
package com.cynorio.common.mediachooser.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.cynorio.common.mediachooser.MediaObject;

import java.util.ArrayList;

/**
 * 选择图片
 */
public class ImageFragment extends MediaGridFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(ArrayList<MediaObject> selectedImageList);
    }

    @Override
    protected Cursor query(String bucket) {
        try {
            // With a bucket, the album name is passed as a bound selection argument rather than
            // written into the SQL. Without one, every image is returned, newest first. Any
            // exception yields null, which fill shows as an empty grid.
            return getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    bucket == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                    bucket == null ? null : new String[]{bucket},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    public ArrayList<MediaObject> getSelectedImageList() {
        return getSelected();
    }

    @Override
    protected void onSelectionChanged(ArrayList<MediaObject> selected) {
        if (getActivity() instanceof OnImageSelectedListener) {
            ((OnImageSelectedListener) getActivity()).onImageSelected(selected);
        }
    }
}
