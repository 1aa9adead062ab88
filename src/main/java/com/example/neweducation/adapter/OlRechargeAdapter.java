/*
 * Shows recharge options as selectable buttons and keeps a single selection, remembered by the
 * selected option's price. Each tap stores that price, reports name and price to the OnCli
 * listener, and redraws the list so only matching rows are highlighted.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class OlRechargeAdapter extends MyBaseAdapter<Map<String,String>>{
	OnCli oncli;
	/**
	 * Price of the selected option, compared against each row's price in getView.
	 */
	String price="";
	public OlRechargeAdapter(Activity context, List<Map<String,String>> list) {
		mInf=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
	}

	public void setOncli(OnCli oncli) {
		this.oncli = oncli;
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
		final Map<String,String> map=list.get(position);
		Holder holder;
		if (convertView==null) {
			holder=new Holder();
			convertView = mInf.inflate(R.layout.olrecharge_item, null);
			holder.db= (TextView) convertView.findViewById(R.id.db);
			holder.lin_bg= (LinearLayout) convertView.findViewById(R.id.lin_bg);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// Selection is matched by price, so two options with the same price are highlighted
		// together.
		if (map.get("price").equals(price)) {
			holder.db.setTextColor(context.getResources().getColor(R.color.white));
			holder.lin_bg.setBackgroundResource(R.drawable.button5dp);
		}else{
			holder.db.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			holder.lin_bg.setBackgroundResource(R.drawable.frame);
		}
		holder.db.setText(map.get("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price=map.get("price");
				if (oncli!=null) {
					oncli.OnClick(map.get("name"),map.get("price"));
				}
				// The redraw is what returns the previously highlighted row to the frame style.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	class Holder{
		TextView db;
		LinearLayout lin_bg;
	}
	public interface OnCli{
		void OnClick(String name,String price);
	}

}
