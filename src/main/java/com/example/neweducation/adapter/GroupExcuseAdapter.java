/*
 * Lists user ids. For each row, an EaseUserUtil helper fills the avatar and the name from the id,
 * and the relieve button reports that id to a listener set through setOnClickItem. The adapter
 * itself does not change the list when the button is tapped.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.config.EaseUserUtil;
import com.sy.mobile.control.NewCircleImageView;

import java.util.List;

public class GroupExcuseAdapter extends MyBaseAdapter<String>{
	/**
	 * One helper is created per adapter from the activity it is given.
	 */
	EaseUserUtil easeUserUtil;
	
	public GroupExcuseAdapter(Activity context, List<String> list){
		mInf = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		easeUserUtil = new EaseUserUtil(context);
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
		final String userId = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInf.inflate(R.layout.group_excuse_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.head = (NewCircleImageView) convertView.findViewById(R.id.head);
			holder.relieve = (TextView) convertView.findViewById(R.id.relieve);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Called on every bind, so a recycled row is filled for the user at its current position
		// rather than its old one.
		easeUserUtil.getUser(userId, holder.head, holder.name);
		holder.relieve.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, tapping relieve does nothing.
				if(onClickItem != null){
					onClickItem.onClickItem(userId);
				}
			}
		});
		return convertView;
	}
	
	public interface OnClickItem{
		void onClickItem(String userId);
	}
	
	/**
	 * Null until setOnClickItem is called.
	 */
	OnClickItem onClickItem;
	public void setOnClickItem(OnClickItem onClickItem){
		this.onClickItem = onClickItem;
	}
	
	class Holder {
		NewCircleImageView head;
		TextView name;
		TextView relieve;
	}
}
