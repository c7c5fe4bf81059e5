/*
 * Draws a pull-to-refresh header as eight red dots on a ring with a caption beneath, driven by the
 * MaterialHeaderListener callbacks. onPull grows the dots one after another from the pull
 * fraction. Reaching full pull, or onBegin, starts eight looping ValueAnimators that pulse the
 * dots in turn. onComplete, onRelease and onRefreshing then shrink the ring through the shared
 * factor sc, while the flags isRefreshing and isComplete choose which scale onDraw applies to each
 * dot. The caption can be replaced by a relative last-refresh time that is saved to and read from
 * SharedPreferences under mLastUpdateTimeKey.
 */
package com.cynorio.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.cynorio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MaterialHeaderView extends View implements MaterialHeaderListener {

    private MediaPlayer mCurrentMediaPlayer;
    /**
     * Shared shrink factor: it multiplies the ring radius in every state and is the dot scale once
     * isComplete is set; the disappear animator, onPull after completion and onRelease (to 0)
     * change it.
     */
    private  float sc = SCALE;
    /**
     * Divisor in the reveal formula, so each dot grows from 0 to full over 3/14 of the pull; it is
     * also part of the 8+3+3=14 unit split of the height.
     */
    private  final int animatorCount = 3;//三个动画
    /**
     * Units of the 14-unit height left above the ring, and how far the reveal of dot 0 lags behind
     * the pull.
     */
    private final int offsetCount = 3;//偏移动画值
    public static final float SCALE = 1.0f;//不缩放放大
    /**
     * Per-dot scale, indexed by ring position, written by the circle animators and read by onDraw
     * only while isRefreshing.
     */
    float[] scaleFloats = {SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE};
    /**
     * Animators from the latest startCircleAnimator call, kept so stopCircleAnimator can cancel
     * them.
     */
    private List<Animator> animators;
    private  final long CIRCLE_DURATION = 800;
    private  boolean isRefreshing = false;//正在刷新中
    private boolean isComplete = false;//刷新完毕
    private  final long DISAPPEAR_DURATION = 300;//消失时间
    private final float MAX_SCALE = 1.4166666f;//正中心的气泡尺寸
    private final float MID_SCALE = 1.2083333f;//中间的气泡尺寸
    private float outerRadius;
    private float pointRadius;
    private float textSize;
    private Rect bounds;
    private int width;
    private int height;
    private Paint paint;
    private int count = 8;
    /**
     * Pull fraction in [0,1] that drives the dot reveal in onDraw.
     */
    private float precent;
    public static final int bgColor = Color.parseColor("#00000000");

    private Paint textPaint;
    private String text = "下拉刷新";
    public static final int textColor = Color.rgb(194, 194, 192);
    public static final int pointColor = Color.parseColor("#fc0905");


    /**
     * -1 is also the default passed to getLong, so it stays -1 when nothing was ever saved under
     * the key.
     */
    private long mLastUpdateTime = -1; //上次更新的时间，初始值小于0
    private boolean mShouldShowLastUpdate; //是否应该显示更新时间
    private static final String KEY_SharedPreferences = "last_update";
    private String mLastUpdateTimeKey; //上次更新(刷新)时间保存key值
    //更新上次更新时间的工作类，就一个run()方法
    private LastUpdateTimeUpdater mLastUpdateTimeUpdater = new LastUpdateTimeUpdater();

    public MaterialHeaderView(Context context) {
        super(context);
        initView();
    }
    public MaterialHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public MaterialHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView() {
        outerRadius = getResources().getDimension(R.dimen.dp32);
        pointRadius = getResources().getDimension(R.dimen.dp6);
        textSize = getResources().getDimension(R.dimen.dp10);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pointColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        bounds = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an AT_MOST height is replaced, by outerRadius*14/8+5; e.g. outerRadius 64 px gives
        // 64*1.75+5 = 117 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    (int)(outerRadius * (count + animatorCount + offsetCount) / count + 5));
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing math uses a fixed height of 180 px rather than the measured height; only the
        // width comes from measurement.
        height = 180;
        width = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float pointRadiusReal = pointRadius / 2;
        float yOffset;
        canvas.drawColor(bgColor);

        canvas.save();
        // With height 180, yOffset = 180*8/14 ≈ 102.86, and the canvas is first moved down by
        // 180*3/14 ≈ 38.57, leaving the top three units empty.
        yOffset = height * count * 1.0f / (count + animatorCount + offsetCount);
        canvas.translate(0, height * offsetCount * 1.0f / (count + animatorCount + offsetCount));
        for (int i = 0; i < count; i++)
        {
            canvas.save();
            // The ring centre is (width/2, 51), because 102.86 is truncated to 102 and then
            // halved; the radius is capped at 36 and scaled by sc, and dot i sits at 90°+45°·i, so
            // dot 0 is straight below the centre since canvas y grows downward.
            Point point = circleAt(width, (int) yOffset,
                    Math.min((yOffset / 2 - pointRadiusReal) * sc, 36.0f),
                    i * Math.PI / 4 + Math.PI / 2);

            canvas.translate(point.x, point.y);
            // Spinning uses the animated per-dot scales, completion uses sc, and otherwise the
            // pull fraction decides how much of each dot shows.
            if (isRefreshing)
            {
                canvas.scale(scaleFloats[i], scaleFloats[i]);
            } else
            {
                if (isComplete)
                {
                    //刷新完毕
                    canvas.scale(sc, sc);
                    //逐渐消失
                } else
                {
                    // 逐步显示小圆点
                    float scale = (precent * (count + animatorCount + offsetCount) - i - offsetCount) / animatorCount;
                    // Dot i starts to appear once the pull passes (i+3)/14 and is full at
                    // (i+6)/14; e.g. at precent 0.5 the raw value (4-i)/3 clamps to 1, 1, 0.67,
                    // 0.33 and then 0 for dots 4 to 7.
                    scale = Math.min(scale, 1.0f);
                    scale = Math.max(scale, 0.0f);
                    canvas.scale(scale, scale);
                }
            }
            // The dot is drawn at the origin because the canvas already sits on the point; the
            // inner restore undoes that translate and scale before the next dot.
            canvas.drawCircle(0, 0, pointRadiusReal, paint);
            canvas.restore();
        }

        if (!isComplete)
        {
            // 画文字
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centres the text within a band 3/14 of the height, minus the font's bottom; y is the
            // baseline derived from the font's top and bottom metrics.
            float canvasHeight = height * offsetCount * 1.0f / (count + animatorCount + offsetCount) - fontMetrics.bottom;
            float y = (canvasHeight + fontMetrics.top) / 2 - fontMetrics.top;


            // The canvas is still offset by the first translate, so the caption lands just below
            // the ring at yOffset+2 and horizontally centred by the CENTER alignment.
            canvas.translate(width / 2.0f, y + yOffset + 2);
            canvas.scale(1, 1);
            canvas.drawText(text, 0, 0, textPaint);
        }
        // Matches the save taken before the ring loop, undoing the top offset and the caption
        // translation together.
        canvas.restore();
    }

    final class Point {
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x, y;
    }

    // 以(width/2, height/2)为圆心、radius为半径，取角度rad处的点
    Point circleAt(int width, int height, float radius, double rad) {
        // Integer division truncates the centre, e.g. a width of 1081 gives x = 540.
        return new Point((float) (width / 2 + radius * Math.cos(rad)), (float) (height / 2 + radius * Math.sin(rad)));
    }

    /**
     * Gives each dot a keyframe list that rises through MID_SCALE to MAX_SCALE near keyframe i, so
     * the largest dot steps around the ring once per cycle.
     */
    private List<Animator> startCircleAnimator() {
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float[] scales;
            switch (i) {
                case 0:
                    scales = new float[]{MAX_SCALE, MID_SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, MID_SCALE, MAX_SCALE};
                    break;
                case 1:
                    scales = new float[]{MID_SCALE, MAX_SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, MID_SCALE,};
                    break;
                case 2:
                    scales = new float[]{SCALE, MID_SCALE, MAX_SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, SCALE,};
                    break;
                case 3:
                    scales = new float[]{SCALE, SCALE, MID_SCALE, MAX_SCALE, SCALE, SCALE, SCALE, SCALE, SCALE,};
                    break;
                case 4:
                    scales = new float[]{SCALE, SCALE, SCALE, MID_SCALE, MAX_SCALE, SCALE, SCALE, SCALE, SCALE,};
                    break;
                case 5:
                    scales = new float[]{SCALE, SCALE, SCALE, SCALE, MID_SCALE, MAX_SCALE, SCALE, SCALE, SCALE,};
                    break;
                case 6:
                    scales = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE, MID_SCALE, MAX_SCALE, SCALE, SCALE,};
                    break;
                default:
                    scales = new float[]{SCALE, SCALE, SCALE, SCALE, SCALE, SCALE, MID_SCALE, MAX_SCALE, SCALE,};
                    break;
            }
            // Nine keyframes spread linearly over 800 ms make each step last 100 ms, repeating
            // without end.
            ValueAnimator animator = ValueAnimator.ofFloat(scales);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(CIRCLE_DURATION);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float scale = (float) valueAnimator.getAnimatedValue();
                    scaleFloats[index] = scale;
                    postInvalidate();
                }
            });
            // Started right away, so calling this method is what begins the pulsing.
            animator.start();
            animators.add(animator);
        }
        return animators;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updater, cancels the looping animators, which would otherwise repeat and keep
        // invalidating, and frees the player.
        if (mLastUpdateTimeUpdater != null)
        {
            mLastUpdateTimeUpdater.stop();
        }
        stopCircleAnimator();
        if (mCurrentMediaPlayer != null) {
            mCurrentMediaPlayer.release();
            mCurrentMediaPlayer = null;
        }
    }

    /**
     * 在松开后，loading状态后，逐步消失
     */
    private void startDisappearAnimator() {
        // sc rises to 1.1 and then falls to 0 over 300 ms with deceleration, so the ring briefly
        // widens and then collapses to its centre.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f, 0.0f);
        animator.setDuration(DISAPPEAR_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sc = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    /**
     * The list is not cleared, so a second call only cancels the same animators again.
     */
    private void stopCircleAnimator() {
        //松开停止加载
        if (animators != null)
            for (Animator anim : animators) {
                anim.cancel();
            }
    }



    public void setPercent(float percent) {
        // Out-of-range values are ignored rather than clamped, so the last valid fraction stays.
        if (percent > 1.0f || percent < 0.0f) {
            return;
        }
        // A pull update that arrives during refreshing freezes the pulsing dots.
        if (isRefreshing) {
            stopCircleAnimator();
        }
        this.precent = percent;
        postInvalidate();
    }

    private void setDisappearScale(float s) {
        // Same [0,1] rule as setPercent; values outside it leave sc unchanged.
        if (s > 1.0f || s < 0.0f) {
            return;
        }
        this.sc = s;
        postInvalidate();
    }

    public void setText(String text)
    {
        this.text = text;
        postInvalidate();
    }

    /**
     * start() runs the update once at once, but only when a key is set; stop() clears the flag and
     * drops any queued posting of this runnable from the view's message queue.
     */
    private class LastUpdateTimeUpdater implements Runnable {

        private boolean mRunning = false;
        private void start() {
            if (TextUtils.isEmpty(mLastUpdateTimeKey)) {
                return;
            }
            mRunning = true;
            run();
        }
        private void stop() {
            mRunning = false;
            removeCallbacks(this);
        }
        @Override
        public void run() {
            tryUpdateLastUpdateTime();//更新上次更新时间
        }
    }

    public void setLastUpdateTimeKey(String lastUpdateTimeKey) {
        // An empty key is ignored, so any key already set is kept.
        if (TextUtils.isEmpty(lastUpdateTimeKey)) {
            return;
        }
        mLastUpdateTimeKey = lastUpdateTimeKey;
    }


    //开始刷新
    private void startRefreshAnimation() {
        // Marks the pull as fully revealed and starts the looping animators; onDraw then reads
        // scaleFloats instead of precent.
        isRefreshing = true;
        precent = 1.0f;
        animators = startCircleAnimator();
    }
    /**
     * 顶部刷新货加载完成
     */
    @Override
    public void onComplete(MaterialBroadcastRefresh materialBroadcastRefresh) {
        // Resets any vertical offset the parent applied while pulling.
        ViewCompat.setTranslationY(this,0);
        // The sound plays on every call, but the state change and the saved time happen only on
        // the first completion after onBegin.
        playSound(R.raw.refresh);
        if (!isComplete) {
            isComplete = true;
            isRefreshing = false;
            updateLastTime();
        }
    }
    private void playSound(int soundId){
        // The previous player is stopped and released before it is replaced, so at most one is
        // held.
        if(mCurrentMediaPlayer!=null){
            mCurrentMediaPlayer.stop();
            mCurrentMediaPlayer.release();
        }
        mCurrentMediaPlayer = MediaPlayer.create(getContext(),soundId);
        // MediaPlayer.create returns null when the resource can't be prepared, and then nothing
        // plays.
        if(mCurrentMediaPlayer!=null){
            mCurrentMediaPlayer.start();
        }
    }

    /**
     * 1、开始重新下拉
     * 2、在第一次加载或者用户刚下拉开始
     */
    @Override
    public void onBegin(MaterialBroadcastRefresh materialBroadcastRefresh) {
        // Without a key set by the caller, the view's own toString() becomes the preferences key.
        if (TextUtils.isEmpty(mLastUpdateTimeKey)){
            //第一次设置
            mLastUpdateTimeKey = toString();
        }
        isComplete = false;
        mShouldShowLastUpdate = true;
        //下拉刷新中，显示上次更新时间
        tryUpdateLastUpdateTime();
        mLastUpdateTimeUpdater.start();
        startRefreshAnimation();
        mLastUpdateTimeUpdater.stop();
    }

    /**
     * 下拉的过程中百分比逐渐增加的模拟放大过程，直到滑动到一定距离，开始刷新
     */
    @Override
    public void onPull(MaterialBroadcastRefresh materialBroadcastRefresh, float percent) {
        // While idle the pull reveals the dots and full pull starts spinning; after completion the
        // same fraction drives sc, shrinking the ring as the header is pushed back.
        if (!isRefreshing && !isComplete)
        {
            // 一直触发的话放大效果会显示的，因为是percent的变化
            setPercent(percent);
            isComplete = false;
            if (percent >= 1.0f)
            {
                startRefreshAnimation();
            }
        }else if (!isRefreshing && isComplete)
        {
            // 刷新结束+一直触发的话要消失这个刷新view，同样percent是变化的 显示消失过程
            setDisappearScale(percent);
        }
    }

    /**
     * 松手：百分比和缩放置0，停止圆点动画，并更新上次刷新时间
     */
    @Override
    public void onRelease(MaterialBroadcastRefresh materialBroadcastRefresh, float percent) {
        // A zero precent and a zero sc collapse the ring radius to 0, so every dot draws at the
        // centre until sc is raised again.
        this.precent = 0.0f;
        sc = 0;
        stopCircleAnimator();
        mShouldShowLastUpdate = true;
        //  更新上次刷新时间
        tryUpdateLastUpdateTime();
    }

    /**
     * 松开是刷新
     */
    @Override
    public void onRefreshing(MaterialBroadcastRefresh materialBroadcastRefresh) {
        // Called once the user lets go at full pull; the ring widens briefly and collapses.
        startDisappearAnimator();
    }


    /**
     *   记录本次刷新完成的时间
     */
    private void updateLastTime() {
        // 取出SharedPreferences对象
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences,
                Context.MODE_PRIVATE);
        // The new time is also cached in mLastUpdateTime, so getLastUpdateTime doesn't read the
        // preferences again.
        if (!TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = new Date().getTime();
            sharedPreferences.edit()
                    .putLong(mLastUpdateTimeKey, mLastUpdateTime).apply();
        }
    }

    private void tryUpdateLastUpdateTime() {
        //关联了LastUpdateTimeKey才更新
        if (!TextUtils.isEmpty(mLastUpdateTimeKey) && mShouldShowLastUpdate) {
            // The caption changes only when a key is set, the flag is on and a non-null string
            // comes back; otherwise it keeps its previous text.
            String timeStr = getLastUpdateTime();//获取更新时间
            if (!TextUtils.isEmpty(timeStr)) {//通知头部更新刷新时间
                setText(timeStr);
            }
        }
    }

    /**
     * One formatter is shared by all instances and uses the default locale and time zone.
     */
    private static SimpleDateFormat sDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String getLastUpdateTime() {
        // Loads lazily the first time; a later saved time reaches the cache only through
        // updateLastTime.
        if (mLastUpdateTime == -1 && !TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE)
                    .getLong(mLastUpdateTimeKey, -1);
        }
        if (mLastUpdateTime == -1) {
            return null;
        }
        long diffTime = new Date().getTime() - mLastUpdateTime;
        int seconds = (int) (diffTime / 1000);
        // No string is returned when the clock is behind the saved time or when less than a second
        // has passed.
        if (diffTime < 0) {
            return null;
        }
        if (seconds <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (seconds < 60) {
            sb.append(seconds).append("秒前");
        } else {
            int minutes = seconds / 60;
            // The limits are strict, so 3600 s gives "60分钟前刷新", 3660 s gives "1小时前刷新", and 90000 s
            // (25 h) prints the full date instead.
            if (minutes > 60) {
                int hours = minutes / 60;
                if (hours > 24) {
                    Date date = new Date(mLastUpdateTime);
                    sb.append(sDataFormat.format(date));
                } else {
                    sb.append(hours).append("小时前");
                }
            } else {
                sb.append(minutes).append("分钟前");
            }
        }
        sb.append("刷新");
        return sb.toString();
    }

}
