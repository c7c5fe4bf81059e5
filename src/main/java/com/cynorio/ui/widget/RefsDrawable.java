/*
 * Draws a pull-to-refresh header: a background image, a ship and water with a caption under them,
 * or instead a profile or goods image when one is set, plus an optional ad image below the header.
 * setPercent drives it: below full pull it scales the scene by the pull fraction, and at full pull
 * it starts a RefsThread that posts the runnable every sleepTime ms. The runnable rocks the ship
 * through degrees, bobs it through heigh and invalidates, so the thread, the handler's thread and
 * draw all share degrees, heigh, sxy and howMany. The constructor attaches the drawable to the
 * parent view, and all sizes derive from the parent's width, so initLenghts runs again from
 * setPercent while that width is still zero.
 */
package com.cynorio.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.cynorio.R;
import com.cynorio.util.DisplayUtil;

@SuppressLint({"HandlerLeak", "NewApi"})
public class RefsDrawable extends Drawable {
    private Paint paint;
    private Interpolator interpolator;
    private float degrees = 0;
    // The bob range: minH is 0.7 of maxH, and difH splits the gap into six steps, so the ship
    // takes six ticks per direction; if maxH were 10 px, minH is 7 and difH 0.5.
    private float maxH = DisplayUtil.dip2px(5);
    private float minH = maxH - 1.5f * maxH / (5.0f);
    private float difH = (maxH - minH) / (6.f);
    private float heigh = minH;
    // Pull fraction, clamped to at most 1 by setPercent; it scales the scene and gates the rocking
    // in the runnable.
    private float sxy = 0;
    private boolean degPP = true;
    private boolean heiPP = false;
    // Ship height, used as the sunk-most offset from which heigh eases up after full pull.
    private float dHeight = 0;
    // Number of ticks over which heigh eases from dHeight down to minH once the thread starts
    // counting.
    private float upTime = 12.f;
    private float textSize = DisplayUtil.dip2px(10);
    private String text = "下拉刷新···";

    private Bitmap background;
    private Bitmap ship;
    private Bitmap water;
    private Bitmap goodBitmap;
    private Bitmap profileBitmap;
    private Bitmap adBitmap;

    private View parentView;
    private PaintFlagsDrawFilter pfdf;
    private Handler handler = new Handler();

    private long sleepTime = 30;

    private float initX = 0;
    private float initY = 0;
    // Ticks posted by the current RefsThread; setPercent resets it to 0 whenever the pull drops
    // below 1.
    private volatile int howMany = 0;

    private int marginBottom = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int backgroundWidth = 0;
    // Target scene height of 60dp; initLenghts scales every bitmap by the ratio that maps the
    // background to this height.
    private int backgroundHeight = DisplayUtil.dip2px(60);
    private int waterWidth = 0;
    private int waterHeight = 0;
    private int shipWidth = 0;
    private int shipHeight = 0;

    private class RefsThread extends Thread {
        @Override
        public void run() {
            // Loops only while this instance is the current thread, so setPercent nulling or
            // replacing refsThread ends it after the current sleep.
            while (refsThread == this) {
                // The runnable runs on the handler's thread, the one that built the drawable,
                // while this thread only counts ticks.
                handler.post(runnable);
                synchronized (RefsDrawable.this) {
                    howMany++;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rocking and bobbing run only at full pull; below it the ship offset comes from
            // setPercent.
            if (sxy >= 1.f) {
                if (degPP) {
                    // Steps of 0.8 from 0 reach 3.2, pass 3.1 and reverse, so the tilt swings
                    // between about -3.2 and 3.2 degrees.
                    degrees += 0.8F;
                    if (degrees > 3.1f) {
                        degPP = false;
                    }
                } else {
                    degrees -= 0.8F;
                    if (degrees < -3.1f) {
                        degPP = true;
                    }
                }

                if (heiPP) {
                    heigh += difH;
                    if (heigh > maxH) {
                        heiPP = false;
                    }
                } else {
                    heigh -= difH;
                    if (heigh < minH) {
                        heiPP = true;
                    }
                }
            }

            if (howMany < upTime) {
                // The ease overrides the bob for the first upTime ticks: with
                // DecelerateInterpolator(2), at tick 6 the value is 1-(0.5)^4 = 0.9375, leaving
                // heigh at minH plus 6.25% of the gap to dHeight, and at tick 0 heigh equals
                // dHeight.
                heigh = minH + (1 - interpolator.getInterpolation(howMany / upTime)) * (dHeight - minH);
            }
            invalidateSelf();
        }
    };

    private volatile RefsThread refsThread;

    public RefsDrawable(View parentView) {
        this.parentView = parentView;
        initPaint();
        // An ImageView shows it as content; any other view gets it as its background.
        if (parentView instanceof ImageView) {
            ((ImageView) parentView).setImageDrawable(this);
        } else {
            parentView.setBackgroundDrawable(this);
        }
    }

    private void initPaint() {
        interpolator = new DecelerateInterpolator(2);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initLenghts();
    }

    public void setText(String text) {
        this.text = text == null ? "下拉刷新" : text;
    }

    public float getViewHeight() {
        // Header height: the top margin, the scene, and one and a half text sizes for the caption
        // below it.
        return initY + viewHeight + textSize * 3 / 2;
    }

    private void initLenghts() {
        background = getBitmap(R.drawable.background);
        ship = getBitmap(R.drawable.ship);
        water = getBitmap(R.drawable.water);

        // Local ratio, shadowing the field, that scales the background's pixel height to
        // backgroundHeight.
        float sxy = (float) backgroundHeight / background.getHeight();
        backgroundWidth = (int) (background.getWidth() * sxy);
        backgroundHeight = (int) (background.getHeight() * sxy);
        waterWidth = (int) (water.getWidth() * sxy);
        waterHeight = (int) (water.getHeight() * sxy);
        shipWidth = (int) (ship.getWidth() * sxy);
        shipHeight = (int) (ship.getHeight() * sxy);
        // Zero when the parent has not been laid out yet; setPercent then calls this again.
        viewWidth = parentView.getWidth();
        viewHeight = backgroundHeight;
        dHeight = shipHeight;
        // Centres the background horizontally, using integer division.
        initX = viewWidth / 2 - backgroundWidth / 2;
        initY = 15;
        marginBottom = DisplayUtil.dip2px(160);
    }

    public Bitmap getBitmap(int id) {
        InputStream is = parentView.getContext().getResources().openRawResource(id);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            return bitmap;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAdBitmap(Bitmap adBitmap) {
        this.adBitmap = adBitmap;
    }

    public void setGoodBitmap(Bitmap goodBitmap) {
        // Clearing the other image lets draw pick this image's branch, and posting the runnable
        // forces a redraw.
        this.profileBitmap = null;
        this.goodBitmap = goodBitmap;
        handler.post(runnable);
    }

    public void setProfileBitmap(Bitmap bitmap) {
        this.goodBitmap = null;
        this.profileBitmap = bitmap;
        handler.post(runnable);
    }

    public void setPercent(float percent) {
        // Values above 1 clamp to 1; values at or below 0 pass through unchanged.
        sxy = percent > 1.f ? 1.f : percent;

        if (viewWidth <= 0 || viewHeight <= 0) {
            initLenghts();
        }

        if (sxy < 1.0f) {
            heigh = shipHeight;
            // The reset is locked on the drawable, the same lock the thread takes to increment.
            synchronized (this) {
                howMany = 0;
            }
            // The ship offset grows with the pull; for example, at 0.5 pull with a 40 px ship,
            // heigh is 20.
            heigh = sxy * dHeight;
            handler.post(runnable);
            // Nulling the field makes a running RefsThread leave its loop.
            refsThread = null;
        } else {
            // Only one thread starts; further calls at full pull keep the running one.
            if (refsThread == null) {
                refsThread = new RefsThread();
                refsThread.start();
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas cavas) {
        cavas.setDrawFilter(pfdf);
        if (profileBitmap == null && goodBitmap == null) {
            if (adBitmap != null) {
                int height = (int) getViewHeight();
                // Room for the ad: parent height minus the header and a bottom margin of 160dp.
                int maxh = parentView.getHeight() - height - marginBottom;
                float adRatio = adBitmap.getWidth() / (float) adBitmap.getHeight();
                float maxRatio = viewWidth / (float) maxh;
                RectF dst;
                // Compares aspect ratios; for example, a 1080x900 slot has ratio 1.2, so a
                // 1200x600 ad (ratio 2) fills the width at 1080*600/1200 = 540 px tall.
                if (adRatio > maxRatio) {//宽度取满 计算图片高度
                    float top = initY + getViewHeight();
                    dst = new RectF(0, top, viewWidth, top + viewWidth * adBitmap.getHeight() / adBitmap.getWidth());
                } else {//高度取满 计算图片宽度
                    // Fills the slot height and centres horizontally; the width is computed in
                    // integer arithmetic before the float division.
                    float left = (viewWidth - adBitmap.getWidth() * maxh / adBitmap.getHeight()) / 2;
                    float right = (viewWidth + maxh * adBitmap.getWidth() / adBitmap.getHeight()) / 2;
                    dst = new RectF(left,  initY + getViewHeight(), right, parentView.getHeight() - marginBottom);
                }
                cavas.drawBitmap(adBitmap, null, dst, paint);
            }

            cavas.save();
            // Scales the scene by the pull fraction around the top centre, so it grows downward
            // from the middle as the user pulls.
            cavas.scale(sxy, sxy, viewWidth / 2, 0);

            RectF dst = new RectF(initX, initY, initX + backgroundWidth, initY + backgroundHeight);
            cavas.drawBitmap(background, null, dst, paint);

            // The ship appears only while an animation thread exists, that is, at full pull.
            if (refsThread != null) {
                cavas.save();

                // The clip ends at the background's bottom edge, so a positive heigh hides the
                // lower part of the ship and makes it look sunk.
                cavas.clipRect(0, 0, viewWidth, initY + backgroundHeight);
                // Tilts around the bottom centre of the background, so the ship rocks on the
                // waterline.
                cavas.rotate(degrees, viewWidth / 2, initY + backgroundHeight);
                dst = new RectF(initX + backgroundWidth / 2 - shipWidth / 2, initY + backgroundHeight - shipHeight + heigh, initX + backgroundWidth / 2 + shipWidth / 2, initY + backgroundHeight + heigh);
                cavas.drawBitmap(ship, null, dst, paint);

                cavas.restore();
            }

            // The water is drawn after the ship, sitting on the background's bottom edge and
            // covering the hull.
            dst = new RectF(initX, initY + backgroundHeight - waterHeight, initX + backgroundWidth / 2 + waterWidth / 2, initY + backgroundHeight);
            cavas.drawBitmap(water, null, dst, paint);
            paint.setColor(Color.rgb(194, 194, 192));
            // With the paint's centre alignment, the caption is centred at the middle of the view,
            // its baseline 1.25 text sizes below the scene.
            cavas.drawText(text, viewWidth / 2, initY + backgroundHeight + textSize * 5 / 4, paint);
            cavas.restore();
        } else if (profileBitmap != null) {
            cavas.save();
            if (sxy > 0) {
                // The image grows by up to 40% as the pull goes to 1, pivoting at the top centre.
                cavas.scale(1.0F + (0.4f * sxy), 1.0F + (0.4f * sxy), viewWidth / 2, 0);
            }
            int maxh = DisplayUtil.dip2px(210);
            float scalXY = (float) profileBitmap.getWidth() / profileBitmap.getHeight();
            float maxScalXY = viewWidth / ((float) maxh);
            RectF dst;
            if (scalXY > maxScalXY) {//高度取满 计算图片宽度
                // Cover-crop: the image is scaled to maxh height and the overflow is split evenly.
                // With viewWidth 1080, maxh 630 and a 2000x1000 image, the scaled width is 1260,
                // so the rectangle spans -90 to 1170.
                float temp = profileBitmap.getWidth() * (float) maxh / profileBitmap.getHeight();
                temp = (temp - viewWidth) / 2;
                dst = new RectF(-temp, 0, viewWidth + temp, maxh);
            } else {//宽度取满 计算图片高度
                float height = (float) viewWidth * profileBitmap.getHeight() / profileBitmap.getWidth();
                dst = new RectF(0, 0, viewWidth, height);
            }
            cavas.drawBitmap(profileBitmap, null, dst, paint);
            // Dims the profile image with a translucent black layer of alpha 100.
            cavas.drawARGB(100, 0, 0, 0);
            cavas.restore();
        } else if (goodBitmap != null) {
            cavas.save();
            if (sxy > 0) {
                // The goods image stretches only vertically, by up to 80% at full pull.
                cavas.scale(1.f, 1.0f + (sxy * 0.8f), viewWidth / 2, 0);
            }
            int maxh = DisplayUtil.dip2px(180);
            float scalXY = (float) goodBitmap.getWidth() / goodBitmap.getHeight();
            float maxScalXY = viewWidth / ((float) maxh);
            RectF dst;
            if (scalXY > maxScalXY) {//高度取满 计算图片宽度
                float temp = goodBitmap.getWidth() * (float) maxh / goodBitmap.getHeight();
                temp = (temp - viewWidth) / 2;
                dst = new RectF(-temp, 0, viewWidth + temp, maxh);
            } else {//宽度取满 计算图片高度
                float height = (float) viewWidth * goodBitmap.getHeight() / goodBitmap.getWidth();
                dst = new RectF(0, 0, viewWidth, height);
            }
            cavas.drawBitmap(goodBitmap, null, dst, paint);
            cavas.restore();
        }
    }
}
