/*
 * Draws four dots in a row, centred in the view, and pulses their sizes with one looping animator
 * per dot. Each animator writes its dot's current scale into scales and invalidates the view, and
 * onDraw reads those scales. Animators start when the view is attached and are cancelled when it
 * is detached, so each attach builds a fresh set.
 */
package com.cynorio.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 四个圆点缩放的加载动画
 */
public class LoadingView extends View {
	private Paint paint;
	private int width, height;
	private float minHeight, minWidth;
	private static final int count = 4;
	/**
	 * One scale per dot, indexed like the animators; its length must match count.
	 */
	private float[] scales = {scale, scale, scale, scale};
	private List<Animator> animators;

	/**
	 * 颜色
	 */
	public static final int pointColor = Color.parseColor("#fc0905");
	/**
	 * 原始大小
	 */
	public static final float scale = 1;
	/**
	 * 中等大小
	 */
	public static final float MID_SCALE = 1.1f;
	/**
	 * 最大大小
	 */
	public static final float MAX_SCALE = 1.2f;
	/**
	 * 动画时长
	 */
	private final long duration = 600;

	/**
	 * 圆点直径
	 */
	private float pointSize;

	public LoadingView(Context context) {
		super(context);
		initView();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(pointColor);
		// Converts the 6 dp dot diameter to pixels.
		pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		// Smallest box that holds the dots at their largest scale: the height is 1.2 diameters and
		// the width is 4.5 + 1.2 = 5.7 diameters. For a 6 dp dot that is about 34 dp by 7 dp.
		minHeight = MAX_SCALE * pointSize;
		minWidth = (1 + (count - 1) + 0.5f) * pointSize + MAX_SCALE * pointSize;
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimator();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animators != null) {
			for (Animator animator : animators) {
				animator.cancel();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// AT_MOST and UNSPECIFIED fall back to the minimum size. EXACTLY takes the size from
		// the spec.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : (int) minWidth;
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : (int) minHeight;
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cached so onDraw can centre the row.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = pointSize / 2;
		float cx = width / 2f;
		float cy = height / 2f;
		// The first dot's centre sits 4.5 radii left of cx. Dots are 3 radii apart, which leaves a
		// one-radius gap between dots at scale 1.
		float start = cx - ((radius * 2 + radius) * 1 + radius + radius / 2);
		for (int i = 0; i < count; i++) {
			canvas.save();
			// Translating and then scaling about the dot's own centre makes each dot grow in place
			// without shifting its neighbours.
			canvas.translate(start + radius * 3 * i, cy);
			float scale = scales[i];
			canvas.scale(scale, scale);
			canvas.drawCircle(0, 0, radius, paint);
			canvas.restore();
		}

	}

	private void startAnimator() {
		animators = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			final int index = i;
			ValueAnimator valueAnimator;
			switch (i) {
				case 0:
					// The four keyframe lists are shifted copies of one pulse. The largest dot
					// moves from the first dot to the last, then back when the animation reverses,
					// which gives a wave.
					valueAnimator = ValueAnimator.ofFloat(MAX_SCALE, MID_SCALE, scale, scale);
					break;
				case 1:
					valueAnimator = ValueAnimator.ofFloat(MID_SCALE, MAX_SCALE, MID_SCALE, scale);
					break;
				case 2:
					valueAnimator = ValueAnimator.ofFloat(scale, MID_SCALE, MAX_SCALE, MID_SCALE);
					break;
				default:
					valueAnimator = ValueAnimator.ofFloat(scale, scale, MID_SCALE, MAX_SCALE);
					break;
			}
			valueAnimator.setInterpolator(new LinearInterpolator());
			valueAnimator.setDuration(duration);
			// Each 600 ms run plays forward and then backward, so a full wave cycle takes 1200 ms.
			valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
			// The loop ends only through cancel in onDetachedFromWindow.
			valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float scale = (float) animation.getAnimatedValue();
					scales[index] = scale;
					// Scales keep updating while the view is hidden, but redraws are requested
					// only when it is visible.
					if (getVisibility() == View.VISIBLE) {
						LoadingView.this.invalidate();
					}
				}
			});
			valueAnimator.start();
			animators.add(valueAnimator);
		}

	}
}
