/*
 * Shows one class's dormitory figures for one day, with a boys tab and a girls tab. init reads
 * gradeClassId and the day from the intent, builds two ADClassFragment pages on a ViewPager tied
 * to a TabLayout, and requests classDetail; showView fills the totals and gives maleList to the
 * first fragment and femaleList to the second. Picking a date passes the new day to every fragment
 * before requesting again.
 */
package com.example.neweducation;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.example.neweducation.adapter.BaseFragmentAdapter;
import com.example.neweducation.fragment.ADClassFragment;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级详情
 */
public class AdClassDetails extends BaseActivity {
	private TabLayout mTabLayout;
	String[] mTitles;
	ViewPager mViewPager;

	TextView all_sum, times, male_within, male_abroad, female_within,
			female_abroad;
	String gradeClassId;
	List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void setView() {
		setContentViewBase(R.layout.ad_details);
		mViewPager = (ViewPager) findViewByIdBase(R.id.viewpager);
		mTabLayout = (TabLayout) findViewByIdBase(R.id.tabs);

		times = (TextView) findViewByIdBase(R.id.times);
		times.setOnClickListener(this);

		all_sum = (TextView) findViewByIdBase(R.id.all_sum);
		male_within = (TextView) findViewByIdBase(R.id.male_within);
		male_abroad = (TextView) findViewByIdBase(R.id.male_abroad);
		female_within = (TextView) findViewByIdBase(R.id.female_within);
		female_abroad = (TextView) findViewByIdBase(R.id.female_abroad);
	}

	Wheel wheel = new Wheel(this);
	String timeString = "";

	@Override
	protected void init() {
		gradeClassId = getIntent().getStringExtra("gradeClassId");
		// getStringExtra gives null when the caller sent no day; the label then keeps its layout
		// text and null goes out as queryDay.
		timeString = getIntent().getStringExtra("timeString");
		if (timeString != null && timeString.length() > 0)
			times.setText(timeString);

		wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {

			@Override
			public void Check(String content) {
				timeString = content;
				// Every fragment is told the new day before the request is sent.
				for (Fragment f : mFragments)
					((ADClassFragment) f).setTime(timeString);
				getData(timeString);
			}
		});

		mTitles = new String[] { getString(R.string.AD_look_boys),
				getString(R.string.AD_look_girl), };

		/* 添加Fragment */
		for (int i = 0; i < mTitles.length; i++) {
			// Pages are added in mTitles order, so index 0 is boys and 1 is girls, which showView
			// relies on.
			ADClassFragment f = new ADClassFragment();
			f.setTime(timeString);
			mFragments.add(f);
		}
		BaseFragmentAdapter adapter = new BaseFragmentAdapter(
				getSupportFragmentManager(), mFragments, mTitles);
		mViewPager.setAdapter(adapter);
		// setupWithViewPager builds one tab per adapter page and keeps tab and page selection in
		// step.
		mTabLayout.setupWithViewPager(mViewPager);

		getData(timeString);
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		showView(dataMap);
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.times:
			wheel.showTime(times, false);
			break;
		}
	}

	private void getData(String day) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		map.put("queryDay", day);
		http.getData("classDetail", "/asch/dormitory/classDetail.json", map, 1,
				MyDialog.createLoadingDialog(this), 1);
	}

	private void showView(Map<String, Object> dataMap) {
		// Each count is formatted into its string resource; the lists for the two tabs follow.
		all_sum.setText(String.format(getString(R.string.AD_class_sum),
				dataMap.get("totalCounts")));

		male_within.setText(String.format(getString(R.string.AD_within),
				dataMap.get("maleInCounts")));
		male_abroad.setText(String.format(getString(R.string.AD_abroad),
				dataMap.get("maleOutCounts")));
		female_within.setText(String.format(getString(R.string.AD_within),
				dataMap.get("femaleInCounts")));
		female_abroad.setText(String.format(getString(R.string.AD_abroad),
				dataMap.get("femaleOutCounts")));

		((ADClassFragment) mFragments.get(0)).setData((List<Map<String, String>>) dataMap
				.get("maleList"));
		((ADClassFragment) mFragments.get(1)).setData((List<Map<String, String>>) dataMap
				.get("femaleList"));
	}
}
