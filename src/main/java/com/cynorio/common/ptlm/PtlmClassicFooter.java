/*
 * Shows the load-more footer as a progress bar and a text label that follow the states
 * PtlmFrameLayout reports. A reset shows the idle text and hides the progress bar. Prepare
 * switches to the loading text, and begin makes the progress bar visible. Custom texts given
 * through the chained setters replace the string resources whenever they are non-null.
 */
package com.cynorio.common.ptlm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynorio.R;

public class PtlmClassicFooter extends FrameLayout implements PtlmUIHandler {
    private ProgressBar mProgressBar;
    private TextView mTextView;

    private String loadingText, resetText;

    public PtlmClassicFooter(Context context) {
        super(context);
        initView(context, null);
    }

    public PtlmClassicFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PtlmClassicFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates the layout into this FrameLayout, so both lookups below depend on that layout
        // containing the progressBar and tv ids.
        View.inflate(context, R.layout.layout_load_more, this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTextView = (TextView) findViewById(R.id.tv);
        mProgressBar.setMax(100);
    }

    @Override
    public void onUIReset(PtlmFrameLayout layout) {
        // A null resetText, which is the default, falls back to the load_more resource. The same
        // rule applies to loadingText in onUILoadMorePrepare.
        if (resetText == null) {
            mTextView.setText(R.string.load_more);
        } else {
            mTextView.setText(resetText);
        }
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onUILoadMorePrepare(PtlmFrameLayout layout) {
        if (loadingText == null) {
            mTextView.setText(R.string.loading);
        } else {
            mTextView.setText(loadingText);
        }
    }

    @Override
    public void onUILoadMoreBegin(PtlmFrameLayout layout) {
        // Only the progress bar changes here, so the label keeps the loading text set during
        // prepare.
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onUILoadMoreComlete(PtlmFrameLayout layout) {

    }

    @Override
    public void onUIPositionChange(PtlmFrameLayout layout, boolean isUnderTouch, int status,
                                   PtlmIndicator indicator) {

    }

    /**
     * 设置加载文本
     *
     * @param loadingText 文本
     * @return 当前类
     */
    public PtlmClassicFooter setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        return this;
    }

    /**
     * 设置空闲文本
     *
     * @param resetText 文本
     * @return 当前类
     */
    public PtlmClassicFooter setResetText(String resetText) {
        this.resetText = resetText;
        // Unlike setLoadingText, this updates the label at once, so the new text appears even
        // before the next reset.
        mTextView.setText(resetText);
        return this;
    }
}
