/*
 * Builds a vertical layout with an optional header above a search box and content area, and turns
 * focus on the search field into an expand animation. expand() shrinks the header to zero height
 * while fading the search box color, then drops a SearchWindow popup below the header; collapse()
 * grows the header back and reverses the color. The popup owns the field the user types in, and
 * its text changes reach SearchChangedListener through the watcher installed in init.
 * initHeaderViewHeight is shared by both animations and must be a positive pixel height by the
 * time expand() runs.
 */
package com.cynorio.ui.widget.searchView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.common.TextWatcherAdapter;
import com.cynorio.ui.widget.SearchEditText;

public class SearchView extends LinearLayout implements ISearchView {

    /**
     * 动画时长
     */
    private static final long ANIMATION_DURATION = 300L;
    /**
     * 搜索文字
     */
    private String text;
    /**
     * 设置内容布局ID
     */
    private int contentViewId;
    /**
     * 当前内容布局
     */
    private View mContentView;

    /**
     * 提示信息
     */
    private String hint;
    /**
     * 头部布局ID
     */
    private int headerViewId;
    /**
     * 最初头部布局高度
     */
    private int initHeaderViewHeight;
    /**
     * 当前头部布局
     */
    private View mHeaderView;
    /**
     * 要弹出的搜索窗口布局ID
     */
    private int searchViewId;
    /**
     * 当前搜索窗口布局
     */
    private View mSearchView;
    /**
     * 搜索窗口
     */
    private SearchWindow mSearchWindow;
    /**
     * 搜索输入框
     */
    private SearchEditText mEditText;
    /**
     * 搜索框
     */
    private View mSearchBox;
    /**
     * 展开时的颜色动画
     */
    private ObjectAnimator startColorAnimator;
    /**
     * 折叠时的颜色动画
     */
    private ObjectAnimator restoreColorAnimator;
    /**
     * 内容布局容器
     */
    private LinearLayout mContentContainer;
    //监听搜索框文字变化
    private SearchChangedListener listener;

    /**
     * Told when the expand animation ends and when the collapse animation ends; when it is null,
     * no one is told.
     */
    private OnActionChangedListener actionListener;
    /**
     * 是否已经展开
     */
    private boolean isExpand = false;

    /**
     * 输入框是否折叠
     */
    private boolean isCollapsed = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so init runs once per instance.
     */
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters: attributes are read first, the header is added before the search-box layout
     * so it sits on top, and the edit text is looked up only after that layout is attached.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        //初始化属性
        if (attrs != null) {
            // hint, contentViewId and headerViewId are read by raw index. These
            // positions must match the declared attribute order, or a different attribute is read.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
            if (ta != null) {
                // svText pre-fills the field; the svSearchView layout is what goes into the popup.
                text = ta.getString(R.styleable.SearchView_svText);
                hint = ta.getString(10);
                contentViewId = ta.getResourceId(6, 0);
                headerViewId = ta.getResourceId(9, 0);
                searchViewId = ta.getResourceId(R.styleable.SearchView_svSearchView, 0);
                // Recycled once all values are read; the array must not be used after this.
                ta.recycle();
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化头部布局
        if (headerViewId != 0) {
            // Inflated with this as parent but not attached, so the layout params from its XML are
            // kept and a fixed height can be read from them.
            mHeaderView = inflater.inflate(headerViewId, this, false);
            initHeaderViewHeight = mHeaderView.getLayoutParams().height;
            // expand() needs a fixed pixel height. MATCH_PARENT and WRAP_CONTENT are negative
            // codes, so the measured height is used instead. This view has not been laid out yet,
            // so getHeight() gives 0 here and expand() reads the laid-out height later.
            if (initHeaderViewHeight == ViewGroup.LayoutParams.MATCH_PARENT ||
                    initHeaderViewHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                initHeaderViewHeight = mHeaderView.getHeight();
            }
            addView(mHeaderView);
        }

        View mSearchWindowView = inflater.inflate(R.layout.widget_search_view, this, false);
        // The content view goes into layout_root inside the search-box layout, not straight into
        // this view.
        mContentContainer=(LinearLayout) mSearchWindowView.findViewById(R.id.layout_root);
        //初始化内容布局
        mSearchBox = mSearchWindowView.findViewById(R.id.layout_search_box);
        if (contentViewId != 0) {
            mContentView = inflater.inflate(contentViewId, this, false);
            mContentContainer.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(mSearchWindowView);

        // Inflated with no parent because SearchWindow adds it to its own container, which refuses
        // a view that already has a parent.
        if (searchViewId != 0) {
            //初始化搜索窗口布局
            mSearchView = inflater.inflate(searchViewId, null);
        }

        //搜索框
        mEditText = (SearchEditText) findViewById(R.id.et_search);
        // The findViewById lookup above works only because the search-box layout was already
        // added. A null hint or text leaves the layout's own values.
        if (hint != null) {
            mEditText.setHint(hint);
        }
        if (text != null) {
            mEditText.setText(text);
        }

        // One SearchWindow per SearchView; its constructor already schedules the keyboard request.
        mSearchWindow = new SearchWindow(getContext(), this);
        // Installed on the popup's own field, not on mEditText. beforeStr keeps the old text so
        // onTextChanged can report both; typing c after ab reports (ab, abc).
        mSearchWindow.setTextChangedListener(new TextWatcherAdapter() {
            String beforeStr ;
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
                beforeStr = sequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                if (listener != null) {
                    listener.onTextChanged(beforeStr,sequence.toString());
                }
            }
        });
        // Only a searchViewId from XML is pushed here; later views arrive through setSearchView().
        if (mSearchView != null) {
            mSearchWindow.setSearchView(mSearchView);
        }
        // Gaining focus while not expanded starts expand(); isExpand becomes true only when that
        // animation ends.
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && !isExpand){
                    expand();
                }
            }
        });

    }

    @Override
    public void expand() {
        // A height of 0, or a negative layout code, is replaced by the laid-out height. With no
        // header, or one not yet laid out, the value stays 0 and the throw below fires.
        if (initHeaderViewHeight <= 0 && mHeaderView != null) {
            initHeaderViewHeight = mHeaderView.getHeight();
        }
        //判断是否已经设置头部布局
        if (initHeaderViewHeight == 0) {
            throw new IllegalArgumentException("未正确设置headerView");
        }

        isCollapsed=false;

        // rate runs from 0 to 1 over ANIMATION_DURATION.
        ValueAnimator translateAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initHeaderViewHeight);
                }
                // Height falls from the start height to 0: with 120 px, rate 0.25 gives 120 - 30 =
                // 90, and rate 1 gives 0.
                layoutParams.height = initHeaderViewHeight - Math.round(initHeaderViewHeight * rate);
                mHeaderView.setLayoutParams(layoutParams);
            }
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The color animator is created on first use and then reused; if it is still
                // running from an earlier expand it is cancelled, so start() begins again from
                // START_COLOR.
                if (startColorAnimator == null) {
                    startColorAnimator = ObjectAnimator.ofInt(mSearchBox, "backgroundColor", START_COLOR, END_COLOR);
                    //设置动画估值器，实现颜色的渐变
                    startColorAnimator.setEvaluator(new ArgbEvaluator());
                    startColorAnimator.setDuration(ANIMATION_DURATION);
                } else if (startColorAnimator.isRunning()){
                    startColorAnimator.cancel();
                }

                startColorAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shown only after the header has reached 0, so the popup sits right below the
                // collapsed header. mEditText then drops focus, so a later focus gain fires the
                // focus listener and can expand again.
                mSearchWindow.showAsDropDown(mHeaderView);
                mEditText.clearFocus();
                if (actionListener!=null){
                    actionListener.onExpand();
                }
                isExpand=true;
            }
        });
        translateAnim.start();
    }

    @Override
    public void collapse() {
        // isExpand is cleared at once, before the animation. The popup is not dismissed here;
        // SearchWindow's cancel handler dismisses it before calling this.
        isExpand=false;
        ValueAnimator translateAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_DURATION);
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                // Height grows from 0 back to the start height: with 120 px, rate 0.5 gives 60.
                layoutParams.height = Math.round(initHeaderViewHeight * rate);
                mHeaderView.setLayoutParams(layoutParams);
            }
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed=true;
                // onCollapse fires only after the header is fully restored.
                if (actionListener!=null){
                    actionListener.onCollapse();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Counterpart of the expand color animator, running END_COLOR back to START_COLOR,
                // and likewise created once and restarted.
                if (restoreColorAnimator == null) {
                    restoreColorAnimator = ObjectAnimator.ofInt(mSearchBox, "backgroundColor", END_COLOR, START_COLOR);
                    //设置动画估值器，实现颜色的渐变
                    restoreColorAnimator.setEvaluator(new ArgbEvaluator());
                    restoreColorAnimator.setDuration(ANIMATION_DURATION);
                } else if (restoreColorAnimator.isRunning()){
                    restoreColorAnimator.cancel();
                }

                restoreColorAnimator.start();
            }
        });
        translateAnim.start();
    }


    /**
     * 设置要弹出的SearchView窗口布局
     */
    public void setSearchView(View searchView) {
        // Stored for getSearchView and passed to the popup, which removes its previous search view
        // first.
        mSearchView = searchView;
        if (mSearchWindow != null) {
            mSearchWindow.setSearchView(searchView);
        }
    }


    public View getHeaderView() {
        return mHeaderView;
    }


    /**
     * Delegates to the popup, which hides the clear button while progress shows.
     */
    public void showProgresss(){
        mSearchWindow.showProgresss();
    }


    public void hideProgress() {
        mSearchWindow.hideProgress();
    }

    /**
     * 设置焦点监听
     */
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Replaces the listener installed in init, so after this call focus alone no longer calls
        // expand().
        mEditText.setOnFocusChangeListener(l);
    }

    /**
     * Returns the text of the inline field, not of the popup's field.
     */
    public Editable getText() {
        return  mEditText.getText();
    }

    @Override
    public void setContentView(View contentView) {
        if (mContentView!=null){
            mContentContainer.removeView(mContentView);
        }

        // The new view is appended as the last child of the content container.
        mContentContainer.addView(contentView);
        mContentView = contentView;
    }

    @Override
    public void setHeaderView(View headerView) {
        if (mHeaderView!=null){
            removeView(mHeaderView);
        }

        // Index 0 keeps the header above the search box. addView gives a view without layout
        // params default ones, so the height read below always comes from existing params.
        addView(headerView,0);
        mHeaderView = headerView;
        // The height is taken as is here. MATCH_PARENT or WRAP_CONTENT are replaced by the
        // laid-out height in expand().
        initHeaderViewHeight = mHeaderView.getLayoutParams().height;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    @Override
    public View getSearchView() {
        return mSearchView;
    }

    public void setContentViewLayoutParams(LinearLayout.LayoutParams contentViewLayoutParams) {
        if (mContentView!=null) {
            // Sets the new params, then passes the same view to setContentView, which removes it
            // and appends it again. Without a content view nothing happens.
            mContentView.setLayoutParams(contentViewLayoutParams);
            setContentView(mContentView);
        }
    }

    /**
     * 监听搜索框文字变化
     */
    public void setSearchChangedListener(SearchChangedListener listener) {
        // Receives the text before and after each change in the popup's field.
        this.listener = listener;
    }

    public void setOnActionChangedListener(OnActionChangedListener listener) {
        this.actionListener=listener;
    }

    /**
     * Sets the popup field's text, which runs its watchers and so reaches SearchChangedListener.
     */
    public void setSearchText(CharSequence charSequence) {
        mSearchWindow.setSearchText(charSequence);
    }

    /**
     * Sets the click listener of the popup's clear button.
     */
    public void setClearClickListener(OnClickListener onClickListener) {
        mSearchWindow.setClearClickListener(onClickListener);
    }

    /**
     * 展开或折叠的监听
     */
    public interface OnActionChangedListener {
        /**
         * Called after the expand animation has ended and the popup is shown.
         */
        void onExpand();
        /**
         * Called after the collapse animation has ended.
         */
        void onCollapse();
    }

    public interface SearchChangedListener {
        /**
         * beforeChange is the text just before the edit, and afterChange is the text right after
         * it.
         */
        void onTextChanged(String beforeChange,String afterChange);
    }

}
