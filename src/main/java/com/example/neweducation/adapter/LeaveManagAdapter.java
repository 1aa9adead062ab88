/*
 * Binds leave-request maps to list rows, reusing each row from the leavemanagnew_item layout
 * through a Holder kept in the view tag. Each bind reads string keys from the row's map to set the
 * student name and number, the begin and end times, the leave type, who started the request, an
 * optional week-time bar, the audit and comeback controls and a state icon. Button taps and row
 * taps go to a Clock callback set through setOnclockButton, along with the row's "id". While no
 * callback is set, taps do nothing.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class LeaveManagAdapter extends MyBaseAdapter<Map<String, String>>{

	/**
	 * The adapter calls these with the row's "id" value. onContact also receives the tapped row's
	 * adapter position.
	 */
	public interface Clock {
		public void onClockYse(String id);
		public void onClockNo(String id);
		public void onConfirmComeback(String id);//确认归校 
		public void onContact(String id,int position);
	}
	
	int type;
	public LeaveManagAdapter(Activity context, List<Map<String, String>> list, int type) {
		mInf =LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.type = type;
	}

	Clock clock;
	
	public void setOnclockButton(Clock clock) {
		this.clock = clock;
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

	/**
	 * Rows are recycled, so every value that can differ between items is set on every bind,
	 * including the hidden and cleared branches. Without that, a reused row would keep the
	 * previous item's text or visibility.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = list.get(position);
		Holder ho;
		if (convertView == null) {
			ho = new Holder();
			convertView = mInf.inflate(R.layout.leavemanagnew_item, null);
			ho.name = (TextView) convertView.findViewById(R.id.name);
			ho.timeName = (TextView) convertView.findViewById(R.id.timeName);
			ho.people = (TextView) convertView.findViewById(R.id.people);
			ho.agreelinear = (LinearLayout) convertView.findViewById(R.id.agreelinear);
			ho.syes = (Button) convertView.findViewById(R.id.syes);
			ho.sno = (Button) convertView.findViewById(R.id.sno);
			ho.state = (ImageView) convertView.findViewById(R.id.state);
			ho.confirm = (TextView) convertView.findViewById(R.id.confirm);
			ho.timeLin = (RelativeLayout) convertView.findViewById(R.id.timeLin);
			ho.time = (TextView) convertView.findViewById(R.id.time);
			ho.timeNameEnd = (TextView) convertView.findViewById(R.id.timeNameEnd);
			ho.lev_type = (TextView) convertView.findViewById(R.id.lev_type);

			convertView.setTag(ho);
		} else {
			ho = (Holder) convertView.getTag();
		}
		ho.name.setText(String.format(context.getString(R.string.leave_stu), map.get("studentName"), map.get("studentNo")));
		ho.timeName.setText(map.get("beginTime"));
		ho.timeNameEnd.setText(map.get("endTime"));
		// A leaveType of exactly "0" selects leave_yes. Any other value, including a missing one,
		// selects leave_no.
		ho.lev_type.setText(MyData.equals(map.get("leaveType"), "0")?context.getString(R.string.leave_yes):context.getString(R.string.leave_no));
		// 0-老师发起   1-家长发起
		if(MyData.equals(map.get("startType"), "0")) {
			ho.people.setBackgroundResource(R.drawable.button_bu);
			ho.people.setText(context.getString(R.string.leave_teacher));
		}else {
			ho.people.setBackgroundResource(R.drawable.button_gr);
			ho.people.setText(context.getString(R.string.leave_parent));
		}
		// The week-time bar shows only when chsWeekTime is non-null and non-empty. Otherwise its
		// text is cleared so a recycled row shows nothing stale.
		if (map.get("chsWeekTime") != null && map.get("chsWeekTime").length() > 0) {
			ho.time.setText(map.get("chsWeekTime"));
			ho.timeLin.setVisibility(View.VISIBLE);
		}else {
			ho.timeLin.setVisibility(View.GONE);
			ho.time.setText("");
		}
		// The visibility flags are strings: only exactly "1" shows the audit pair or the comeback
		// text, and null or any other value hides them.
		if(MyData.equals(map.get("showAuditBtn"), "1")) {
			ho.agreelinear.setVisibility(View.VISIBLE);
		}else {
			ho.agreelinear.setVisibility(View.GONE);
		}
		if(MyData.equals(map.get("showComebackBtn"), "1")) {
			ho.confirm.setVisibility(View.VISIBLE);
		}else {
			ho.confirm.setVisibility(View.GONE);
		}
		
		//0-请假中 1-同意  2-拒绝  3-请假离校 4-请假归校
		if (map.get("state").equals("0")) {
			ho.state.setImageResource(R.mipmap.stay);
		} else if (map.get("state").equals("1")) {
			ho.state.setImageResource(R.mipmap.aagree);
		} else if (map.get("state").equals("2")) {
			ho.state.setImageResource(R.mipmap.disagree);
		}else if (map.get("state").equals("3")) {
			ho.state.setImageResource(R.mipmap.outschool);
		}else if (map.get("state").equals("4")) {
			ho.state.setImageResource(R.mipmap.backschool);
		}
		

		// Listeners are replaced on every bind so they capture this row's map rather than the map
		// the view was first built for. The clock null check lets rows be tapped before a callback
		// is registered.
		ho.syes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clock != null) {
					clock.onClockYse(map.get("id"));
				}
			}
		});

		ho.sno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clock != null) {
					clock.onClockNo(map.get("id"));
				}
			}
		});
		
		ho.confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clock != null) {
					clock.onConfirmComeback(map.get("id"));
				}
			}
		});
		
		// A tap anywhere else on the row calls onContact with the id and with position, the index
		// into list.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clock != null) {
					clock.onContact(map.get("id"),position);
				}
			}
		});
		

		return convertView;
	}

	class Holder {
		TextView name,timeName,people,timeNameEnd,time,lev_type;
		LinearLayout agreelinear;
		Button syes, sno;
		ImageView state;
		TextView confirm;
		RelativeLayout timeLin;
	}

}
