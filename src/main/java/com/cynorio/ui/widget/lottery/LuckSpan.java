/*
 * Draws a square prize wheel of eight equal wedges from twelve o'clock, alternating pink and
 * white, with each prize name written along its wedge's arc in the contrasting colour. onMeasure
 * sets the size, padding and text-arc span, and each onDraw rebuilds the paints and rectangles
 * from those values before drawing, so drawing relies on measurement having run.
 */
package com.cynorio.ui.widget.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cynorio.util.LuckSpanValuseUtils;
import com.cynorio.util.StringUtil;

import java.util.List;

public class LuckSpan extends View{
	
	/**
	 * Indexed by sector, so it must hold at least mSpanCount colours.
	 */
	private int[] mSpanColor = {
		0xfffb2a6b,0xffffffff,0xfffb2a6b,0xffffffff,
		0xfffb2a6b,0xffffffff,0xfffb2a6b,0xffffffff
	};
	
	/**
	 * drawSpan reads one name per sector, so this needs at least mSpanCount entries.
	 */
	private List<String> mPrizeName = LuckSpanValuseUtils.getInstance().getValues();
	Paint mSpanPaint,mTextPaintWhite,mTextPaintRed;
	RectF mRectRange;
	RectF mRectCircleRange;
	private float mTextSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            13.0f, this.getResources().getDisplayMetrics());
	private int mSpanCount = 8;
	private static final float CIRCLE_ANGLE = 360.0f;
	private int mPadding;
	private int mRadius;
	
	public LuckSpan(Context context) {
		this(context,null);
	}
	
	public LuckSpan(Context context,AttributeSet attrs) {
		super(context,attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the smaller side so the wheel is square, e.g. 600x800 with left padding 50 gives
		// width 600 and mRadius 500, which is the side of the text rectangle.
		int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
		mPadding = getPaddingLeft();
		mRadius = width - mPadding*2;
		setMeasuredDimension(width,width);
	}
	
	
	private void init() {
		mSpanPaint = new Paint();
		mSpanPaint.setAntiAlias(true);
		mSpanPaint.setDither(true);
		Typeface boldFont = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		mTextPaintRed = new Paint();
		mTextPaintRed.setTextSize(mTextSize);
		mTextPaintRed.setColor(0xfffb2a6b);
		mTextPaintRed.setTypeface(boldFont);
		
		mTextPaintWhite = new Paint();
		mTextPaintWhite.setTextSize(mTextSize);
		mTextPaintWhite.setColor(Color.WHITE);
		mTextPaintWhite.setTypeface(boldFont);
		mRectRange = new RectF(mPadding,mPadding,mPadding+mRadius,mPadding+mRadius);
		// With width 600 and padding 50, the wedges span 35..565 while mRectRange spans 50..550,
		// so labels sit 15px inside the wedge edge.
		mRectCircleRange = new RectF(mPadding/2+10,mPadding/2+10,getMeasuredWidth()-mPadding/2-10,getMeasuredWidth()-mPadding/2-10);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init();
		drawSpan(canvas);
	}
	
	
	private void drawSpan(Canvas canvas) {
		// Canvas angles run clockwise from three o'clock, so -90 starts at the top; eight sectors
		// give 45 degrees each.
		float sweepAngle = CIRCLE_ANGLE/mSpanCount;
		float startAngle = -90;
		for(int i = 0; i < mSpanCount; i++) {
			mSpanPaint.setColor(mSpanColor[i]);
			canvas.drawArc(mRectCircleRange, startAngle, sweepAngle, true, mSpanPaint);
			
			drawText(canvas,i,startAngle,sweepAngle,mPrizeName.get(i));
			
			startAngle+=sweepAngle;
			
		}
	}
	
	
	
	private void drawText(Canvas canvas,int i,float startAngle,float sweepAngle,String string) {
		Path path = new Path();
		path.addArc(mRectRange, startAngle, sweepAngle);
		List<String> list = StringUtil.getStrList(string, 3);
		if(list==null) return;
		// Pads a single line so both branches can read index 1.
		if(list.size() == 1) list.add(1,"");
		if(i%2 == 0) {
			float textWidth = mTextPaintWhite.measureText(list.get(0));
			// Centres the text on the arc, which is π·mRadius/mSpanCount long: mRadius 500 and
			// text width 40 give about 98.2 - 20 = 78.2.
			float hOffset = (float) (mRadius*4/4*Math.PI/mSpanCount/2 - textWidth/2);
			canvas.drawTextOnPath(list.get(0), path, hOffset,0, mTextPaintWhite);
			if(!TextUtils.isEmpty(list.get(1))) {
				hOffset = (float) (mRadius*4/4*Math.PI/mSpanCount/2 - mTextPaintWhite.measureText(list.get(1))/2);
				// Integer division, e.g. 505 gives 50; the second line sits that far below the
				// first, toward the centre.
				float voffset = mRadius/10;
				canvas.drawTextOnPath(list.get(1), path, hOffset, voffset, mTextPaintWhite);
			}
		}else {
			float textWidth = mTextPaintRed.measureText(list.get(0));
			float hOffset = (float) (mRadius*4/4*Math.PI/mSpanCount/2 - textWidth/2);
			canvas.drawTextOnPath(list.get(0), path, hOffset, 0, mTextPaintRed);
			if(!TextUtils.isEmpty(list.get(1))) {
				hOffset = (float) (mRadius*4/4*Math.PI/mSpanCount/2 - mTextPaintRed.measureText(list.get(1))/2);
				float voffset = mRadius/10;
				canvas.drawTextOnPath(list.get(1), path, hOffset, voffset, mTextPaintRed);
			}
		}
	}

}
