/*
 * Backs the media grid. It keeps the caller's list and binds each cell from it, so the count,
 * items and check states follow that list. An optional fixed cell height, set by the chainable
 * setColumnHeight, applies only when a cell is inflated, so it must be set before the grid first
 * asks for views. Video cells load thumbnails in the background.
 */
package com.cynorio.common.mediachooser.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.common.mediachooser.MediaObject;
import com.cynorio.common.mediachooser.async.VideoAsync;

import java.util.List;

public class MediaAdapter extends ArrayAdapter<MediaObject> {

  private List<MediaObject> mMediaObjects;
  private LayoutInflater viewInflater;
  private Context mContext;
  private boolean mIsFromVideo;
  private int columnHeight;

  public MediaAdapter(Context context, int resource, List<MediaObject> mediaObjects, boolean isFromVideo) {
    super(context, resource, mediaObjects);
    // This is the same list reference given to super, not a copy.
    this.mMediaObjects = mediaObjects;
    this.mContext = context;
    this.mIsFromVideo = isFromVideo;
    this.viewInflater = LayoutInflater.from(mContext);
  }

  /**
   * Returns this so it can be chained onto the constructor; a height of 0 keeps the layout's own
   * height.
   */
  public MediaAdapter setColumnHeight(int height)
  {
    columnHeight = height;
    return this;
  }

  @Override
  public int getCount() {
    return mMediaObjects.size();
  }

  @Override
  public MediaObject getItem(int position) {
    return mMediaObjects.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  class ViewHolder {
    ImageView ivAlbum;
    CheckBox ctvStatus;
  }

  @Override
  public View getView(final int position, View view, @NonNull ViewGroup parent) {

    ViewHolder holder = new ViewHolder();
    final MediaObject mediaObject = mMediaObjects.get(position);

    if (view == null) {
      view = viewInflater.inflate(R.layout.item_media_chooser, parent, false);
      // Only newly inflated cells get the height; recycled cells keep the height they were created
      // with.
      if (columnHeight != 0)
      {
        // AbsListView.LayoutParams are used because the cell's parent is an AbsListView such as a
        // grid.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnHeight));
      }
      holder.ctvStatus = (CheckBox) view.findViewById(R.id.ctvStatus);
      holder.ivAlbum = (ImageView) view.findViewById(R.id.ivAlbum);
      view.setTag(holder);
    }else {
      holder = (ViewHolder) view.getTag();
    }

    //异步加载图片
    if (mIsFromVideo) {
      new VideoAsync(mContext,mediaObject, holder.ivAlbum).execute();
    }
    // The checkbox is reset from status on every bind, so a recycled cell never shows the previous
    // item's state.
    holder.ctvStatus.setChecked(mediaObject.status);

    return view;
  }
}
