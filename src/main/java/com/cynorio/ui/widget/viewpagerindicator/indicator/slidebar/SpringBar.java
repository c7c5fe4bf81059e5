/*
 * Draws a spring-like dot as an indicator's slide view that fills the whole tab. onPageScrolled
 * stores the offset and invalidates the view, and onDraw recomputes head and tail from it. The
 * indicator already shifts the view between tabs by that offset, so onDraw works in view-local
 * coordinates and subtracts the shift before placing the head and tail.
 */
package com.cynorio.ui.widget.viewpagerindicator.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A round dot over the selected tab. While the pager scrolls, its head runs ahead to the next tab
 * and its tail follows, joined by a waist, and both shrink while stretched (a spring).
 */
public class SpringBar implements ScrollBar {

    private final SpringView view;

    /**
     * @param bigRadiusPercent   静止时圆点半径占tab半高(半宽)的比例
     * @param smallRadiusPercent 拉伸到最长时圆点半径所占的比例
     */
    public SpringBar(Context context, int color, float bigRadiusPercent, float smallRadiusPercent) {
        view = new SpringView(context, color, bigRadiusPercent, smallRadiusPercent);
    }

    @Override
    public int getHeight(int tabHeight) {
        return tabHeight;
    }

    @Override
    public int getWidth(int tabWidth) {
        return tabWidth;
    }

    @Override
    public View getSlideView() {
        return view;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        view.offset = positionOffset;
        view.invalidate();
    }

    private static class SpringView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float bigPercent;
        private final float smallPercent;
        /**
         * Last pager offset in [0,1), written by onPageScrolled and read by onDraw.
         */
        private float offset;

        SpringView(Context context, int color, float bigPercent, float smallPercent) {
            super(context);
            this.bigPercent = bigPercent;
            this.smallPercent = smallPercent;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float cy = getHeight() / 2f;
            // Half of the tab's shorter side, so the dot fits both ways; both radius percentages
            // scale this value.
            float half = Math.min(w, getHeight()) / 2f;
            // 槽位本身已随offset移动，头部先到下一个tab，尾部后跟上
            float head = w / 2f + w * (Math.min(1f, offset * 2f) - offset);
            // Example with w 100 and offset 0.25: head = 50 + 100*(0.5-0.25) = 75 and tail = 50 +
            // 100*(0-0.25) = 25, so stretch is 0.5; at offset 0 and offset 1 both sit at the
            // centre, and at 0.5 stretch peaks at 1.
            float tail = w / 2f + w * (Math.max(0f, offset * 2f - 1f) - offset);
            float stretch = w == 0 ? 0 : Math.abs(head - tail) / w;
            // The radius falls linearly from bigPercent*half at rest to smallPercent*half at full
            // stretch.
            float radius = half * (bigPercent - (bigPercent - smallPercent) * stretch);
            // At rest only the head circle is drawn; while stretched, a pinched path joins two
            // circles of the same radius.
            if (stretch > 0) {
                float middle = (head + tail) / 2f;
                // The curves' control points sit at the waist, which drops to half the radius at
                // full stretch, e.g. radius 10 and stretch 1 give 5.
                float waist = radius * (1f - stretch * 0.5f);
                path.reset();
                path.moveTo(tail, cy - radius);
                path.quadTo(middle, cy - waist, head, cy - radius);
                path.lineTo(head, cy + radius);
                path.quadTo(middle, cy + waist, tail, cy + radius);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawCircle(tail, cy, radius, paint);
            }
            canvas.drawCircle(head, cy, radius, paint);
        }
    }
}
