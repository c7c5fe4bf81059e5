/*
 * Top bar holding an avatar, a name and a back button, inflated from widget_topbar_broadcast by
 * the three-argument constructor that the other two delegate to. Callers take the back and avatar
 * views to attach their own handlers, and set the name and image through the two setters.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class BroadcastTopBar extends RelativeLayout {

	private SimpleDraweeView avatar;

	private TextView name;

	private ImageView back;

	public BroadcastTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.widget_topbar_broadcast, this);

		name = (TextView) findViewById(R.id.name);
		back = (ImageView) findViewById(R.id.back);
		avatar = (SimpleDraweeView) findViewById(R.id.avatar);
	}

	public BroadcastTopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BroadcastTopBar(Context context) {
		this(context, null, 0);
	}

	public ImageView getBack() {
		return back;
	}

	public SimpleDraweeView getAvatar() {
		return avatar;
	}

	public void setName(String nameStr) {
		// Goes through FaceConvertUtil.setTextKeepEmoji rather than TextView.setText.
		FaceConvertUtil.setTextKeepEmoji(name, nameStr);
	}

	public void setAvatar(String avatarUrl) {
		// Fresco's SimpleDraweeView loads the image from the URL string itself.
		avatar.setImageURI(avatarUrl);
	}
}
