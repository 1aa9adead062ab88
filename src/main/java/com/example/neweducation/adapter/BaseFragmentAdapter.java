package com.example.neweducation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages with titles, for a ViewPager under a TabLayout: page i is titled titles[i].
 */
public class BaseFragmentAdapter extends MyFragmentAdapter {
	String[] titles;

	public BaseFragmentAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
		super(fm, list);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
