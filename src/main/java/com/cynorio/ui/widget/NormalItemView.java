/*
 * A list-row view that shows an avatar, name, time, preview text, reply text, unread badge, sound
 * button and status icons, with setters that each update their own children. Preview and reply
 * text are fitted by hand: the text is set, then once the TextView has a width it is set again,
 * ellipsized with TextUtils.ellipsize to one line for the preview or about two lines for the
 * reply. When the view has not been laid out yet, a global layout listener defers that step and
 * removes itself afterwards. Cached strings such as m_strLeft, m_strRight, replyLeft and
 * replyRight let several setters skip unchanged values.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DateUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.StringUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class NormalItemView extends RelativeLayout {

	private boolean isSound = false;
	private SimpleDraweeView m_ivAvatar;
	private ImageView head;
	private ImageView m_ivBusiness;
	private ImageView m_ivSex;
	private ImageView bozhuIcon;
	private TextView m_Age;
	private View mVSex_Age;

	private LinearLayout ly_TimeDistance;
	private TextView tv_Time;
	private TextView tv_Distance;

	private SoundButton m_ivSound;
	private TextView m_TopLeftText;

	private TextView m_TopRightText;
	private ImageView vipIcon;
	private TextView m_DraftText;
	private TextView m_BottomText;
	private TextView replyText;
	private TextView m_msgNum;
	private int m_iMsg = 0;
	private String m_strLeft = null;
	private String m_strRight = null;
	private String m_strBottom = null;
	private View mVarrow = null;
	private View mVBorder = null;
	private View mVRoot = null;

	public NormalItemView(Context context) {
		super(context);
		init(context);
	}

	public NormalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout is inflated into this view with attachToRoot true, so every child is looked up by
	 * id here. The setters dereference these fields without null checks.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_normal_tem, this,
				true);
		mVRoot = findViewById(R.id.root);
		m_ivAvatar = (SimpleDraweeView) findViewById(R.id.ivAvatar);
		head = (ImageView) findViewById(R.id.ivHead);
		mVSex_Age = findViewById(R.id.lySex_Age);
		m_ivBusiness = (ImageView) findViewById(R.id.business);
		m_ivSex = (ImageView) findViewById(R.id.sex);
		m_Age = (TextView) findViewById(R.id.tvAge);
		m_ivSound = (SoundButton) findViewById(R.id.sound);
		m_TopLeftText = (TextView) findViewById(R.id.tvName);
		m_BottomText = (TextView) findViewById(R.id.tvText);
		replyText = (TextView) findViewById(R.id.replyText);
		m_DraftText = (TextView) findViewById(R.id.draft);
		m_TopRightText = (TextView) findViewById(R.id.tvTime);

		ly_TimeDistance = (LinearLayout) findViewById(R.id.lyTime_Diatance);
		tv_Time = (TextView) findViewById(R.id.persontime);
		tv_Distance = (TextView) findViewById(R.id.persondistance);

		m_msgNum = (TextView) findViewById(R.id.msg_num);
		mVarrow = findViewById(R.id.arrow);
		mVBorder = findViewById(R.id.border);
		vipIcon = (ImageView) findViewById(R.id.vip_icon);

		bozhuIcon = (ImageView) findViewById(R.id.bozhuIcon);
	}

	public void setBorderVisible(boolean bVisble) {
		if (bVisble) {
			mVBorder.setVisibility(View.VISIBLE);
		} else {
			mVBorder.setVisibility(View.GONE);
		}
	}

	/**
	 * For message rows only the arrow is hidden. Other rows show the border, get 8dp horizontal
	 * padding on the root and an 8dp top margin on the avatar.
	 */
	public void setIsMsgItem(boolean bSetMsg) {
		int dp8 = DisplayUtil.dip2px(8);
		if (bSetMsg) {
			mVarrow.setVisibility(View.GONE);
		} else {
			mVBorder.setVisibility(View.VISIBLE);
			mVRoot.setPadding(dp8, 0, dp8, 0);

			if (null != m_ivAvatar) {
				RelativeLayout.LayoutParams layoutParams=(LayoutParams) m_ivAvatar.getLayoutParams();
				layoutParams.topMargin=DisplayUtil.dip2px(8);
			    m_ivAvatar.setLayoutParams(layoutParams);
			}
		}
	}

	public void showSex() {
		mVSex_Age.setVisibility(View.VISIBLE);
	}

	public void setAvatar(int resid) {
		m_ivAvatar.setImageResource(resid);
	}

	/**
	 * Shows a local resource in a separate ImageView in place of the remote avatar and hides the
	 * arrow.
	 */
	public void setHead(int resid) {
		mVarrow.setVisibility(View.GONE);
		m_ivAvatar.setVisibility(View.GONE);
		head.setVisibility(View.VISIBLE);
		head.setImageResource(resid);
	}

	public void setAvatar(String strUrl) {
		ImageLoaderHelper.displayImage(strUrl, m_ivAvatar);
	}

	/**
	 * An empty name is ignored and the previous name stays. An identical name is skipped so emoji
	 * conversion does not run again.
	 */
	public void setTopLeftText(String left) {
		if (StringUtil.isEmpty(left))
			return;
		if (TextUtils.equals(left, m_strLeft))
			return;
		FaceConvertUtil.setTextKeepEmoji(m_TopLeftText, left);
		m_strLeft = left;
	}

	public TextView getTopLeftText() {
		return m_TopLeftText;
	}

	public TextView getTopRightText() {
		return m_TopRightText;
	}

	/**
	 * Shared by setBottomText and set_draft_text. resetBottomText removes it only once the bottom
	 * text has a nonzero width, so it may run over several layout passes.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			resetBottomText();
		}
	};

	/**
	 * Newlines become spaces and the text is cut to 150 chars, so a 200-char message keeps its
	 * first 150. A nonzero line count means the TextView was already laid out, so fitting runs at
	 * once. Otherwise the listener is added before setText, so the layout pass that setText
	 * triggers reaches it.
	 */
	public void setBottomText(String bottom) {
		bottom = bottom.replaceAll("\n", " ");
		if (bottom.length() > 150) {
			bottom = bottom.substring(0, 150);
		}

		// Clears the draft slot so an earlier [草稿] label does not stay next to a normal message.
		m_DraftText.setText("");
		if (m_BottomText.getLineCount() != 0) {
			FaceConvertUtil.setTextKeepEmoji(m_BottomText, bottom, "1");
			resetBottomText();
		} else {
			m_BottomText.getViewTreeObserver().addOnGlobalLayoutListener(
					onGlobalLayoutListener);
			FaceConvertUtil.setTextKeepEmoji(m_BottomText, bottom, "1");
		}
		m_strBottom = bottom;
	}

	private String replyLeft = "";
	private String replyRight = "";

	/**
	 * Hides the preview and draft lines and shows replyText, which is hidden again if both parts
	 * are empty. The same pair as last time returns early and leaves the shown text as it is.
	 */
	public void setReplyText(String left, String right) {
		m_DraftText.setVisibility(GONE);
		m_BottomText.setVisibility(GONE);
		replyText.setVisibility(VISIBLE);
		if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
			replyText.setVisibility(GONE);
			return;
		}
		if (TextUtils.equals(left, replyLeft)
				&& TextUtils.equals(right, replyRight)) {
			return;
		}
		// Checked before the text changes. A laid-out view is fitted right away, and the listener
		// is added in both cases, so the next layout pass fits it again and then removes itself.
		boolean isLaidOut = (replyText.getLineCount() != 0);
		replyText.getViewTreeObserver().addOnGlobalLayoutListener(
				replyGlobalListner);
		// Only right given uses the default text color, and only left given uses the setting-item
		// value color. When both are given they are joined with no separator and the color is left
		// unchanged.
		if (TextUtils.isEmpty(left)) {
			replyText.setTextColor(ContextCompat.getColor(CihiApp.getInstance(),
					R.color.default_textColor));
			FaceConvertUtil.setTextKeepEmoji(replyText, right);
		} else if (TextUtils.isEmpty(right)) {
			replyText.setTextColor(ContextCompat.getColor(CihiApp.getInstance(),
					R.color.textColorSettingItemValue));
			FaceConvertUtil.setTextKeepEmoji(replyText, left);
		} else {
			FaceConvertUtil.setTextKeepEmoji(replyText, left + right);
		}
		this.replyLeft = left;
		this.replyRight = right;
		if (isLaidOut) {
			doReplyView();
		}

	}

	/**
	 * Ellipsizes to twice the inner width minus one text size, which fits about two lines with
	 * room for the ellipsis. For example, width 300, padding 10+10 and text size 14 give 280*2-14
	 * = 546 px. toString drops any spans, so emoji conversion runs again on the cut text, using
	 * the same color rules as setReplyText from replyLeft and replyRight.
	 */
	public void doReplyView() {
		TextPaint textPaint = replyText.getPaint();
		int paddingLeft = replyText.getPaddingLeft();
		int paddingRight = replyText.getPaddingRight();
		int ellipsisWidth = (int) textPaint.getTextSize() * 1;
		// 最多显示两行
		int textWidth = (replyText.getWidth() - paddingLeft - paddingRight) * 2
				- ellipsisWidth;
		CharSequence ellipsize = TextUtils.ellipsize(replyText.getText(),
				textPaint, textWidth, TextUtils.TruncateAt.END);
		if (TextUtils.isEmpty(replyLeft)) {
			replyText.setTextColor(ContextCompat.getColor(CihiApp.getInstance(),
					R.color.default_textColor));
			FaceConvertUtil.setTextKeepEmoji(replyText, ellipsize.toString());
		} else if (TextUtils.isEmpty(replyRight)) {
			replyText.setTextColor(ContextCompat.getColor(CihiApp.getInstance(),
					R.color.textColorSettingItemValue));
			FaceConvertUtil.setTextKeepEmoji(replyText, ellipsize.toString());
		} else if (!TextUtils.isEmpty(replyLeft)
				&& !TextUtils.isEmpty(replyRight)) {
			FaceConvertUtil.setTextKeepEmoji(replyText, ellipsize.toString());
		}
	}

	/**
	 * Runs doReplyView on the next layout pass after setReplyText and then unregisters itself, so
	 * it fires once per registration.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener replyGlobalListner = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			doReplyView();
			replyText.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		}
	};

	/**
	 * Shows the given text in the draft slot, colored over its whole length, and clears the
	 * preview line. Empty input only clears the draft slot.
	 */
	public void setUnReadBurnBottomText(String bottom) {
		if (TextUtils.isEmpty(bottom)) {
			m_DraftText.setText("");
			return;
		}
		m_BottomText.setText("");
		SpannableString sp = new SpannableString(bottom);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#fe8301"));
		sp.setSpan(colorSpan, 0, bottom.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		m_DraftText.setText(sp);
	}

	/**
	 * Does nothing until the TextView has a width. It then fits the text to one line minus one
	 * text size for the ellipsis and sets it again with emoji conversion. For example, width 320,
	 * padding 8+8 and size 16 give 288 px. The listener is removed only on this path.
	 */
	private void resetBottomText() {
		if (m_BottomText.getWidth() > 0) {
			TextPaint textPaint = m_BottomText.getPaint();
			int paddingLeft = m_BottomText.getPaddingLeft();
			int paddingRight = m_BottomText.getPaddingRight();
			int ellipsisWidth = (int) textPaint.getTextSize() * 1;
			int textWidth = (m_BottomText.getWidth() - paddingLeft - paddingRight)
					* 1 - ellipsisWidth;
			CharSequence ellipsize = TextUtils.ellipsize(
					m_BottomText.getText(), textPaint, textWidth,
					TextUtils.TruncateAt.END);
			FaceConvertUtil.setTextKeepEmoji(m_BottomText,
					ellipsize.toString(), "1");
			m_BottomText.getViewTreeObserver().removeOnGlobalLayoutListener(
					onGlobalLayoutListener);
		}
	}

	/**
	 * Puts the [草稿] label in the draft slot and the draft in the preview line, fitted the same way
	 * as setBottomText, and resets m_strBottom to empty. Empty input only clears the preview line
	 * and leaves the label as it was.
	 */
	public void set_draft_text(String str) {
		if (TextUtils.isEmpty(str)) {
			m_BottomText.setText("");
			return;
		}
		m_strBottom = "";
		m_BottomText.requestFocus();
		m_DraftText.setText("[草稿]");
		if (m_BottomText.getLineCount() != 0) {
			FaceConvertUtil.setTextKeepEmoji(m_BottomText, str, "1");
			resetBottomText();
		} else {
			m_BottomText.getViewTreeObserver().addOnGlobalLayoutListener(
					onGlobalLayoutListener);
			FaceConvertUtil.setTextKeepEmoji(m_BottomText, str, "1");
		}
	}

	/**
	 * Null is ignored, and a string equal to the cached one skips setText.
	 */
	public void setTopRightText(String right) {
		if ((null != right) && !right.equals(m_strRight)) {
			m_TopRightText.setText(right);
			m_strRight = right;
		}
	}

	public void setTimeDistanceVisible(boolean bVisible) {
		ly_TimeDistance.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}

	public void setTimeText(String text) {
		if (text == null || text.equals("")) {
			tv_Time.setText("");
		}
		tv_Time.setText(text);
	}

	public void setTimeText(CharSequence text) {
		tv_Time.setText(text);
	}

	public void setDistanceText(String text) {
		if (!(TextUtils.isEmpty(text))) {
			tv_Distance.setText(text);
		}
	}

	public TextView getDistanceText() {
		return tv_Distance;
	}

	public void setDistanceText(CharSequence text) {
		tv_Distance.setText(text);
	}

	public ImageView getAvatar() {
		return m_ivAvatar;
	}

	public void setSex_Age(boolean isMale, String age) {
		m_Age.setText(age);
		if (isMale) {
			mVSex_Age.setBackgroundResource(R.drawable.shape_bg_boybg30);
			m_ivSex.setImageResource(R.drawable.male);
		} else {
			mVSex_Age.setBackgroundResource(R.drawable.shape_bg_girlbg30);
			m_ivSex.setImageResource(R.drawable.female);
		}
	}

	/**
	 * Visibility changes only when the flag differs from the cached isSound, which starts false.
	 * Until the first true call, the sound button keeps its layout visibility.
	 */
	public void setIsSound(boolean isSound) {
		if (this.isSound != isSound) {
			this.isSound = isSound;
			if (isSound) {
				m_ivSound.setVisibility(VISIBLE);
			} else {
				m_ivSound.setVisibility(GONE);
			}
		}
	}

	public boolean getIsSound() {
		return this.isSound;
	}

	public void setSoundSec(String sec) {
		m_ivSound.setSoundSec(sec);
	}

	public void setVoiceIdandType(String id, String voiceUrl,
			SoundButton.IdType idType) {
		m_ivSound.setVoiceIdandType(id, voiceUrl, idType);
	}

	public TextView getBottomTextView() {
		return m_BottomText;
	}

	/**
	 * Zero or a negative count hides the badge, and counts above 99 show as 99+, so 150 shows 99+.
	 * A count equal to the cached one changes nothing.
	 */
	public void setMsgNum(int iMsg) {
		if (m_iMsg != iMsg) {
			m_iMsg = iMsg;
			if (m_iMsg > 0) {
				m_msgNum.setVisibility(View.VISIBLE);
				m_msgNum.setText("" + ((m_iMsg < 100) ? m_iMsg : "99+"));
			} else {
				m_msgNum.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A nonempty time for which DateUtil.compareTime returns false shows the VIP icon and a
	 * theme-colored name. A true result or an empty time shows the default color with no icon.
	 */
	public void setVipState(String time) {
		if (!StringUtil.isEmpty(time)) {
			boolean isOver = DateUtil.compareTime(time);
			if (!isOver) {
				m_TopLeftText.setTextColor(getResources().getColor(
						R.color.cihitheme));
				vipIcon.setVisibility(VISIBLE);
			} else {
				m_TopLeftText.setTextColor(getResources().getColor(
						R.color.default_textColor));
				vipIcon.setVisibility(GONE);
			}
		} else {
			m_TopLeftText.setTextColor(getResources().getColor(
					R.color.default_textColor));
			vipIcon.setVisibility(GONE);
		}
	}

	/**
	 * Only the exact string 1 shows the icon. Null, empty and every other value hide it.
	 */
	public void setLiveStatus(String status) {
		// status 1直播中
		bozhuIcon.setVisibility(!TextUtils.isEmpty(status)
				&& status.equals("1") ? VISIBLE : GONE);
	}

}
