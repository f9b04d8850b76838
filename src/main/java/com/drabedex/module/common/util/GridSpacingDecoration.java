/*
 * Sets each RecyclerView item's offsets according to the layout mode given at construction. Mode 0
 * clears the left, right and bottom offsets. Mode 2 and the default mode add a bottom gap and
 * alternate a side gap between two columns. Mode 10 puts a gap on the left, right and bottom, with
 * a top gap only above the first item. The default mode carries parity state in spanIndex from one
 * call to the next, so its result for an item depends on which restart item was measured before
 * it.
 */
package com.drabedex.module.common.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private int spacing;
	/**
	 * Parity offset for the default mode, set whenever position 0 or a multiple of 7 is measured.
	 * Example: pos 7 sets 0, so pos 8 gives (8+0)%2==0 and gets the right gap; pos 14 sets 15, so
	 * pos 15 gives 30 and also gets the right gap.
	 */
	private int spanIndex;
	private int layoutMode;
	
	public GridSpacingDecoration(int spacing, int layoutMode) {
		this.spacing = spacing;
		this.layoutMode = layoutMode;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
				
		int pos = parent.getChildLayoutPosition(view);
		if (layoutMode == 0) {
			outRect.left = spacing;
			outRect.bottom = 0;
			outRect.left = 0;
			if(parent.getChildLayoutPosition(view) % 2 == 0){
				outRect.right = 0;
			}
			else
			{
				outRect.left = 0;
				outRect.right = 0;
			}
			return;
		} else if (layoutMode == 2) {
			outRect.left = spacing;
			outRect.bottom = spacing;
			outRect.left = 0;
			// Position 0 keeps only the bottom gap; after it, even positions get the right gap and
			// odd ones the left.
			if (pos != 0) {
				if(parent.getChildLayoutPosition(view) % 2 == 0) {
					outRect.right = spacing;
				}
				else
				{
					outRect.left = spacing;
					outRect.right = 0;
				}
			}			
			return;
		} else if (layoutMode == 10) {
			outRect.left = spacing;
			outRect.right = spacing;
			outRect.bottom = spacing;			
			if(parent.getChildLayoutPosition(view) == 0){ // 如果是第一个，则添加top边距
				outRect.top = spacing;
			}else{ // 不是第一个的格子则设置top为0
				outRect.top = 0;
			}
		} else {
			outRect.left = spacing;
			outRect.bottom = spacing;
			outRect.left = 0;
			// position 0 and every seventh item restart the two-column parity
			if (pos != 0 && pos % 7 != 0) {
				if((pos + spanIndex) % 2 == 0){
					outRect.right = spacing;
				}
				else
				{
					outRect.left = spacing;
					outRect.right = 0;
				}
			} else {
				if (pos % 2 == 0) {
					spanIndex = pos + 1;
				} else {
					spanIndex = 0;
				}
			
			}
		
		}
	}
}
