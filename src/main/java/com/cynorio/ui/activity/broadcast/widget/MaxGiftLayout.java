/*
 * Shows banners for large global gifts. Each gift event becomes an inflated row that alternates
 * between two stacked lanes and slides across the screen. A row is removed from its lane when its
 * animation ends. Lane choice in addView and removal in doAnim share the lastPosition field, so
 * the lane number passed to doAnim must match the lane the row was added to.
 */
package com.cynorio.ui.activity.broadcast.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cynorio.R;
import com.cynorio.event.GlobalGiftEvent;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;

public class MaxGiftLayout extends LinearLayout {

    @ViewInject(R.id.layout1)
    RelativeLayout layout1;

    @ViewInject(R.id.layout2)
    RelativeLayout layout2;

    private Context context;

    public MaxGiftLayout(Context context) {
        super(context);
        init(context);
    }

    public MaxGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaxGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout inflates itself as its own child and then binds layout1 and layout2 through the
     * ViewInject annotations, so both lanes are set before any gift is added.
     */
    private void init(Context context) {
        this.context = context;
        ViewUtils.inject(LayoutInflater.from(context).inflate(R.layout.max_gift_layout, this, true));
    }

    /**
     * Lane used by the most recent gift: -1 before any gift, then 1 or 2.
     */
    int lastPosition = -1;

    /**
     * Alternates lanes: with lastPosition -1 the first gift goes to layout1 (lastPosition becomes
     * 1), the second to layout2 (2), the third back to layout1, and so on.
     */
    public void addView(GlobalGiftEvent giftEvent) {
        View view = createView(giftEvent);
        if (1 != lastPosition) {
            lastPosition = 1;
            layout1.addView(view);
        } else {
            lastPosition = 2;
            layout2.addView(view);
        }
        doAnim(view, lastPosition);
    }

    public void doAnim(final View view, final int index) {
        // Slides from one screen width right of the start to one width left, so the row enters
        // from the right edge and leaves fully past the left edge.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX",
                new float[]{DisplayUtil.getWidth(), -DisplayUtil.getWidth()});
        // Every row runs the same 7000 ms, so rows in a lane finish in the order they were added.
        objectAnimator.setDuration(7000);
        AnimatorSet anim = new AnimatorSet();
        anim.play(objectAnimator);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Because rows finish oldest first, removing child 0 of the matching lane removes
                // the row whose animation just ended; the checks skip removal when the lane is
                // null or already empty.
                switch (index) {
                    case 1:
                        if (null != layout1 && 0 != layout1.getChildCount()) {
                            layout1.removeViewAt(0);
                        }
                        break;
                    case 2:
                        if (null != layout2 && 0 != layout2.getChildCount()) {
                            layout2.removeViewAt(0);
                        }
                        break;
                }

            }
        });
        anim.start();

    }

    /**
     * Builds one banner row: the text names the sender, the room and the gift, with sender and
     * room tinted, and the gift image comes from the event URL.
     */
    public View createView(GlobalGiftEvent giftEvent) {
        // The row is inflated without a parent, so it is not attached until addView places it in a
        // lane.
        View view = LayoutInflater.from(context).inflate(R.layout.find_max_gift_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView giftImg = (ImageView) view.findViewById(R.id.gift);


        String s1 = giftEvent.getFrom() + " 在 " + giftEvent.getTo() + " 房间" + "\n送出了" + giftEvent.getGiftName();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(FaceConvertUtil.getSpannedFromStr(s1));
        // Offsets are measured on face-converted text, not the raw string, because the conversion
        // can change the length; start and end then bound the room name, for example sender "ab"
        // gives start 5 if nothing is converted.
        int start = FaceConvertUtil.getSpannedFromStr(giftEvent.getFrom() + " 在 ").length();
        int end = FaceConvertUtil.getSpannedFromStr(giftEvent.getFrom() + " 在 " + giftEvent.getTo()).length();

        // First span tints the sender from offset 0; the second tints the room name.
        spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fae687")), 0, FaceConvertUtil.getSpannedFromStr(giftEvent.getFrom()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fae687")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spBuilder);

        // Glide caches every form of the image on disk and skips its fade so the image appears at
        // once inside the moving row.
        Glide.with(context).load(Uri.parse(giftEvent.getUrl())).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().dontAnimate().into(giftImg);
        return view;
    }
}
