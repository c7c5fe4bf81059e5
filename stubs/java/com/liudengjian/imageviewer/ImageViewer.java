/*
 * Stand-in for the image viewer library com.liudengjian.imageviewer.ImageViewer. show() opens a
 * full-screen dialog holding a support ViewPager with one Fresco SimpleDraweeView per image (a String or
 * Uri URL, or a File), starting at the given page; while an image loads, the page shows what the source
 * ImageView of that position shows. A tap on a page goes to the click listener; without one, or when it
 * returns false, the viewer closes. cancel() closes it. The stand-in draws no top bar and no "more" button.
 */
package com.liudengjian.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liudengjian.imageviewer.adapter.impl.MyImageViewerAdapter;
import com.liudengjian.imageviewer.adapter.indicator.IndicatorType;
import com.liudengjian.imageviewer.config.ITConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer {

    /** The thumbnail on screen that shows the image of a position. */
    public interface SourceImageViewGet {
        ImageView getImageView(int position);
    }

    public interface OnItemClick {
        /** True when the click was handled; false lets the viewer close. */
        boolean onItemClick(View view, int position);
    }

    private final Context context;
    private final List<Object> images = new ArrayList<Object>();
    private SourceImageViewGet sourceGet;
    private int nowIndex;
    private boolean fullScreen;
    private ITConfig config = new ITConfig();
    private ViewPager.PageTransformer transformer;
    private MyImageViewerAdapter adapter;
    private OnItemClick itemClick;
    private Dialog dialog;

    private ImageViewer(Context context) {
        this.context = context;
    }

    public static ImageViewer with(Context context) {
        return new ImageViewer(context);
    }

    public ImageViewer setImageList(List<Object> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public ImageViewer setSourceImageView(SourceImageViewGet sourceGet) {
        this.sourceGet = sourceGet;
        return this;
    }

    public ImageViewer setNowIndex(int nowIndex) {
        this.nowIndex = nowIndex;
        return this;
    }

    public ImageViewer setShowScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ImageViewer setConfig(ITConfig config) {
        this.config = config;
        return this;
    }

    public ImageViewer setPageTransformer(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    /** The stand-in has no "more" button. */
    public ImageViewer setShowMore(boolean showMore) {
        return this;
    }

    /** The stand-in has no top bar. */
    public ImageViewer setShowBar(boolean showBar) {
        return this;
    }

    public ImageViewer setAdapter(MyImageViewerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public ImageViewer setAdapterClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
        return this;
    }

    public void show() {
        if (images.isEmpty()) {
            return;
        }
        dialog = new Dialog(context, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);
        indicator.setVisibility(adapter != null && adapter.getIndicatorType() == IndicatorType.NUMBER_BOTTOM
                ? View.VISIBLE : View.GONE);

        pager.setAdapter(new Pages());
        if (transformer != null) {
            pager.setPageTransformer(true, transformer);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + images.size());
            }
        });
        int start = Math.max(0, Math.min(nowIndex, images.size() - 1));
        pager.setCurrentItem(start, false);
        indicator.setText((start + 1) + "/" + images.size());
        dialog.setContentView(root);
        dialog.show();
    }

    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView page = new SimpleDraweeView(context);
            page.getHierarchy().setActualImageScaleType(config.isReadMode()
                    ? ScalingUtils.ScaleType.FIT_START : ScalingUtils.ScaleType.FIT_CENTER);
            ImageView source = sourceGet == null ? null : sourceGet.getImageView(position);
            Drawable shown = source == null ? null : source.getDrawable();
            if (shown != null && shown.getConstantState() != null) {
                page.getHierarchy().setPlaceholderImage(shown.getConstantState().newDrawable(),
                        ScalingUtils.ScaleType.FIT_CENTER);
            }
            Object image = images.get(position);
            if (image instanceof Uri) {
                page.setImageURI((Uri) image);
            } else if (image instanceof File) {
                page.setImageURI(Uri.fromFile((File) image));
            } else if (image != null) {
                page.setImageURI(image.toString());
            }
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClick == null || !itemClick.onItemClick(v, position)) {
                        cancel();
                    }
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
