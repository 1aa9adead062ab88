/*
 * Pages that defer loading: onAttach makes the HttpDream client, and onCreateView builds the view
 * through initView, then initData. fetchData fires only once the activity is created and the page
 * is also visible to the user, whichever of the two comes last.
 */
package com.example.neweducation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.neweducation.data.Data;
import com.sy.mobile.net.HttpDream;

/**
 * Base page: inflates getLayoutId, then initView and initData; fetchData runs once, the first
 * time the page is shown.
 */
public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	HttpDream http;
	boolean isViewCreated, isDataFetched;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// Made here, before onCreateView, so subclasses can attach reply callbacks to http inside
		// initData.
		http = new HttpDream(Data.url, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewCreated = true;
		prepareFetchData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		prepareFetchData();
	}

	private void prepareFetchData() {
		// setUserVisibleHint can arrive before the view exists. isDataFetched is never reset, so
		// later visibility changes or view rebuilds do not fetch again.
		if (getUserVisibleHint() && isViewCreated && !isDataFetched) {
			isDataFetched = true;
			fetchData();
		}
	}

	protected abstract void initView(View view);

	protected abstract int getLayoutId();

	public abstract void fetchData();

	protected abstract void initData();
}
