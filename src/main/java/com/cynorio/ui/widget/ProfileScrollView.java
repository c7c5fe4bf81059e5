/*
 * A NestedScrollView with a header image that stretches when pulled down at the top and springs
 * back when released. initHead scales the bitmap with a matrix to cover an area the width of the
 * screen and 360dp high. A downward drag that starts while the image top is on screen grows both
 * the image and its layout by half the drag, up to MAX_SCALE, pivoting at the top centre. On
 * release, mHandler shrinks the stretch every 20ms until it reaches zero and then restores the
 * default matrix. Scroll, down and up events go to ProfileScrollListener, plus one extra onUp
 * 500ms after scrolling stops while no finger is down.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.util.DisplayUtil;

/**
 * 个人主页的ScrollView
 */
public class ProfileScrollView extends NestedScrollView {
    /**
     * Message codes handled by mHandler.
     */
    private final int BACK_SCALE = 0;
    private final int CHANGE_HEAD = 1;
    private final int CNACLE_SCROLL = 2;// 取消滚动
    private final int CHECK_UP = 3;
    private int mImageId;
    private Bitmap bmp;// 默认设置的背景图片

    private boolean isHaveHead = false;

    private View headerView;
    private ImageView imageView;

    private ProfileScrollListener profileScrollListener;

    /**渲染后的图片高度**/
    private float imgWidth, imgHeight;
    /**
     * The last downward drag in pixels while stretching; the spring-back loop shrinks it.
     */
    private float pullDistance = 0.0f;
    /**
     * While this is true, a new touch-down goes straight to the scroll view without starting a
     * stretch.
     */
    private boolean isBacking = false;
    private Matrix matrix = new Matrix();
    /**
     * Image matrix at touch-down. Each move rescales from it, so scaling does not add up across
     * events.
     */
    private Matrix currentMatrix = new Matrix();
    /**
     * The fitted matrix from initHead, restored when the spring-back ends.
     */
    private Matrix defaultMatrix =  new Matrix();
    private int mode = 0;
    // 拖动事件
    private final int MODE_DRAG = 1;
    private PointF startPoint = new PointF();
    /**
     * The cover area: the screen width by 360dp.
     */
    private final float viewWidth = DisplayUtil.getWidth();
    private final float viewHeight = DisplayUtil.dip2px(360);
    /**
     * Stretching stops once imgHeight + dy/2 would exceed 1.3*imgHeight, which means once dy
     * exceeds 0.6*imgHeight.
     */
    private final float MAX_SCALE = 1.3f;

    private boolean isActionUp = true;
    public ProfileScrollView(Context context) {
        this(context, null);
    }

    public ProfileScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // headerView is still null here, so initHead returns at once; the image is applied after
        // setHeadView and a later setImageId or setImageBitmap.
        setImageId(R.drawable.ic_default_image_normal);
    }

    /**
     * 设置默认图片id
     */
    public void setImageId(int imageId) {
        mImageId = imageId;
        bmp = BitmapFactory.decodeResource(getResources(), mImageId);
        initHead();
    }

    /**
     * 设置默认图片bitmap
     */
    public void setImageBitmap(Bitmap bmp) {
        this.bmp = bmp;
        initHead();
    }

    public void setHeadView(View head) {
        headerView = head;
        // The header must contain a view with the id imageView, which initHead and the touch
        // handling use.
        imageView = (ImageView) headerView.findViewById(R.id.imageView);
    }

    private void initHead() {
        isHaveHead = false;
        if (headerView == null) {
            return;
        }

        if (bmp != null) {
            float bmpWidth = bmp.getWidth();
            float bmpHeight = bmp.getHeight();
            float scale = 0.0f;
            // Cover scaling. A bitmap narrower than the area's aspect is scaled to the width,
            // otherwise to the height. For example, 1000x500 into 1080x720 compares 2 with 1.5, so
            // the scale is 720/500 = 1.44, giving 1440x720.
            if (bmpWidth / bmpHeight < viewWidth / viewHeight) {
                scale = viewWidth / bmpWidth;
            } else {
                scale = viewHeight / bmpHeight;
            }
            matrix.reset();
            matrix.postScale(scale, scale, 0, 0);
            defaultMatrix.set(matrix);

            imgHeight = bmpHeight * scale;
            imgWidth = bmpWidth * scale;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);

            imageView.setLayoutParams(params);
            imageView.setImageBitmap(bmp);
            imageView.setImageMatrix(matrix);

        } else {
            return;
        }

        isHaveHead = true;
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_SCALE:
                    // Same half-drag factor as during a move. For example, pullDistance 200 with
                    // imgHeight 720 gives 820/720, about 1.14.
                    float values = ((pullDistance / 2) + imgHeight) / imgHeight;
                    if (pullDistance > 0) {
                        isBacking = true;
                        matrix.set(currentMatrix);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                (int) (imgWidth * values), (int) (imgHeight * values));
                        imageView.setLayoutParams(params);
                        matrix.postScale(values, values, viewWidth / 2, 0);
                        imageView.setImageMatrix(matrix);
                        // Halves and subtracts one every 20ms. From 200 this runs 99, 48.5, 23.25,
                        // 10.6, 4.3, 1.16, -0.42, which is seven scaled frames and then a reset.
                        pullDistance = pullDistance / 2;
                        pullDistance = pullDistance - 1;
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 20);
                    } else {
                        // The last step restores the fitted size and matrix exactly.
                        pullDistance = 0.0f;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imgWidth,
                                (int) imgHeight);
                        imageView.setLayoutParams(params);
                        matrix.set(defaultMatrix);
                        imageView.setImageMatrix(matrix);
                        isBacking = false;

                    }
                    break;
                case CHANGE_HEAD:
                    initHead();
                    break;
                case CNACLE_SCROLL:
                    // Reports onUp only when no finger is down, for example after a fling comes to
                    // rest.
                    if(isActionUp && profileScrollListener!=null)profileScrollListener.onUp();
                    break;
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (profileScrollListener != null) {
            profileScrollListener.onScroll();
        }

        // Debounce: every scroll change restarts the 500ms delay, so the message fires only once
        // scrolling has stopped.
        mHandler.removeMessages(CNACLE_SCROLL);
        mHandler.sendEmptyMessageDelayed(CNACLE_SCROLL, 500);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The stretch handling sees every event, including those the scroll view later hands to a
        // child. The return value comes only from super.
        onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isActionUp = false;
                if (isBacking) {
                    return super.onTouchEvent(ev);
                }
                if(profileScrollListener!=null)profileScrollListener.onDown();
                int[] leftTop = { 0, 0 };
                imageView.getLocationInWindow(leftTop);
                int top = leftTop[1];
                // Drag mode starts only when the image top is at or below the window top, that is,
                // when the header is not scrolled off.
                if (top >= 0) {
                    mode = MODE_DRAG;

                    currentMatrix.set(imageView.getImageMatrix());
                    startPoint.set(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                isActionUp = false;
                if (mode == MODE_DRAG) {
                    if(profileScrollListener!=null)profileScrollListener.onScroll();
                    float dy = ev.getY() - startPoint.y; // 得到y轴偏移量

                    // For example, dy 200 with imgHeight 720 gives a factor of (100+720)/720,
                    // about 1.14.
                    float values = (dy / 2 + imgHeight) / imgHeight;
                    if (imgHeight + (dy / 2) <= imgHeight * MAX_SCALE) {
                        matrix.set(currentMatrix);
                        // Upward moves leave the image alone, and pullDistance keeps its last
                        // downward value.
                        if (dy > 0) {
                            pullDistance = dy;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    (int) (imgWidth * values), (int) (imgHeight * values));
                            imageView.setLayoutParams(params);
                            // The pivot is at the top centre, so the image grows downward and
                            // evenly to both sides.
                            matrix.postScale(values, values, viewWidth / 2, 0);
                            imageView.setImageMatrix(matrix);
                        }

                    }

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends drag mode for the rest of the gesture.
                mode = 0;
                isActionUp = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(profileScrollListener!=null)profileScrollListener.onUp();
                // Starts the spring-back. If nothing was pulled, the first message only restores
                // the defaults.
                mHandler.sendEmptyMessage(BACK_SCALE);
                isActionUp = true;
                mode = 0;
                isActionUp = true;
                break;

            default:
                break;
        }
        // Events are always passed on, so normal nested scrolling continues alongside the stretch.
        return super.onTouchEvent(ev);
    }
    public void setProfileScrollListener(ProfileScrollListener profileScrollListener){
        this.profileScrollListener = profileScrollListener;
    }

    /***
     * 界面滚动监听
     */
    public interface ProfileScrollListener{
        void onScroll();
        void onUp();
        void onDown();

    }
}
