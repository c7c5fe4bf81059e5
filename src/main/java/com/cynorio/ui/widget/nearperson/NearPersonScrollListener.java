/*
 * Snaps a horizontal person list. On each scroll it shows the current entry's distance and toggles
 * the back-to-first button, and when motion ends it smooth-scrolls by the layout manager's centre
 * offset; mAutoSet arms that snap only after dragging or settling.
 */
package com.cynorio.ui.widget.nearperson;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearPersonScrollListener extends RecyclerView.OnScrollListener{
	
	private boolean mAutoSet = false;
	private ImageView goFirst;
	private TextView textView;
	private List<Map<String,Object>> listPersons = new ArrayList<Map<String,Object>>();
	public NearPersonScrollListener(TextView textview,ImageView mgoFirst,List<Map<String,Object>> lists) {
		goFirst = mgoFirst;
		textView = textview;
		listPersons = lists;
	}
	
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		int count = listPersons.size();
		NearPersonLayoutManager nearPersonLayoutManager = (NearPersonLayoutManager)layoutManager;
		int cpos = nearPersonLayoutManager.getCurrentPosition();
		goFirst.setVisibility(cpos > 1?View.VISIBLE:View.GONE);
		// Positions are one ahead of list entries, so position 3 reads entry 2 and position 0
		// shows empty text.
		textView.setText(count>0&&cpos>0?listPersons.get(cpos-1).get("distance").toString():"");
		if(cpos == 1) {
			if(nearPersonLayoutManager.getOffsetCenterView() > 0 ) {
				layoutManager.scrollToPosition(1);
			}
		}
	}
	
	
	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		
		// Any other layout manager disables snapping.
		if (!(layoutManager instanceof NearPersonLayoutManager)) {
            mAutoSet = true;
            return;
        }
		
		if(!mAutoSet) {
			
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                NearPersonLayoutManager nearPersonLayoutManager = (NearPersonLayoutManager)layoutManager;
                recyclerView.smoothScrollBy(nearPersonLayoutManager.getOffsetCenterView(),0);
			}
			mAutoSet = true;
		}
		
		// Checked after the snap, so any drag or settle, including one a snap starts, arms the
		// next idle snap.
		if (newState == RecyclerView.SCROLL_STATE_DRAGGING||newState == RecyclerView.SCROLL_STATE_SETTLING) {
            mAutoSet = false;
        }
		
	}

}
