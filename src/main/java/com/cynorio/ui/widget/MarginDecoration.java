/*
 * Gives every RecyclerView item the same four offsets, read in left, top, right, bottom order from
 * an array that must have exactly four entries.
 */
package com.cynorio.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginDecoration extends RecyclerView.ItemDecoration {
	private int[] margins;

	public MarginDecoration(int[] margins) {
		if (margins.length != 4) {
			throw new IllegalArgumentException("margin数组必须为4个");
		}
		// The array is kept rather than copied, so later changes to it alter the offsets.
		this.margins = margins;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(margins[0], margins[1], margins[2], margins[3]);

	}

}
