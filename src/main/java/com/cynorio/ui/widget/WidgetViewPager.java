/*
 * A tabbed contacts panel built from an inflated layout. The layout holds a ViewPager, a row of
 * tab labels, a sliding cursor bar, a letter side bar, back and add buttons, and three empty-state
 * panels. setTabs builds the labels, sizes the cursor and registers the page listener. On each
 * page selection that listener slides the cursor, resets the panels and page flags through
 * changestate, reapplies the stored count for the new page through notifyTabs, and recolours the
 * labels. Side bar letters are forwarded to the registered listener according to the pager's
 * current item.
 */
package com.cynorio.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.activity.contacts.AddConcerActivity;
import com.cynorio.ui.activity.contacts.SideBar;
import com.cynorio.ui.activity.contacts.SideBarBackValueListener;
import com.cynorio.ui.activity.group.GroupActivity;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.DisplayUtil;

public class WidgetViewPager extends LinearLayout {

    /**
     * These are colour resource ids rather than resolved colours, so they are resolved through the
     * context each time a label is coloured.
     */
    private int cursorColor = R.color.cihitheme;

    private int unselectedTabColor = R.color.light_gray;

    /**
     * Label text size in sp, applied to each label created in setTabs.
     */
    private int textSize = 15;

    private ViewPager mCustomViewPager;

    private LinearLayout layoutTitle, layoutTabs;

    private RelativeLayout mCursor;

    /**
     * Stays 0 until setTabs runs. After that it is the cursor width in pixels and also the
     * distance the cursor moves per tab.
     */
    private int offset = 0;// 移动条的偏移量

    /**
     * Only onPageSelected updates this, so a page set before setTabs registers its listener is not
     * recorded here.
     */
    private int currIndex = 0;// 当前页卡编号

    private Context mContext;

    private LinearLayout mVno_friend, mVno_group, mVno_fans;

    /**
     * Counts are kept as strings, and only the exact string "0" is treated as empty.
     */
    private String focus_num = "0";
    private String fans_num = "0";
    private String group_num = "0";

    /**
     * Exactly one of these flags is set by changestate for pages 0 to 2. The focus flag starts
     * true so its empty panel can show before any page change.
     */
    private boolean focusPageChanged = true;
    private boolean fansPageChanged = false;
    private boolean groupPageChanged = false;
    private SideBar sideBar;
    private TextView dialog;

    private ImageButton back,add;

    public WidgetViewPager(Context context) {
        this(context, null);
    }

    public WidgetViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The layout is attached to this view, so the lookups below search the inflated children.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.custom_viewpager, this, true);

        dialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        back = (ImageButton) findViewById(R.id.back);
        add = (ImageButton) findViewById(R.id.add);

        mVno_friend = (LinearLayout) findViewById(R.id.mVno_friend);
        mVno_fans = (LinearLayout) findViewById(R.id.mVno_fans);
        mVno_group = (LinearLayout) findViewById(R.id.mVno_group);

        layoutTitle = (LinearLayout) findViewById(R.id.title);
        layoutTabs = (LinearLayout) findViewById(R.id.tabs);
        mCursor = (RelativeLayout) findViewById(R.id.cursor);

        mCustomViewPager = (ViewPager) findViewById(R.id.custviewPager);

        //跳转群组
        mVno_group.findViewById(R.id.groupBtn).setOnClickListener((v) -> {
            // The group button sits inside the empty group panel. Its click casts the view's
            // context to Activity, so this widget must be hosted by an Activity.
            Intent intent = new Intent(v.getContext(), GroupActivity.class);
            v.getContext().startActivity(intent);
            ((Activity) v.getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
        });

        // Back finishes the hosting Activity.
        back.setOnClickListener(v ->((Activity)v.getContext()).finish());
        // Add casts the stored context to BaseActivity to apply the slide transition.
        add.setOnClickListener(v -> { mContext.startActivity(new Intent(mContext, AddConcerActivity.class));
            ((BaseActivity)mContext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);});
        // Letters are routed by the current page: page 0 goes to backForFocus and page 1 to
        // backForFans. Any other page, or a missing listener, drops the letter.
        sideBar.setOnTouchingLetterChangedListener(s -> {
            switch (mCustomViewPager.getCurrentItem()) {
                case 0:
                    if (listener != null) listener.backForFocus(s);
                    break;
                case 1:
                    if (listener != null) listener.backForFans(s);
                    break;
            }
        });

        sideBar.setTextView(dialog);
    }

    /**
     * This is read on every letter touch, so it can be set or replaced at any time.
     */
    private SideBarBackValueListener listener;
    public void setSideBarListener(SideBarBackValueListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the one-argument overload, this does not touch side bar visibility until the page
     * listener's changestate runs.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        mCustomViewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Hides the side bar for the group page at once, before any page-change callback.
     */
    public void setCurrentItem(int item) {
        if (item == 2) {
            sideBar.setVisibility(GONE);
        } else {
            sideBar.setVisibility(VISIBLE);
        }
        mCustomViewPager.setCurrentItem(item);
    }

    public void setAdapter(PagerAdapter adapter) {
        mCustomViewPager.setAdapter(adapter);
    }

    /**
     * 返回当前页Index,从0开始算起
     */
    public int getcurrentIndex() {
        // Reports the page last delivered to onPageSelected, not a value read from the pager.
        return currIndex;
    }

    /**
     * @param code 200 关注, 201 粉丝, 202 群组
     * @param _num 对应的数量
     */
    public void notifyTabs(int code, String _num) {
        // Exactly three labels are required, so this does nothing, not even storing the count,
        // until setTabs has added three.
        if (layoutTabs == null || layoutTabs.getChildCount() != 3) return;

        String text;
        switch (code) {
            case 200:
                focus_num = _num;
                text = "关注";
                ((TextView) layoutTabs.getChildAt(0)).setText(text);
                // For example, a count of "0" while focus is the current page shows the empty
                // panel, while "5" hides it.
                if (focus_num.equals("0") && focusPageChanged) {
                    mVno_friend.setVisibility(View.VISIBLE);
                } else {
                    mVno_friend.setVisibility(View.GONE);
                }
                break;
            case 201:
                fans_num = _num;
                text = "粉丝";
                ((TextView) layoutTabs.getChildAt(1)).setText(text);
                if (fans_num.equals("0") && fansPageChanged) {
                    mVno_fans.setVisibility(View.VISIBLE);
                } else {
                    mVno_fans.setVisibility(View.GONE);
                }
                break;
            case 202:
                group_num = _num;
                text = "群组";
                ((TextView) layoutTabs.getChildAt(2)).setText(text);
                if (group_num.equals("0") && groupPageChanged) {
                    mVno_group.setVisibility(View.VISIBLE);
                } else {
                    mVno_group.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }

    /**
     * @param tabTextArray 标签组
     */
    public void setTabs(String... tabTextArray) {
        // A null or empty array returns before any listener or cursor setup.
        if (tabTextArray == null || tabTextArray.length == 0)
            return;

        // One weighted params object is shared by all labels, so they split the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        for (String txt : tabTextArray) {
            TextView tv = new TextView(mContext);
            tv.setText(txt);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            // Labels are appended, so a second call adds to the existing ones and the count check
            // in notifyTabs no longer passes.
            layoutTabs.addView(tv);
        }

        // With a single label no click listeners are attached. Otherwise each label's index
        // selects the page with the same index.
        if (layoutTabs.getChildCount() > 1) {
            for (int i = 0; i < layoutTabs.getChildCount(); i++) {
                layoutTabs.getChildAt(i).setOnClickListener(
                        new MyOnClickListener(i));
            }
        }

        // The first label starts in the selected colour to match page 0.
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            ((TextView) layoutTabs.getChildAt(i)).setTextColor(ContextCompat.getColor(mContext, i == 0 ? cursorColor : unselectedTabColor));
        }

        // The width comes from the array length, not the total label count. For example, if the
        // screen is 1080 px and dip2px(200) returns 600, three tabs give (1080 - 600) / 3 = 160.
        final DisplayMetrics dm = DisplayUtil.getDisplayMetrics();
        // 计算移动条需要偏移的宽度
        offset = (dm.widthPixels - DisplayUtil.dip2px(200)) / (tabTextArray.length);

        // 创建弹性条,并设置其宽度
        LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(offset, DisplayUtil.dip2px(3f));
        // The cursor is offset wide and 3 dp tall.
        mCursor.setLayoutParams(cursorParams);

        // Each call to setTabs registers one more listener on the pager.
        mCustomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currIndex is read here before the next line overwrites it. With offset 160,
                // moving from page 0 to page 2 animates x from 0 to 320 px over 200 ms.
                ObjectAnimator animUp = ObjectAnimator.ofFloat(mCursor, "x", (currIndex) * (offset), offset * (position));
                currIndex = position;
                animUp.setDuration(200);
                animUp.start();
                // This must run before notifyTabs so the new page's flag is already set when
                // visibility is decided.
                changestate(position);

                // Only the newly selected page's stored count is reapplied.
                switch (position) {
                    case 0:
                        notifyTabs(200, focus_num);
                        break;

                    case 1:
                        notifyTabs(201, fans_num);
                        break;

                    case 2:
                        notifyTabs(202, group_num);
                        break;
                }

                // cursorColor marks the current tab. unselectedTabColor is applied to every other
                // tab.
                for (int i = 0; i < layoutTabs.getChildCount(); i++) {
                    TextView tv = (TextView) layoutTabs.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(mContext.getResources().getColor(cursorColor));
                    } else {
                        tv.setTextColor(mContext.getResources().getColor(unselectedTabColor));
                    }
                }
            }

            // Scroll progress and scroll state are not used, so the cursor jumps by animation on
            // selection instead of following the finger.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    /**
     * All three empty panels are hidden first, so only the following notifyTabs call can show one.
     * A position outside 0 to 2 hides them but leaves the flags and side bar unchanged.
     */
    public void changestate(int position) {
        mVno_group.setVisibility(View.GONE);
        mVno_friend.setVisibility(View.GONE);
        mVno_fans.setVisibility(View.GONE);

        switch (position) {
            case 0:
                focusPageChanged = true;
                fansPageChanged = false;
                groupPageChanged = false;
                sideBar.setVisibility(VISIBLE);
                break;
            case 1:
                fansPageChanged = true;
                focusPageChanged = false;
                groupPageChanged = false;
                sideBar.setVisibility(VISIBLE);
                break;
            case 2:
                groupPageChanged = true;
                focusPageChanged = false;
                fansPageChanged = false;
                sideBar.setVisibility(GONE);
                break;
        }

    } /**
     * 头标点击监听
     *
     *
     **/
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Each listener captures the index of its own label.
         */
        private int index = 0;


        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // This calls the one-argument overload so the side bar visibility updates on a tap.
            // The pager then reports onPageSelected if the page actually changes.
            setCurrentItem(index);
        }
    }
}
