/*
 * Shows one image full screen with pinch zoom from PhotoViewAttacher. onCreate reads the url, the
 * broadcast flag and the source size from the arguments. For broadcast images it looks for an
 * already decoded bitmap, first in the Universal Image Loader memory cache and then in Fresco's
 * cache, and records which variant it found in current_w. onCreateView shows that bitmap at once,
 * playing transformIn when a source size exists. It calls initView either immediately or once the
 * transform listener reports state 1. initView wires tap-to-close and long-press-to-save, then
 * loads a local file or a remote url according to current_w.
 */
package com.cynorio.ui.activity.broadcast.photoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynorio.R;
import com.cynorio.common.transformimageview.TransformImageView;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.ui.base.BaseFragment;
import com.cynorio.ui.widget.AlertMenu;
import com.cynorio.util.FileUtils;
import com.cynorio.util.ImageUtil;
import com.cynorio.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.Objects;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The type Image detail fragment.
 */
public class ImageDetailFragment extends BaseFragment {


    /**
     * Markers stored in current_w for which cached variant was found: the "!bigw" url, the
     * "!smallw" url, the plain url, or none.
     */
    private static final int BIG_W = 1;
    private static final int SMALL_W = 0;

    private static final int NORMAL = 2;
    private static final int NO_NORMAL = 3;


    /**
     * Static and public, so it is shared by all instances and can be read or changed from outside
     * the fragment.
     */
    public static boolean isBroadcast = false;
    /**
     * Created on the first long press and reused after that.
     */
    AlertMenu alertMenu;
    private String imageUrl;
    private TransformImageView imageView;
    /**
     * Created in initView. The loading callbacks call it, so initView must run before they fire.
     */
    private PhotoViewAttacher attacher;
    private ProgressBar progressBar;

    /**
     * Bitmap found in a cache during onCreate. It stays null when nothing was found or the lookup
     * was skipped.
     */
    private Bitmap bitmapCache;
    private Transformer.SizeF sizeF;

    /**
     * Caches in memory and on disk and decodes as RGB_565, two bytes per pixel with no alpha.
     * SimpleBitmapDisplayer sets the bitmap without animation.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new SimpleBitmapDisplayer())
            .build();
    /**
     * Stays -1 when the image is not broadcast or the url is empty. initView handles -1 like
     * NO_NORMAL and loads the plain url.
     */
    private int current_w = -1;

    /**
     * New instance image detail fragment.
     *
     * @param imageUrl    the image url
     * @param isBroadcast the is broadcast
     * @param sizeF       the size f
     * @return the image detail fragment
     */
    public static ImageDetailFragment newInstance(String imageUrl, boolean isBroadcast, @Nullable Transformer.SizeF sizeF) {
        final ImageDetailFragment f = new ImageDetailFragment();

        // The arguments are read back in onCreate under the same keys. sizeF may be null.
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putBoolean("isbroadcast", isBroadcast);
        args.putParcelable("sizeF", sizeF);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("url");
            // This assigns the static field, so this fragment's flag becomes the value every
            // instance reads.
            isBroadcast = bundle.getBoolean("isbroadcast");
            sizeF = bundle.getParcelable("sizeF");
        }

        // Lookup order: the memory cache for "!bigw", then "!smallw", then the plain url, then
        // Fresco's cache in the same order. The first hit wins. For example, if only the "!smallw"
        // bitmap is in memory, current_w becomes SMALL_W and initView later fetches the "!bigw"
        // version.
        if (isBroadcast && !TextUtils.isEmpty(imageUrl)) {
            if (MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl + (isBroadcast ? "!bigw" : ""), ImageLoader.getInstance().getMemoryCache()).size() > 0) {
                bitmapCache = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl + (isBroadcast ? "!bigw" : ""), ImageLoader.getInstance().getMemoryCache()).get(0);
                current_w = BIG_W;
            } else if (MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl + (isBroadcast ? "!smallw" : ""), ImageLoader.getInstance().getMemoryCache()).size() > 0) {
                bitmapCache = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl + (isBroadcast ? "!smallw" : ""), ImageLoader.getInstance().getMemoryCache()).get(0);
                current_w = SMALL_W;
            } else if (MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache()).size() > 0) {
                bitmapCache = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache()).get(0);
                current_w = NORMAL;
            } else if (TransformUtil.getBitmapFromFrescoCache(Objects.requireNonNull(getContext()), Uri.parse(imageUrl + "!bigw")) != null) {
                bitmapCache = TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(imageUrl + "!bigw"));
                current_w = BIG_W;
            } else if (TransformUtil.getBitmapFromFrescoCache(Objects.requireNonNull(getContext()), Uri.parse(imageUrl + "!smallw")) != null) {
                bitmapCache = TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(imageUrl + "!smallw"));
                current_w = SMALL_W;
            } else if (TransformUtil.getBitmapFromFrescoCache(Objects.requireNonNull(getContext()), Uri.parse(imageUrl)) != null) {
                bitmapCache = TransformUtil.getBitmapFromFrescoCache(getContext(), Uri.parse(imageUrl));
                current_w = NORMAL;
            } else {
                // Nothing is cached, so initView will load the plain url with a progress bar.
                bitmapCache = null;
                current_w = NO_NORMAL;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_imagedetail, container, false);

        imageView = v.findViewById(R.id.image_detail);
        progressBar = v.findViewById(R.id.loading_detail);

        // With a source size, the cached bitmap animates in first. Zoom and loading are set up
        // only when the transform listener reports state 1.
        if (bitmapCache != null && sizeF != null) {
            imageView.setImageBitmap(bitmapCache);
            imageView.transformIn(sizeF);
            imageView.setOnTransformListener(state -> {
                if (state == 1) {
                    initView();
                }
            });
        } else if (bitmapCache != null) {
            imageView.setImageBitmap(bitmapCache);
            initView();
        } else {
            // No cached bitmap, so zoom and loading start straight away.
            initView();
        }

        return v;
    }

    private void initView() {
        // The attacher wraps imageView and is created before any loading starts, because the
        // loading callbacks below call attacher.update().
        attacher = new PhotoViewAttacher(imageView);
        // A single tap closes the host activity with RESULT_OK and no exit animation.
        attacher.setOnPhotoTapListener((view, v, v1) -> {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        });

        /**
         * 长按事件
         */
        attacher.setOnLongClickListener(v -> {
            // The menu is built once. Its first item saves the image on screen.
            if (alertMenu == null) {
                alertMenu = new AlertMenu(getActivity(), false, getResources().getString(R.string.strOperation), "保存照片");
                alertMenu.setOnItemClickListener((index, text) -> {
                    switch (index) {
                        case 0:
                            String path = Environment.getExternalStorageState();
                            if (path.equals(Environment.MEDIA_MOUNTED)) {
                                // Saving needs mounted external storage and a
                                // FileUtils.getFreeDiskSpace result of at least 2048. Otherwise a
                                // toast explains what is missing.
                                if (FileUtils.getFreeDiskSpace() < 2048) {
                                    ToastUtil.showToast(getActivity(), "存储空间不足",
                                            0);
                                } else {
                                    // Saves whatever is displayed right now, which in the SMALL_W
                                    // case may still be the small variant. The file name is the
                                    // current time in milliseconds plus ".jpg".
                                    Bitmap bitmap = ImageUtil.drawableToBitmap(attacher.getImageView().getDrawable());
                                    try {
                                        ImageUtil.saveImageBitmap(System.currentTimeMillis() + ".jpg", bitmap);
                                        ToastUtil.showToast(getActivity(), null,
                                                R.string.saveimagesuccess);
                                    } catch (Exception e) {
                                        // A failed save is only logged, and no failure toast is
                                        // shown.
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), null, R.string.nosdcard);
                            }
                            break;
                        case 1:
                            break;
                    }
                });
            }
            alertMenu.show();
            // Returning false leaves the long press unconsumed.
            return false;
        });

        // Strings shaped like an http, https, ftp or file url are loaded through ImageLoader.
        // Anything else, such as "/sdcard/a.jpg", is decoded as a local path.
        String valid = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pt = Pattern.compile(valid);
        if (!pt.matcher(imageUrl).matches()) {
            Bitmap bitmap = ImageUtil.getBitmapFromFile(imageUrl);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Rotates the decoded pixels by the angle ImageUtil.getImageAngle returns for the
                // file. With 90, a 400x300 bitmap becomes 300x400.
                matrix.setRotate(ImageUtil.getImageAngle(imageUrl));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                imageView.setImageBitmap(bitmap);
            } else {
                // A file that cannot be decoded shows the default placeholder.
                imageView.setImageResource(R.drawable.ic_default_image_normal);
            }
        } else {
            switch (current_w) {
                case SMALL_W:
                    // The small variant is already on screen. This replaces it with the "!bigw"
                    // version and shows the progress bar while loading.
                    ImageLoader.getInstance().displayImage(imageUrl + "!bigw", imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Failure only hides the progress bar, so the small variant stays
                            // visible.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            int h = bitmap.getHeight();
                            int w = bitmap.getWidth();
                            // Images more than twice as tall as wide are cropped to fill the view.
                            // A 500x1200 image qualifies because 1200 > 1000. A 500x1000 image
                            // does not.
                            if (h > (w * 2)) {
                                attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            // Makes the attacher recompute its matrix for the new bitmap and scale
                            // type.
                            attacher.update();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    break;
                case BIG_W:
                case NORMAL:
                    // The bitmap set in onCreateView is already the wanted variant, so only the
                    // scale type is adjusted. onCreate sets these two values only in the branches
                    // that assign bitmapCache from a cache hit.
                    int h = bitmapCache.getHeight();
                    int w = bitmapCache.getWidth();
                    if (h > (w * 2)) {
                        attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    attacher.update();

                    break;
                case NO_NORMAL:
                // Also reached with -1 when the image is not broadcast.
                default:
                    // Loads the plain url with the same progress handling and tall-image crop as
                    // the SMALL_W case.
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // On failure only the progress bar is hidden, and no placeholder is
                            // set here.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            int h = bitmap.getHeight();
                            int w = bitmap.getWidth();
                            if (h > (w * 2)) {
                                attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                            attacher.update();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
