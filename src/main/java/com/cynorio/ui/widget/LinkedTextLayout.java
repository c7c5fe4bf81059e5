/*
 * Shows a post's text in the first TextView child and, when the text overflows the collapsed line
 * limit, shows a second TextView that toggles between a clipped view and the full text. setData
 * fills in the text, and once layout has run, initUnfold measures it to decide whether the toggle
 * appears. The measured state is reported per item id to OnCollapsChangeListener as 0, 1 or 2.
 * When a caller-supplied map already holds a state for the id, that state is applied directly and
 * measuring is skipped. Taps on the text go to OnLinkClickListener.
 */
package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.util.face.FaceConvertUtil;

import java.util.HashMap;
import java.util.Map;

public class LinkedTextLayout extends LinearLayout implements View.OnClickListener {
    public static final int DEFAULT_MAX_LINES = 3;// 默认的最大折叠行数
    private TextView mTvContent;
    private String mExpandStr;// 展开的文字
    private String mCollapseStr;// 收起的文字
    private TextView mTvToggle;
    private OnLinkClickListener mListener;
    private boolean mIsCollapsed = true;// 默认折叠
    private int mMaxCollapsedLines;// 折叠后的最大行数
    private BroadcastInfo info;
    private OnCollapsChangeListener listener;
    /**
     * Per-item states keyed by aid (0 no toggle, 1 collapsed, 2 expanded). A non-null entry makes
     * initUnfold skip measuring. The four-argument setData replaces this map with the caller's
     * map.
     */
    private Map<String, Integer> collapsedMap = new HashMap<>();
    /**
     * Key into collapsedMap and the id passed to the listener. It is only set by the four-argument
     * setData.
     */
    private String aid = "";
    public LinkedTextLayout(Context context) {
        super(context);
        initView(null);
    }

    public LinkedTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LinkedTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinkedTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Reads the line limit and the labels from XML attributes. With no attrs, as in the
     * one-argument constructor, mMaxCollapsedLines stays 0 and both labels stay null.
     */
    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinkedTextLayout);
            mMaxCollapsedLines = typedArray.getInt(R.styleable.LinkedTextLayout_maxCollapsedLines, DEFAULT_MAX_LINES);
            mExpandStr = typedArray.getString(R.styleable.LinkedTextLayout_expandText);
            mCollapseStr = typedArray.getString(R.styleable.LinkedTextLayout_collapseText);
            if (mExpandStr == null) {
                mExpandStr = "展开";
            }
            if (mCollapseStr == null) {
                mCollapseStr = "收起";
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // Child 0 must be the content and child 1 the toggle. A missing child or a child that
            // is not a TextView fails here and is rethrown as IllegalArgumentException.
            mTvContent = (TextView) getChildAt(0);
            mTvToggle = (TextView) getChildAt(1);
            mTvContent.setMaxLines(Integer.MAX_VALUE);
            mTvToggle.setOnClickListener(this);
            mTvContent.setOnClickListener(this);
        } catch (Exception e) {
            throw new IllegalArgumentException("必需有两个类型为TextView的子类");
        }
    }

    /**
     * Decides on the toggle from the measured layout, so it must run after the content has been
     * laid out with the current text.
     */
    private void initUnfold() {
        // A stored state for this id takes precedence, and measuring is skipped.
        if (collapsedMap != null && aid != null && collapsedMap.get(aid) != null)
            return;
        int lineCount = mTvContent.getLineCount();
        Layout layout = mTvContent.getLayout();
        if (layout != null && lineCount <= mMaxCollapsedLines && layout.getEllipsisCount(lineCount - 1) < 1) {
            mTvToggle.setVisibility(View.GONE);
            if (listener != null) {
                listener.onItemChange(aid, 0);
            }
        } else {
            // Applies the current mIsCollapsed flag to the label and the line limit, and reports 1
            // or 2.
            if (isCollapsed()) {
                mTvToggle.setText(R.string.full_text);
                mTvContent.setMaxLines(mMaxCollapsedLines);
                if (listener != null)
                    listener.onItemChange(aid, 1);
            } else {
                mTvToggle.setText(R.string.collapsed);
                mTvContent.setMaxLines(Integer.MAX_VALUE);
                if (listener != null)
                    listener.onItemChange(aid, 2);
            }
            mTvToggle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mTvToggle)) {
            // The current label, not mIsCollapsed, decides the direction: showing the collapse
            // label means the text is expanded, so this tap collapses it.
            if (TextUtils.equals(mTvToggle.getText().toString(), getContext().getString(R.string.collapsed))) {
                setIsCollapsed(true);
                mTvToggle.setText(R.string.full_text);
                mTvContent.setMaxLines(mMaxCollapsedLines);
                if (listener != null) {
                    listener.onItemChange(aid, 1);
                }
            } else {
                setIsCollapsed(false);
                mTvToggle.setText(R.string.collapsed);
                mTvContent.setMaxLines(Integer.MAX_VALUE);
                if (listener != null) {
                    listener.onItemChange(aid, 2);
                }
            }
        } else if (v.equals(mTvContent)) {
            // Taps on the text itself are forwarded and leave the fold state unchanged.
            if (mListener != null) {
                mListener.onTextClick(this, mTvContent);
            }
        }
    }

    public void setIsCollapsed(boolean isCollapsed) {
        mIsCollapsed = isCollapsed;
    }

    public boolean isCollapsed() {
        return mIsCollapsed;
    }

    public void setData(BroadcastInfo info) {
        setData(info, 0);
    }

    public void setData(BroadcastInfo info, int position) {
        setTag(R.id.tag_position, position);
        mTvContent.setEllipsize(TextUtils.TruncateAt.END);
        String content = info.getAppealcontent();
        FaceConvertUtil.replaceEmoji2Str(content);
        // Only when the shown text differs is a one-shot layout listener added. It removes itself
        // before calling initUnfold, so it runs once per text change, and the toggle stays hidden
        // until then.
        if (!TextUtils.equals(mTvContent.getText().toString(), content)) {
            mTvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initUnfold();
                }
            });
            mTvToggle.setVisibility(View.GONE);
            FaceConvertUtil.setTextKeepEmoji(mTvContent, info.getAppealcontent(), "1");
        }
    }

    /**
     * Binds an item to a shared state map and listener. With no stored state, it clips the text to
     * the limit, marks it collapsed and measures once in a one-shot pre-draw listener. With a
     * stored state, it applies that state directly.
     */
    public void setData(BroadcastInfo info, Map<String, Integer> collapsedMap, OnCollapsChangeListener listener, int position) {
        aid = info.getAid();
        this.info = info;
        this.collapsedMap = collapsedMap;
        this.listener = listener;
        setTag(R.id.tag_position, position);
        mTvContent.setEllipsize(TextUtils.TruncateAt.END);
        if (collapsedMap.get(aid) == null) {
            mTvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mTvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    initUnfold();
                    return true;
                }
            });
            mTvToggle.setVisibility(View.GONE);
            // Clipping before measuring means that overflowing text shows up as an ellipsized last
            // line, not as a line count above the limit.
            mTvContent.setMaxLines(mMaxCollapsedLines);
            setIsCollapsed(true);
        } else {
            // Stored values map as follows: 0 means no toggle, 1 means collapsed with the
            // full-text label, and 2 means expanded with the collapse label. Any other value
            // changes neither view.
            switch (collapsedMap.get(aid)) {
                case 0:
                    mTvToggle.setVisibility(View.GONE);
                    mTvContent.setMaxLines(mMaxCollapsedLines);
                    break;
                case 1:
                    mTvToggle.setVisibility(View.VISIBLE);
                    mTvToggle.setText(R.string.full_text);
                    mTvContent.setMaxLines(mMaxCollapsedLines);
                    break;
                case 2:
                    mTvToggle.setVisibility(View.VISIBLE);
                    mTvToggle.setText(R.string.collapsed);
                    mTvContent.setMaxLines(Integer.MAX_VALUE);
                    break;
            }
        }
        // The text is set after the listener or the stored state is in place, so the pre-draw pass
        // sees the new text.
        FaceConvertUtil.setTextKeepEmoji(mTvContent, info.getAppealcontent(), "1");
    }

    public interface OnLinkClickListener {
        void onTextClick(LinkedTextLayout linkedTextLayout, View textView);
    }

    public interface OnCollapsChangeListener {
        /**
         * @param state 0=没有更多 1=全文 2=收起
         */
        void onItemChange(String aid, int state);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mListener = listener;
    }
}
