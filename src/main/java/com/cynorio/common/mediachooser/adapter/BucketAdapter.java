/*
 * Backs the bucket popup. The flat media list is grouped by MediaObject.sortMedia, and that map's
 * keys and values are copied into two parallel lists, so one position indexes both a bucket name
 * and its items. Each row shows the name and item count and, in video mode, a thumbnail loaded in
 * the background from the bucket's first item.
 */
package com.cynorio.common.mediachooser.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.mediachooser.MediaObject;
import com.cynorio.common.mediachooser.async.VideoAsync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BucketAdapter extends ArrayAdapter<MediaObject>{

  private LayoutInflater viewInflater;
  private Context mContext;
  private Map<String, List<MediaObject>> sortData;
  private ArrayList<List<MediaObject>> mediaLists;
  private List<String> bucketNames;
  private boolean mIsFromVideo;

  public BucketAdapter(Context context, int resource, ArrayList<MediaObject> mediaObjects, boolean isFromVideo) {
    super(context, resource, mediaObjects);
    this.mContext = context;
    this.viewInflater = LayoutInflater.from(mContext);
    this.mIsFromVideo = isFromVideo;

    // The iteration order of the returned map decides the row order.
    sortData=MediaObject.sortMedia(mediaObjects);

    // keySet and values of the same map iterate in matching order, so bucketNames.get(i) names
    // mediaLists.get(i); both are copied once, so later changes to the map are not seen.
    bucketNames = new ArrayList<>(sortData.keySet());
    mediaLists=new ArrayList<>(sortData.values());
  }

  @Override
  public int getCount() {
    // The row count is the number of buckets, not the number of media objects given to super.
    return sortData.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public MediaObject getItem(int position) {
    // A bucket is represented by its first item, so every bucket list must hold at least one
    // object.
    return mediaLists.get(position).get(0);
  }

  public String getBucketName(int position)
  {
    return bucketNames.get(position);
  }

  @Override
  public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

    ViewHolder holder;
    final List<MediaObject> bucketMedia=mediaLists.get(position);

    // Recycled rows reuse the holder stored in the view's tag instead of inflating again.
    if (convertView == null) {
      convertView = viewInflater.inflate(R.layout.item_bucket_media_chooser, parent, false);
      holder = new ViewHolder();
      holder.ivBucket = (ImageView) convertView.findViewById(R.id.ivBucket);
      holder.tvBucketName = (TextView) convertView.findViewById(R.id.tvBucketName);
      holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
      convertView.setTag(holder);
    }else {
      holder = (ViewHolder) convertView.getTag();
    }

    //异步加载图片
    if (mIsFromVideo) {
      // A new background task is started on every bind.
      new VideoAsync(mContext,bucketMedia.get(0), holder.ivBucket).execute();
    }
    holder.tvBucketName.setText(getBucketName(position));
    // For example, a bucket with 3 items shows 共3个.
    holder.tvCount.setText("共" + bucketMedia.size() + "个");

    return convertView;
  }


  class ViewHolder {
    ImageView ivBucket;
    TextView tvBucketName, tvCount;
  }
}
