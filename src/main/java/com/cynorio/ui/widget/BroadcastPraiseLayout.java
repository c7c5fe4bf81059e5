/*
 * Shows a row of praise avatars in a strip, capped to how many 36dp slots fit across it. Every
 * constructor inflates the same layout into this view. setHeadData reads the praise count and
 * items, trims the list, and builds one avatar view per item. It does this by calling a private
 * RecyclerView adapter's create and bind methods directly and adding each view to a plain
 * LinearLayout. When the parent gives no exact height, onMeasure fixes the height at 30dp.
 */
package com.cynorio.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.entity.broadcast.PraiseInfo;
import com.cynorio.util.PhotoThumbUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.utils.DisplayUtil;

import java.util.List;

public class BroadcastPraiseLayout extends RelativeLayout{

    @TargetApi(21)
    public BroadcastPraiseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public BroadcastPraiseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BroadcastPraiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BroadcastPraiseLayout(Context context) {
        super(context);
        initView();
    }
    /**
     * Receives the avatar views; it is cleared and refilled on every setHeadData call.
     */
    private LinearLayout mHeadContainer;
    /**
     * Its measured width decides how many avatars fit.
     */
    private RelativeLayout mLayoutInclude;
    private PraiseInfo mInfo;
    /**
     * Inflates layout_broadcast_head with this view as parent, so both looked-up views are
     * children of this layout.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_broadcast_head, this);
        mLayoutInclude = (RelativeLayout) findViewById(R.id.layoutInclude);
        mHeadContainer = (LinearLayout) findViewById(R.id.layoutHeadContainer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For AT_MOST or UNSPECIFIED height, children keep the heights super measured, but this
        // view reports 30dp high and keeps its measured width.
        if(heightMode != MeasureSpec.EXACTLY) {//如果未指定高度
            int height = DisplayUtil.dp2px(30);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * Serves as a view factory: setHeadData calls onCreateViewHolder and bindViewHolder itself for
     * each position.
     */
    private class HeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        List<PraiseInfo.Item> infos;

        HeadAdapter(List<PraiseInfo.Item> infos){
            this.infos = infos;
        }

        /**
         * Inserts at the front and reports position 0, so the newest item comes first; the list
         * given to the constructor is changed in place.
         */
        void addData(PraiseInfo.Item item) {
            infos.add(0, item);
            notifyItemInserted(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_broadcast_head, parent, false);
            return new HeadHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeadHolder head = (HeadHolder) holder;
            // Loads the item's head URL, converted to its COMW thumbnail form, into the holder's
            // image view.
            ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(infos.get(position).getHead(), PhotoThumbUtil.PhotoThumb.COMW), head.sdvHead);
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }
    }

    private static class HeadHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView sdvHead;

        HeadHolder(View item) {
            super(item);
            // The root of item_broadcast_head is itself the SimpleDraweeView, so the whole item
            // view is cast rather than a child looked up.
            this.sdvHead = (SimpleDraweeView) item;
        }
    }

    public void setHeadData(final PraiseInfo info) {
        mInfo = info;
        // Posted to the view's queue so it runs after pending layout, when mLayoutInclude has a
        // measured width; read at call time that width may still be 0.
        post(new Runnable() {
            @Override
            public void run() {
                List<PraiseInfo.Item> items = info.getItem();
                int headMargin = DisplayUtil.dp2px(36);
                // Example: a 400px wide include with 72px per head gives maxNums 5.
                int maxNums = mLayoutInclude.getMeasuredWidth() / headMargin;
                // getCount must hold a decimal integer, or parseInt throws NumberFormatException.
                int realNums = Integer.parseInt(info.getCount());
                // With maxNums 5, a count of 10 exceeds 4, so the list is cut to the first min(4,
                // 10) - 1 = 3 items; a count of 4 or less keeps every item.
                boolean isTooMuch = realNums > maxNums - 1;
                if (isTooMuch) {
                    items = items.subList(0, Math.min(maxNums - 1, realNums) - 1);
                }
                HeadAdapter adapter = new HeadAdapter(items);
                // Removing the old views first keeps repeated calls from stacking avatars.
                mHeadContainer.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(mHeadContainer, adapter.getItemViewType(i));
                    adapter.bindViewHolder(viewHolder, i);
                    mHeadContainer.addView(viewHolder.itemView);
                }
            }
        });


    }
}
