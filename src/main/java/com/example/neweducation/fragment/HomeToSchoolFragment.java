package com.example.neweducation.fragment;

/**
 * The home-school tab: the tiles of that menu group, shown by MainFragment.
 */
public class HomeToSchoolFragment extends MainFragment {
	public HomeToSchoolFragment() {
		setType(1);
	}
}
