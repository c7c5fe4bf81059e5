/*
 * Wraps one inflated list-row view and caches lookups of its child views by id, so an adapter can
 * reuse rows. get either inflates a fresh row and stores the holder as the row's tag, or recovers
 * the holder from a recycled row's tag and updates its position. The setter methods resolve
 * children through getView and return the holder so calls can be chained.
 */
package com.cynorio.imgchooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.common.mediachooser.ThumbnailCache;
import com.cynorio.util.video.VideoThumbnailLoader;

public class ImgViewHolder {

	/**
	 * Child views keyed by id, filled lazily by getView so each id is searched in the row at most
	 * once while found.
	 */
	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;
	private ImgViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag links the row back to this holder; get relies on it to recover the holder from a
		// recycled view.
		mConvertView.setTag(this);
	}

	public static ImgViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ImgViewHolder holder = null;
		if (convertView == null) {
			holder = new ImgViewHolder(context, parent, layoutId, position);
		} else {
			// The recycled view must be one this class inflated, since its tag is cast straight to
			// ImgViewHolder.
			holder = (ImgViewHolder) convertView.getTag();
			holder.mPosition = position;
		}
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// If the id is not in the row, null is cached and the lookup repeats on the next call.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: the caller's target type must match the real view class.
		return (T) view;
	}

	public ImgViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ImgViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ImgViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	public ImgViewHolder setImageByUrl(int viewId, String url) {
		ImageLoader imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		imageLoader.loadImage(url, (ImageView) getView(viewId));
		return this;
	}

	public ImgViewHolder setVideoThunb(int viewId, String filePath){
		ImageView view = getView(viewId);
		// A cached thumbnail is set at once; otherwise the path and view go to
		// VideoThumbnailLoader to display.
		Bitmap bitmap = ThumbnailCache.get(filePath);
		if(bitmap == null){
			VideoThumbnailLoader.getIns().display(filePath, view);
		}else{
			view.setImageBitmap(bitmap);
		}
		return this;
	}
	
	public int getPosition() {
		return mPosition;
	}

}
