/*
 * Shows a reward result screen with a burst of decorative pieces flying out from their layout
 * position. At creation, forty image views are added to the top layout, then the reward passed in
 * the intent selects which panel is shown and fills it in, and only then are all pieces animated
 * together. The close button and the back key both go through onBackPressed, which clears the draw
 * helper's exiting flag before finishing.
 */
package com.cynorio.ui.activity.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.event.LuckDrawEvent;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.SiboOverTimeTextView;
import com.cynorio.util.LuckDrawUtils;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ContentView;
import com.cynorio.util.view.annotation.ViewInject;
import com.litesuits.common.utils.RandomUtil;

import java.util.ArrayList;
import java.util.Collection;

@Deprecated
@ContentView(R.layout.luck_draw_layout)
public class LuckDrawActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.topLayout)
    RelativeLayout topLayout;

    @ViewInject(R.id.top_img)
    ImageView top_img;

    @ViewInject(R.id.hb_layout)
    LinearLayout hb_layout;

    @ViewInject(R.id.hb_num)
    SiboOverTimeTextView hb_num;

    @ViewInject(R.id.djq_layout)
    LinearLayout djq_layout;

    @ViewInject(R.id.djq_num)
    TextView djq_num;

    @ViewInject(R.id.djq_date)
    TextView djq_date;

    @ViewInject(R.id.close)
    ImageView close;

    /**
     * Parcelable read from the "event" extra in initData; its type string chooses the panel.
     */
    LuckDrawEvent event;

    /**
     * Limits for the random burst: translations are in pixels, scales apply to both axes, and
     * duration is in milliseconds for every piece.
     */
    private int maxTranslationX = 450;
    private int maxTranslationY = 600;
    private int minTranslationX = 150;
    private int minTranslationY = 200;
    private float minScale = 0;
    private float maxScale = 0.6f;
    private long duration = 800L;

    /**
     * Ten drawables cycled over the forty pieces, so each entry is used four times.
     */
    private int[] imgs = {R.drawable.ic_blast_1,R.drawable.ic_blast_2,R.drawable.ic_blast_1,R.drawable.ic_blast_3,
                          R.drawable.ic_blast_1,R.drawable.ic_blast_4,R.drawable.ic_blast_1,R.drawable.ic_blast_2,R.drawable.ic_blast_1,R.drawable.ic_blast_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView and initData, since the annotated view fields stay
        // null until it fills them.
        ViewUtils.inject(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initData() {
        event = getIntent().getParcelableExtra("event");
        // With no event or no type, the method returns before playAnim, so the pieces stay still
        // at full size where the layout placed them.
        if(event == null || TextUtils.isEmpty(event.getType()))return;
        switch (event.getType()){
            case "haibei":
                top_img.setImageResource(R.drawable.ic_xctj_hb_text);
                hb_layout.setVisibility(View.VISIBLE);
                hb_num.setText("x"+event.getHaibei());
                break;
            case "ticket":
                top_img.setImageResource(R.drawable.ic_xctj_xj_text);
                djq_layout.setVisibility(View.VISIBLE);
                String num = event.getTicketmoney() + "元";
                SpannableString ss = new SpannableString(num);
                // The bold span covers every character except the last, and the last one, the
                // unit, is drawn at 0.6 size; for ticketmoney 10 the text is "10元", bold over 0..2
                // and smaller over 2..3.
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0,num.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.6f), num.length() - 1, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                djq_num.setText(ss);
                djq_num.getPaint().setFakeBoldText(true);
                djq_date.setText(event.getTicketdate());
                break;
        }
        // Runs for either known type, and also for an unknown type, which shows no panel but still
        // plays the burst.
        playAnim();
    }

    @Override
    protected void initView() {
        // Clearing first makes a repeated call start again from zero pieces instead of adding
        // forty more.
        topLayout.removeAllViews();
        for(int i=0;i<40;i++){
            ImageView img = new ImageView(this);
            img.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setImageResource(imgs[i%imgs.length]);
            topLayout.addView(img);
        }
    }

    @Override
    protected void initEvent() {
        close.setOnClickListener(this);
    }

    private void playAnim(){
        AnimatorSet bouncer = new AnimatorSet();
        Collection<Animator> animList = new ArrayList<Animator>();
        int count = topLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = topLayout.getChildAt(i);

            // Casting a value in [0,2) gives 0 or 1, so each piece goes right or left, and down or
            // up, with equal odds.
            int translationXSign = (int) (Math.random() * 2);
            int translationYSign = (int) (Math.random() * 2);

            float translationX = RandomUtil.nextFloat(0, maxTranslationX);
            PropertyValuesHolder translationXValuesHolder = PropertyValuesHolder.ofFloat("translationX", 0, translationXSign == 0 ? translationX : -translationX);

            // Pieces that move little horizontally are pushed further vertically
            if (translationX > minTranslationX) {
                minTranslationY = 0;
            } else {
                // Shared field, rewritten for each piece before use: translationX 100 gives a
                // vertical minimum of 50, so Y falls between 50 and 600, while translationX 300
                // allows Y down to 0.
                minTranslationY = (int) (minTranslationX - translationX);
            }

            PropertyValuesHolder translationYValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0, translationYSign == 0 ? RandomUtil.nextFloat(minTranslationY, maxTranslationY) : -RandomUtil.nextFloat(minTranslationY, maxTranslationY));

            float rotation = RandomUtil.nextFloat(0, 360);
            PropertyValuesHolder rotationValuesHolder = PropertyValuesHolder.ofFloat("rotation", 0, rotation);

            // Every animator grows its piece from scale 0 to a random scale below 0.6, with the
            // same value on X and Y so the piece keeps its shape.
            float scale = RandomUtil.nextFloat(minScale, maxScale);
            PropertyValuesHolder scaleValueHolder = PropertyValuesHolder.ofFloat("scaleX", 0, scale);
            PropertyValuesHolder scaleYValueHolder = PropertyValuesHolder.ofFloat("scaleY", 0, scale);

            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                    translationXValuesHolder, translationYValuesHolder, rotationValuesHolder, scaleValueHolder,
                    scaleYValueHolder);
            anim.setDuration(duration);
            animList.add(anim);

        }
        // All animators start at once and run for the same 800 ms, so the burst ends in one step.
        bouncer.playTogether(animList);
        bouncer.start();
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()){
            case R.id.close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Doesn't call super; finish is used directly, after the flag is reset, on both exit
        // paths.
        LuckDrawUtils.getInstance().setExiting(false);
        finish();
    }
}
