/*
 * Lists contacts with avatar and name and lets the user pick several by tapping rows. Selection
 * state lives in selectMap, keyed by the contact's id, and stays in the adapter across scrolling
 * and redraws. Each tap flips that state, tells the SelectUser listener to add or remove the
 * contact's map, then redraws so the check icon matches.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.config.EaseUserUtil;
import com.example.neweducation.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.NewCircleImageView;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsAdapter extends MyBaseAdapter<Map<String,String>>{
	/**
	 * True for selected ids; a missing entry and false both mean not selected, and rows that share
	 * an id share one state.
	 */
	Map<String,Boolean> selectMap=new HashMap<String,Boolean>();
	SelectUser selectUser;
	EaseUserUtil easeUserUtil;
	public SelectContactsAdapter(Activity context, List<Map<String,String>> list) {
		mInf=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		easeUserUtil=new EaseUserUtil(context);
	}

	@Override
	public int getCount() {
		return  list.size();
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
		final Map<String,String>map=list.get(position);
		Holder holder;
		if (convertView==null) {
			holder=new Holder();
			convertView = mInf.inflate(R.layout.group_item, null);
			holder.head = (NewCircleImageView) convertView.findViewById(R.id.head);
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.select= (ImageView) convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder.name.setText(map.get("userName"));
		// A non-empty headerImageUrl is appended to Data.url and loaded through Universal Image
		// Loader; otherwise a built-in avatar is chosen from the userType.
		if (map.get("headerImageUrl")!=null && map.get("headerImageUrl").length()>0) {
			ImageLoader.getInstance().displayImage(Data.url+map.get("headerImageUrl"), holder.head);
		}else{
			holder.head.setImageResource(easeUserUtil.getAvatar(MyData.mToInt(map.get("userType"))));
		}
		
		holder.select.setVisibility(View.VISIBLE);
		if (selectMap.get(map.get("id"))!=null && selectMap.get(map.get("id"))) {
			holder.select.setImageResource(R.mipmap.nogou);
		}else{
			holder.select.setImageResource(R.mipmap.setlnotioc);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, the toggle still updates selectMap, so the icon changes
				// but no one is told.
				if (selectMap.get(map.get("id"))!=null && selectMap.get(map.get("id"))) {
					if (selectUser!=null) {
						selectUser.remove(map);
					}
					selectMap.put(map.get("id"), false);
				}else{
					if (selectUser!=null) {
						selectUser.add(map);
					}
					selectMap.put(map.get("id"), true);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public void setSelectUser(SelectUser selectUser) {
		this.selectUser = selectUser;
	}

	public  interface SelectUser{
		void add(Map<String,String>map);
		void remove(Map<String,String>map);
	}
	
	class Holder{
		NewCircleImageView head;
		ImageView select;
		TextView name;
	}

}
