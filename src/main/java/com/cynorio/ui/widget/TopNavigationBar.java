/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, caching its child views
 * and then applying XML attributes to them. The cached children are the left button and image,
 * title, right button and image, background view, bottom line and three containers. Every
 * constructor ends in init, which assigns a fallback id, inflates, looks up the children and only
 * then reads attributes, so the attribute code can use the cached views. After construction,
 * callers change the bar through getters that return those child views and through setters that
 * act on the same cached children instead of on the bar itself.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.face.FaceConvertUtil;

public class TopNavigationBar extends RelativeLayout
{	
	private Button leftButton;
	private ImageView leftImage;
	private Button btnRight= null;
	private ImageView imgBtnRight;
	private TextView tvTitle = null;
	private ImageView arrow;
	private View viewBg;
	private View bottomLine;
	private FrameLayout leftContiner,rightContiner;
	private RelativeLayout centerContiner;
	
	public TopNavigationBar(Context context)
	{
		this(context, null);
	}

	public TopNavigationBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TopNavigationBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		// Runs before inflation so that a bar declared without an android:id still gets a fixed
		// id; an id already set in XML is kept because getId then no longer returns NO_ID.
		setIdIfNoId();
		inflate(context, R.layout.widget_top_navigation_bar, this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftButton = (Button) findViewById(R.id.leftButton);
		btnRight = (Button) findViewById(R.id.btnTopBarRight);
		imgBtnRight = (ImageView) findViewById(R.id.imgBtnTopBarRight);
		tvTitle = (TextView) findViewById(R.id.tvTopBarTitle);
		// Fake bold is applied on the paint, so the title is drawn bold whatever typeface the
		// layout gives it.
		tvTitle.getPaint().setFakeBoldText(true);
		arrow = (ImageView) findViewById(R.id.type_top_arrow);
		viewBg = findViewById(R.id.view_bg);
		bottomLine = findViewById(R.id.bottomLine);
		leftContiner = (FrameLayout) findViewById(R.id.layout_left_continer);
		rightContiner = (FrameLayout) findViewById(R.id.layout_right_continer);
		centerContiner = (RelativeLayout) findViewById(R.id.centerContiner);
		// Attributes are read last because they change the visibility, text and backgrounds of the
		// views looked up above.
		initializeAttributes(context, attrs);
	}

	private void setIdIfNoId()
	{
		if (View.NO_ID == getId())
		{
			setId(R.id.topNavigationBar);
		}
	}
	
	public Button getLeftButton()
	{
		return leftButton;
	}
	
	public ImageView getLeftImage()
	{
		return leftImage;
	}

	public TextView getTitleTextView()
	{
		return tvTitle;
	}
	
	public Button getRightButton()
	{
		return btnRight;
	}
	
	public ImageView getRightImageButton()
	{
		return imgBtnRight;
	}
	
	/**
	 * 在需要动态改变标题时用到
	 */
	public void setTitleText(CharSequence text)
	{
		if (null != tvTitle)
		{
			// text must be non-null, since toString is called on it before the emoji-keeping
			// conversion.
			FaceConvertUtil.setTextKeepEmoji(tvTitle, text.toString(), "1");
		}
	}
	
	public ImageView getArrow() {
		return arrow;
	}
	
	public void setRightButtonText(CharSequence rightText)
	{
		if (null != btnRight)
		{
			btnRight.setText(rightText);
		}
	}
	
	public void setRightImageButtonResource(int resId)
	{
		if (null != imgBtnRight)
		{
			// Setting an icon also makes the image visible, so callers need no separate visibility
			// call.
			imgBtnRight.setVisibility(View.VISIBLE);
			imgBtnRight.setImageResource(resId);
		}
	}
	
	private void initializeAttributes(Context context, AttributeSet attrs)
	{
		if (null == attrs)
		{
			// A bar built in code passes null attrs and keeps the inflated layout's own text,
			// visibility and backgrounds.
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopNavigationBar);
		if (null != leftImage)
		{
			// The left image ends up GONE unless tnbLeftSrc supplies an image. When it does, the text
			// button is hidden and the image is shown in its place.
			leftImage.setVisibility(View.GONE);
			boolean leftVisibility = typedArray.getBoolean(R.styleable.TopNavigationBar_tnbLeftVisible, true);
			if(!leftVisibility) {
				leftImage.setVisibility(GONE);
			}
			// getResourceId returns 0 when the attribute is absent, so only a supplied drawable
			// replaces the background.
			int leftBgId = typedArray.getResourceId(R.styleable.TopNavigationBar_tnbLeftBackground, 0);
			if (0 != leftBgId)
			{
				leftImage.setBackgroundResource(leftBgId);
			}
			if (null != leftImage)
			{
				leftImage.setVisibility(View.GONE);
			}
			int leftImgButtonSrc = typedArray.getResourceId(R.styleable.TopNavigationBar_tnbLeftSrc, 0);
			if (0 != leftImgButtonSrc)
			{
				leftButton.setVisibility(View.GONE);
				leftImage.setVisibility(View.VISIBLE);
				leftImage.setImageResource(leftImgButtonSrc);
			}
		}
		// getText returns null when tnbLeftText is unset, so the left button shows no text.
		leftButton.setText(typedArray.getText(R.styleable.TopNavigationBar_tnbLeftText));
		/** 右部按钮 */
		if (null != btnRight)
		{
			// Visibility is only ever turned off here; a true or missing tnbRightVisible leaves
			// the layout's own visibility as it is.
			boolean rightVisibility = typedArray.getBoolean(R.styleable.TopNavigationBar_tnbRightVisible, true);
			if(!rightVisibility) {
				btnRight.setVisibility(GONE);
			}
			int rightBgId = typedArray.getResourceId(R.styleable.TopNavigationBar_tnbRightBackground, 0);
			if (0 != rightBgId)
			{
				btnRight.setBackgroundResource(rightBgId);
			}
			// As with the left button, a missing tnbRightText gives null and clears the text.
			btnRight.setText(typedArray.getText(R.styleable.TopNavigationBar_tnbRightText));
		}
		if (null != tvTitle)
		{
			// tnbTitleText takes priority. tnbTitle is used only when tnbTitleText is missing or empty.
			CharSequence titleTextValue = typedArray.getText(R.styleable.TopNavigationBar_tnbTitleText);
			if (null == titleTextValue || 0 == titleTextValue.length())
			{
				titleTextValue = typedArray.getText(R.styleable.TopNavigationBar_tnbTitle);
			}
			tvTitle.setText(titleTextValue);
			
			int titleBgId = typedArray.getResourceId(R.styleable.TopNavigationBar_tnbTitleBackground, 0);
			if (0 != titleBgId)
			{
				tvTitle.setBackgroundResource(titleBgId);
			}
			// A color value of 0 counts as unset, so a fully transparent title color given in XML
			// is not applied.
			int titleTextColor = typedArray.getColor(R.styleable.TopNavigationBar_tnbTitleTextColor, 0);
			if (0 != titleTextColor)
			{
				tvTitle.setTextColor(titleTextColor);
			}
		}
		// Recycling hands the TypedArray back to the framework, so it must not be read after this
		// line.
		typedArray.recycle();
	}




	@Override
	public void setBackgroundColor(int color) {
		// Only the inner background view is recolored, which lets setBackgroundAlpha fade this
		// color without fading the title or buttons.
		viewBg.setBackgroundColor(color);
	}
	
	public void  setBackgroundAlpha(float mFloat) {
		viewBg.setAlpha(mFloat);
	}
	
	
	/**
	 * INVISIBLE rather than GONE keeps the left container's space in the layout while hiding it.
	 */
	public void leftViewVisible(boolean visible) {
		if(visible) {
			leftContiner.setVisibility(View.VISIBLE);
		}else {
			leftContiner.setVisibility(View.INVISIBLE);
		}
	}
	
	public void reLoadRightView(View view) {
		// Removing first makes this a replacement: afterwards the container holds exactly the
		// given view.
		rightContiner.removeAllViews();
		rightContiner.addView(view);		 
	}
	
	public void hideBottomLine() {
		bottomLine.setVisibility(View.GONE);
	}

}
