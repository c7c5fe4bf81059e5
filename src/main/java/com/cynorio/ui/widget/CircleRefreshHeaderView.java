/*
 * Draws a pull-to-refresh header on a canvas: eight dots on a ring with a line of text below,
 * driven by the pull library's PtrUIHandler callbacks. While the user drags, onUIPositionChange
 * feeds the pull percent into precent and the dots grow one after another. At 100% or on
 * onUIRefreshBegin, eight looping animators make a larger dot travel around the ring.
 * onUIRefreshComplete stores the current time in SharedPreferences and sets isComplete, after
 * which the falling pull percent becomes sc and contracts the ring. isRefreshing and isComplete
 * pick the drawing branch in onDraw, onUIRefreshPrepare clears both before the next pull, and the
 * text shows how long ago the stored refresh happened.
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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.cynorio.R;
import com.cynorio.util.Log;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleRefreshHeaderView extends View implements PtrUIHandler {

    public static final float SCALE = 1f;  //整体缩放比例
    public static final int bgColor = Color.parseColor("#00000000");   //背景色
    public static final int textColor = Color.rgb(194, 194, 192);
    public static final int pointColor = Color.parseColor("#fc0905");
    /**
     * Name of the SharedPreferences file; the entry inside it is keyed by mLastUpdateTimeKey.
     */
    private static final String KEY_SharedPreferences = "last_update";  //默认的 key
    /**
     * Used only for refreshes more than 24 whole hours old; shorter gaps are written as relative
     * seconds, minutes or hours.
     */
    private static SimpleDateFormat sDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int height;
    private int width;

    private float outerRadius;  // 外部圆的半径
    private float pointRadius;  // 单个圆点的半径
    private float textSize;     // 文字大小
    /**
     * Pull progress in [0, 1]; setPercent drops any value outside that range.
     */
    private float precent;      // 下拉刷新百分比
    private boolean isRefreshing;   // 是否正在刷新

    private Paint paint;
    private Paint textPaint;
    private Rect bounds;     // 用于测量文字所需的矩形

    private final long CIRCLE_DURATION = 800;  // 每个圆点动画时长
    private final long DISAPPEAR_DURATION = 300;  // 消失动画时长
    /**
     * Dots are drawn with radius pointRadius / 2, so at this scale a dot reaches about 0.71 of
     * pointRadius.
     */
    private final float MAX_SCALE = 1.4166666f;     // 圆点最大半径 对应为 minPointRadius * MAX_SCALE
    private final float MID_SCALE = 1.2083333f;     // 圆点中间的半径
    /**
     * One scale per dot, written by the refresh animators and read by onDraw only while
     * isRefreshing; its length has to match count.
     */
    float[] scaleFloats = new float[]{1, 1, 1, 1, 1, 1, 1, 1};  // 每个圆点缩放比例

    private boolean isComplete = false;
    /**
     * Multiplies the ring radius in every state and, once complete, each dot's size; onUIReset
     * sets it to 0 and onUIRefreshPrepare back to 1.
     */
    private float sc = 1f;  // 消失时缩放倍数
    private String text = "下拉刷新";   // 文字
    private int count = 8;   // 圆点数量
    private final int animatorCount = 3;  //显示百分比时每个圆点比前一个圆点开始动画的时间晚的圆点个数
    /**
     * With count and animatorCount it splits the height into area = 8 + 3 + 3 = 14 parts: a top
     * gap of animatorCount parts, the ring's count parts, and the rest below for the text.
     */
    private final int offsetCount = 3;   // 如果不想让整个布局看起来太挤，可以设置大于animatorCount的数值（如4），其他情况不建议修改
    private List<Animator> animators;   // 圆点动画集合

    public CircleRefreshHeaderView(Context context) {
        super(context);
        initView();
    }

    public CircleRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Dimensions come back in pixels; outerRadius only sizes the view in onMeasure, while onDraw
     * derives the ring from the actual height.
     */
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
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight == MeasureSpec.AT_MOST) {    // 如果是 wrap_content 则注入默认 大小
            // Reserves area parts of outerRadius / count each plus 5 px; with outerRadius = 64 px
            // this gives 14 * 64 / 8 + 5 = 117. Other height modes keep the size from super.
            int height = (int) (((count + animatorCount + offsetCount) * outerRadius / count) + 5);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw; these are the measured sizes rather than the w and h arguments.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minPointRadius = pointRadius / 2;
        canvas.drawColor(bgColor);
        canvas.save();
        float area = (count + animatorCount + offsetCount);
        // The ring's drawing square is count of the area parts tall, for example 117 * 8 / 14 ≈
        // 66.9 px.
        float outRadius = height * count * 1f / area;  // 计算外边界圆的半径
        // Skips the top gap so the ring and the text both sit below it.
        canvas.translate(0, height * animatorCount * 1f / area);
        for (int i = 0; i < count; i++) {
            canvas.save();
            // Centres the ring at (width / 2, outRadius / 2) and keeps every dot inside the
            // square; angles step by 45° from PI/2, so dot 0 sits at the bottom and the rest
            // follow clockwise on screen, since y grows downward.
            Point point = circleAt(width, (int) outRadius, sc * (outRadius / 2 - minPointRadius), Math.PI / 4 * i + Math.PI / 2);
            canvas.translate(point.x, point.y);
            if (isRefreshing) {     // 正在刷新时
                canvas.scale(scaleFloats[i], scaleFloats[i]);
            } else if (isComplete) {   // 刷新完成
                canvas.scale(sc, sc);
            } else {   // 显示百分比时
                // Dot i starts growing when precent * area passes i + animatorCount and is full
                // animatorCount parts later; at precent 0.5 (7 of 14) dot 0 is clamped to 1, dot 2
                // is at (7 - 2 - 3) / 3 ≈ 0.67, dot 4 is still 0, and dot 7 is full only from
                // about 0.93.
                float scale = (precent * area - i - animatorCount) / animatorCount;
                scale = Math.min(scale, 1);
                scale = Math.max(0, scale);
                canvas.scale(scale, scale);
            }
            canvas.drawCircle(0, 0, minPointRadius, paint);
            canvas.restore();
        }
        // Once complete only the shrinking dots are drawn.
        if (!isComplete) {
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Centres the text vertically in a band animatorCount parts tall; fm.top is negative,
            // so subtracting it moves from the band's top down to the baseline.
            float baseline = (height * animatorCount * 1f / area - fm.bottom + fm.top) / 2 - fm.top;
            // Relative to the top-gap translation still on the canvas; the paint is
            // centre-aligned, so x is the view's middle.
            canvas.translate(width / 2f, outRadius + baseline + 2);   //文字的起点为 基线
            canvas.scale(1, 1);
            canvas.drawText(text, 0, 0, textPaint);
        }
        canvas.restore();
    }



    /**
     * Point at the given angle around the centre of an x by y box; both halvings are integer
     * divisions.
     */
    Point circleAt(int x, int y, float radius, double angle) {
        float x_position = (float) (x / 2 + radius * Math.cos(angle));
        float y_position = (float) (y / 2 + radius * Math.sin(angle));
        return new Point(x_position, y_position);
    }

    /**
     * 开始圆点缩放动画
     */
    private List<Animator> startCircleAnimator() {
        List<Animator> list = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            final int i = j;
            float[] floats;
            // Each dot gets nine keyframes over CIRCLE_DURATION, so 100 ms apart; dot j peaks at
            // frame j (dot 0 at frames 0 and 8) with MID_SCALE beside it, so the peak moves one
            // dot per 100 ms. First and last frames match for every dot, so RESTART loops without
            // a jump.
            switch (j) {
                case 0:
                    floats = new float[]{MAX_SCALE, MID_SCALE, 1, 1, 1, 1, 1, MID_SCALE, MAX_SCALE};
                    break;
                case 1:
                    floats = new float[]{MID_SCALE, MAX_SCALE, 1, 1, 1, 1, 1, 1, MID_SCALE};
                    break;
                case 2:
                    floats = new float[]{1, MID_SCALE, MAX_SCALE, 1, 1, 1, 1, 1, 1};
                    break;
                case 3:
                    floats = new float[]{1, 1, MID_SCALE, MAX_SCALE, 1, 1, 1, 1, 1};
                    break;
                case 4:
                    floats = new float[]{1, 1, 1, MID_SCALE, MAX_SCALE, 1, 1, 1, 1};
                    break;
                case 5:
                    floats = new float[]{1, 1, 1, 1, MID_SCALE, MAX_SCALE, 1, 1, 1};
                    break;
                case 6:
                    floats = new float[]{1, 1, 1, 1, 1, MID_SCALE, MAX_SCALE, 1, 1};
                    break;
                // Covers dot 7; only indices below count are reached.
                default:
                    floats = new float[]{1, 1, 1, 1, 1, 1, MID_SCALE, MAX_SCALE, 1};
            }
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(floats);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(CIRCLE_DURATION);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Uses the final copy i because the listener cannot capture the changing loop
                    // variable j.
                    scaleFloats[i] = value;
                    postInvalidate();
                }
            });
            // Starts at once; the caller keeps the returned list so stopCircleAnimator can cancel
            // these endless loops.
            valueAnimator.start();
            list.add(valueAnimator);
        }
        return list;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLastUpdateTimeUpdater != null) {
            mLastUpdateTimeUpdater.stop();
        }
        // The loops repeat forever and would keep invalidating a detached view.
        stopCircleAnimator();
    }

    /***
     * 开始消失圆点动画
     */
    private void startDisappearAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 1.1f, 0);
        valueAnimator.setDuration(DISAPPEAR_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float sc = (float) valueAnimator.getAnimatedValue();
                CircleRefreshHeaderView.this.sc = sc;
                postInvalidate();
            }
        });
        valueAnimator.start();
    }

    /***
     * 停止所有圆点动画
     */
    private void stopCircleAnimator() {
        if (animators != null) {
            for (Animator animator : animators) {
                animator.cancel();
            }
        }
    }

    /***
     * 设置显示百分比
     */
    public void setPercent(float precent) {
        // Written as a negation so NaN, which fails both comparisons, is rejected too.
        if (!(precent <= 1 && precent >= 0)) {
            return;
        }
        if (isRefreshing) {
            stopCircleAnimator();
        }
        this.precent = precent;
        postInvalidate();
    }

    /***
     * 设置消失缩放倍数
     */
    private void setDisappearScale(float sc) {
        // Pull percents above 1 are ignored here, so sc keeps its last value until the percent
        // falls back into range.
        if (!(sc <= 1 && sc >= 0)) {
            return;
        }
        this.sc = sc;
        postInvalidate();
    }

    /***
     * 设置文字
     */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private String mLastUpdateTimeKey;
    private boolean mShouldShowLastUpdate;
    /**
     * -1 means not loaded yet or nothing stored; getLastUpdateTime reads SharedPreferences only
     * while it is -1, and updateLastTime overwrites it.
     */
    private long mLastUpdateTime = -1;
    /**
     * 最后刷新时间更新线程
     */
    private LastUpdateTimeUpdater mLastUpdateTimeUpdater = new LastUpdateTimeUpdater();

    /**
     * 设置 更新时间 的key
     */
    public void setLastUpdateTimeKey(String key) {
        // An empty key is ignored, leaving any earlier key in place.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mLastUpdateTimeKey = key;
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        com.cynorio.util.Log.e("calvin", "onUIReset->");
        // With sc at 0 the ring collapses and completed dots draw at zero size; isComplete stays
        // set until onUIRefreshPrepare.
        precent = 0;
        sc = 0;
        stopCircleAnimator();
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        com.cynorio.util.Log.e("calvin", "onUIRefreshPrepare->");
        isRefreshing = false;
        isComplete = false;
        sc = 1;
        if (TextUtils.isEmpty(mLastUpdateTimeKey)) {
            // Falls back to this view's toString() so a time can still be stored and read back.
            mLastUpdateTimeKey = this.toString();
        }
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
        // Does nothing without a key; otherwise it refreshes the text once through run().
        mLastUpdateTimeUpdater.start();
        ptrFrameLayout.isPullToRefresh();

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        com.cynorio.util.Log.e("calvin", "onUIRefreshBegin->");
        startRefreshAnimation();
        // Turning the flag off makes later tryUpdateLastUpdateTime calls leave the text alone
        // during the refresh.
        mShouldShowLastUpdate = false;
        tryUpdateLastUpdateTime();
        mLastUpdateTimeUpdater.stop();
    }

    /**
     * 开始刷新动画
     */
    private void startRefreshAnimation() {
        isRefreshing = true;
        precent = 1;
        // onUIPositionChange may already have started the loop at 100%, so the old animators are
        // cancelled before new ones replace the list.
        stopCircleAnimator();
        animators = startCircleAnimator();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        com.cynorio.util.Log.e("calvin", "onUIRefreshComplete->");
        // Repeated completion callbacks store the time only once; the flag is cleared in
        // onUIRefreshPrepare.
        if (!isComplete) {
            isComplete = true;
            // Clearing isRefreshing makes onDraw scale every dot by sc instead of scaleFloats.
            isRefreshing = false;
            //更新最后刷新时间
            updateLastTime();
        }
    }

    private void updateLastTime() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
        // Nothing is stored without a key; otherwise the cache and the stored entry get the same
        // epoch millis, written asynchronously by apply().
        if (!TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = new Date().getTime();
            sharedPreferences.edit().putLong(mLastUpdateTimeKey, mLastUpdateTime).apply();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        float percent = ptrIndicator.getCurrentPercent();
        com.cynorio.util.Log.e("calvin", "onUIPositionChange:percent->" + percent + "-isComplete->" + isComplete+"-isRefresh->"+isRefreshing);
        // Only a drag before any refresh drives the dots; startRefreshAnimation sets isRefreshing,
        // so later events skip this branch.
        if ((!isRefreshing && !isComplete) && isUnderTouch) {
            setPercent(percent);
            if (percent >= 1) {
                startRefreshAnimation();
            }
        } else if (isComplete && !isRefreshing) {  // 刷新完成后
            setDisappearScale(percent);
            android.util.Log.e("calvin", "disappear->" + percent);
        }
    }

    private void tryUpdateLastUpdateTime() {
        // Without a key, or during a refresh, the text stays unchanged.
        if (TextUtils.isEmpty(mLastUpdateTimeKey) || !mShouldShowLastUpdate) {
            return;
        }
        // 获取 最后更新的时间字符串
        String time = getLastUpdateTime();

        // An unknown time leaves the current text, such as the default prompt.
        if (TextUtils.isEmpty(time)) {
            return;
        }
        // 显示时间
        setText(time);
    }

    /**
     * 最后刷新时间更新线程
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
            // Removes any pending posts of this runnable from the view's queue.
            removeCallbacks(this);
        }

        @Override
        public void run() {
            tryUpdateLastUpdateTime();
        }
    }

    /**
     * 获取 最后更新的时间字符串
     */
    private String getLastUpdateTime() {
        if (mLastUpdateTime == -1 && !TextUtils.isEmpty(mLastUpdateTimeKey)) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
            mLastUpdateTime = sharedPreferences.getLong(mLastUpdateTimeKey, -1);
        }

        if (mLastUpdateTime == -1) {
            return null;
        }

        long diffTime = new Date().getTime() - mLastUpdateTime;
        int seconds = (int) (diffTime / 1000);
        // A clock set back or a gap under one second yields null, so the caller keeps its text.
        if (diffTime < 0) {
            return null;
        }

        if (seconds <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        // For example 59 s gives "59秒前刷新"; 3600 s gives 60 minutes because only more than 60 turns
        // into hours; 3700 s gives "1小时前刷新"; 25 hours or more gives the formatted date.
        if (seconds < 60) {
            sb.append(seconds).append("秒前");
        } else {

            int minutes = (seconds / 60);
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
