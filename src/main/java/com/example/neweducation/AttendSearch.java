/*
 * Filters a student list that arrives as a serialized "data" extra, matching typed text against
 * each entry's "studentName". init unpacks the SeriaMap into list and hands it to the adapter, and
 * the text watcher then calls searchrList after every edit.
 */
package com.example.neweducation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cll.Listview.DragListView;
import com.example.g.MyAdapterType;
import com.example.neweducation.adapter.AttendSearchApter;
import com.lin.mobile.entity.SeriaMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttendSearch extends BaseActivity{
	AttendSearchApter asa;
	DragListView cainilv;
	EditText searchr;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	@Override
	protected void setView() {
		setContentViewBase(R.layout.attendsearch);
		searchr = (EditText) findViewByIdBase(R.id.searchr);
		searchr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including one that clears the box to an empty string; it
				// relies on asa already being assigned in init.
				asa.searchrList(s.toString(), "studentName", MyAdapterType.mapSS);
				
			}
		});
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Pull-to-refresh is off because nothing here can fetch the list again; the only data is
		// what the intent carried.
		cainilv.setPullRefreshEnable(false);
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.universal_search));
		// Without the extra, list stays the empty list from the field initializer and the adapter
		// shows nothing.
		if(getIntent().getSerializableExtra("data") != null){
			SeriaMap ser = new SeriaMap();
			ser = (SeriaMap) getIntent().getSerializableExtra("data");
			list = ser.getListMap();
		}
		asa = new AttendSearchApter(this, new ArrayList<Map<String,String>>());
		asa.setIsDeepCopy(true);
		cainilv.setAdapter(asa);
		asa.assLie(list);

	}

	/**
	 * No view here registers this activity as a click listener, so there is nothing to handle.
	 */
	@Override
	protected void onClickBase(int id) {
		
	}

}
