/*
 * Lists one class's student scores beneath a header. Any item whose map is empty is drawn as the
 * single header view passed in by the caller, and every non-empty map is drawn as a student row
 * with name, score and rank. Two view types let ListView recycle student rows only among student
 * rows. Tapping a student opens GradeManagStuSum with the exam title set through
 * setstudentExamTitle.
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
import com.example.neweducation.GradeManagStuSum;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class GradeManagClassSumApter extends MyBaseAdapter<Map<String, String>> {

	/**
	 * These are the view type ids returned by getItemViewType; they must stay within 0 to
	 * getViewTypeCount() minus 1.
	 */
	int top = 0;
	int content = 1;
	/**
	 * The caller's header is returned as it is for every empty-map position; it is neither
	 * inflated nor bound here.
	 */
	View view;

	public GradeManagClassSumApter(Activity context,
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
		// For example, the list [{}, {studentName=...}] gives types 0 and 1, so the empty map
		// becomes the header.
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
				convertView = mInf.inflate(R.layout.grademanagclasssum_item,
						null);
				holder.stuname = (TextView) convertView
						.findViewById(R.id.stuname);
				holder.sum = (TextView) convertView.findViewById(R.id.sum);
				holder.ranking = (TextView) convertView
						.findViewById(R.id.ranking);
				convertView.setTag(holder);
			}
		} else {
			// For the header type, the stored view replaces the recycled one whatever it was.
			if (getItemViewType(position) == top) {
				convertView = view;
			} else {
				holder = (Holder) convertView.getTag();
			}
		}
		// The holder is set on this path because the content branch above filled it; header rows
		// get no binding or click.
		if (getItemViewType(position) == content) {
			holder.stuname.setText(map.get("studentName"));
			holder.sum.setText(map.get("score"));
			holder.ranking.setText(map.get("rank"));
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,
							GradeManagStuSum.class)
							.putExtra("studentExamTitle", studentExamTitle)
							.putExtra("studentId", map.get("studentId"))
							.putExtra("studentName", map.get("studentName")));

				}
			});
		}
		return convertView;
	}

	/**
	 * Null until setstudentExamTitle is called; it is read when the click fires, so the latest
	 * value is sent.
	 */
	String studentExamTitle;

	/**
	 * @param studentExamTitle
	 *            设置标题
	 */
	public void setstudentExamTitle(String studentExamTitle) {
		this.studentExamTitle = studentExamTitle;
	}

	class Holder {
		TextView stuname;
		TextView sum;
		TextView ranking;
	}
}
