/*
 * Binds a ListView of students from string maps. Each row shows the student's name with an icon
 * and text color chosen from gender and status. Tapping a row opens the Attendance screen with the
 * student's and parent's ids, parent telephone and name. It is opened for a result, so the hosting
 * activity receives it back.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.Attendance;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class AttendSearchApter extends MyBaseAdapter<Map<String,String>>{
	public AttendSearchApter(Activity context,List<Map<String, String>> list) {
		mInf=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// The map is final so the click listener below can read this row's values.
		final Map<String, String> map = list.get(position);
		if (view==null){
			holder=new Holder();
			view = mInf.inflate(R.layout.attendsearch_item, null);
			holder.name = (TextView) view.findViewById(R.id.name);  
			holder.colorbj = (ImageView) view.findViewById(R.id.colorbj);
			view.setTag(holder);
		}else {
			holder= (Holder) view.getTag();
		}


		holder.name.setText(map.get("studentName"));


		// studentGender and studentStatus must be present in every map, since equals is called on
		// them directly. Gender "0" picks the nanwa icons and any other value the nvwa icons.
		// Status "0" picks the icon ending in "h" with grey #878989 text; any other status uses
		// #DBA55A.
		if (map.get("studentGender").equals("0")){
			if (map.get("studentStatus").equals("0")){
				holder.colorbj.setBackgroundResource(R.mipmap.nanwah);
				holder.name.setTextColor(Color.parseColor("#878989"));
			}else{
				holder.colorbj.setBackgroundResource(R.mipmap.nanwa);
				holder.name.setTextColor(Color.parseColor("#DBA55A"));
			}
		}else{
			if (map.get("studentStatus").equals("0")){
				holder.colorbj.setBackgroundResource(R.mipmap.nvwah);
				holder.name.setTextColor(Color.parseColor("#878989"));
			}else{
				holder.colorbj.setBackgroundResource(R.mipmap.nvwa);
				holder.name.setTextColor(Color.parseColor("#DBA55A"));
			}
		}


		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent inten=new Intent(context,Attendance.class);
				inten.putExtra("parentId",map.get("parentId"));
				inten.putExtra("parentTelephone",map.get("parentTelephone"));
				inten.putExtra("studentName",map.get("studentName"));
				inten.putExtra("studentId",map.get("studentId"));

				// Request code 1 identifies this launch when the result comes back to the hosting
				// activity.
				context.startActivityForResult(inten,1);
			}
		});
		return view;
	}
	class Holder{
		TextView name,stusum;
		ImageView colorbj;
	}

}
