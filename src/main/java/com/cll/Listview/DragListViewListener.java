package com.cll.Listview;

/**
 * What a {@link DragListView} asks of its screen.
 */
public interface DragListViewListener {
	/** The list was pulled down from its top and let go: load it again. */
	void onRefresh();

	/** The footer was tapped or the list scrolled to its end: load the next page. */
	void onLoadMore();
}
