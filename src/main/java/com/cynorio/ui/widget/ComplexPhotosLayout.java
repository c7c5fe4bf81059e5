/*
 * Arranges one to six child image views in a fixed pattern that depends on the child count, in one
 * of two modes. setPhotos stores the image URLs and turns on proportional mode when the first URL
 * contains a marker substring. Otherwise the group uses fixed pixel heights, with one large tile
 * and a row of squares. onMeasure takes its width from the parent spec, writes each child's
 * LayoutParams width and height, sets its own height, and then measures the children with those
 * params. onLayout places each child from its measured size, and both passes recompute the shared
 * divider size for the current mode.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.util.DisplayUtil;

import java.util.List;

/**
 * 校友圈、帖子正文显示图片的复杂排版，显示1-6张图片
 */
public class ComplexPhotosLayout extends ViewGroup {

	/**
	 * Selects the layout mode for both passes; false until setPhotos is called, so the
	 * fixed-height layout applies before any photos are set.
	 */
	private boolean isNew;
	/**
	 * Gap between tiles in pixels, rewritten at the start of each measure and layout pass: 2 dp in
	 * proportional mode, 6 dp otherwise.
	 */
	private int dividerSize;
	/**
	 * Held by reference; proportional-mode measuring reads one entry per child by index.
	 */
	private List<String> list;

	/**
	 * Each constructor ends in initView, so the no-draw flag is set however the view is created.
	 */
	public ComplexPhotosLayout(Context context) {
		super(context);
		initView();
	}

	public ComplexPhotosLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ComplexPhotosLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * The list must be non-null and non-empty, because its first entry is read at once. In
	 * proportional mode it must also hold at least getChildCount() entries.
	 */
	public void setPhotos(List<String> list) {
		this.list = list;
		// The mode is decided from the first URL alone; later entries are not checked for the
		// marker.
		isNew = list.get(0).contains("hailiao600");
		// Forces a new measure and layout pass, so the sizes follow the new list and mode.
		requestLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only after XML inflation; children added later in code are not counted here. With a
		// count outside 1–6, every switch below falls through and no child is sized or placed.
		if (getChildCount() < 1 || getChildCount() > 6) {
			throw new IllegalArgumentException("只能包含1-6个子类");
		}
	}

	private void initView() {
		// Skips only this group's own onDraw; the children still draw through dispatchDraw.
		setWillNotDraw(true);
	}

	// 重新设置childView的宽高
	private void resetLayoutParams(View v, int width, int height) {
		// Changes the child's existing LayoutParams in place instead of calling setLayoutParams,
		// so no extra layout request is raised. The new values take effect when measureChildren
		// runs at the end of onMeasure. The child must already carry LayoutParams, as inflated
		// children do.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		lp.width = width;
	}

	/*
	 * 设置自身分配大小
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure resolves this view's width from the parent spec. Only that width is
		// kept, because each case below replaces the height with setMeasuredDimension.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int selfWidth = getMeasuredWidth();

		if (isNew) {
			// 图片地址中第3、4段为原图的宽和高
			dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
			// Each URL is split on '_', and fields 2 and 3 are parsed as the image's pixel width
			// and height. A URL with fewer fields, a non-numeric field or a zero width throws
			// during measure.
			switch (getChildCount()) {
			case 1:
				// 单张：height = 原图高 * selfWidth / 原图宽
				String[] temp0 = list.get(0).split("_");
				int width = Integer.parseInt(temp0[2]);
				int height = Integer.parseInt(temp0[3]);
				View c0 = getChildAt(0);
				// Scales the image height to the full view width with integer division; e.g. a
				// 1200×900 image at selfWidth 1080 gives 900*1080/1200 = 810.
				height = height * selfWidth / width;
				resetLayoutParams(c0, selfWidth, height);
				setMeasuredDimension(selfWidth, height);
				break;
			case 2:
				String[] temp01 = list.get(0).split("_");
				String[] temp11 = list.get(1).split("_");
				int width01 = Integer.parseInt(temp01[2]);
				int height01 = Integer.parseInt(temp01[3]);
				int width11 = Integer.parseInt(temp11[2]);
				int height11 = Integer.parseInt(temp11[3]);

				// Half of the width left after one gap; e.g. selfWidth 1080 with a 6 px gap gives
				// 537.
				int hwidth = (selfWidth - dividerSize) / 2;
				View c00 = getChildAt(0);
				View c11 = getChildAt(1);
				// Comparing height/width ratios picks the flatter image, so the row takes the
				// smaller of the two scaled heights. E.g. 800×600 (0.75) against 600×800 (1.33) at
				// hwidth 537 gives 600*537/800 = 402 for both tiles.
				if ((height01 / (float) width01) < (height11 / (float) width11)) {
					height = height01 * hwidth / width01;
				} else {
					height = height11 * hwidth / width11;
				}
				resetLayoutParams(c00, hwidth, height);
				resetLayoutParams(c11, hwidth, height);
				setMeasuredDimension(selfWidth, height);
				break;
			case 3:
				String[] temp02 = list.get(0).split("_");
				String[] temp12 = list.get(1).split("_");
				String[] temp22 = list.get(2).split("_");
				int width02 = Integer.parseInt(temp02[2]);
				int height02 = Integer.parseInt(temp02[3]);
				int width12 = Integer.parseInt(temp12[2]);
				int height12 = Integer.parseInt(temp12[3]);
				int width22 = Integer.parseInt(temp22[2]);
				int height22 = Integer.parseInt(temp22[3]);
				View c0222 = getChildAt(0);
				View c1222 = getChildAt(1);
				View c2222 = getChildAt(2);
				int hwidth2 = (selfWidth - dividerSize) / 2;
				// The first image spans the full width at its own aspect ratio; images two and
				// three share a half-width row sized as in the two-image case.
				int topHeight2 = height02 * selfWidth / width02; // child0的高度
				resetLayoutParams(c0222, selfWidth, topHeight2);
				int height2;
				if ((height12 / (float) width12) < (height22 / (float) width22)) {
					height2 = height12 * hwidth2 / width12;
				} else {
					height2 = height22 * hwidth2 / width22;
				}
				resetLayoutParams(c1222, hwidth2, height2);
				resetLayoutParams(c2222, hwidth2, height2);
				// Stacks the full-width row and the paired row with one gap between them.
				setMeasuredDimension(selfWidth, topHeight2 + height2 + dividerSize);
				break;
			case 4:
				String[] temp03 = list.get(0).split("_");
				String[] temp13 = list.get(1).split("_");
				String[] temp23 = list.get(2).split("_");
				String[] temp33 = list.get(3).split("_");
				int width03 = Integer.parseInt(temp03[2]);
				int height03 = Integer.parseInt(temp03[3]);
				int width13 = Integer.parseInt(temp13[2]);
				int height13 = Integer.parseInt(temp13[3]);
				int width23 = Integer.parseInt(temp23[2]);
				int height23 = Integer.parseInt(temp23[3]);
				int width33 = Integer.parseInt(temp33[2]);
				int height33 = Integer.parseInt(temp33[3]);
				View c03333 = getChildAt(0);
				View c13333 = getChildAt(1);
				View c23333 = getChildAt(2);
				View c33333 = getChildAt(3);
				int hwidth3 = (selfWidth - dividerSize) / 2;
				int topHeight3;
				// Two paired rows, each with its own height chosen from its own two images, so the
				// rows can differ in height.
				if ((height03 / (float) width03) < (height13 / (float) width13)) {
					topHeight3 = height03 * hwidth3 / width03;
				} else {
					topHeight3 = height13 * hwidth3 / width13;
				}
				resetLayoutParams(c03333, hwidth3, topHeight3); // 第一张
				resetLayoutParams(c13333, hwidth3, topHeight3); // 第二张

				int bottomHeight3;
				if ((height23 / (float) width23) < (height33 / (float) width33)) {
					bottomHeight3 = height23 * hwidth3 / width23;
				} else {
					bottomHeight3 = height33 * hwidth3 / width33;
				}
				resetLayoutParams(c23333, hwidth3, bottomHeight3);
				resetLayoutParams(c33333, hwidth3, bottomHeight3);
				// Two rows and one gap.
				setMeasuredDimension(selfWidth, topHeight3 + bottomHeight3 + dividerSize);
				break;
			case 5:
				String[] temp04 = list.get(0).split("_");
				String[] temp14 = list.get(1).split("_");
				String[] temp24 = list.get(2).split("_");
				String[] temp34 = list.get(3).split("_");
				String[] temp44 = list.get(4).split("_");
				int width04 = Integer.parseInt(temp04[2]);
				int height04 = Integer.parseInt(temp04[3]);
				int width14 = Integer.parseInt(temp14[2]);
				int height14 = Integer.parseInt(temp14[3]);
				int width24 = Integer.parseInt(temp24[2]);
				int height24 = Integer.parseInt(temp24[3]);
				int width34 = Integer.parseInt(temp34[2]);
				int height34 = Integer.parseInt(temp34[3]);
				int width44 = Integer.parseInt(temp44[2]);
				int height44 = Integer.parseInt(temp44[3]);
				View c04444 = getChildAt(0);
				View c14444 = getChildAt(1);
				View c24444 = getChildAt(2);
				View c34444 = getChildAt(3);
				View c44444 = getChildAt(4);
				int hwidth4 = (selfWidth - dividerSize) / 2;
				// The first image spans the full width, followed by two paired rows: images two
				// and three, then images four and five.
				int topHeight4 = height04 * selfWidth / width04; // child0的高度
				resetLayoutParams(c04444, selfWidth, topHeight4);
				int height4;
				if ((height14 / (float) width14) < (height24 / (float) width24)) { // 设置第二三张
					height4 = height14 * hwidth4 / width14;
				} else {
					height4 = height24 * hwidth4 / width24;
				}
				resetLayoutParams(c14444, hwidth4, height4);
				resetLayoutParams(c24444, hwidth4, height4);
				int bottomHeight4;
				if ((height34 / (float) width34) < (height44 / (float) width44)) { // 设置第四五张
					bottomHeight4 = height34 * hwidth4 / width34;
				} else {
					bottomHeight4 = height44 * hwidth4 / width44;
				}
				resetLayoutParams(c34444, hwidth4, bottomHeight4);
				resetLayoutParams(c44444, hwidth4, bottomHeight4);
				// Three rows need two gaps; onLayout anchors the last row to this bottom edge.
				setMeasuredDimension(selfWidth, topHeight4 + height4 + bottomHeight4 + dividerSize * 2);
				break;
			case 6:
				String[] temp05 = list.get(0).split("_");
				String[] temp15 = list.get(1).split("_");
				String[] temp25 = list.get(2).split("_");
				String[] temp35 = list.get(3).split("_");
				String[] temp45 = list.get(4).split("_");
				String[] temp55 = list.get(5).split("_");
				int width05 = Integer.parseInt(temp05[2]);
				int height05 = Integer.parseInt(temp05[3]);
				int width15 = Integer.parseInt(temp15[2]);
				int height15 = Integer.parseInt(temp15[3]);
				int width25 = Integer.parseInt(temp25[2]);
				int height25 = Integer.parseInt(temp25[3]);
				int width35 = Integer.parseInt(temp35[2]);
				int height35 = Integer.parseInt(temp35[3]);
				int width45 = Integer.parseInt(temp45[2]);
				int height45 = Integer.parseInt(temp45[3]);
				int width55 = Integer.parseInt(temp55[2]);
				int height55 = Integer.parseInt(temp55[3]);
				View c05555 = getChildAt(0);
				View c15555 = getChildAt(1);
				View c25555 = getChildAt(2);
				View c35555 = getChildAt(3);
				View c45555 = getChildAt(4);
				View c55555 = getChildAt(5);
				int hwidth5 = (selfWidth - dividerSize) / 2;
				int topHeight5;
				// Three paired rows, each sized from its own two images in the same way as the
				// two-image case.
				if ((height05 / (float) width05) < (height15 / (float) width15)) { // 设置第一排
					topHeight5 = height05 * hwidth5 / width05;
				} else {
					topHeight5 = height15 * hwidth5 / width15;
				}
				resetLayoutParams(c05555, hwidth5, topHeight5);
				resetLayoutParams(c15555, hwidth5, topHeight5);

				int middleHeight5;
				if ((height25 / (float) width25) < (height35 / (float) width35)) { // 设置第二排
					middleHeight5 = height25 * hwidth5 / width25;
				} else {
					middleHeight5 = height35 * hwidth5 / width35;
				}
				resetLayoutParams(c25555, hwidth5, middleHeight5);
				resetLayoutParams(c35555, hwidth5, middleHeight5);

				int bottomHeight5;
				if ((height45 / (float) width45) < (height55 / (float) width55)) { // 设置第三排
					bottomHeight5 = height45 * hwidth5 / width45;
				} else {
					bottomHeight5 = height55 * hwidth5 / width55;
				}
				resetLayoutParams(c45555, hwidth5, bottomHeight5);
				resetLayoutParams(c55555, hwidth5, bottomHeight5);

				// Three rows and two gaps; onLayout anchors the third row to the bottom edge.
				setMeasuredDimension(selfWidth, topHeight5 + middleHeight5 + bottomHeight5 + dividerSize * 2);
				break;
			}
		} else {
			// 书写子控件的宽高
			dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
			// The fixed-height mode does not read list, so it works before setPhotos. Each count
			// uses its own constant height from DisplayUtil.dip2px.
			switch (getChildCount()) { // 根据不同的子视图数量重新布局
			case 1:
				// 1 layout: width = selfWidth, height = DisplayUtil.dip2px(275);
				int dheight1 = DisplayUtil.dip2px(275); // 固定高度
				// A single child fills the width at the fixed height.
				setMeasuredDimension(selfWidth, dheight1);
				View c1 = getChildAt(0);
				resetLayoutParams(c1, selfWidth, dheight1);
				break;
			case 2:
				// 2 layout: child0, child1 width: (selfWidth - dividerSize) / 2 height: DisplayUtil.dip2px(275)
				int dheight21 = DisplayUtil.dip2px(275); // 固定高度
				setMeasuredDimension(selfWidth, dheight21);
				View c21 = getChildAt(0);
				View c22 = getChildAt(1);
				// Two tiles of equal half width; onLayout pins the second one to the right edge.
				int dwidth22 = (selfWidth - dividerSize) / 2;

				resetLayoutParams(c21, dwidth22, dheight21);
				resetLayoutParams(c22, dwidth22, dheight21);
				break;
			case 3:
				// 3 layout: child0, child1, child2 width: leftWdith, rightWidth height：topHeight, bottomHeight
				int dheight3 = DisplayUtil.dip2px(270);
				setMeasuredDimension(selfWidth, dheight3);
				View c31 = getChildAt(0);
				View c32 = getChildAt(1);
				View c33 = getChildAt(2);

				// Two squares are stacked on the right, each (dheight3 - gap)/2 on a side, and the
				// first child fills the remaining width at full height. E.g. dheight3 = 810 with
				// an 18 px gap gives 396 px squares and a 1080 - 396 - 18 = 666 px left tile.
				int topHeight = (dheight3 - dividerSize) / 2;
				int rightWidth = topHeight; // 右边两个正方形布局，边长:(dheight3 - dividerSize) / 2
				int leftWdith = selfWidth - rightWidth - dividerSize;

				resetLayoutParams(c32, rightWidth, topHeight);
				resetLayoutParams(c33, rightWidth, topHeight);
				resetLayoutParams(c31, leftWdith, dheight3);
				break;
			case 4:
				// 4 layout: child0, child1, child2, child3 width: selfWidth, widthR height：topHeight4, bottomHeight
				int dheight4 = DisplayUtil.dip2px(365);
				setMeasuredDimension(selfWidth, dheight4);

				View c41 = getChildAt(0);
				View c42 = getChildAt(1);
				View c43 = getChildAt(2);
				View c44 = getChildAt(3);

				// A bottom row of three squares with two gaps between them; e.g. (1080 - 36)/3 =
				// 348, which leaves the top tile dheight4 - 348 - gap tall.
				int widthR = (selfWidth - dividerSize * 2) / 3;
				int bottomHeight = widthR; // 底部三个子view是正方形
				int topHeight4 = dheight4 - bottomHeight - dividerSize;

				resetLayoutParams(c41, selfWidth, topHeight4);
				resetLayoutParams(c42, widthR, bottomHeight);
				resetLayoutParams(c43, widthR, bottomHeight);
				resetLayoutParams(c44, widthR, bottomHeight);
				break;
			case 5:
				int dheight5 = DisplayUtil.dip2px(318);
				setMeasuredDimension(selfWidth, dheight5);

				View c51 = getChildAt(0);
				View c52 = getChildAt(1);
				View c53 = getChildAt(2);
				View c54 = getChildAt(3);
				View c55 = getChildAt(4);

				// Four squares with three gaps; e.g. (1080 - 54)/4 = 256 with an 18 px gap, with
				// the rounding remainder left for onLayout to absorb.
				int boWidth5 = (selfWidth - dividerSize * 3) / 4;
				int bottomHeight5 = boWidth5; // 下面四张为正方形
				int topHeight5 = dheight5 - bottomHeight5 - dividerSize; // 上面一张大图

				resetLayoutParams(c51, selfWidth, topHeight5);
				resetLayoutParams(c52, boWidth5, bottomHeight5);
				resetLayoutParams(c53, boWidth5, bottomHeight5);
				resetLayoutParams(c54, boWidth5, bottomHeight5);
				resetLayoutParams(c55, boWidth5, bottomHeight5);
				break;
			case 6:
				int dheight6 = DisplayUtil.dip2px(300);
				setMeasuredDimension(selfWidth, dheight6);

				View c61 = getChildAt(0);
				View c62 = getChildAt(1);
				View c63 = getChildAt(2);
				View c64 = getChildAt(3);
				View c65 = getChildAt(4);
				View c66 = getChildAt(5);
				// Five squares with four gaps; e.g. (1080 - 72)/5 = 201 with an 18 px gap.
				int boWidth = (selfWidth - dividerSize * 4) / 5;
				int bottomHeight6 = boWidth; // 下面五张为正方形
				int topHeight6 = dheight6 - bottomHeight6 - dividerSize; // 上面一张大图
				resetLayoutParams(c61, selfWidth, topHeight6);
				resetLayoutParams(c62, boWidth, bottomHeight6);
				resetLayoutParams(c63, boWidth, bottomHeight6);
				resetLayoutParams(c64, boWidth, bottomHeight6);
				resetLayoutParams(c65, boWidth, bottomHeight6);
				resetLayoutParams(c66, boWidth, bottomHeight6);
				break;
			}
		}
		// Must run after the LayoutParams writes. A fixed LayoutParams width or height becomes an
		// EXACTLY spec in getChildMeasureSpec, so each child's measured size equals the values set
		// above, which onLayout reads back.
		measureChildren(widthMeasureSpec, heightMeasureSpec); // 按新的LayoutParams测量子视图
	}

	/*
	 * 布置子控件
	 * 
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions come from the measured sizes set in onMeasure. Child coordinates are relative
		// to this view, so l, t, r and b are not needed.
		int layoutHeight = getMeasuredHeight();
		int layoutWidth = getMeasuredWidth();

		if (isNew) {
			// Recomputed with the same 2 dp as in onMeasure, so the placed gaps match the height
			// that was measured.
			dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
			int count = getChildCount();
			switch (count) {
			case 1:
				View child = getChildAt(0);
				// One child fills the whole measured area, which onMeasure sized to the child.
				child.layout(0, 0, layoutWidth, layoutHeight);
				break;
			case 2:
				View c00 = getChildAt(0);
				c00.layout(0, 0, c00.getMeasuredWidth(), c00.getMeasuredHeight());
				View c11 = getChildAt(1);
				// The second tile is pinned to the right edge, so the gap is selfWidth - 2*hwidth.
				// With an odd remainder this is one pixel wider than the divider; e.g. 1081 -
				// 2*537 = 7.
				c11.layout(layoutWidth - c11.getMeasuredWidth(), 0, layoutWidth, c11.getMeasuredHeight());
				break;
			case 3:
				View c0 = getChildAt(0);
				c0.layout(0, 0, layoutWidth, c0.getMeasuredHeight());
				View c1 = getChildAt(1);
				// The paired row starts one gap below the full-width first tile; both tiles use
				// their measured heights, which onMeasure made equal.
				c1.layout(0, c0.getMeasuredHeight() + dividerSize, c1.getMeasuredWidth(), +c0.getMeasuredHeight() + dividerSize + c1.getMeasuredHeight());
				View c2 = getChildAt(2);
				c2.layout(layoutWidth - c2.getMeasuredWidth(), c0.getMeasuredHeight() + dividerSize, layoutWidth, +c0.getMeasuredHeight() + dividerSize + c2.getMeasuredHeight());
				break;
			case 4:
				View c022 = getChildAt(0);
				c022.layout(0, 0, c022.getMeasuredWidth(), c022.getMeasuredHeight());
				View c122 = getChildAt(1);
				// The right tile runs to layoutWidth instead of using its measured width, which
				// absorbs the half-width rounding.
				c122.layout(c022.getMeasuredWidth() + dividerSize, 0, layoutWidth, c122.getMeasuredHeight());
				View c222 = getChildAt(2);
				c222.layout(0, c022.getMeasuredHeight() + dividerSize, c222.getMeasuredWidth(), c022.getMeasuredHeight() + dividerSize + c222.getMeasuredHeight());
				View c322 = getChildAt(3);
				// Uses the second tile's height for the top of the second row; tiles in one row
				// share a height, so either tile of the first row gives the same value.
				c322.layout(c222.getMeasuredWidth() + dividerSize, c122.getMeasuredHeight() + dividerSize, layoutWidth, c122.getMeasuredHeight() + dividerSize + c322.getMeasuredHeight());
				break;
			case 5:
				View c0552 = getChildAt(0);
				c0552.layout(0, 0, layoutWidth, c0552.getMeasuredHeight());

				View c1552 = getChildAt(1);
				c1552.layout(0, c0552.getMeasuredHeight() + dividerSize, c1552.getMeasuredWidth(), c0552.getMeasuredHeight() + dividerSize + c1552.getMeasuredHeight());
				View c2552 = getChildAt(2);
				c2552.layout(c1552.getMeasuredWidth() + dividerSize, c0552.getMeasuredHeight() + dividerSize, layoutWidth, c0552.getMeasuredHeight() + dividerSize + c2552.getMeasuredHeight());
				View c3552 = getChildAt(3);
				// The last row is anchored to the bottom edge. The measured height was top +
				// middle + bottom + two gaps, so exactly one gap remains above this row.
				c3552.layout(0, layoutHeight - c3552.getMeasuredHeight(), c3552.getMeasuredWidth(), layoutHeight);
				View c4552 = getChildAt(4);
				c4552.layout(c3552.getMeasuredWidth() + dividerSize, layoutHeight - c4552.getMeasuredHeight(), layoutWidth, layoutHeight);
				break;
			case 6:
				View c0661 = getChildAt(0);
				c0661.layout(0, 0, c0661.getMeasuredWidth(), c0661.getMeasuredHeight());
				View c1661 = getChildAt(1);
				c1661.layout(c0661.getMeasuredWidth() + dividerSize, 0, layoutWidth, c1661.getMeasuredHeight());
				View c2661 = getChildAt(2);
				c2661.layout(0, c0661.getMeasuredHeight() + dividerSize, c2661.getMeasuredWidth(), c0661.getMeasuredHeight() + dividerSize + c2661.getMeasuredHeight());
				View c3661 = getChildAt(3);
				// The middle row starts one gap below the first row, mirroring the four-image
				// placement.
				c3661.layout(c2661.getMeasuredWidth() + dividerSize, c1661.getMeasuredHeight() + dividerSize, layoutWidth, c1661.getMeasuredHeight() + dividerSize + c3661.getMeasuredHeight());
				View c4661 = getChildAt(4);
				// The third row is anchored to the bottom edge, leaving one gap after the middle
				// row, as the measured total allowed for two gaps.
				c4661.layout(0, layoutHeight - c4661.getMeasuredHeight(), c4661.getMeasuredWidth(), layoutHeight);
				View c5661 = getChildAt(5);
				c5661.layout(c4661.getMeasuredWidth() + dividerSize, layoutHeight - c5661.getMeasuredHeight(), layoutWidth, layoutHeight);
				break;
			}
		} else {
			// Recomputed with the same 6 dp as in onMeasure, so the x offsets below match the tile
			// widths that were measured.
			dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
			// 根据子视图数量布置视图位置
			final int childCount = getChildCount();
			switch (childCount) {
			case 1:
				View child1 = getChildAt(0);
				child1.layout(0, 0, child1.getMeasuredWidth(), child1.getMeasuredHeight());
				break;
			case 2:
				View child21 = getChildAt(0);
				View child22 = getChildAt(1);
				// Both tiles span the full height; the right one is pinned to the right edge.
				child21.layout(0, 0, child21.getMeasuredWidth(), layoutHeight);
				child22.layout(layoutWidth - child22.getMeasuredWidth(), 0, layoutWidth, layoutHeight);
				break;
			case 3:
				View child31 = getChildAt(0);
				View child32 = getChildAt(1);
				View child33 = getChildAt(2);
				child31.layout(0, 0, child31.getMeasuredWidth(), child31.getMeasuredHeight()); // 左大图
				// The right column is pinned to the top-right and bottom-right corners, so the
				// space between the squares is dheight3 - 2*side, equal to the gap or one pixel
				// more.
				child32.layout(layoutWidth - child32.getMeasuredWidth(), 0, layoutWidth, child32.getMeasuredHeight()); // 右上小图
				child33.layout(layoutWidth - child33.getMeasuredWidth(), layoutHeight - child33.getMeasuredHeight(), layoutWidth, layoutHeight); // 右下小图
				break;
			case 4:
				View child41 = getChildAt(0);
				View child42 = getChildAt(1);
				View child43 = getChildAt(2);
				View child44 = getChildAt(3);
				child41.layout(0, 0, child41.getMeasuredWidth(), child41.getMeasuredHeight()); // 上大图
				// The bottom row is anchored to the bottom edge. The top tile was measured as
				// dheight4 - square - gap, so one gap separates it from this row.
				child42.layout(0, layoutHeight - child42.getMeasuredHeight(), child42.getMeasuredWidth() + 0, layoutHeight); // 下左
				// The next tile starts one gap after the first square.
				int childl44 = child42.getMeasuredWidth() + dividerSize + 0; // width + 间隔 +
																				// child42的x
																				// 坐标
				child43.layout(childl44, layoutHeight - child43.getMeasuredHeight(), child43.getMeasuredWidth() + childl44, layoutHeight); // 下中
				child44.layout(layoutWidth - child44.getMeasuredWidth(), layoutHeight - child44.getMeasuredHeight(), layoutWidth, layoutHeight); // 下右
				break;
			case 5:
				View child51 = getChildAt(0);
				View child52 = getChildAt(1);
				View child53 = getChildAt(2);
				View child54 = getChildAt(3);
				View child55 = getChildAt(4);
				child51.layout(0, 0, child51.getMeasuredWidth(), child51.getMeasuredHeight()); // 上大图
				child52.layout(0, layoutHeight - child52.getMeasuredHeight(), child52.getMeasuredWidth() + 0, layoutHeight); // 下左
				int childl54 = child52.getMeasuredWidth() + dividerSize + 0;// width + 间隔 +
																			// child52的x坐标

				child53.layout(childl54, layoutHeight - child53.getMeasuredHeight(), child53.getMeasuredWidth() + childl54, layoutHeight); // 下中1
				// The x position of the third square: the second square's x, plus its width, plus
				// one gap.
				int chillr5 = childl54 + child53.getMeasuredWidth() + dividerSize; // child52.getMeasuredWidth()
																					// +
																					// child53.getMeasuredWidth()
																					// +
																					// dividerSize*2
				child54.layout(chillr5, layoutHeight - child54.getMeasuredHeight(), child54.getMeasuredWidth() + chillr5, layoutHeight); // 下中2
				// The last square is pinned to the right edge, absorbing the rounding remainder.
				// E.g. with 256 px tiles and an 18 px gap the tiles start at 0, 274 and 548, and
				// the last at 1080 - 256 = 824, leaving 20 px after the third.
				child55.layout(layoutWidth - child55.getMeasuredWidth(), layoutHeight - child55.getMeasuredHeight(), layoutWidth, layoutHeight); // 下右
				break;
			case 6:
				View child61 = getChildAt(0);
				View child62 = getChildAt(1);
				View child63 = getChildAt(2);
				View child64 = getChildAt(3);
				View child65 = getChildAt(4);
				View child66 = getChildAt(5);
				child61.layout(0, 0, child61.getMeasuredWidth(), child61.getMeasuredHeight()); // 上大图
				child62.layout(0, layoutHeight - child62.getMeasuredHeight(), child62.getMeasuredWidth() + 0, layoutHeight); // 下左
				// Each following square steps right by one width and one gap from the previous
				// one.
				int child61r = child62.getMeasuredWidth() + dividerSize + 0; // 下中1的x坐标
				child63.layout(child61r, layoutHeight - child63.getMeasuredHeight(), child63.getMeasuredWidth() + child61r, layoutHeight); // 下中1
				int child62r = child61r + child63.getMeasuredWidth() + dividerSize; // 下中2的x坐标
				child64.layout(child62r, layoutHeight - child64.getMeasuredHeight(), child64.getMeasuredWidth() + child62r, layoutHeight); // 下中2
				int child63r = child62r + child64.getMeasuredWidth() + dividerSize; // 下中3的x坐标
				child65.layout(child63r, layoutHeight - child65.getMeasuredHeight(), child65.getMeasuredWidth() + child63r, layoutHeight); // 下中3
				// Pinned to the right edge; e.g. 201 px tiles with an 18 px gap start at 0, 219,
				// 438 and 657, and the last at 879, leaving a 21 px final gap.
				child66.layout(layoutWidth - child66.getMeasuredWidth(), layoutHeight - child66.getMeasuredHeight(), layoutWidth, layoutHeight); // 下右
				break;
			}
		}

	}

}
