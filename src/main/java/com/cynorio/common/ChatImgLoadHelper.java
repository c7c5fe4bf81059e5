/*
 * Loads chat images and video covers into Fresco drawee views, setting the view's size first and
 * then attaching a controller. The SimpleDraweeView loader and the video cover loader tag the view
 * with the Uri once the final image is set, and skip reloading when they are called again with the
 * same Uri. getPxSize returns an int[] in the width-then-height order that the ShapedDraweeView
 * overload reads.
 */
package com.cynorio.common;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.ShapePostprocessor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;

public class ChatImgLoadHelper {
    /**
     *
     * @param imageView
     * @param imgUri
     * @param isLeftSide 是否是左边的消息条目
     */
    public static void displayNormalImage(SimpleDraweeView imageView, Uri imgUri,boolean isLeftSide ,int defaultWidth, int defaultHeight) {
        //设置控件大小，程序大小都是动态设置的
        ViewGroup.LayoutParams needFrame = imageView.getLayoutParams();
        // The size is applied before the same-Uri check below, so a repeated call still resizes
        // the view even when no reload happens.
        needFrame.width = defaultWidth;
        needFrame.height = defaultHeight;
        imageView.setLayoutParams(needFrame);

        // 取出背景图片
        Drawable drawable = ContextCompat.getDrawable(imageView.getContext(),
                isLeftSide ? R.drawable.ic_chat_normal_left :
                        R.drawable.ic_chat_right);

        // The chosen left or right drawable goes to ShapePostprocessor with the target size.
        // ResizeOptions lets Fresco decode at about that size instead of full resolution, and
        // autoRotate follows the image's rotation metadata.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(imgUri)
                .setProgressiveRenderingEnabled(false) //关闭渐进式显示
                .setPostprocessor(
                        new ShapePostprocessor(drawable, defaultWidth, defaultHeight)
                )
                .setRotationOptions(RotationOptions.autoRotate())
                .setResizeOptions(new ResizeOptions(defaultWidth, defaultHeight))
                .build();

        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // The tag is written only when a final image arrives, so a load that fails leaves
                // the old tag and the next call tries again.
                imageView.setTag(R.id.uriPath,imgUri);
            }
        };

        if (imageView.getTag(R.id.uriPath) != null && imgUri.equals(imageView.getTag(R.id.uriPath))) {
            return;
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setAutoPlayAnimations(true)
                .setOldController(imageView.getController());
        imageView.setController(controllerBuilder.setControllerListener(listener).build());
    }

    public static void displayNormalImage(ShapedDraweeView imageView, Uri imgUri, int[] pxSize){
        //设置控件大小，程序大小都是动态设置的
        ViewGroup.LayoutParams needFrame = imageView.getLayoutParams();
        needFrame.width = pxSize[0];
        needFrame.height = pxSize[1];
        imageView.setLayoutParams(needFrame);

        // Unlike the SimpleDraweeView overload, this one has no same-Uri check, postprocessor or
        // resize options, so each call attaches a new controller loading the image at its own
        // size.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(imgUri)
                .build();
        imageView.setController(controller);
    }


    public static void displayVideoConver(ShapedDraweeView videoImage, Uri imgUri ){
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                videoImage.setTag(R.id.uriPath,imgUri);
            }
        };

        // Same-Uri guard as in the SimpleDraweeView loader; here the view's size is left as it is.
        if( videoImage.getTag(R.id.uriPath) !=null && imgUri.equals( videoImage.getTag(R.id.uriPath)) ){
            return ;
        }


        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setUri(imgUri)
                .setAutoPlayAnimations(true);

        videoImage.setController(
                controllerBuilder.setControllerListener(listener).build()
        );

    }

    //限制视频缩略图等大小在规定的范围内
    public static int[] getPxSize(float w, float h){
        // Keeps the aspect ratio while clamping between one sixth and one third of
        // DisplayUtil.getWidth(). First the longer side is cut to the max. Then, if either side is
        // at or below the min, the shorter side is raised to the min and the longer side is capped
        // at the max.
        int[] pxSize = new int[2];
        //减少内存的使用，如果视频缩略图超过DisplayUtil.getWidth() / 3， 就要进行适当的缩放
        float minWidth = DisplayUtil.getWidth() / 6;
        float maxWidth = DisplayUtil.getWidth() / 3;

        float rate = w/h;
        float newWidth =w,newHeight=h;

        // With getWidth() at 1080 (min 180, max 360), w=1000 and h=500 give rate 2 and scale to
        // 360 by 180. The min check below then also fires because 180 <= 180, but it recomputes
        // the same 360 by 180.
        if( w >  maxWidth || h > maxWidth  ){
            //需要同比缩小了，显示太大了
            if( rate >= 1){
                //横向是长型的
                newWidth = maxWidth;
                newHeight = maxWidth/rate;
            }else{
                newWidth = maxWidth*rate;  //个数乘小数
                newHeight = maxWidth;
            }

        }
        // For a 100 by 1000 input the first step gives 36 by 360, and 36 <= 180 enters the tall
        // branch. There 180 / 0.1 = 1800 exceeds 360, so the result is 180 by 360 and the ratio is
        // not kept. A 100 by 100 input becomes 180 by 180.
        if (newHeight <= minWidth || newWidth <= minWidth) {
            //缩小后的宽或高太小了，用户看不清楚
            if( rate >= 1){
                //横向是长型的
                newWidth = minWidth*rate;
                if( newWidth > maxWidth ){ //宽度超过了最大长度
                    newWidth = maxWidth;
                    newHeight = minWidth;
                }else{
                    newWidth = minWidth*rate;  //个数乘小数
                    newHeight = minWidth;
                }
            }else{ //纵向 长型
                newHeight = minWidth/rate;
                if( newHeight > maxWidth ){ //高度超过了最大长度
                    newHeight = maxWidth;
                    newWidth = minWidth;
                }else{
                    newHeight = minWidth/rate;
                    newWidth = minWidth;
                }
            }

        }
        // The casts truncate toward zero, dropping fractional pixels.
        pxSize[0] = (int)newWidth;
        pxSize[1] = (int)newHeight;
        return pxSize;
    }

}
