/*
 * Turns the user's menu into one flat list of row maps for a four-column grid. For the home tab,
 * initData first adds a top row and a report row, then each section's title row followed by its
 * tiles. fetchData, run once by BaseFragment, asks for the report list, and the http callback
 * writes the count and first title into the report row. onResume recounts every tile's stored
 * messages into badges and passes the tab's total to MainActivity.
 */
package com.example.neweducation.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.neweducation.MainActivity;
import com.example.neweducation.R;
import com.example.neweducation.adapter.RecyclerViewAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.ViewJumpUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.JurData;
import com.example.neweducation.data.Jurisdiction;
import com.example.neweducation.entity.PageDisplay;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab of menu tiles: the section titles and tiles of the user's menu group for this tab
 * (setType: Data.MAIN tab index). The home tab (0) also shows the top view and the unread report
 * row.
 */
public class MainFragment extends BaseFragment {
	RecyclerView recyclerView;
	RecyclerViewAdapter adapter;
	Map<String, PageDisplay> iocMap;
	List<Map<String, Object>> dataList = new ArrayList<>();
	TextView noticeSum, noticeContext;
	ViewJumpUtil viewJumpUtil;
	ChitChatSQL sql;

	/**
	 * Kept in the arguments so the tab index survives the fragment being recreated; getType reads
	 * it back and would fail if setType was never called. Returns this for chaining.
	 */
	public Fragment setType(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		setArguments(bundle);
		return this;
	}

	int getType() {
		return getArguments().getInt("type");
	}

	@Override
	protected void initView(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		GridLayoutManager manager = new GridLayoutManager(mContext, 4);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Tiles take one of the four spans and every other row takes the full width, so
				// four tiles sit side by side under a full-width title.
				return adapter.getItemViewType(position) == Data.MAIN_VIEW ? 1 : 4;
			}
		});
		recyclerView.setLayoutManager(manager);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main_fragment;
	}

	@Override
	protected void initData() {
		sql = new ChitChatSQL(mContext);
		iocMap = new JurData().getAll();
		viewJumpUtil = new ViewJumpUtil(mContext);
		adapter = new RecyclerViewAdapter(getActivity(), dataList, iocMap);
		// initData runs on each onCreateView while dataList lives on in the field, so clearing it
		// stops rows doubling after the view is rebuilt.
		dataList.clear();
		if (getType() == 0) {
			View topView = LayoutInflater.from(mContext).inflate(R.layout.main_top, recyclerView, false);
			((TextView) topView.findViewById(R.id.name)).setText(sql.userInformation().get("displayName"));
			adapter.setTopView(topView);
			dataList.add(row(Data.MAIN_TOP, null));
			View notView = LayoutInflater.from(mContext).inflate(R.layout.main_notice, recyclerView, false);
			noticeSum = (TextView) notView.findViewById(R.id.sum);
			noticeContext = (TextView) notView.findViewById(R.id.context);
			adapter.setNotView(notView);
			notView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewJumpUtil.viewOnclickNews(iocMap, JurData.NEWS, getString(R.string.news_title));
				}
			});
			dataList.add(row(Data.MAIN_NOTICE, null));
		}
		for (Map<String, Object> section : new Jurisdiction(mContext).getSections(getType())) {
			dataList.add(row(Data.MAIN_TITLE, MyData.mToString(section.get("menuName"))));
			for (Map<String, Object> tile : (List<Map<String, Object>>) section.get("children")) {
				// A copy, so tagging it with the MAIN_VIEW type leaves the tile map from
				// Jurisdiction as it was.
				Map<String, Object> map = new HashMap<>(tile);
				map.put("type", Data.MAIN_VIEW);
				dataList.add(map);
			}
		}
		adapter.setViewOnclick(new RecyclerViewAdapter.ViewOnclick() {
			@Override
			public void viewOnclick(Map<String, Object> map, String menukey, String menuName) {
				viewJumpUtil.viewOnclick(iocMap, map, menukey);
			}
		});
		recyclerView.setAdapter(adapter);
		http.setOnTheReturnValue(new HttpDream.Cont() {
			@Override
			public void content(Object content, int no) {
				Map<String, Object> contMap = (Map<String, Object>) content;
				// Only a reply with statusCode "0" is shown. With three reports the count reads 3
				// followed by the main_notice text, plus the first report's title; an empty list
				// shows 0 and no title.
				if (contMap != null && "0".equals(contMap.get("statusCode"))) {
					List<Map<String, Object>> reports = (List<Map<String, Object>>) contMap.get("data");
					noticeSum.setText(reports.size() + getString(R.string.main_notice));
					noticeContext.setText(reports.size() > 0 ? MyData.mToString(reports.get(0).get("title")) : "");
				}
			}
		});
	}

	private Map<String, Object> row(int type, String menuName) {
		Map<String, Object> map = new HashMap<>();
		map.put("type", type);
		map.put("menuName", menuName);
		return map;
	}

	/**
	 * The home tab asks the server for the unread reports.
	 */
	@Override
	public void fetchData() {
		// Only the home tab has the report row, so other tabs send nothing and noticeSum stays
		// unset for them.
		if (getType() == 0) {
			Map<String, String> map = new HashMap<>();
			map.put("userId", Data.uid);
			http.getData("userCmdMessage_findReportList", "/asch/userCmdMessage/findReportList.json", map, 1, null, 1);
		}
	}

	/**
	 * Each tile's badge counts the stored messages of its menu; the tab's badge sums them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int sum = 0;
		// Rows whose menuKey has no PageDisplay in iocMap add nothing; tiles with 2 and 5 stored
		// messages give the tab a total of 7.
		for (Map<String, Object> map : dataList) {
			PageDisplay page = iocMap.get(MyData.mToString(map.get("menuKey")));
			if (page != null) {
				page.setRedNumber(sql.messageInformationByBelongMeuKey(MyData.mToString(map.get("menuKey")), Data.uid).size());
				sum += page.getRedNumber();
			}
		}
		adapter.notifyDataSetChanged();
		((MainActivity) getActivity()).showBottomNumber(getType(), sum);
	}
}
