/*
 * Shows local image files in a grid and lets the user tick them, keeping the chosen paths in
 * selectUrls in the order they were tapped. The cap comes from selectType: type 2 allows one
 * image, types 0, 1 and 3 allow nine, and any other value keeps the default of nine. A tap toggles
 * the path but refuses a new one when the cap is reached or the file is under 1000 bytes. Callers
 * read the result through getSelectUrls and reset it with clearSelectUrls.
 */
package com.cynorio.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.base.RecyclerAdapterBase;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.FrescoUtils;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatImgSelectAdapter extends RecyclerAdapterBase<String, ChatImgSelectAdapter.ViewHolder> {

    private int MAXCOUNT = 9;
    private List<String> selectUrls = new ArrayList<>();

    /**
     * The raw List goes to the base adapter, and its items are read back as String file paths.
     */
    public ChatImgSelectAdapter(Context context, List data, int selectType) {
        super(context, data);
        switch (selectType) {
            case 0:
            case 1:
            case 3:
                MAXCOUNT = 9;
                break;
            case 2:
                MAXCOUNT = 1;
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.chatimageselectitem, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final String path = getLists().get(position);
        viewHolder.imageView.setImageURI(Uri.parse("file://" + path));
        FrescoUtils.setControllerListener(viewHolder.imageView, Uri.parse("file://" + path), DisplayUtil.dip2px(180), ImageUtil.getImageAngle(path));
        // The ticked state is rebuilt from selectUrls on every bind, so a recycled row never keeps
        // the mark of another path.
        if (selectUrls.contains(path)) {
            viewHolder.selectView.setImageResource(R.drawable.chatimgselect1);
        } else {
            viewHolder.selectView.setImageResource(R.drawable.chatimgselect0);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the path again at tap time, using the position captured when the row was
                // bound.
                String url = getLists().get(position);
                if (!StringUtil.isEmpty(url)) {
                    if (selectUrls.contains(url)) {
                        selectUrls.remove(url);
                        viewHolder.selectView.setImageResource(R.drawable.chatimgselect0);
                    } else {
                        // Once MAXCOUNT paths are held (e.g. one for selectType 2), tapping an
                        // unticked image only shows the toast, while a ticked one can still be
                        // unticked.
                        if (selectUrls.size() == MAXCOUNT) {
                            ToastUtil.show("最多选择" + MAXCOUNT + "张图片");
                        } else {
                            File file = new File(url);
                            // File.length() returns 0 for a file that does not exist, so a missing
                            // path is also refused as too small.
                            if (file.length() < 1000) {
                                ToastUtil.show("所选图片过小!");
                                selectUrls.remove(url);
                            } else {
                                selectUrls.add(url);
                                viewHolder.selectView.setImageResource(R.drawable.chatimgselect1);
                            }
                        }
                    }
                }
            }
        });
    }

    public void clearSelectUrls() {
        selectUrls.clear();
    }

    /**
     * Returns the live list, so changes made by the caller also change which rows show as ticked.
     */
    public List<String> getSelectUrls() {
        return selectUrls;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public ImageView selectView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.id_index_gallery_item_image);
            selectView = (ImageView) itemView.findViewById(R.id.id_index_gallery_select_image);
        }
    }
}
