/*
 * Produces a fixed-size bitmap for Fresco in which the source image is stretched to fill the
 * target and then cut to the shape of a mask drawable. The factory-based process allocates an
 * mWidth×mHeight ARGB_8888 bitmap and hands it to the two-bitmap process, which does the drawing.
 * Pixels stay visible only where the mask is opaque. mPaint is shared by every call, so each call
 * resets it before drawing.
 */
package com.cynorio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class ShapePostprocessor extends BasePostprocessor {
    /**
     * DST_IN keeps the destination pixels and scales them by the alpha of what is drawn on top,
     * here the mask.
     */
    private PorterDuffXfermode PORTER_DUFF_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    int mWidth;
    int mHeight;
    Drawable mMaskDrawable;
    Paint mPaint;

    public ShapePostprocessor(Drawable maskDrawable, int width, int height) {
        mMaskDrawable = maskDrawable;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWidth = width;
        mHeight = height;
    }

    @Override
    public CloseableReference<Bitmap> process(
            Bitmap sourceBitmap,
            PlatformBitmapFactory bitmapFactory) {

        CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(
                mWidth,
                mHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Bitmap destBitmap = bitmapRef.get();
            process(destBitmap, sourceBitmap);
            // The clone is the reference handed to the caller, and the finally block closes the
            // local one, so exactly one live reference leaves this method.
            return CloseableReference.cloneOrNull(bitmapRef);
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        int version = Build.VERSION.SDK_INT;
        boolean useAlpha8Mask = false;
        // Only on API level 19 is the mask allocated as ALPHA_8, which stores alpha alone. Every
        // other level uses ARGB_8888.
        if (version == 19) {
            useAlpha8Mask = true;
        }
        Bitmap mask = Bitmap.createBitmap(destBitmap.getWidth(), destBitmap.getHeight(), useAlpha8Mask? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas();
        maskCanvas.setBitmap(mask);
        // The drawable is stretched over the whole mask, so its shape scales with the target size.
        mMaskDrawable.setBounds(0, 0, mask.getWidth(), mask.getHeight());
        mMaskDrawable.draw(maskCanvas);
        Canvas destCanvas = new Canvas(destBitmap);

        // Reset clears the DST_IN xfermode that the previous call left on the shared paint.
        // Without it, the source would be composited against an empty bitmap.
        mPaint.reset();
        // The source is scaled to the target without keeping its aspect ratio. For example, a
        // 400×200 source drawn into 100×100 shrinks 4× horizontally and 2× vertically.
        destCanvas.drawBitmap(
                sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight()),
                mPaint);
        mPaint.setFilterBitmap(false);

        mPaint.setXfermode(PORTER_DUFF_XFERMODE);
        destCanvas.drawBitmap(
                mask,
                0,
                0,
                mPaint);
        // The mask is only used inside this call, so its pixel memory is freed at once.
        mask.recycle();
    }

    @Override
    public String getName() {
        return "ChatImage postprocessor";
    }
}
