/*
 * Shows one row per student with name, student number, record count and latest record. A tap opens
 * LearningRecord for that student, passing the id and name as stuId and stuName. Each value comes
 * from the row's string map by key.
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
import com.example.neweducation.LearningRecord;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class LearningRecordListAdapter extends MyBaseAdapter<Map<String, String>>{

	public LearningRecordListAdapter(Activity context, List<Map<String, String>> list) {
		mInf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so that the click listener opens this position's student.
		final Map<String, String> map = list.get(position);
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = mInf.inflate(R.layout.lr_list, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.stuNumber = (TextView) convertView.findViewById(R.id.stuNumber);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.newLearning = (TextView) convertView.findViewById(R.id.newLearning);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(map.get("studentName"));
		// If studentNo is absent, string concatenation shows "(null)".
		holder.stuNumber.setText("("+map.get("studentNo")+")");
		// recordCounts is put into the localized format string as a string.
		holder.number.setText(String.format(context.getString(R.string.LR_learning_number), map.get("recordCounts")));
		// lastRecord must be present in every map; an empty string shows the no-time text, and any
		// other value is formatted into the latest-record text, since calling length() on a
		// missing value would throw.
		holder.newLearning.setText(map.get("lastRecord").length() > 0 ? 
				String.format(context.getString(R.string.LR_new_learning), map.get("lastRecord")):
					context.getString(R.string.LR_no_time));
		// The listener is replaced on each bind, so a recycled row opens the student it currently
		// shows.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,LearningRecord.class);
				intent.putExtra("stuId", map.get("studentId"));
				intent.putExtra("stuName", map.get("studentName"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class Holder{
		TextView name;
		TextView stuNumber;
		TextView number;
		TextView newLearning;
	}
}
