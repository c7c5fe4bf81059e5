/*
 * Horizontal strip of tipping users for one broadcast, whose children come from the XML it is
 * inflated with. onFinishInflate wires the RecyclerView and a blank click area, and computes how
 * many 48dp avatars fit across the screen. setTips stores the item's list position as a view tag
 * and fills a new TipAdapter. A tap on the blank area reports that stored position to the
 * registered listener.
 */
package com.cynorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cynorio.R;
import com.cynorio.adapter.TipAdapter;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.util.DisplayUtil;

import java.util.List;

public class BroadcastTipsLayout extends LinearLayout implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View blankClickView;
    /**
     * Kept for onFinishInflate, which needs it for the layout manager and the window service.
     */
    private Context context;
    private int maxCount;
    private TipAdapter adapter;
    private List<BroadcastInfo.TipUser> tipUsers;

    public BroadcastTipsLayout(Context context) {
        super(context);
        this.context = context;
    }

    public BroadcastTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public BroadcastTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView =(RecyclerView) findViewById(R.id.tipsRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        blankClickView=findViewById(R.id.blankclickview);
        blankClickView.setOnClickListener(this);
        // Example: a 1080px screen that converts to 360dp gives maxCount 7, since integer division
        // drops the remainder.
        int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();//屏幕宽度
        int dpWidth = DisplayUtil.px2dip(width);

        maxCount = dpWidth/48;//每个头像按48dp计算

    }


    public int getPosition(){
       return (int) getTag(R.id.tag_position);
    }
    public void setTips(BroadcastInfo info,int position) {
        // The tag is set before the empty check, so even a hidden strip reports the right
        // position.
        setTag(R.id.tag_position,position);
        tipUsers=info.getTipusers();
        // A null or empty tip list hides the whole strip and leaves the previous adapter in place.
        if(tipUsers==null||tipUsers.isEmpty()){
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);
        // A new adapter is made on each call, given the users, the total tip user count and the
        // width-based cap.
        adapter = new TipAdapter(tipUsers,info.getTotaltipuser());
        adapter.setMaxCount(maxCount);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.blankclickview) {
            // Reads the tag set by setTips or setTagPosition; a listener must be registered before
            // clicks arrive.
            int position=(Integer) getTag(R.id.tag_position);
            onTipLayoutClickListener.onTiplayoutClick(position);
        }
    }
    public void setTagPosition(int position) {
        setTag(R.id.tag_position, position);
    }
    private OnTipLayoutClickListener onTipLayoutClickListener;
    public void setOnTipLayoutClickListener(OnTipLayoutClickListener listener){
            onTipLayoutClickListener=listener;
    }
    public interface OnTipLayoutClickListener {
        public void onTiplayoutClick(int position);
    }
}
