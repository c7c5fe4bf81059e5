/*
 * Shows one image through a single Matrix. fitImage resets the matrix to a centered fit. Every
 * double-tap, pinch and drag then posts its change onto that same matrix, and applyMatrix
 * re-centers or clamps the result to the view's edges. zoom is the multiple over the fitted size,
 * kept between 1 and MAX_SCALE. It decides whether dragging works and whether the parent may
 * intercept touches. The screen sizes from the setters are used only while the view has no size
 * yet.
 */
package com.cynorio.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放拖动的大图：图片先按屏幕等比居中显示，双指缩放(1-4倍)、双击放大/还原、放大后拖动，
 * 单击回调 DragImageViewOnClickListener
 */
public class DragImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Activity mActivity;
    private int screenW;
    private int screenH;
    /**
     * Scale that fits the drawable inside the view; zoom multiplies on top of it, so the matrix's
     * total scale is baseScale times zoom.
     */
    private float baseScale = 1f;
    private float zoom = 1f;
    private DragImageViewOnClickListener clickListener;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Returns early here because the view has no size yet and the screen sizes are still 0;
        // fitImage runs again from setImageDrawable and onSizeChanged.
        fitImage();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap toggles: when zoomed in, the factor 1/zoom lands exactly on 1;
                // otherwise the image doubles around the tap point, e.g. zoom 1 becomes 2, and 2.5
                // returns to 1.
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only happens while zoomed in; at zoom 1 the image already fits and
                // applyMatrix would re-center it anyway.
                if (zoom > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setScreen_W(int screenW) {
        this.screenW = screenW;
    }

    public void setScreen_H(int screenH) {
        this.screenH = screenH;
    }

    public void setDragImageViewOnClickListener(DragImageViewOnClickListener listener) {
        this.clickListener = listener;
    }

    /** 单击 */
    protected void onSingleTap() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** 按控件(还没布局时按屏幕)大小等比缩放并居中 */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // ImageView的构造函数设置xml里的图片时，本类的字段还没有初始化
        if (matrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Before layout getWidth() is 0, so the size from setScreen_W/setScreen_H is used instead;
        // if neither is known, the fit waits for onSizeChanged.
        int w = getWidth() > 0 ? getWidth() : screenW;
        int h = getHeight() > 0 ? getHeight() : screenH;
        if (w <= 0 || h <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The smaller ratio keeps the whole image visible: a 1000x500 image in a 500x800 view gets
        // ratios 0.5 and 1.6. It takes 0.5 and is drawn 500x250, with 275 px above and below.
        baseScale = Math.min(w / (float) dw, h / (float) dh);
        zoom = 1f;
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((w - dw * baseScale) / 2f, (h - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target is clamped first and the factor recomputed, so the matrix gets only the
        // allowed part: at zoom 3 a pinch factor of 2 targets 6, clamps to 4 and posts 4/3.
        float target = Math.max(1f, Math.min(zoom * factor, MAX_SCALE));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** 图片比控件小时居中，比控件大时不留空边 */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // On each axis a smaller image is centered, and a larger one is shifted just enough to
        // close a gap at one edge. For example, an image 1200 px wide whose left edge is at 50
        // moves by -50.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时不让父布局(如拖动关闭)抢走手势
        if (getParent() != null) {
            // While zoomed, or while more than one finger is down, the parent may not intercept;
            // at zoom 1 with one finger it can take the gesture over.
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    public interface DragImageViewOnClickListener {
        void onClick();
    }
}
