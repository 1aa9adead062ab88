/*
 * Binds notice records, each a string-keyed map, to list rows, and shows each row's status in one
 * of two ways chosen by the user type fixed at construction. For type 1 a read or unread icon is
 * shown; for any other type a tappable link to the read-status screen is shown instead. Tapping a
 * row opens the details screen for a result, passing the id and the user type. A long press is
 * forwarded by id to the listener set through setOnLongClick, and only on rows whose canEdit is
 * "1".
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.ClassNoticeDetails;
import com.example.neweducation.ClassNoticeRead;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class ClasssNoticeAdapter extends MyBaseAdapter<Map<String, Object>> {

	/**
	 * Only the value 1 is special; every other value takes the read-status link branch in getView.
	 */
	int userType;
	
	public ClasssNoticeAdapter(Activity context,
			List<Map<String, Object>> list,int userType) {
		this.userType = userType;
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
		// Final so that the listeners created below capture this position's record, not whatever a
		// recycled row shows later.
		final Map<String, Object> map = list.get(position);
		Holder holder = null;
		// Views are looked up once per inflated row and kept in the tag; a recycled row reuses
		// them and is only re-bound below.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInf.inflate(R.layout.classnotice_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.release = (TextView) convertView.findViewById(R.id.release);
			holder.typeioc = (ImageView) convertView.findViewById(R.id.typeioc);
			holder.classname = (TextView) convertView
					.findViewById(R.id.classname);
			holder.situation = (TextView) convertView
					.findViewById(R.id.situation);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(MyData.mToString(map.get("title")));
		holder.time.setText(context.getString(R.string.CN_send_time)
				+ MyData.mToString(map.get("createTime")));
		holder.release.setText(context.getString(R.string.CN_person)
				+ MyData.mToString(map.get("createUserName")));
		holder.classname.setText(MyData.mToString(map.get("gradeClassName")));
		if (userType == 1) {
			holder.typeioc.setVisibility(View.VISIBLE);
			holder.situation.setVisibility(View.GONE);
			// A hasRead of "0" shows the no_not icon; any other value shows no_yes.
			if (MyData.equals(MyData.mToString(map.get("hasRead")), "0")) {
				holder.typeioc.setImageResource(R.mipmap.no_not);
			} else {
				holder.typeioc.setImageResource(R.mipmap.no_yes);
			}
		} else {
			holder.typeioc.setVisibility(View.GONE);
			holder.situation.setVisibility(View.VISIBLE);
		}
		// Returning true from the long-press handler consumes the gesture, so the row's normal
		// click does not also fire.
		if(MyData.equals(MyData.mToString(map.get("canEdit")), "1")){
			convertView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// With no listener set, the long press is still consumed but has no effect.
					if(onlongclick != null){
						onlongclick.onLongClick(MyData.mToString(map.get("id")));
					}
					return true;
				}
			});
		} else {
			// recycled rows must not keep the long click of an editable item
			convertView.setOnLongClickListener(null);
		}
		// Request code 1 tells the host activity's onActivityResult that the details screen has
		// returned.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivityForResult(new Intent(context,ClassNoticeDetails.class)
				.putExtra("id", MyData.mToString(map.get("id")))
				.putExtra("choice_type", userType),1);
			}
		});
		// The listener is set on every bind, but it only matters for rows where the link is
		// visible, which is when the user type is not 1.
		holder.situation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,ClassNoticeRead.class)
				.putExtra("id", MyData.mToString(map.get("id"))));
			}
		});
		return convertView;
	}

	class Holder {
		TextView title;
		TextView time;
		TextView release;
		ImageView typeioc;
		TextView classname;
		TextView situation;
	}

	/**
	 * Null until setOnLongClick is called.
	 */
	OnLongClick onlongclick;
	public interface OnLongClick{
		void onLongClick(String id);
	}
	public void setOnLongClick(OnLongClick onlongclick){
		this.onlongclick = onlongclick;
	}
	/**
	 * Clears the list object that was passed to the constructor, so the caller's reference is
	 * emptied too; it does not refresh the view, so the caller must call notifyDataSetChanged.
	 */
	@Override
	public void revem(){
		list.clear();
	}
}
