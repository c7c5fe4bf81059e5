/*
 * Shows a gift title and content as a long-duration Toast centred on screen, then plays a burst of
 * images over it. The constructor builds the Toast around an inflated view. Half a second after
 * show, playAnim adds ten images to the view's layout. It animates every child of that layout
 * outward with a random translation, rotation and scale over 1000 ms. When that set ends, all
 * collected fade animators run together over 500 ms. dismiss cancels the Toast.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.ui.widget.SiboOverTimeTextView;
import com.cynorio.util.face.FaceConvertUtil;
import com.litesuits.common.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 礼物动画
 */

public class GetGiftNameDialog {
    private TextView title;
    private SiboOverTimeTextView content;
    private Context context;
    private String titleStr;
    private String contentStr;
    private Toast toast;
    private View view;

    public GetGiftNameDialog(Context context, String title, String content) {
        this.context = context;
        this.titleStr = title;
        this.contentStr = content;
        initDialog();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private RelativeLayout layout;
    /**
     * Translation limits in pixels. Horizontal distance is drawn from 0 to 300. Vertical distance
     * is drawn from 0 or 100 up to 250, depending on the horizontal distance.
     */
    private int maxTranslationX = 300;
    private int maxTranslationY = 250;
    private int minTranslationX = 150;
    private int minTranslationY = 100;
    /**
     * Each image grows from 0 to a random scale between 0.3 and 0.7.
     */
    private float maxScale = .7f;
    private float minScale = .3f;
    /**
     * The burst lasts 1000 ms and the fade-out that follows lasts 500 ms.
     */
    private long duration = 1000;
    private long dismissTime = 500;
    /**
     * Held as a field and filled in playAnim, then played once the burst ends. It is never
     * cleared, so each playAnim call adds one fade animator per child of the layout.
     */
    private Collection<Animator> goneAnimators = new ArrayList<Animator>();
    /**
     * Image i uses imgs[i % 5], so the ten images cycle twice through the drawables in the order
     * 1, 2, 3, 2, 3.
     */
    private int[] imgs = new int[]{R.drawable.ic_blast_1, R.drawable.ic_blast_2, R.drawable.ic_blast_3,
            R.drawable.ic_blast_2, R.drawable.ic_blast_3};

    private void playAnim() {
        for (int i = 0; i < 10; i++) {
            ImageView iv = new ImageView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(lp);
            iv.setImageResource(imgs[i % imgs.length]);
            layout.addView(iv);
        }
        AnimatorSet as = new AnimatorSet();
        Collection<Animator> animators = new ArrayList();
        // Counts every child of the layout, not only the ten just added, so each child present at
        // this point gets a burst and a fade animator.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            // Each of plusX and plusY is 0 or 1 with equal chance; a value of 1 negates that
            // distance, so an image can go left or right and up or down.
            int plusX = (int) (Math.random() * 2);
            int plusY = (int) (Math.random() * 2);
            float tranX = RandomUtil.nextFloat(0, maxTranslationX);
            tranX = plusX == 0 ? tranX : 0 - tranX;
            PropertyValuesHolder trXPropertyValuesHolder = PropertyValuesHolder.ofFloat("translationX", 0, tranX);
            // the distance threshold is checked before the sign was applied
            float tranY = RandomUtil.nextFloat(Math.abs(tranX) > minTranslationX ? 0 : minTranslationY, maxTranslationY);
            // Example: if tranX is -200, its size of 200 exceeds 150, so tranY is drawn from 0 to
            // 250. If tranX is 100, tranY is drawn from 100 to 250, which keeps images that move
            // little sideways at least 100 pixels away vertically.
            tranY = plusY == 0 ? tranY : 0 - tranY;
            PropertyValuesHolder trYPropertyValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0, tranY);
            // Spins each image from 0 to a random angle below 360 degrees during the burst.
            PropertyValuesHolder rotPropertyValuesHolder = PropertyValuesHolder.ofFloat("rotation", 0, RandomUtil.nextFloat(0, 360));
            float scale = RandomUtil.nextFloat(minScale, maxScale);

            // The same scale is used on both axes, so each image keeps its aspect ratio while it
            // grows from nothing.
            PropertyValuesHolder scaleXPropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0, scale);
            PropertyValuesHolder scaleYPropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0, scale);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(child, trXPropertyValuesHolder, trYPropertyValuesHolder, rotPropertyValuesHolder, scaleXPropertyValuesHolder, scaleYPropertyValuesHolder);
            oa.setDuration(duration);
            animators.add(oa);
            // Built now, but it only starts from the burst set's onAnimationEnd, so images fade
            // from opaque to clear after they have flown out.
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("alpha", 1, 0);
            ValueAnimator goneAnimator = ObjectAnimator.ofPropertyValuesHolder(child, holder);
            goneAnimator.setDuration(dismissTime);
            goneAnimators.add(goneAnimator);
        }
        as.playTogether(animators);
        // Only onAnimationEnd does any work; it chains the fade set after the burst.
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                AnimatorSet goneAs = new AnimatorSet();
                goneAs.playTogether(goneAnimators);
                goneAs.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        as.start();
    }

    /**
     * The burst is posted to the toast's own view and runs 500 ms after the Toast is shown.
     */
    public void show() {
        if (toast != null) {
            toast.show();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAnim();
                }
            }, 500);
        }
    }

    private void initDialog() {
        toast = new Toast(context);
        view = LayoutInflater.from(context).inflate(R.layout.get_gift_name_layout, null);
        content = (SiboOverTimeTextView) view.findViewById(R.id.content);
        title = (TextView) view.findViewById(R.id.title);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        // The title goes through FaceConvertUtil so that emoji are kept, while the content is set
        // as plain text.
        FaceConvertUtil.setTextKeepEmoji(title, titleStr);
        content.setText(contentStr);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }
}
