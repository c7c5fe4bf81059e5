/*
 * Loads an image into a SimpleDraweeView with a forced rotation and, once the final image is set,
 * resizes the view: its height is fixed and its width follows the turned image's aspect ratio.
 * normalize turns any angle into a quarter turn in 0..270. The request's rotation and the
 * listener's swap check both use it, so they agree on the angle.
 */
package com.cynorio.util;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco 辅助方法
 */
public class FrescoUtils {

    /**
     * 显示图片，高度固定为 height，宽度按图片(转过 angle 度之后)的宽高比调整
     *
     * @param angle 图片需要旋转的角度(0/90/180/270)
     */
    public static void setControllerListener(final SimpleDraweeView view, Uri uri, final int height, final int angle) {
        // The angle is normalized before forceRotation, so -90 asks for 270 and 100 asks for 90.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setRotationOptions(RotationOptions.forceRotation(normalize(angle)))
                .build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // With no usable size there is no ratio to take, so the layout is left as
                        // it is.
                        if (imageInfo == null || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                            return;
                        }
                        // For 90 or 270 the sides swap: a 400x300 image turned 90 counts as 300
                        // wide and 400 high, so with height 200 the width becomes 200*300/400 =
                        // 150.
                        boolean turned = normalize(angle) % 180 != 0;
                        int w = turned ? imageInfo.getHeight() : imageInfo.getWidth();
                        int h = turned ? imageInfo.getWidth() : imageInfo.getHeight();
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (params != null) {
                            params.height = height;
                            params.width = (int) (height * (float) w / h);
                            view.setLayoutParams(params);
                        }
                    }
                })
                .build());
    }

    /**
     * The double modulo maps negatives into 0..359 (-90 gives 270). Subtracting the remainder
     * modulo 90 then rounds down to a quarter turn (100 gives 90, 450 gives 90).
     */
    private static int normalize(int angle) {
        int a = ((angle % 360) + 360) % 360;
        return a - a % 90;
    }
}
