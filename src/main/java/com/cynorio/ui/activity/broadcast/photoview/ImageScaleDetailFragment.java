/*
 * Displays one image with zoom support, plus an optional animated entrance from a smaller copy.
 * onCreate must run before onCreateView. It derives the small and big URLs for remote images and
 * looks for ready bitmaps, first in Universal Image Loader's memory cache and then through
 * TransformUtil's Fresco lookup. For local files it decodes the bitmap directly, rotating it when
 * needed. When a cached small bitmap and an entry size exist, the small view animates in and the
 * big image loads once the animation reports completion; otherwise the big image loads at once. A
 * long press opens a menu whose first item saves the shown bitmap to the gallery.
 */
package com.cynorio.ui.activity.broadcast.photoview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.common.transformimageview.TransformImageView;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.AlertMenu;
import com.cynorio.ui.widget.subscaleview.ImageSource;
import com.cynorio.ui.widget.subscaleview.SubsamplingScaleImageView;
import com.cynorio.util.FileUtils;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.version.VersionControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

@SuppressLint("ValidFragment")
public class ImageScaleDetailFragment extends BaseFragment implements View.OnLongClickListener {

    /**
     * Set only for remote images, by createUrl; for local files both stay null.
     */
    String smallUrl;
    String bigUrl;
    /**
     * Cache hits for remote images; for local files bitmapBig holds the decoded (and possibly
     * rotated) file.
     */
    Bitmap bitmapSmall;
    Bitmap bitmapBig;
    View mainView;
    ImageDetailParams params;
    boolean isLocal;
    SubsamplingScaleImageView imageBig;
    TransformImageView imageSmall;
    ProgressBar progressBar;
    AlertMenu alertMenu;

    public static ImageScaleDetailFragment newInstance(@NonNull ImageDetailParams params) {
        ImageScaleDetailFragment fragment = new ImageScaleDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getArguments().getParcelable("params");
        // This flag decides the whole path: URL derivation and cache lookups for remote images,
        // direct decoding for local ones.
        isLocal = ImageUtil.isLocalUrl(params.getUrl());

        if (!isLocal) {
            createUrl(params);
        }

        // The memory cache is checked before the Fresco cache, and the first cached bitmap for the
        // URI is used. An empty smallUrl (for example an unmatched type in createUrl) skips the
        // lookup entirely.
        if (!isLocal && !TextUtils.isEmpty(smallUrl)) {
            if (MemoryCacheUtils.findCachedBitmapsForImageUri(smallUrl, ImageLoader.getInstance().getMemoryCache()).size() > 0)
                bitmapSmall = MemoryCacheUtils.findCachedBitmapsForImageUri(smallUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
            else if (TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(smallUrl)) != null) {
                bitmapSmall = TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(smallUrl));
            }
        }

        if (!isLocal && !TextUtils.isEmpty(bigUrl)) {
            if (MemoryCacheUtils.findCachedBitmapsForImageUri(bigUrl, ImageLoader.getInstance().getMemoryCache()).size() > 0)
                bitmapBig = MemoryCacheUtils.findCachedBitmapsForImageUri(bigUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
            else if (TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(bigUrl)) != null) {
                bitmapBig = TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(bigUrl));
            }

        } else if (isLocal) {
            // A non-zero angle makes the decoded bitmap get rotated by a Matrix, so an angle of 90
            // produces a bitmap with width and height swapped. Passing true to createBitmap
            // enables filtering while it transforms.
            int angle = ImageUtil.getImageAngle(params.getUrl());
            if (angle == 0) {
                bitmapBig = ImageUtil.getBitmapFromUri(VersionControl.getInstance().getUriFromFile(new File(params.getUrl()), false));
            } else {
                //TODO 申请这种方式，有可能造成内存溢出或者占用很大内存
                Bitmap bitmap = ImageUtil.getBitmapFromUri(VersionControl.getInstance().getUriFromFile(new File(params.getUrl()), false));
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                matrix.setRotate(angle);
                bitmapBig = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is recreated the existing layout and child
        // lookups are reused. The listeners and the load are redone on every call.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_imagescaledetail, container, false);
            imageBig = (SubsamplingScaleImageView) mainView.findViewById(R.id.imagebig);
            imageSmall = (TransformImageView) mainView.findViewById(R.id.imagesmall);
            progressBar = (ProgressBar) mainView.findViewById(R.id.loading_detail);
        }

        initListener();

        // The animated path needs all three: a remote image, an entry size (only the adapter's
        // first fragment gets one) and a usable cached small bitmap. Any miss falls through to
        // loading the big image directly.
        if (!isLocal && params.getSizeF() != null && bitmapSmall != null &&
                !bitmapSmall.isRecycled()) {
            loadSmallImage();
        } else {
            loadBigImage();
        }

        return mainView;
    }

    private void loadSmallImage() {
        imageSmall.setImageBitmap(bitmapSmall);
        imageSmall.transformIn(params.getSizeF());

        //加载大图
        imageSmall.setOnTransformListener(new TransformImageView.OnTransformListener() {
            @Override
            public void onTransformComplete(int mode) {
                // Only mode 1 starts the big image load; other completion modes leave the small
                // image showing.
                if (mode == 1) {
                    loadBigImage();
                }
            }
        });
    }

    private void loadBigImage() {
        try {
            // With no bitmap at hand, the view loads from bigUrl and shows the spinner, which
            // onImageLoaded hides. A ready bitmap is set directly and the small view hidden at
            // once. Exceptions are printed and swallowed.
            if (bitmapBig == null) {
                progressBar.setVisibility(View.VISIBLE);
                imageBig.setImageUri(bigUrl);
            } else {
                imageBig.setImage(ImageSource.bitmap(bitmapBig));
                imageSmall.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        imageBig.setOnLongClickListener(this);
        imageBig.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onImageLoaded() {
                progressBar.setVisibility(View.GONE);
                imageSmall.setVisibility(View.GONE);
            }

            @Override
            public void onExit() {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    private void createUrl(ImageDetailParams params) {
        // The type and URL count are read from the field, and the URL from the argument; onCreate
        // passes the field, so they are the same object. Type "1" with fewer than 3 URLs uses BIGW
        // for both, for example 2 URLs; with 5 URLs the small copy is SMALLW. Any other type
        // leaves both URLs null.
        switch (this.params.getImageFromType()) {
            case "0":
                smallUrl = params.getUrl();
                bigUrl = params.getUrl();
                break;
            case "1":
                if (this.params.getUrls().size() < 3) {
                    smallUrl = PhotoThumbUtil.getUrlByThumbnail(params.getUrl(), PhotoThumbUtil.PhotoThumb.BIGW);
                } else {
                    smallUrl = PhotoThumbUtil.getUrlByThumbnail(params.getUrl(), PhotoThumbUtil.PhotoThumb.SMALLW);
                }
                bigUrl = PhotoThumbUtil.getUrlByThumbnail(params.getUrl(), PhotoThumbUtil.PhotoThumb.BIGW);
                break;
            case "2":
                smallUrl = PhotoThumbUtil.getUrlByThumbnail(params.getUrl(), PhotoThumbUtil.PhotoThumb.TZZW);
                bigUrl = PhotoThumbUtil.getUrlByThumbnail(params.getUrl(), PhotoThumbUtil.PhotoThumb.SSZW);
                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {//长按
        // The menu is built once on the first long press and reused afterwards.
        if (alertMenu == null) {
            alertMenu = new AlertMenu(getActivity(), false, getResources().getString(R.string.strOperation),"\u4fdd\u5b58\u7167\u7247");
            alertMenu.setOnItemClickListener(new AlertMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int index, String obj) {
                    // Only the first menu item is handled.
                    if (index == 0) {
                        String sdStatus = Environment.getExternalStorageState();
                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            ToastUtil.showToast(getActivity(), null, R.string.nosdcard);
                        } else {
                            long freeSpace = FileUtils.getFreeDiskSpace();
                            // The save is refused when FileUtils.getFreeDiskSpace reports under
                            // 2048.
                            if (freeSpace < 2 * 1024) {
                                ToastUtil.showToast(getActivity(), "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3", Toast.LENGTH_SHORT);
                            } else {
                                // The bitmap is chosen in this order: bitmapBig, then bitmapSmall,
                                // then a Fresco cache lookup by bigUrl. If all are null, nothing
                                // is saved and no toast appears.
                                Bitmap bitmap = bitmapBig == null ? bitmapSmall == null ? TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(bigUrl)) : bitmapSmall : bitmapBig;
                                if (bitmap != null) {
                                    ImageUtil.saveImageToGallery(getActivity(), bitmap);
                                    ToastUtil.showToast(getActivity(), null, R.string.saveimagesuccess);
                                }
                            }
                        }
                    }
                }
            });
        }
        alertMenu.show();
        // Returning false reports the long click as not consumed.
        return false;
    }
}
