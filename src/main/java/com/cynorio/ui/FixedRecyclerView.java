/*
 * A RecyclerView whose upward-scroll check also returns true when the first attached child sits
 * partly above the top edge, even if the base class reports no further scrolling.
 */
package com.cynorio.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FixedRecyclerView extends RecyclerView
{

    public FixedRecyclerView(Context context)
    {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction)
    {
        boolean canScroll = super.canScrollVertically(direction);
        //向上滑动时，若第一个子项顶部已超出可见区域，也视为可以滑动
        if (direction < 1)
            return ((!canScroll && getChildAt(0) != null && getChildAt(0).getTop() < 0) || canScroll);

        return canScroll;
    }

}
