/*
 * Feeds a GridView with an album of photo urls, keyed by photo id in a map and kept in display
 * order in a list, and mirrors adds, removals and replacements into DatabaseUtil.getMyPhotos().
 * The grid starts with three 1x1 blank cells, then one cell per url, then, when isMine, a grey add
 * cell. The constructor or init must run before any other call, since context, topBar and the
 * square cell size come only from there; addImage, deleteImage and setUrls also rewrite the top
 * bar's count title. Clicks and long presses are reported as Message bundles through the Handler
 * passed to setHandler, or open ImagePagerActivity for a photo.
 */
package com.cynorio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.widget.TopNavigationBar;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AlbumPhotosAdapter extends BaseAdapter {

    /**
     * Shared adapter returned by getInstance; it carries whichever context, bar and grid the last
     * init call set.
     */
    private static AlbumPhotosAdapter instance;

    // 照片信息
    private Map<String, String> photos = new HashMap<>();

    /**
     * Photo urls in grid order; getView reads index position minus three, and getId maps a url
     * back to its id through photos.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private Context context;
    private TopNavigationBar topBar;
    private boolean isMine;
    private GridView gridView;
    private Handler handler = null;

    private int height;
    /**
     * One LayoutParams object shared by every image and add cell, so resizing it resizes all of
     * them at once.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    private AlbumPhotosAdapter() {

    }

    /**
     * Builds the shared adapter lazily through the private constructor, which sets nothing, so
     * init must follow. The second null check inside the lock stops two threads that both saw null
     * from creating two instances.
     */
    public static AlbumPhotosAdapter getInstance() {
        if (instance == null) {
            synchronized (AlbumPhotosAdapter.class) {
                if (instance == null) {
                    instance = new AlbumPhotosAdapter();
                }
            }
        }
        return instance;
    }

    public void init(Context context, TopNavigationBar topBar, boolean isMine, GridView gridView,
                     int height) {
        this.context = context;
        this.topBar = topBar;
        this.isMine = isMine;
        // Three equal columns across the screen width less 32dp of margins; if dip2px(32) returns
        // 96, a 1080px screen gives (1080 - 96) / 3 = 328px, and the height is copied to keep
        // cells square.
        params.width = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil.dip2px(32)) / 3;
        params.height = params.width;
        this.gridView = gridView;
        this.height = height;
    }

    /**
     * Sets the same state as init, for callers that build their own adapter instead of using
     * getInstance.
     */
    public AlbumPhotosAdapter(Context context, TopNavigationBar topBar, boolean isMine,
                              GridView gridView, int height) {
        this.context = context;
        this.topBar = topBar;
        this.isMine = isMine;
        params.width = (DisplayUtil.getDisplayMetrics().widthPixels - DisplayUtil.dip2px(32)) / 3;
        params.height = params.width;
        this.gridView = gridView;
        this.height = height;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Ignored when id or url is empty. A repeated id replaces its map and database entry, but its
     * url is still appended to urls again.
     */
    public void addImage(String id, String url) {
        if (StringUtil.isEmpty(id) || StringUtil.isEmpty(url)) {
            return;
        }
        photos.put(id, url);
        DatabaseUtil.getMyPhotos().putString(id, url);

        urls.add(url);

        // The title count comes from urls, so it counts grid photos rather than map entries.
        topBar.setTitleText("相册(" + urls.size() + "张)");
        notifyDataSetChanged();
    }

    /**
     * photoId is a key of photos, not a grid index. The url is removed from urls by value, which
     * drops its first equal entry. The handler gets an "isize" message only after the grid has
     * refreshed.
     */
    public void deleteImage(String photoId) {
        // An unknown photoId gives null here, and removing null leaves urls unchanged unless it
        // holds a null entry.
        String url = photos.remove(photoId);
        urls.remove(url);
        DatabaseUtil.getMyPhotos().remove(photoId);
        topBar.setTitleText("相册(" + urls.size() + "张)");
        notifyDataSetChanged();

        Message message = new Message();
        Bundle b = new Bundle();
        b.putString("isize", "isize");
        message.setData(b);
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Keeps the photo at its grid slot: the database and map take the new url, and the first copy
     * of the old url in urls is swapped for it at the same index.
     */
    public void replace(String id, String url) {
        if (StringUtil.isEmpty(id) || StringUtil.isEmpty(url)) {
            return;
        }
        DatabaseUtil.getMyPhotos().putString(id, url);
        String oldUrl = photos.remove(id);
        photos.put(id, url);
        for (int i = 0; i < urls.size(); i++) {
            if (oldUrl.equals(urls.get(i))) {
                // The loop stops at the first match, so removing by value here takes out exactly
                // index i before the new url is inserted there.
                urls.remove(oldUrl);
                urls.add(i, url);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Linear scan of photos for the first key whose url equals the given one; if two ids share a
     * url, which one is returned follows HashMap iteration order.
     */
    private String getId(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        } else {
            for (String key : photos.keySet()) {
                if (url.equals(photos.get(key))) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Example: isMine with 2 urls gives 3, plus 3 spacers is 6 cells; isMine with no urls
        // gives 4; not mine with no urls gives 0, with no spacers at all.
        int temp = urls.size();
        if (isMine) {
            temp = urls.size() + 1;
        }
        // 前面加三个占位格
        if (temp > 0) {
            return temp + 3;
        }
        return temp;
    }

    @Override
    public Object getItem(int position) {
        // Spacer cells and the trailing add cell have no url, so they return null.
        if (position < 3 || position - 3 >= urls.size()) {
            return null;
        }
        return urls.get(position - 3);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 前三格为空白占位视图
        if (position < 3) {
            View view = new View(context);
            view.setLayoutParams(new GridView.LayoutParams(1, 1));
            return view;
        } else {
            final int pos = position - 3;
            View view = null;
            ImageItem item = null;
            // Spacer views carry no tag, so when one comes back as convertView it is not reused
            // and a fresh item layout is inflated.
            if (convertView == null || convertView.getTag() == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_image, null);
                item = getImageItem(view);
                view.setTag(item);
            } else {
                item = (ImageItem) convertView.getTag();
                view = convertView;
            }
            // The listener is set again on every bind so a recycled view reports its current
            // position, not the one it was created for.
            view.setOnClickListener(new ImgClickListener(pos));
            if (isMine) {
                // The long press sends the cell's photoId under "position"; for the add cell that
                // id is null.
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ImageItem item = (ImageItem) v.getTag();
                        Bundle b = new Bundle();
                        Message message = new Message();
                        b.putString("position", item.photoId);
                        message.setData(b);
                        if (null != handler) {
                            handler.sendMessage(message);
                        }
                        return true;
                    }
                });
            }

            if (item != null) {
                // 重新设置一下宽度，让高度合宽度一样

                item.imageView.setLayoutParams(params);

                // pos == urls.size() is the trailing add cell, which exists only when isMine. The
                // pending image load is cancelled so a recycled view's old photo can't appear
                // later. A null photoId marks the cell for the click handler.
                if (urls.size() == pos) {
                    ImageLoader.getInstance().cancelDisplayTask(item.imageView);
                    item.imageView.setVisibility(View.GONE);
                    item.relativeLayout.setLayoutParams(params);
                    item.relativeLayout.setBackgroundColor(Color.rgb(128, 128, 128));
                    item.photoId = null;
                    item.relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    item.relativeLayout.setVisibility(View.GONE);
                    item.imageView.setVisibility(View.VISIBLE);
                    item.url = urls.get(pos);
                    // The id is recomputed on every bind by scanning photos, so it follows the
                    // current map even after replace.
                    item.photoId = getId(item.url);
                    ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(item.url,
                            PhotoThumbUtil.PhotoThumb.TZZW), item.imageView);
                }
            }

            return view;
        }

    }

    /**
     * 绑定控件
     */
    private ImageItem getImageItem(View view) {
        ImageItem item = new ImageItem();
        item.relativeLayout = (RelativeLayout) view.findViewById(R.id.item_relative);
        item.imageView = (ImageView) view.findViewById(R.id.iv_bigImage);
        item.imageView.setLayoutParams(params);
        return item;
    }

    /**
     * Rebuilds the album from a Bundle whose keys are photo ids and values urls; grid order
     * follows HashMap key order, not Bundle order, and the database is left unchanged. A null
     * Bundle empties the album.
     */
    public void setUrls(Bundle b) {
        this.urls.clear();
        this.photos.clear();

        if (b != null) {
            Set<String> keys = b.keySet();
            for (String key : keys) {
                photos.put(key, b.getString(key));
            }

            Set<String> keys_ = photos.keySet();
            for (String key_ : keys_) {
                urls.add(photos.get(key_));
            }
        }

        // b.size() equals the number of urls just added, since each Bundle key becomes one map
        // entry and one url.
        topBar.setTitleText("相册(" + (b == null ? 0 : b.size()) + "张)");
        notifyDataSetChanged();
    }

    /**
     * 图片绑定信息
     */
    private class ImageItem {
        private RelativeLayout relativeLayout;
        private ImageView imageView;
        private String url;
        /**
         * Stays null for the add cell, which is how the click handler tells it apart from a photo.
         */
        private String photoId;
    }

    /**
     * 图片点击事件
     */
    private class ImgClickListener implements View.OnClickListener {

        /**
         * Index into urls, already shifted past the three spacer cells.
         */
        private int position;

        public ImgClickListener(int position) {
            super();
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            // An empty photoId means the add cell, which is handed to the handler as "isadd". Any
            // other cell opens the pager at its photo index. context must be an Activity for the
            // transition call.
            ImageItem mImageItem = ((ImageItem) v.getTag());
            if (StringUtil.isEmpty(mImageItem.photoId)) {
                Bundle b = new Bundle();
                Message message = new Message();
                b.putString("isadd", "false");
                message.setData(b);
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else {
                Transformer.SizeF sizeF = TransformUtil.getSizeF(v, true);
                // The full urls list and this index go to the pager, together with the cell's
                // on-screen size from TransformUtil.
                Intent intent = ImagePagerActivity.createIntent(context, new ImageDetailParams()
                        .setUrl(mImageItem.url).setImageFromType("2")
                        .setImageIndex(position).setUrls(urls).setSizeF(sizeF));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

}
