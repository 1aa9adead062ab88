/*
 * Gives a ViewPager the fragments of the given list by index; the page count is the list size, and
 * the list is kept by reference.
 */
package com.example.neweducation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's tab pages, in the order given.
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {
	List<Fragment> list;

	public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
