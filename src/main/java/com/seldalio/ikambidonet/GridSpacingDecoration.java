/*
 * Gives every grid cell the same inset on all four sides, computed once from a dp value.
 */
package com.seldalio.ikambidonet;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the grid's cells: half the spacing on each side of a cell, so that neighbours stand the
 * whole spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpacing;

	public GridSpacingDecoration(Context context, float dp) {
		// Converts dp to px, then halves and rounds: 4 dp at density 3 gives 6 px per side, so
		// cells stand 12 px apart while the grid's outer edges get only 6.
		halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
	}
}
