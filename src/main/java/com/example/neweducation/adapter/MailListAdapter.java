/*
 * Feeds a contact list in which an empty map marks the slot for a caller-supplied header view
 * (setTopView) and each non-empty map becomes a mail_item row with a letter heading, name, avatar
 * and phone. SectionIndexer support comes from getSections, which walks the list once and fills
 * two SparseIntArray tables. getPositionForSection and getSectionForPosition only read those
 * tables, so getSections has to run before them. Taps on the phone and message icons go to an
 * OnClickView set through setOnclick.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.NewCircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 
 * 
 * 通讯录 
 * 
 *
 */
public class MailListAdapter extends MyBaseAdapter<Map<String, String>> implements SectionIndexer {
	
	
	View topView;
	public MailListAdapter(Activity context,List<Map<String, String>> list){
		this.context = context;
		this.list = list;
		mInf = LayoutInflater.from(context);
	}
	
	public void setTopView(View topView) {
		this.topView = topView;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 (empty map) is the header slot and type 1 is a contact. getViewTypeCount returns 2 so
	 * the list recycles each kind separately.
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).size() > 0 ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Map<String, String> map = list.get(position);
		Holder ho = null;
		if(convertView == null){
			if(getItemViewType(position) == 0){
				// Every type-0 position returns the same topView instance, which never gets a
				// Holder.
				convertView = topView ;
			}else{
				ho = new Holder();
				convertView = mInf.inflate(R.layout.mail_item, null);
				ho.head = (NewCircleImageView) convertView.findViewById(R.id.head);
				ho.name = (TextView) convertView.findViewById(R.id.name);
				ho.sms_ioc = (ImageView) convertView.findViewById(R.id.sms_ioc);
				ho.phoneDial = (ImageView) convertView.findViewById(R.id.phoneDial);
				ho.phone = (TextView) convertView.findViewById(R.id.phone);
				ho.top = (TextView) convertView.findViewById(R.id.top);
				convertView.setTag(ho);
			}
		}else {
			if(getItemViewType(position) == 0){
				convertView = topView ;
			}else {
				ho = (Holder) convertView.getTag();
			}
		}
		
		if(getItemViewType(position) == 1){
			String letter = map.get("letter");
			// show the letter header only at the start of a new letter group
			if(position != 0 && (letter == null || letter.equals(getItem(position -1).get("letter")))){
				ho.top.setVisibility(View.GONE);
			}else if(TextUtils.isEmpty(letter)){
				ho.top.setVisibility(View.GONE);
			}else {
				ho.top.setVisibility(View.VISIBLE);
				ho.top.setText(letter);
			}
			
			String name = map.get("userName");
			// When an appellation is present, the mail_name format combines userName and
			// appellation; otherwise plain userName is shown.
			if(map.get("appellation") != null) { 
				name = String.format(context.getResources().getString(R.string.mail_name), map.get("userName"),map.get("appellation"));
			}
			ho.name.setText(name);
			// The avatar address is Data.url followed by headerImageUrl, and ImageLoader loads it
			// into the circular view.
			ImageLoader.getInstance().displayImage(Data.url + map.get("headerImageUrl"), ho.head);
			ho.phone.setText(map.get("telephone"));
			ho.phoneDial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickView != null){
						onClickView.onClickPhone(map.get("telephone"));
					}
				}
			});
			ho.sms_ioc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickView != null){
						onClickView.onClickNews(map.get("id"));
					}
				}
			});
		}
		return convertView;
	}

	
	public interface OnClickView{
		public void onClickPhone(String phone);
		public void onClickNews(String id);
	}
	
	OnClickView onClickView;
	public void setOnclick(OnClickView onClickView) {
		this.onClickView = onClickView; 
	}
	
	class Holder{
		ImageView phoneDial,sms_ioc;
		NewCircleImageView head;
		TextView name,phone,top;
	}
	
	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;

	/**
	 * Example: letters A, A, null, B at positions 0 to 3 give sections [A, B], positionOfSection
	 * {0:0, 1:3} and sectionOfPosition {0:0, 1:0, 3:1}. Position 2 gets no entry, and
	 * SparseIntArray.get returns 0 for missing keys. A new section starts only when the letter
	 * differs from the last one added, so a letter that reappears later starts another section
	 * with the same name.
	 */
	@Override
	public Object[] getSections() {
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		le_list =  new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String le = getItem(i).get("letter");
			if(le != null){
				int section = le_list.size();
				if(section == 0 || (le_list.get(section - 1) != null && !le_list.get(section - 1).equals(le))){
					le_list.add(le);
					section ++;
					positionOfSection.put(section - 1, i);
				}
				sectionOfPosition.put(i, section -1);
			}
		}
		return  le_list.toArray(new String [le_list.size()]);
	}
	/**
	 * Holds the section names built by the latest getSections call.
	 */
	List<String> le_list;
	@Override
	public int getPositionForSection(int sectionIndex) {
		return positionOfSection.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

}
