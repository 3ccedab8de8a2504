/*
 * Scroll listener that calls onLoadMore during downward scrolls once the items after the first
 * visible one fit on screen, unless a load is marked as running.
 */
package com.pelbefen.century.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	/**
	 * Starts true, so onLoadMore never fires until setIsLoading(false) is called.
	 */
	private boolean loading = true;

	public abstract void onLoadMore();

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		if (dy <= 0) return; //check for scroll down
		
		RecyclerViewPositionHelper rvpHelper = 
				RecyclerViewPositionHelper.createHelper(recyclerView);
		int visibleItem = recyclerView.getChildCount();
		int totalItem = rvpHelper.getItemCount();
		int pastVisibleItem = rvpHelper.findFirstVisibleItemPosition();
		if (!loading) {
			// Example: with 20 items, 5 on screen and the first visible at 15, 15 <= 15 holds, so
			// it loads, and it keeps loading on each downward scroll until setIsLoading(true).
			if ((totalItem - visibleItem <= pastVisibleItem)) { 
				onLoadMore();
			}
		}		
	}

	void setIsLoading(boolean loading) {
		this.loading = loading;
	}
}
