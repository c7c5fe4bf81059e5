/*
 * Shows the media files of one directory as a grid of thumbnails and lets the user toggle each
 * one's selection by tapping it. Selected entries are stored as full paths (directory + "/" +
 * name) in mSelectedImage. convert reads that list to redraw the check mark and overlay, and
 * ChooseImageClickListener changes it. getPicList hands the same list to the caller. The selection
 * cap comes from chooseMode together with isReplace, albumCount or the current sizes of the shared
 * ChoosedBitmap lists, and it is worked out again on every tap.
 */
package com.cynorio.imgchooser;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.album.ChoosedBitmap;
import com.cynorio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseImgAdapter extends CommonAdapter<String> {
    /**
     * Directory prefix joined to every item name, so selection checks only match files in the
     * directory this adapter was built for.
     */
    private String mDirPath;
    /**
     * Holds full paths and can be prefilled through addPicList, so entries from other directories
     * count toward the cap even though no cell shows them.
     */
    public List<String> mSelectedImage = new ArrayList<>();
    private int chooseMode;
    private boolean isReplace;
    private int albumCount;

    public ChooseImgAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath, int chooseMode, boolean isReplace, int albumCount) {
        super(context, mDatas, itemLayoutId);
        mDirPath = dirPath;
        this.chooseMode = chooseMode;
        this.isReplace = isReplace;
        this.albumCount = albumCount;
    }

    public void addPicList(List<String> pic) {
        mSelectedImage.addAll(pic);
    }

    public ArrayList<String> getPicList() {
        // The cast holds because the field is created as an ArrayList; the caller gets this live
        // list, not a copy.
        return (ArrayList<String>) mSelectedImage;
    }

    @Override
    public void convert(ImgViewHolder helper, final String item) {
        // Resets the image and check mark before loading, so a reused cell does not keep the
        // previous item's picture or selected state.
        helper.setImageResource(R.id.id_item_image, R.drawable.ic_default_image_normal);
        helper.setImageResource(R.id.id_item_select, R.drawable.chatimgselect0);
        // Only a ".mp4" or ".MP4" suffix counts as video; everything else loads as an image, and
        // resource 0 clears the video badge.
        if (item.endsWith(".mp4") || item.endsWith(".MP4")) {
            helper.setVideoThunb(R.id.id_item_image, mDirPath + "/" + item);
            helper.setImageResource(R.id.id_video_tag, R.drawable.ic_video_normal_icon);
        } else {
            helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
            helper.setImageResource(R.id.id_video_tag, 0);
        }
        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
        // Clears the dim filter before the selection check below, so only selected cells end up
        // darkened.
        mImageView.setColorFilter(null);
        // A fresh listener on each bind captures this holder and item, so a tap acts on the item
        // the cell currently shows.
        helper.getConvertView().setOnClickListener(new ChooseImageClickListener(helper, item));
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.chatimgselect1);
            // Selected cells get a semi-transparent black overlay on top of the thumbnail.
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    /**
     * Toggles one item in mSelectedImage and updates that cell's check mark and overlay directly,
     * without notifying the adapter.
     */
    class ChooseImageClickListener implements View.OnClickListener {
        private ImgViewHolder helper;
        private String item;

        public ChooseImageClickListener(ImgViewHolder helper, String item) {
            this.helper = helper;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The limit depends on the mode. For example, with chooseMode 4 and 3 paths already in
            // sendPhotosImgPaths, len is 6. With albumCount 12 in mode 3, len is 0 and clicks can
            // only deselect.
            int len = 0;
            if (chooseMode == 3) {
                if (isReplace) {
                    len = 1;
                } else {
                    len = 12 - albumCount;
                }

            } else if (chooseMode == 4) {
                len = 9 - ChoosedBitmap.sendPhotosImgPaths.size();
            } else if (chooseMode == 5) {
                len = 1;
            } else {
                len = 6 - ChoosedBitmap.filePaths.size();
            }
            // Below the cap a tap toggles the item; at or above it a tap can only deselect, so
            // taps never grow the list past len.
            if (mSelectedImage.size() < len) {
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    ((ImageView) helper.getView(R.id.id_item_select)).setImageResource(R.drawable.chatimgselect0);
                    ((ImageView) helper.getView(R.id.id_item_image)).setColorFilter(null);
                } else {
                    mSelectedImage.add(mDirPath + "/" + item);
                    ((ImageView) helper.getView(R.id.id_item_select)).setImageResource(R.drawable.chatimgselect1);
                    ((ImageView) helper.getView(R.id.id_item_image)).setColorFilter(Color.parseColor("#77000000"));
                }

            } else if (mSelectedImage.size() >= len) {
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    helper.setImageResource(R.id.id_item_select, R.drawable.chatimgselect0);
                    ((ImageView) helper.getView(R.id.id_item_image)).setColorFilter(null);
                } else {
                    // Toast wording follows the same mode branches as the limit above, so a new
                    // mode needs a case in both chains.
                    if (chooseMode == 3) {
                        if (isReplace) {
                            ToastUtil.showToast(mContext.getApplicationContext(), "替换状态只能选择1张照片", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(mContext.getApplicationContext(), "超过相册照片数量上限", Toast.LENGTH_SHORT);
                        }
                    } else if (chooseMode == 4) {
                        ToastUtil.showToast(mContext.getApplicationContext(), "最多选择9张图片", Toast.LENGTH_SHORT);
                    } else if (chooseMode == 5) {
                        ToastUtil.showToast(mContext.getApplicationContext(), "最多选择1张图片", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext.getApplicationContext(), "最多选择6张图片", Toast.LENGTH_SHORT);
                    }
                }
            }

        }

    }

}
