/*
 * Full-screen popup holding the search field the user types in, a clear button, a cancel label, a
 * progress bar and a swappable search view. Each text change first updates the clear button and
 * background, then is forwarded to the single outside TextWatcher set by setTextChangedListener.
 * Cancel dismisses the popup and calls back into the owning ISearchView to collapse it, so popup
 * and owner reference each other.
 */
package com.cynorio.ui.widget.searchView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ReboundHelper;
import com.cynorio.common.TextWatcherAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class SearchWindow extends PopupWindow {
    private final  View        mWindowView;
    private final  ViewGroup   mSearchContainer;

    /**
     * The owner, called back when cancel is clicked.
     */
    private final  ISearchView searchView;

    /**
     * The search view currently added, kept so the next one can replace it.
     */
    private View          mSearchView;
    private EditText      etSearch;
    private TextView      tvControl;
    private TextWatcher   mWatcher;
    private Context       context;

    private final View mBtnClear;
    private ProgressBar progressBar;

    public SearchWindow(Context context, final ISearchView searchView) {
        this.context = context;
        this.searchView = searchView;

        mWindowView = View.inflate(context, R.layout.widget_search_window, null);

        //弹出窗口子容器
        mSearchContainer = (ViewGroup) mWindowView.findViewById(R.id.search_container);
        mSearchContainer.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) mWindowView.findViewById(R.id.progressBar);

        //搜索框
        LinearLayout layoutSearchBox = (LinearLayout) mWindowView.findViewById(R.id.layout_search_box);
        // The popup's search box starts at END_COLOR, the color the inline box fades to in
        // expand().
        layoutSearchBox.setBackgroundColor(ISearchView.END_COLOR);
        etSearch = (EditText) layoutSearchBox.findViewById(R.id.et_search);
        tvControl = (TextView) layoutSearchBox.findViewById(R.id.tv_cancel);

        mBtnClear = mWindowView.findViewById(R.id.iv_clear);
        // Clearing the text fires onTextChanged below, which hides this button again.
        ReboundHelper.reboundView(mBtnClear, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });
        //设置属性
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.pop_anim_fadestyle);
        // Focusable so the popup's field can take keyboard input; outside-touchable so the popup
        // is told of touches outside its window.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(mWindowView);

        update();

        //显示软键盘
        showSoftInput();


        //监听事件
        etSearch.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.beforeTextChanged(charSequence, i, i1, i2);
                if (mWatcher != null) {
                    mWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (mWatcher != null) {
                    mWatcher.afterTextChanged(editable);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int lengthBefore, int i2) {
                // Any text shows the clear button and a white background; empty text hides the
                // button and sets the translucent background. This runs before the outside watcher
                // is called.
                if (etSearch.getText().toString().length() > 0) {
                    mBtnClear.setVisibility(View.VISIBLE);
                    mSearchContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    mBtnClear.setVisibility(View.GONE);
                    mSearchContainer.setBackgroundColor(context.getResources().getColor(R.color.bg_search_translucence));
                }

                if (mWatcher != null) {
                    mWatcher.onTextChanged(charSequence, i, lengthBefore, i2);
                }
            }
        });

        tvControl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Acts only when the label equals that literal; with any other label the click
                // does nothing. The popup is dismissed before the owner collapses its header.
                if ("取消".equals(tvControl.getText().toString())) {
                    tvControl.setTextColor(context.getResources().getColor(R.color.default_gray_999999));
                    dismiss();
                    searchView.collapse();

                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * 自动弹出键盘
     */
    private void showSoftInput() {
        // Runs on a Timer thread 500 ms later, once per construction rather than on each show;
        // each call starts a new Timer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etSearch, 0);
            }
        }, 500);
    }


    /**
     * Only one watcher is held: a second call replaces the first, and null stops forwarding.
     */
    public void setTextChangedListener(TextWatcher watcher) {
        mWatcher = watcher;
    }

    /**
     * 设置窗口布局
     */
    public void setSearchView(View searchView) {
        // The previous view is removed first. The new view must have no parent, or addView throws
        // IllegalStateException.
        if (mSearchView != null) {
            mSearchContainer.removeView(mSearchView);
        }
        mSearchView = searchView;
        mSearchContainer.addView(mSearchView);
        setContentView(mWindowView);
    }

    public void setSearchText(CharSequence text) {
        // Runs the watcher chain above, so the clear button, background and outside watcher all
        // update.
        etSearch.setText(text);

    }

    /**
     * The progress bar and the clear button are shown one at a time. hideProgress shows the clear
     * button again only when the field has text.
     */
    public void showProgresss() {
        progressBar.setVisibility(View.VISIBLE);
        mBtnClear.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mBtnClear.setVisibility(etSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setClearClickListener(View.OnClickListener onClickListener) {
        mBtnClear.setOnClickListener(onClickListener);
    }
}
