/*
 * A vertical layout with a header image, a row of tab buttons and tabbed lists, which collapses
 * the header when the user drags up and expands it when the user drags down. onInterceptTouchEvent
 * uses the drag direction, the current tab's list position and the collapsed flag to decide
 * whether to take the gesture. onTouchEvent then either makes the header follow the finger at half
 * speed or snaps it fully up or down with ScrollAnimation. Every scroll offset is reported to the
 * listener together with a 0 to 1 fraction. The collapsed state is kept per tab in tabMap and
 * restored by setTabId. The attached PullToRefreshView is disabled while the header is collapsed,
 * so setPullToRefreshView must be called before any snap.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.cynorio.util.DisplayUtil;

import java.util.HashMap;

/**
 * Profile模块的LiearLayout
 */
public class ProfileLayout extends LinearLayout {

    private static final long ANIMATION_DURATION = 500;

    /**
     * Once true within a gesture, every later MOVE is intercepted until the next DOWN or UP clears
     * it.
     */
    private boolean canIntercept = false;
    /**
     * Heights in pixels. The collapsed scroll offset is ImageHeight - TopBarHeight, for example
     * 160dp, or 320px at density 2.
     */
    private int ImageHeight = DisplayUtil.dip2px(210);
    private int ButtonsHeight = DisplayUtil.dip2px(38);
    private int TopBarHeight = DisplayUtil.dip2px(50);

    /**
     * A view has no parent while its fields are set up, so this is null until setPullToRefreshView
     * assigns it.
     */
    private PullToRefreshView pullToRefreshView = (PullToRefreshView) getParent();

    /**
     * Scroll offset in pixels, from 0 when expanded to ImageHeight - TopBarHeight when collapsed.
     * Drags and every animation frame write it, and each snap starts from it.
     */
    private int mCurrentScrollY = 0;
    private Interpolator mDecelerateInterpolator;
    /**
     * 触发滑动事件的最短距离
     */
    private int mTouchSlop;
    private static final int INVALID_POINTER = -1;// 初始状态（无效的ID）
    private int mActivePointerId;

    /**
     * True while the header is collapsed or snapping to collapsed.
     */
    private boolean hasUp = false;
    /**
     * Set by a partial drag, so that lifting the finger snaps the header back down.
     */
    private boolean comeBack = false;
    private float mInitialMotionY;

    private AbsListView listViewone, listViewTwo, listViewThree;
    /**
     * Tabs 1 to 3 have lists registered through setListView. Tab 0 has none, so any vertical drag
     * past the slop is intercepted on it.
     */
    private int tabId = 0;
    private ScrollAnimation scrollAnimation;
    private OnProfileLayoutScrollListener onProfileLayoutScrollListener;
    /**
     * Keys are tab ids as strings "0" to "3", and values are "true" or "false" for the collapsed
     * state.
     */
    private HashMap<String, String> tabMap = new HashMap();

    public ProfileLayout(Context context) {
        super(context, null);
        init();
    }

    public ProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init the scroller and the four items.
     */
    private void init() {
        if (mDecelerateInterpolator == null) {
            mDecelerateInterpolator = new DecelerateInterpolator(2f);
        }
        if (scrollAnimation == null) {
            scrollAnimation = new ScrollAnimation();
        }
        // Only ids 0 to 3 are seeded, so setTabId accepts only those ids; any other id has no
        // entry.
        for(int i = 0;i < 4;++ i){
            tabMap.put("" + i,"false");
        }
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setTabId(int id) {
        tabId = id;
        // The snap starts from the current mCurrentScrollY, so switching tabs animates from
        // wherever the header is now.
        if(tabMap.get("" + tabId).equals("true"))scrollToUp();
        else scrollToDown();
    }

    /**
     * 设置PullToRefreshView的引用
     */
    public void setPullToRefreshView(PullToRefreshView ptrView) {
        pullToRefreshView = ptrView;
    }

    /**
     * 滑动到下拉之前
     */
    public void goDown() {
        scrollToDown();
    }

    /**
     * 注册关注Profile的监听器
     */
    public void setOnProfileLayoutScrollListener(OnProfileLayoutScrollListener listener) {
        onProfileLayoutScrollListener = listener;
    }

    /**
     * 响应ListView滑动的回调函数，便于Profile一起滑动
     */
    public interface OnProfileLayoutScrollListener {
        void onScroll(int y, float alpha);
    }

    /**
     * 判断是否在mainLayout上面
     */
    private boolean isOnMainChild(float y) {
        // Returns true when the touch starts below the visible header: below the top bar and
        // buttons when collapsed, or below the image and buttons when expanded. For example, at
        // density 2 the expanded boundary is (210+38)*2 = 496px.
        if (hasUp) {//在上面
            if (y > ButtonsHeight + TopBarHeight)
                return true;
        } else {//在下边
            if (y > ButtonsHeight + ImageHeight)
                return true;
        }
        return false;
    }

    /**
     * 获取触摸到的Y值，根据ActivePointerId的index获取activepointerId
     */
    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        // Returns -1 when the pointer is not in this event, and callers treat that as "no
        // position".
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        // 判断当前pointer是否为原始active ponter，如果是则选择另一个为active pointer
        if (pointerId == mActivePointerId) {
            // If the lifted pointer is at index 0, tracking moves to index 1; otherwise it moves
            // to index 0.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (canIntercept) {
                    return true;
                }
                if (mActivePointerId == INVALID_POINTER) {
                    return false;
                }
                final float y = getMotionEventY(ev, mActivePointerId);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - mInitialMotionY;
                // On list tabs, a downward pull is taken only while the header is collapsed and
                // the list is at its top or has fewer than 3 items. An upward push is taken only
                // while the header is expanded.
                if (tabId != 0) {
                    if (yDiff > mTouchSlop && hasUp) {
                        AbsListView currentList = null;
                        switch (tabId) {
                            case 1:
                                currentList = listViewone;
                                break;
                            case 2:
                                currentList = listViewTwo;
                                break;
                            case 3:
                                currentList = listViewThree;
                                break;
                        }

                        if (currentList != null) {
                            // A first visible position of 0 means the list's first item is on
                            // screen.
                            if (currentList.getCount() > 0 && currentList.getFirstVisiblePosition() == 0) {
                                canIntercept = true;

                            }
                            if (currentList.getCount() < 3) {
                                canIntercept = true;
                            }
                        }
                    } else if (-yDiff > mTouchSlop && !hasUp) {
                        canIntercept = true;
                    }
                } else {
                    // On tab 0, a drag past the slop in either direction is taken.
                    if (yDiff > mTouchSlop  || -yDiff > mTouchSlop) {
                        canIntercept = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Each gesture decides afresh; the first pointer becomes active and its y is the
                // reference for every later dy.
                canIntercept = false;
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                final float initialMotionY = getMotionEventY(ev, mActivePointerId);
                if (initialMotionY == -1) {
                    return false;
                }
                mInitialMotionY = initialMotionY;
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP: {
                canIntercept = false;
                mActivePointerId = INVALID_POINTER;
                break;
            }
        }

        // Returning true sends the rest of the gesture to onTouchEvent.
        return canIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_UP: {
                this.mActivePointerId = INVALID_POINTER;
                // The finger was lifted during a partial drag, so the header goes back to
                // expanded.
                if (comeBack) {
                    scrollToDown();
                }
                canIntercept = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new finger becomes active, but dy is still measured from the y recorded at
                // ACTION_DOWN.
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                if (activePointerIndex < 0) {
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, activePointerIndex);
                final float dy = y - mInitialMotionY;
                // Dragging down while expanded is consumed and does nothing. Dragging down while
                // collapsed snaps down once, which sets hasUp to false, so later moves take the
                // early return.
                if (dy > 0) {
                    comeBack = false;
                    if (!hasUp) {
                        return true;
                    }
                    scrollToDown();
                } else if (dy < 0 && !hasUp) {
                    // If the touch started on the content below the header, an upward drag
                    // collapses the header at once. Otherwise the header follows the finger.
                    if (isOnMainChild(mInitialMotionY)) {
                        scrollToUp();
                    } else {
                        // Half-speed follow. For example, a 200px upward drag gives an offset of
                        // 100, clamped to ImageHeight - TopBarHeight, which is 320 at density 2.
                        mCurrentScrollY = (int) ((-dy) / 2);
                        if (mCurrentScrollY > (ImageHeight - TopBarHeight)) {
                            mCurrentScrollY = ImageHeight - TopBarHeight;
                        }
                        scrollTo(0, mCurrentScrollY);
                        tellScroll(mCurrentScrollY);
                        comeBack = true;
                    }
                }
                break;
            }
        }

        // Always consumes, so this layout keeps the whole gesture once it has it.
        return true;
    }

    /**
     * 向ProfileScrollView传递当前的滑动距离
     */
    private void tellScroll(int y) {
        if (onProfileLayoutScrollListener != null) {
            // alpha is the collapsed fraction; for example, an offset of 160 out of 320 gives 0.5.
            onProfileLayoutScrollListener.onScroll(y, y / (float) (ImageHeight - TopBarHeight));
        }
    }

    /**
     * 设置三个回调的listview
     */
    public void setListView(int viewId, AbsListView listview) {
        // The ids match the tabId cases in onInterceptTouchEvent; other ids are ignored.
        switch (viewId) {
            case 1:
                listViewone = listview;
                break;
            case 2:
                listViewTwo = listview;
                break;
            case 3:
                listViewThree = listview;
                break;
        }
    }

    /**
     * 滑动到上端
     */
    private void scrollToUp() {
        hasUp = true;
        // The per-tab state is recorded before the animation runs, so a later setTabId sees the
        // target state even if the animation is interrupted.
        tabMap.put("" + tabId,"" + hasUp);
        pullToRefreshView.setEnabled(false);
        // reset is needed before the same Animation object can be started again, and
        // clearAnimation stops a snap that is still running.
        scrollAnimation.reset();
        scrollAnimation.setDistance(mCurrentScrollY);
        // Duration scales with the distance left. From an offset of 100 with ImageHeight 420, it
        // is 500*(420-100)/420, about 380ms; from 0 it is the full 500ms.
        scrollAnimation.setDuration((long) (ANIMATION_DURATION * (ImageHeight - mCurrentScrollY) / (float) ImageHeight));
        scrollAnimation.setInterpolator(mDecelerateInterpolator);
        scrollAnimation.setUp(true);
        clearAnimation();
        startAnimation(scrollAnimation);

    }

    /**
     * 滑动到下端
     */
    private void scrollToDown() {
        hasUp = false;
        tabMap.put("" + tabId,"" + hasUp);
        comeBack = false;
        scrollAnimation.reset();
        scrollAnimation.setDistance(mCurrentScrollY);
        // From an offset of 320 with ImageHeight 420, this is 500*320/420, about 380ms; from 0 it
        // is 0ms.
        scrollAnimation.setDuration((long) (ANIMATION_DURATION * mCurrentScrollY / (float) ImageHeight));
        scrollAnimation.setInterpolator(mDecelerateInterpolator);
        scrollAnimation.setUp(false);
        clearAnimation();
        startAnimation(scrollAnimation);
        pullToRefreshView.setEnabled(true);
    }

    /**
     * 滑动动画，系统Animation实现
     */
    class ScrollAnimation extends Animation {
        /**
         * The offset at which the snap starts.
         */
        private int distance = 0;
        private boolean isUp = true;

        public void setUp(boolean on) {
            isUp = on;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int tempY = 0;
            if (isUp) {
                // Moves from distance up to ImageHeight - TopBarHeight. For example, going from
                // 100 to 320 at interpolated time 0.5 gives 100 + 110 = 210.
                tempY = (int) ((ImageHeight - distance - TopBarHeight) * interpolatedTime) + distance;
            } else {
                // Moves linearly in interpolated time from distance down to 0.
                tempY = (int) (distance * (1 - interpolatedTime));
            }
            scrollTo(0, tempY);
            tellScroll(tempY);
            // Stored on every frame so that an interrupted snap, or the next one, starts from the
            // last drawn offset.
            mCurrentScrollY = tempY;
        }
    }

}
