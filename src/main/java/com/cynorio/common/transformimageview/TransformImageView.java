/*
 * Draws an image that animates between a rectangle given by the caller and a centred fit inside
 * the view, over a black backdrop whose alpha follows the animation. transformIn and transformOut
 * set the state on the shared Transformer, flag a pending start and invalidate the view. The next
 * onDraw prepares the bitmap and end rectangle, draws one frame, then starts a 300 ms animator.
 * Each animation step writes scale and rectangle back into the Transformer and redraws. When the
 * state is neither in nor out, the view paints opaque black and then draws the image the normal
 * way.
 */
package com.cynorio.common.transformimageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class TransformImageView extends AppCompatImageView {

    /**
     * Values stored in the Transformer's state; 0 means no transform is running.
     */
    public static final int STATE_TRANSFORM_IN  = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * 变换结束回调
     */
    private OnTransformListener mOnTransformListener;
    /**
     * 变换器
     */
    private Transformer         mTransformer;
    /**
     * 变换矩阵
     */
    private Matrix              mMatrix;
    /**
     * 下一次绘制时是否开始变换
     */
    private boolean             mIsTransformStart = false;
    /**
     * 背景画笔
     */
    private Paint mPaint;

    /**
     * 图片背景色
     */
    private final int mBgColor = Color.BLACK;
    /**
     * 背景色透明度
     */
    private int mBgAlpha = 0;

    /**
     * region 构造方法
     */
    public TransformImageView(Context context) {
        // Each constructor ends in initView, so the transformer, matrix and paint exist before any
        // draw.
        super(context);
        initView();
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    // endregion

    /**
     * region 初始化控件
     */
    private void initView() {
        // 初始化变换器
        mTransformer = new Transformer();
        // 初始化矩阵
        mMatrix = new Matrix();
        // 初始化背景画笔
        mPaint = new Paint();
        mPaint.setColor(mBgColor);
        mPaint.setStyle(Paint.Style.FILL);
    }
    // endregion

    /**
     * region 变换入场 / 出场
     */
    /**
     * 从初始大小放大到全屏
     */
    public void transformIn(Transformer.SizeF startSizeF) {
        // Both start and current are set to the start rectangle, so the first frame, drawn before
        // the animator runs, shows the image at its starting place.
        mTransformer.setState(STATE_TRANSFORM_IN);
        mIsTransformStart = true;
        mTransformer.setStartSizeF(startSizeF);
        mTransformer.setCurrSizeF(startSizeF);

        invalidate();
    }

    public void transformOut() {
        // Reuses the start and end rectangles stored by an earlier transformIn, because
        // initTransform only stores the end rectangle for the in state.
        mTransformer.setState(STATE_TRANSFORM_OUT);
        mIsTransformStart = true;

        invalidate();
    }
    // endregion

    /**
     * region 初始化属性
     * 准备变换用的图片，入场时计算结束范围
     */
    private void initTransform(int state) {
        // With no drawable or before layout, nothing is prepared, and the bitmap and end rectangle
        // keep their old values.
        if (getDrawable() == null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Bitmap bitmap = mTransformer.getBitmap();
        // The cached bitmap is reused unless it is absent or recycled; otherwise it is taken from
        // the drawable.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            mTransformer.setBitmap(bitmap);
        }

        Transformer.SizeF endSizeF;
        // 计算结束大小
        endSizeF = mTransformer.computeEndSizeF(getWidth(), getHeight());

        if (state == STATE_TRANSFORM_IN) {
            mTransformer.setEndSizeF(endSizeF);
        }
    }
    // endregion

    /**
     * region 绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        int state = mTransformer.getState();
        if (state == STATE_TRANSFORM_IN || state == STATE_TRANSFORM_OUT) {
            // Runs before computeMatrix so the Transformer has a bitmap and end rectangle for this
            // frame.
            if (mIsTransformStart) {
                initTransform(state);
            }
            // mBgAlpha starts at 0, so an in transform begins with a transparent backdrop.
            mPaint.setAlpha(mBgAlpha);
            canvas.drawPaint(mPaint);
            mTransformer.computeMatrix(mMatrix);
            Transformer.SizeF currSizeF = mTransformer.getCurrSizeF();
            // The count is taken before save, so restoreToCount undoes the translate, clip and
            // concat together.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            // The image is cropped to the current rectangle, and the matrix centres the scaled
            // bitmap inside it.
            canvas.translate(currSizeF.left, currSizeF.top);
            canvas.clipRect(0, 0, currSizeF.width, currSizeF.height);
            // 绘制变换矩阵
            canvas.concat(mMatrix);
            getDrawable().draw(canvas);
            canvas.restoreToCount(saveCount);

            // The flag is cleared before the animator starts, so later draws do not prepare or
            // start the animation again.
            if (mIsTransformStart) {
                mIsTransformStart = false;
                startTransform(state);
            }
        } else {
            // When idle, the backdrop is fully opaque black.
            mPaint.setAlpha(255);
            canvas.drawPaint(mPaint);
            super.onDraw(canvas);
        }
    }
    // endregion

    /**
     * region 变换动画
     *
     * @param state
     */
    private void startTransform(final int state) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        // Computed after initTransform has set the bitmap. The start scale covers the start
        // rectangle and the end scale fits the whole view.
        final float startScale = mTransformer.computeStartScale();
        final float endScale = mTransformer.computeEndScale(getWidth(), getHeight());
        final Transformer.SizeF startSizeF = mTransformer.getStartSizeF();
        final Transformer.SizeF endSizeF = mTransformer.getEndSizeF();

        if (startSizeF != null && endSizeF != null) {
            // In runs from start to end with alpha 0 to 255; out swaps every pair and fades 255 to
            // 0.
            if (state == STATE_TRANSFORM_IN) {
                valueAnimator.setValues(
                        PropertyValuesHolder.ofFloat("scale", startScale, endScale),
                        PropertyValuesHolder.ofFloat("left", startSizeF.left, endSizeF.left),
                        PropertyValuesHolder.ofFloat("top", startSizeF.top, endSizeF.top),
                        PropertyValuesHolder.ofFloat("width", startSizeF.width, endSizeF.width),
                        PropertyValuesHolder.ofFloat("height", startSizeF.height, endSizeF.height),
                        PropertyValuesHolder.ofInt("alpha", 0, 255));
            } else if (state == STATE_TRANSFORM_OUT) {
                valueAnimator.setValues(
                        PropertyValuesHolder.ofFloat("scale", endScale, startScale),
                        PropertyValuesHolder.ofFloat("left", endSizeF.left, startSizeF.left),
                        PropertyValuesHolder.ofFloat("top", endSizeF.top, startSizeF.top),
                        PropertyValuesHolder.ofFloat("width", endSizeF.width, startSizeF.width),
                        PropertyValuesHolder.ofFloat("height", endSizeF.height, startSizeF.height),
                        PropertyValuesHolder.ofInt("alpha", 255, 0));
            }
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public synchronized void onAnimationUpdate(ValueAnimator animation) {
                // These names must match the PropertyValuesHolder names set above.
                float scale = (float) animation.getAnimatedValue("scale");
                float left = (float) animation.getAnimatedValue("left");
                float top = (float) animation.getAnimatedValue("top");
                float width = (float) animation.getAnimatedValue("width");
                float height = (float) animation.getAnimatedValue("height");
                mTransformer.setCurrScale(scale);
                // A new SizeF is built each step, so the stored start and end rectangles are not
                // changed.
                mTransformer.setCurrSizeF(new Transformer.SizeF(left, top, width, height));
                mBgAlpha = (Integer) animation.getAnimatedValue("alpha");
                invalidate();
                // The window's decor view is also redrawn, using the Activity found from this
                // view's context.
                getActivityFromView(TransformImageView.this).getWindow().getDecorView().invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnTransformListener != null) {
                    mOnTransformListener.onTransformComplete(state);
                }
                // Only in clears the state, which returns drawing to the normal path. After out,
                // the state stays out, so each draw repeats the final frame with a transparent
                // backdrop.
                if (state == STATE_TRANSFORM_IN) {
                    mTransformer.resetState();
                }
            }
        });
        valueAnimator.start();
    }
    // endregion

    public Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers until it finds an Activity; returns null if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * region 设置变换动画的监听器
     *
     * @param onTransformListener 变换动画监听器
     */
    public void setOnTransformListener(OnTransformListener onTransformListener) {
        this.mOnTransformListener = onTransformListener;
    }
    // endregion

    /**
     * region 变换动画的监听器
     */
    public interface OnTransformListener {
        void onTransformComplete(int mode);
    }
    // endregion

}
