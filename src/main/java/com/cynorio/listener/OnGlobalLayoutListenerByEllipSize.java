/*
 * After the first layout pass, cuts a TextView's text down to a given number of lines and places
 * "..." at the start, middle or end, following the view's ellipsize setting. The constructor lets
 * the view lay out one extra line so that an overflow can be detected. onGlobalLayout then trims
 * the text once.
 */
package com.cynorio.listener;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 布局完成后按最大行数截断TextView文本并添加省略号
 * 
 */
public class OnGlobalLayoutListenerByEllipSize implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView mTextView;

    private int mMaxLines;

    private static final String SUFFIX = "...";

    public OnGlobalLayoutListenerByEllipSize(TextView tv, int maxLines) {
        if (maxLines <= 0) {
            throw new IllegalArgumentException("maxLines不能小于等于0");
        }
        mTextView = tv;
        mMaxLines = maxLines;

        // One line more than the limit is allowed so that getLineCount can exceed mMaxLines when
        // the text is too long; with exactly mMaxLines the overflow would not show up.
        mTextView.setMaxLines(mMaxLines + 1);
        mTextView.setSingleLine(false);
    }

    public void onGlobalLayout() {
        // Removed first so the trimming runs only once, even though setText and append below cause
        // a new layout.
        mTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (mTextView.getLineCount() > mMaxLines) {
            // Character offset where the last permitted line ends; the index is mMaxLines - 1
            // because line indexes start at 0.
            int end = mTextView.getLayout().getLineEnd(mMaxLines - 1);
            CharSequence text = mTextView.getText();
            CharSequence show = text;
            String elipSize = SUFFIX;
            try {
                // Drops four characters, the suffix length plus one, to make room for "...".
                // Example: if line mMaxLines-1 ends at offset 40, the first 36 characters are kept
                // and the result is 39 characters long. If end is under 4, the call throws and the
                // full text is shown without a suffix.
                show = text.subSequence(0, end - (SUFFIX.length() + 1));
            } catch (Exception e) {
                show = mTextView.getText();
                elipSize = "";
            }
            TextUtils.TruncateAt type = mTextView.getEllipsize();
            if (type == TextUtils.TruncateAt.START) {
                mTextView.setText(elipSize);
                mTextView.append(show);
            } else if (type == TextUtils.TruncateAt.MIDDLE) {
                // For MIDDLE, the kept text is split at its midpoint; for example, 36 characters
                // become 18, then the suffix, then the other 18.
                mTextView.setText(show.subSequence(0, show.length() / 2));
                mTextView.append(elipSize);
                mTextView.append(show.subSequence(show.length() / 2, show.length()));
            } else {
                // END, MARQUEE and no ellipsize setting all land here and put the suffix at the
                // end.
                mTextView.setText(show);
                mTextView.append(elipSize);
            }
        }
    }

}
