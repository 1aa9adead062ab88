package com.cll.Listview;

/**
 * What a DragListView asks for: a fresh first page (pulled down) or the next page.
 */
public interface DragListViewListener {
	void onRefresh();

	void onLoadMore();
}
