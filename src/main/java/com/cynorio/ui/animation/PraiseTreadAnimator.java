package com.cynorio.ui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.cynorio.R;

/**
 * 图片上的赞/踩动画：底色圆圈放大淡入，图标弹出，再一起淡出。任一控件为null时返回null
 */
public class PraiseTreadAnimator {

    public static AnimatorSet getPraiseTreadAnimator(View bgLike, ImageView ivLike, boolean isPraise) {
        if (bgLike == null || ivLike == null) {
            return null;
        }
        ivLike.setImageResource(isPraise ? R.drawable.ic_praise_pressed : R.drawable.ic_tread_pressed);
        bgLike.setVisibility(View.VISIBLE);
        ivLike.setVisibility(View.VISIBLE);
        bgLike.setAlpha(1f);
        ivLike.setAlpha(1f);

        ObjectAnimator bgScaleX = ObjectAnimator.ofFloat(bgLike, "scaleX", 0.1f, 1f);
        ObjectAnimator bgScaleY = ObjectAnimator.ofFloat(bgLike, "scaleY", 0.1f, 1f);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bgLike, "alpha", 0f, 1f);
        bgScaleX.setDuration(200);
        bgScaleY.setDuration(200);
        bgAlpha.setDuration(200);

        ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f);
        ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f);
        iconScaleX.setDuration(300);
        iconScaleY.setDuration(300);
        iconScaleX.setInterpolator(new OvershootInterpolator(4f));
        iconScaleY.setInterpolator(new OvershootInterpolator(4f));

        ObjectAnimator bgOut = ObjectAnimator.ofFloat(bgLike, "alpha", 1f, 0f);
        ObjectAnimator iconOut = ObjectAnimator.ofFloat(ivLike, "alpha", 1f, 0f);
        bgOut.setDuration(300);
        iconOut.setDuration(300);
        bgOut.setInterpolator(new AccelerateInterpolator());
        iconOut.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bgScaleX).with(bgScaleY).with(bgAlpha);
        animatorSet.play(iconScaleX).with(iconScaleY).after(100);
        animatorSet.play(bgOut).with(iconOut).after(iconScaleX);
        bgOut.setStartDelay(300);
        iconOut.setStartDelay(300);
        return animatorSet;
    }
}
