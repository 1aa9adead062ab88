package com.cll.Listview;

/**
 * What a {@link DragListView} asks of its screen: the list pulled down (load the first page
 * again) or pulled up at its end, or its footer tapped (load the next page). The screen calls
 * {@link DragListView#onLoad()} when it has sent the request.
 */
public interface DragListViewListener {
	void onRefresh();

	void onLoadMore();
}
