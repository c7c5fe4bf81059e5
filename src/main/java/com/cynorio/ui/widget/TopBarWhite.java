/*
 * A title bar that inflates a layout with a title, optional left and right images and an optional
 * right text. It is configured from styled attributes, and getters expose the views so the content
 * can be changed later.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;

public class TopBarWhite extends RelativeLayout {
    private ImageView leftImageView;
    private TextView rightTextView;
    private TextView titleTextView;
    private ImageView rightImageView;

    public TopBarWhite(Context context) {
        this(context, null);
    }

    public TopBarWhite(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.widget_topbar_white, this);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        leftImageView = (ImageView) findViewById(R.id.leftImageView);
        rightImageView = (ImageView) findViewById(R.id.rightImageView);

        initializeAttributes(context, attrs);
    }

    private void initializeAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarWhite);

        // The title is always set, and a missing attribute leaves it empty. It is drawn with fake
        // bold text.
        CharSequence title = a.getText(R.styleable.TopBarWhite_tbwTitle);
        titleTextView.setText(title);
        titleTextView.getPaint().setFakeBoldText(true);

        CharSequence rightText = a.getText(R.styleable.TopBarWhite_tbwRightText);
        // The right text and right image are made visible only when they are given. Otherwise
        // their visibility stays as the layout defines it.
        if (rightText != null && rightText.length() > 0) {
            rightTextView.setText(rightText);
            rightTextView.setVisibility(View.VISIBLE);
        }

        int rightImage = a.getResourceId(R.styleable.TopBarWhite_tbwRightImage, 0);
        if (rightImage != 0) {
            rightImageView.setImageResource(rightImage);
            rightImageView.setVisibility(View.VISIBLE);
        }

        int leftImage = a.getResourceId(R.styleable.TopBarWhite_tbwLeftImage, 0);
        // The left image is replaced only when a resource is given, where 0 means none and the
        // layout's image stays. It is shown unless tbwShowLeft is false.
        if (leftImage != 0) {
            leftImageView.setImageResource(leftImage);
        }

        boolean isShowLeft = a.getBoolean(R.styleable.TopBarWhite_tbwShowLeft, true);
        leftImageView.setVisibility(isShowLeft ? View.VISIBLE : View.GONE);

        // The TypedArray must be recycled after use, and every value read above has already been
        // applied.
        a.recycle();
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleText(String titleText) {
        titleTextView.setText(titleText);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * Also makes the image visible, because initializeAttributes() shows it only when
     * tbwRightImage is set.
     */
    public void setRightImageViewResource(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(VISIBLE);
    }
}
