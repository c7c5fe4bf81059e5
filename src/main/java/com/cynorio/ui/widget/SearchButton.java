/*
 * Shows a search button that, when tapped, slides a container view up until the button reaches
 * that container's top, then opens a search popup; dismissing the popup slides the container back
 * down. The container comes from the tag R.id.tag_parent_view on this button, and the slide
 * distance localY is measured on click and read by the inner animation on every frame. The isUp
 * flag links the chain: onClick starts the upward slide only while isUp is false, the animation
 * listener sets it and builds a fresh popup, and the dismiss listener clears it and plays the
 * reverse slide. Search type and message must be set before the click, since each new popup
 * receives them.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cynorio.R;
import com.cynorio.util.CommonUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SearchButton extends LinearLayout implements View.OnClickListener{

    /**
     * True from the end of the upward slide until the popup is dismissed; while true, a click
     * starts no second upward slide.
     */
    private boolean isUp = false;
    private SearchType searchType = SearchType.GROUP;
    private IMMessage message;
    private String text;
    private ImageTextButton imageTextButton;
    private SearchPopupWindow searchPopupWindow;
    /**
     * One instance serves both directions; it is reset and re-armed before each start.
     */
    private TranslateAnimation animation;
    /**
     * Length in milliseconds of each slide, shared by both directions.
     */
    private static long durationMillis = 200;
    //消息对象
    private Bundle forwardMsg = null;
    private View parent = null;
    private View parentView;

    public SearchButton(Context context) {
        this(context, null);
    }

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SearchButton);

            if (a != null) {
                text = a.getString(R.styleable.SearchButton_searchButtonText);
            }

            a.recycle();
        }

        // With a root and attachToRoot true, inflate returns that root, so parent is this view and
        // the lookup below searches its new children.
        parent = LayoutInflater.from(context).inflate(R.layout.widget_search_button, this, true);
        imageTextButton = (ImageTextButton)parent.findViewById(R.id.imageTextButton);

        // Only a non-empty attribute text replaces the text the layout gives imageTextButton.
        if (!TextUtils.isEmpty(text)) {
            imageTextButton.setText(text);
        }

        if (animation == null) {
            animation = new TranslateAnimation();
         }

        setOnClickListener(this);
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public void setText(String text) {
        this.text = text;

        if (!TextUtils.isEmpty(text)) {
            imageTextButton.setText(text);
        }

        // The popup exists only after the first opening, so earlier calls only change the stored
        // text that initPopWindow later applies as the hint.
        if (searchPopupWindow != null) {
            searchPopupWindow.setHint(text);
        }
    }

    private void initPopWindow() {
        // Runs on every opening, so each popup gets the current searchType, message and text.
        searchPopupWindow = new SearchPopupWindow(getContext(), searchType, message);
        searchPopupWindow.setHint(text);

        // Picks the empty-result hint per type: no matching groups, no matching contacts, or no
        // data for LOCATION.
        if (SearchType.GROUP == this.searchType) {
            searchPopupWindow.setEmptyHint("找不到相关群组");
        } else if (SearchType.CONTACTS == this.searchType) {
            searchPopupWindow.setEmptyHint("找不到相关联系人");
        } else if (SearchType.LOCATION == this.searchType) {
            searchPopupWindow.setEmptyHint("暂无数据");
        }

        searchPopupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Vertical distance in pixels from the container's top to this button's top, travelled by both
     * slide directions.
     */
    private int localY = 0;
    /**
     * Window position of the button at the last measurement; starts at {0, 0}.
     */
    private int[] lastLocation = new int[2];
    @Override
    public void onClick(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        int[] location = new int[2];
        this.getLocationInWindow(location);

        // Remeasures only when the button's window y has changed. Example: button at y 400 under a
        // container at y 100 gives localY 300, so the container rises 300 px and the button ends
        // at the container's top.
        if (location[1] != lastLocation[1]) {
            parentView = (View) getTag(R.id.tag_parent_view);
            // Without the tag the click does nothing.
            if(parentView == null)return;
            int [] parentLocation = new int[2];
            parentView.getLocationInWindow(parentLocation);
            lastLocation = location;
            localY = lastLocation[1] - parentLocation[1];
        }

        // Covers the case where the position is unchanged and no container was ever fetched.
        if (parentView == null) return;

        if (!isUp) {
            animation.reset();
            animation.setIsToUp(true);
            // Fill-after keeps the container shifted once the slide ends instead of letting it
            // snap back.
            animation.setFillAfter(true);
            animation.setDuration(durationMillis);
            animation.setAnimationListener(animationListener);
            parentView.startAnimation(animation);
        }
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isUp = true;
            // The popup is created and shown only after the slide finishes, so it appears over the
            // raised layout.
            initPopWindow();
            searchPopupWindow.showAsLocation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Only a dismiss that follows a finished upward slide plays the way back.
            if (isUp) {
                isUp = false;
                animation.reset();
                animation.setIsToUp(false);
                animation.setFillAfter(true);
                animation.setDuration(durationMillis);
                // Clearing the listener keeps the downward slide from reopening the popup when it
                // ends.
                animation.setAnimationListener(null);
                parentView.startAnimation(animation);
            }
        }
    };

    private class TranslateAnimation extends Animation {

        private boolean isToUp = true;

        public void setIsToUp(boolean isToUp){
            this.isToUp = isToUp;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            Matrix matrix = t.getMatrix();
            // Up moves the offset from 0 to -localY; down moves it from -localY back to 0, so each
            // starts where the other ended. With localY 300 at interpolated time 0.5, both give
            // -150.
            if(isToUp)
                matrix.postTranslate(0,-interpolatedTime*localY);
            else
                matrix.postTranslate(0,(interpolatedTime-1)*localY);
        }
    }
}
