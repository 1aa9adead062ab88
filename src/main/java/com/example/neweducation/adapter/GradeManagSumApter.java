/*
 * Lists per-class results for one grade beneath a header. Any item whose map is empty is drawn as
 * the header view passed in by the caller, and every non-empty map is drawn as a class row with
 * maximum score, average score and rank. Tapping a class opens GradeManagSum again at class level
 * and passes on the exam title, subject key and subject name stored through setkey.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.GradeManagSum;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;

import java.util.List;
import java.util.Map;

public class GradeManagSumApter extends MyBaseAdapter<Map<String, String>> {

	/**
	 * View type ids returned by getItemViewType, within the range set by getViewTypeCount.
	 */
	int top = 0;
	int content = 1;
	/**
	 * The caller's header is shown as it is for every empty-map position.
	 */
	View view;

	public GradeManagSumApter(Activity context,
			List<Map<String, String>> list, View view) {
		mInf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.view = view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// An empty map selects the header type; any map with at least one entry selects a class
		// row.
		return list.get(position).size() > 0 ? content : top;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = list.get(position);
		Holder holder = null;
		if (convertView == null) {
			if (getItemViewType(position) == top) {
				convertView = view;
			} else {
				holder = new Holder();
				convertView = mInf.inflate(R.layout.grademanagsum_item, null);
				holder.classname = (TextView) convertView
						.findViewById(R.id.classname);
				holder.sum = (TextView) convertView.findViewById(R.id.sum);
				holder.agesum = (TextView) convertView.findViewById(R.id.agesum);
				holder.ranking = (TextView) convertView
						.findViewById(R.id.ranking);
				convertView.setTag(holder);
			}
		} else {
			// The header type always returns the stored view, whatever was recycled.
			if (getItemViewType(position) == top) {
				convertView = view;
			} else {
				holder = (Holder) convertView.getTag();
			}
		}
		// Only class rows are bound; the holder is non-null here because the content branch filled
		// it.
		if (getItemViewType(position) == content) {
			holder.classname.setText(map.get("gradeClassName"));
			holder.sum.setText(map.get("maxScore"));
			holder.agesum.setText(map.get("avgScore"));
			holder.ranking.setText(map.get("rank"));
			// The three setkey values are read when the tap happens, so a later setkey call
			// changes what a row sends.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							GradeManagSum.class)
							.putExtra("type", Data.Achievement.ACHIEVEMENT_CLASS)
							.putExtra("gradeClassId", map.get("gradeClassId"))
							.putExtra("title", map.get("gradeClassName"))
							.putExtra("studentExamTitle", studentExamTitle)
							.putExtra("subjectKey", subjectKey)
							.putExtra("subjectName", subjectName));

				}
			});
		}
		return convertView;
	}

	/**
	 * All three are null until setkey is called, and a tap before that sends null extras.
	 */
	String subjectName;
	String studentExamTitle;
	String subjectKey;
	/**
	 * @param subjectName
	 *            标题 姓名
	 * @param studentExamTitle
	 *            标题 科目
	 * @param subjectKey
	 *            查询传值
	 */
	public void setkey(String subjectName,String studentExamTitle, String subjectKey) {
		this.subjectName = subjectName;
		this.studentExamTitle = studentExamTitle;
		this.subjectKey = subjectKey;
	}

	class Holder {
		TextView classname;
		TextView sum;
		TextView agesum;
		TextView ranking;
	}

}
