/*
 * Binds local image files into a grid of Fresco photo views, opens a full-screen pager when one is
 * tapped, and checks text before it is submitted. findPhotoViews returns the views in order, and
 * bindPhotosView pairs them with the urls by index. invalidateBeforeSendAppeal runs its checks in
 * a fixed order and stops at the first failure, which it reports with a toast. Its last step,
 * checkTimeInterval, reads a per-user last-send time from preferences without writing it.
 */
package com.cynorio.ui.activity.broadcast.newway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cynorio.R;
import com.cynorio.common.OnClickListener;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.util.NetUtil;
import com.cynorio.util.SPUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceUtil;
import com.cynorio.version.VersionControl;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.litesuits.common.utils.BitmapUtil;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReleasePresenter {

    /**
     * Compared with the photo count in bindPhotosView to decide which cells get a focus-point
     * listener.
     */
    private static final int rowCount = 3;

    private FragmentActivity activity;

    public ReleasePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks views up by the resource names ivPhoto1 through ivPhoto{size}, so the layout must
     * declare those ids. The returned list keeps the same order.
     */
    public List<SimpleDraweeView> findPhotoViews(View convertView, int size) {
        List<SimpleDraweeView> photoViews = new ArrayList<>(size * 2);
        for (int i = 0; i < size; i++) {
            String resourceName = "ivPhoto" + (i + 1);
            int resourceId = activity.getResources().getIdentifier(resourceName, "id", activity.getPackageName());
            final SimpleDraweeView ivPhoto = convertView.findViewById(resourceId);
            photoViews.add(ivPhoto);
        }
        return photoViews;
    }

    /**
     * Each url is a local file path that VersionControl turns into a Uri. photoViews must hold at
     * least urls.size() views, matched by index.
     */
    public void bindPhotosView(final List<String> urls, final List<SimpleDraweeView> photoViews) {
        int size = urls.size();
        for (int j = 0; j < urls.size(); j++) {
            final String finalUrl = urls.get(j);
            final SimpleDraweeView ivPhoto = photoViews.get(j);
            final int index = j;
            try {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(VersionControl.getInstance().getUriFromFile(new File(finalUrl), false)).build();
                // Shifts the crop focus for strongly elongated images. A 300x600 image gives
                // 600/300 = 2 > 1.5, so the focus is (0, 0.35). A 600x300 image gets (0.35, 0).
                // Anything closer to square keeps (0, 0).
                BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if (imageInfo == null) {
                            return;
                        }
                        PointF pointF = new PointF(0, 0);
                        float width = imageInfo.getWidth(), height = imageInfo.getHeight();
                        if (height / width > 1.5f) {
                            pointF = new PointF(0, (float) 0.35);
                        } else if (width / height > 1.5f) {
                            pointF = new PointF((float) 0.35, 0);
                        }

                        GenericDraweeHierarchy hierarchy = ivPhoto.getHierarchy();
                        hierarchy.setActualImageFocusPoint(pointF);
                    }
                };

                AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(ivPhoto.getController());
                // the focus point is only adjusted for cropped grid cells
                if ((size != rowCount || index == 0) && size != 4 && (size != 5 || index == 0) && size != 6) {
                    // Worked cases: with 3 or 5 urls, index 0 loses the listener and the other
                    // indices keep it. With 4 or 6 urls every cell keeps it. With 1 or 2 urls no
                    // cell does.
                    listener = null;
                }
                ivPhoto.setController(builder.setControllerListener(listener).build());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ivPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClickNonRapid(View v) {
                    // The tapped view's size is captured at click time and sent with the index and
                    // the full url list, so the pager can open at that photo.
                    Transformer.SizeF sizeF = TransformUtil.getSizeF(v, true);
                    Intent intent = ImagePagerActivity.createIntent(activity, new ImageDetailParams()
                            .setUrl(finalUrl)
                            .setImageFromType("1")
                            .setImageIndex(index)
                            .setUrls(urls)
                            .setSizeF(sizeF));
                    activity.startActivity(intent);
                    // Passing 0, 0 suppresses the default window transition.
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * Delegates to BitmapUtil to decode the first frame of the video at filePath.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        return BitmapUtil.getFirstFrame(filePath);
    }

    /**
     * Returns true only when every check passes. The minimum counts characters after plain spaces
     * are removed, while the limit counts the raw length. For example, "a b c d" has 4 non-space
     * characters and is rejected even though its length is 7.
     */
    public boolean invalidateBeforeSendAppeal(int limit, String contentStr) {
        if (contentStr.equals("") || contentStr.replace(" ", "").length() < 5) {
            /*提示长度至少为5*/
            ToastUtil.show(R.string.min5word);
            return false;
        }
        /*判断字数是否超过限定*/
        if (contentStr.length() > limit) {
            ToastUtil.show("不能超过" + limit + "个字");
            return false;
        }
        /*判断提交的全部是表情*/
        if (FaceUtil.isAllFaceContent(contentStr)) {
            ToastUtil.show(R.string.allface);
            return false;
        }

        /* 检测网络是否可用*/
        int type = NetUtil.getAPNType(ContextUtil.getContext());
        if (type == NetUtil.NET_NONE) {
            ToastUtil.show(R.string.unnormalnet);
            return false;
        }
        /*检查提交时间*/
        return checkTimeInterval();
    }

    /**
     * 检查距上次发布的时间间隔，2分钟内不允许再次发布
     */
    protected boolean checkTimeInterval() {
        // The key includes the user name, so each account has its own last-send time. A missing
        // value reads as "0", far in the past. A non-numeric value is caught below and lets the
        // send through.
        try {
            String lastTimeTag = Api.getInstance().getUserName() + "lastTime";
            String lastTimeStr = SPUtil.getInstance().getStringPreferences(lastTimeTag, "0");
            long lastTime = Long.parseLong(lastTimeStr);
            long now2LastMili = new Date().getTime() - lastTime;
            // Up to one full minute the message shows no countdown.
            if (now2LastMili <= 1000 * 60) {
                ToastUtil.show("你发布过于频繁，请2分钟后再发布");
                return false;
            } else if (now2LastMili > 1000 * 60 && now2LastMili < 1000 * 60 * 2) {
                // Example: 90,000 ms since the last send gives (120,000 - 90,000) / 1000 = 30
                // seconds. At 119,500 ms the integer division gives 0, which is raised to 1. From
                // 120,000 ms on, the check passes.
                long diffTime = (1000 * 60 * 2 - now2LastMili) / 1000;
                diffTime = diffTime == 0 ? 1 : diffTime;
                ToastUtil.show("你发布过于频繁，请" + diffTime + "秒后再发布");
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }
}
