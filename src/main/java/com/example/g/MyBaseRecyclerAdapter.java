package com.example.g;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.sy.mobile.control.MyDialog;

import java.util.List;

/**
 * Base of the RecyclerView adapters: the subclass sets context, list and mInf and builds the
 * rows; assLie swaps the shown list.
 */
public abstract class MyBaseRecyclerAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public Activity context;
	public List<E> list;
	public LayoutInflater mInf;

	/**
	 * Shows list instead of the current one and refreshes, as MyBaseAdapter.assLie does: null keeps
	 * the current list, and a null or empty list shows the "no data" toast.
	 */
	public void assLie(List<E> list) {
		if (list == null || list.size() == 0) MyDialog.showTextToast("暂无数据", context);
		if (list != null) this.list = list;
		notifyDataSetChanged();
	}
}
