/*
 * Lets the user pick teacher contacts from a server-loaded list and shows each pick as a chip in a
 * horizontal strip. init wires a text filter on userName, an HTTP callback that loads the list
 * into the adapter, and adapter add/remove callbacks that create or drop chips. Chips are kept in
 * selectUser by contact id, and getSelectIds joins those ids for the hosting screen.
 */
package com.example.neweducation.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.example.g.MyAdapterType;
import com.example.neweducation.R;
import com.example.neweducation.adapter.SelectContactsAdapter;
import com.example.neweducation.config.EaseUserUtil;
import com.example.neweducation.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.NewCircleImageView;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsFragment extends Fragment{
	
	HttpDream http;
	DragListView cainilv;
	SelectContactsAdapter selectContactsAdapter;
	EditText searchr;
	LinearLayout conLin;
	HorizontalScrollView hor;
	/**
	 * Maps each selected contact id to its chip view in conLin, so that a removal can find the
	 * view and getSelectIds can list the ids.
	 */
	Map<String, View> selectUser = new HashMap<String,View>();
	EaseUserUtil easeUserUtil;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_contacts, null);
		searchr = (EditText) view.findViewById(R.id.searchr);
		conLin = (LinearLayout) view.findViewById(R.id.conLin);
		hor =  (HorizontalScrollView) view.findViewById(R.id.hor);
		cainilv = (DragListView) view.findViewById(R.id.cainilv);
		cainilv.setPullRefreshEnable(false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView, after the views it wires have been found.
		init();
	}

	public void init() {
		easeUserUtil = new EaseUserUtil(getActivity());
		// The adapter starts with an empty list; the rows arrive only when the findTeachers
		// response is handled.
		selectContactsAdapter = new SelectContactsAdapter(getActivity(), new ArrayList<Map<String, String>>());
		cainilv.setAdapter(selectContactsAdapter);
		selectContactsAdapter.setIsDeepCopy(true);
		searchr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the adapter by the whole current text, matched against the
				// userName field.
				selectContactsAdapter.searchrList(s.toString(), "userName",MyAdapterType.mapSS);
			}
		});
		
		http  = new HttpDream(Data.url, getActivity());
		http.setOnTheReturnValue(new HttpDream.Cont() {
			@SuppressWarnings("unchecked")
			@Override
			public void content(Object content, int no) {
				if (content!=null) {
					Map<String, Object> conMap = (Map<String, Object>) content;
					// A statusCode of "0" counts as success and its data list replaces the adapter
					// rows; any other code shows the server's errorMsg, and a null response shows
					// a fixed failure toast.
					if (MyData.mToString(conMap.get("statusCode")).equals("0")) {
						List<Map<String, String>> dataMap = (List<Map<String, String>>) conMap.get("data");
						selectContactsAdapter.assLie(dataMap);
					}else {
						MyDialog.showTextToast(MyData.mToString(conMap.get("errorMsg")), getActivity());
					}
				}else {
					MyDialog.showTextToast("获取信息失败", getActivity());
				}
			}
		});
		selectContactsAdapter.setSelectUser(new SelectContactsAdapter.SelectUser() {
			@Override
			public void remove(Map<String, String> conMap) {
				removeSelectView(conMap.get("id"));
			}
			
			@Override
			public void add(Map<String, String> conMap) {
				addSelectView(conMap);
			}
		});
		getData();
	}
	
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		// The current user's id is the only parameter, and a loading dialog is shown for the
		// duration of the request.
		http.getData("findTeachers", "/asch/user/findTeachersContact.json",map, 1,
				MyDialog.createLoadingDialog(getActivity()),1);
	}
	
	private void addSelectView(Map<String, String> conMap) {
		 final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.select_item, null);
		NewCircleImageView head = (NewCircleImageView) view.findViewById(R.id.head);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(conMap.get("userName"));
		if (conMap.get("headerImageUrl") != null&& conMap.get("headerImageUrl").length() > 0) {
			ImageLoader.getInstance().displayImage(
					Data.url + conMap.get("headerImageUrl"),
					head);
		} else {
			// With no header image URL the chip falls back to a built-in avatar picked by
			// userType.
			head.setImageResource(easeUserUtil.getAvatar(MyData.mToInt(conMap.get("userType"))));
		}
		conLin.addView(view);
		// The id key must match the "id" that the remove callback later passes to
		// removeSelectView.
		selectUser.put(conMap.get("id"), view);
		// wait briefly so the added view is laid out before scrolling to the end
		new Thread(){
			public void run() {
				SystemClock.sleep(100);
				// View changes must run on the UI thread, so the scroll is posted back from the
				// worker thread to the strip, which needs no activity if the page has closed since.
				hor.post(new Runnable() {
					@Override
					public void run() {
						hor.fullScroll(View.FOCUS_RIGHT);
					}
				});
			};
		}.start();
	}
	
	private void removeSelectView(String id){
		// Removes the chip from the strip before dropping its map entry.
		conLin.removeView(selectUser.get(id));
		selectUser.remove(id);
	}
	
	/**
	 * Builds a comma-separated id list, e.g. keys 3 and 7 give "3,7," and then "3,7" once the
	 * trailing comma is cut. No selection returns an empty string. The order follows HashMap
	 * iteration, not the order in which contacts were picked.
	 */
	public String getSelectIds() {
		String ids = "";
		for (String key : selectUser.keySet()) {
			ids += key+",";
		}
		if (ids.length()>0) {
			ids = ids.substring(0, ids.length()-1);
		}
		return ids;
	}
}
