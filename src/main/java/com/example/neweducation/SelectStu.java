/*
 * Lists the students of one class, lets the user tick some or all of them and hands the ticked
 * rows back to the calling screen. The class comes from the "gradeClassId" intent extra and is
 * sent with every studentList request, both in init and on pull-to-refresh. Typing in the search
 * box filters the adapter's rows by studentName. The title bar's right button toggles select-all
 * through the adapter, and the adapter's callback keeps that button's label in step. The determine
 * button returns the adapter's selection under result code 1 and closes the screen.
 */
package com.example.neweducation;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.g.MyAdapterType;
import com.example.neweducation.adapter.selectStuTwoAdapter;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectStu extends BaseActivity {
	EditText searchr;
	DragListView cainilv;
	/**
	 * Read once in init and reused by every later request, so a refresh always reloads the same
	 * class.
	 */
	String gradeClassId;
	@Override

	protected void setView() {
		setContentViewBase(R.layout.select_stu);
		findViewByIdBase(R.id.determine).setOnClickListener(this);
		searchr = (EditText) findViewByIdBase(R.id.searchr);

		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		// Refresh ends the loading state and then re-requests the list; load-more only ends the
		// loading state and requests nothing.
		cainilv.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				cainilv.onLoad();
				getData();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, "SelectStu");
	}

	@Override
	protected void init() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// If the extra is missing this stays null, and getData still puts that null under
		// "gradeClassId".
		gradeClassId = getIntent().getStringExtra("gradeClassId");

		setTitle(getString(R.string.LR_choice_stu));
		selectStuTwoAdapter = new selectStuTwoAdapter(this,
				new ArrayList<Map<String, String>>());
		selectStuTwoAdapter.setIsDeepCopy(true);
		cainilv.setAdapter(selectStuTwoAdapter);
		// The adapter reports whether the current ticks count as "all": true shows a red cancel
		// label, false shows the grey select-all label.
		selectStuTwoAdapter
				.setCartOnClickIn(new selectStuTwoAdapter.CartOnClickIn() {
					// 点击勾选按钮
					@Override
					public void onClick(boolean isTit) {
						if (isTit) {

							title_bar
									.setRightText(getString(R.string.universal_cancel));
							title_bar.setRightTextColor(getResources().getColor(
									R.color.light_red));
						} else {

							title_bar
									.setRightText(getString(R.string.universal_all));
							title_bar.setRightTextColor(getResources().getColor(
									R.color.typeface_deep_ash));

						}

					}
				});
		// Starts as the select-all label, before the adapter has reported any ticking.
		title_bar.setRightText(getString(R.string.universal_all));
		title_bar.setRightLayoutClickListener(this);
		searchr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Filtering runs on every edit, so deleting the text hands the adapter an empty
				// query.
				selectStuTwoAdapter.searchrList(s.toString(), "studentName",
						MyAdapterType.mapSS);
			}
		});
		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Expects the response's "data" entry to be a map whose "rows" entry is a list of string
		// maps.
		@SuppressWarnings("unchecked")
		List<Map<String, String>> teList = (List<Map<String, String>>) ((Map<String, Object>) contMap
				.get("data")).get("rows");
		// On null or empty rows the adapter is emptied, so no rows from an earlier load stay
		// listed or selectable under the empty view.
		if (teList != null && teList.size() > 0) {

			selectStuTwoAdapter.assLie(teList);
		} else {
			selectStuTwoAdapter.assLie(new ArrayList<Map<String, String>>());
			setNullShow(View.VISIBLE);
		}
	}

	@Override
	public void getDataCallbackNot(int no) {
		super.getDataCallbackNot(no);
		// On a failed request the empty view is shown, while the adapter keeps whatever rows it
		// already held.
		setNullShow(View.VISIBLE);
	}

	selectStuTwoAdapter selectStuTwoAdapter;

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.determine:
			getMapSel();
			break;
		case R.id.right_layout:
			// right_layout is the title bar's right area, registered in init; the adapter's
			// CartOnClickIn callback then updates its label.
			selectStuTwoAdapter.isChoice();

			break;
		}
	}

	private void getData() {
		Map<String, String> map = new HashMap<>();
		map.put("gradeClassId", gradeClassId);
		http.getData("studentList", "/asch/organize/studentList.json", map, 1,
				MyDialog.createLoadingDialog(SelectStu.this), 1);
	}

	private void getMapSel() {
		// Result code 1 with the adapter's selection under "ser" is what the caller receives.
		setResult(1, new Intent().putExtra("ser", selectStuTwoAdapter.getSelMap()));
		finish();
	}
}
