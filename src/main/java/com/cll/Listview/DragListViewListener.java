package com.cll.Listview;

/** What a DragListView asks of its owner: reload from the start, or fetch the next page. */
public interface DragListViewListener {
	void onRefresh();

	void onLoadMore();
}
