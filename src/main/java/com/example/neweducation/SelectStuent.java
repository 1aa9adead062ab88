/*
 * Shows the classes the user may see in a left column and the students of the chosen class in a
 * grid. One request sends Data.uid and menuAuthKey, and each returned row holds a class's grade
 * fields plus its "students" list. showLeft builds one label per class and preselects the first.
 * Clicking a label moves the white highlight and swaps teststuList to that class. showSearch
 * always works on teststuList, so a class switch and the search box cooperate through that shared
 * field.
 */
package com.example.neweducation;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.adapter.SelectStuAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectStuent extends BaseActivity  {
	/**
	 * 班级数据
	 */
	LinearLayout classlie;
	SelectStuAdapter ssa;
	GridView gridView1;
	EditText search;
	/**
	 * The label currently highlighted; the next click turns it back to #EFEDF2.
	 */
	TextView tsstTxt;
	/**
	 * Students of the selected class and the only source showSearch filters; empty until the first
	 * response, so searching before then shows nothing.
	 */
	List<Map<String, String>> teststuList = new ArrayList<Map<String, String>>();

	@Override
	protected void setView() {
		setContentViewBase(R.layout.selectstuent);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		classlie = (LinearLayout) findViewByIdBase(R.id.classlie);
		gridView1 = (GridView) findViewByIdBase(R.id.gridView1);
		search = (EditText) findViewByIdBase(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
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
				showSearch(search.getText().toString());
			}
		});
	}

	/**
	 * Backing list handed to the adapter at construction; later content arrives through assLie.
	 */
	List<Map<String, String>> list = new ArrayList<>();

	@Override
	protected void init() {
		setTitle(getString(R.string.universal_chi));
		ssa = new SelectStuAdapter(SelectStuent.this, list);
		gridView1.setAdapter(ssa);
		getDataClass();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		List<Map<String, Object>> rowsList = (List<Map<String, Object>>) ((Map<String, Object>) contMap
				.get("data")).get("rows");
		showLeft(rowsList);
	}

	@Override
	protected void onClickBase(int id) {

	}

	private void getDataClass() {
		Map<String, String> map = new HashMap<>();
		map.put("userId", Data.uid);
		// menuAuthKey is an inherited field, sent unchanged.
		map.put("menuAuthKey", menuAuthKey);
		http.getData("chaclass", "/asch/organize/findGradeClassStudentsByAuth.json",
				map, 1, MyDialog.createLoadingDialog(SelectStuent.this), 1);
	}

	/**
	 * 左边
	 * 
	 * @param rowsList
	 */
	private void showLeft(List<Map<String, Object>> rowsList) {
		// Clearing first keeps a repeated response from stacking a second set of class labels.
		classlie.removeAllViews();
		// With no rows the empty view is shown and the loop below adds nothing.
		if (rowsList.size() == 0) {
			setNullShow(View.VISIBLE);
		}
		for (int i = 0; i < rowsList.size(); i++) {
			final Map<String, Object> map = rowsList.get(i);
			View view = LayoutInflater.from(SelectStuent.this).inflate(
					R.layout.selectstutext, null);

			final TextView cenReply = (TextView) view
					.findViewById(R.id.cenReply);
			// For gradeLevel "G", gradeYear "7" and classNo "3" the label reads "G7级3班"; a missing
			// key appears as "null".
			cenReply.setText(map.get("gradeLevel") + "" + map.get("gradeYear")
					+ "级" + map.get("classNo") + "班");

			// Captured per class so each click listener keeps its own list.
			final List<Map<String, String>> stuList = (List<Map<String, String>>) map
					.get("students");
			// The first class starts selected, and its students are shown without applying any
			// text already in the search box.
			if (i == 0) {
				cenReply.setBackgroundColor(Color.parseColor("#FFFFFF"));
				tsstTxt = cenReply;
				teststuList = stuList;
				ssa.assLie(stuList);
			}
			cenReply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// tsstTxt is null only if no label has been selected yet.
					if (tsstTxt != null) {
						tsstTxt.setBackgroundColor(Color.parseColor("#EFEDF2"));
					}
					cenReply.setBackgroundColor(Color.parseColor("#ffffff"));
					tsstTxt = cenReply;
					// teststuList must follow the selected class, because showSearch filters this
					// list with the query still in the search box.
					teststuList = stuList;
					showSearch(search.getText().toString());
				}
			});
			classlie.addView(view);
		}
	}

	/**
	 * 搜索学生
	 * 
	 * @param text
	 */
	private void showSearch(String text) {
		// Matching is a case-sensitive substring test on studentName: "Li" keeps "Li Lei" but not
		// "lily". An empty query shows the whole class.
		if (text.length() != 0) {
			List<Map<String, String>> test = new ArrayList<Map<String, String>>();
			for (int i = 0; i < teststuList.size(); i++) {
				if (teststuList.get(i).get("studentName").contains(text)) {
					test.add(teststuList.get(i));
				}
			}
			ssa.assLie(test);
		} else {
			ssa.assLie(teststuList);
		}
	}

}
