/*
 * Renders news rows in a ListView, each with title, creation time, content, an optional picture
 * chosen from eight bundled images, a per-id marker and a variable list of key/value detail lines.
 * The caller supplies both the row maps and the flag map, and getView reads them on every bind, so
 * changes to either show after a refresh. Row taps, split by forwardType, and delete taps go to
 * the DetaOnclikc listener set through setdetaOnclick. revem drops a row and redraws.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class NewsDetailsAdapter extends MyBaseAdapter<Map<String,Object>> {
	MyData md=new MyData();
	/**
	 * Picture choices, indexed by the row's pictureType minus one.
	 */
	Integer[] imas = new Integer[]{
			R.mipmap.news1,
			R.mipmap.news2,
			R.mipmap.news3,
			R.mipmap.news4,
			R.mipmap.news5,
			R.mipmap.news6,
			R.mipmap.news7,
			R.mipmap.news8
	};
	/**
	 * Per-item flags keyed by the item's id as a string; only a true entry shows the typeioc
	 * marker.
	 */
	Map<String,Boolean>meu;
	public NewsDetailsAdapter(Activity context, List<Map<String, Object>> list,Map<String,Boolean> meu) {
		mInf=LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		this.meu=meu;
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

	DetaOnclikc detaOn;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final  Map<String,Object> map=list.get(position);
		Holder holder;
		if (convertView==null) {
			holder=new Holder();
			convertView = mInf.inflate(R.layout.newsdetails_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.newmemun= (TextView) convertView.findViewById(R.id.newmemun);
			holder.content= (TextView) convertView.findViewById(R.id.content);
			holder.details = (TextView) convertView.findViewById(R.id.details);
			holder.typeioc = (ImageView) convertView.findViewById(R.id.typeioc);
			holder.lie= (LinearLayout) convertView.findViewById(R.id.lie);
			holder.ima = (ImageView) convertView.findViewById(R.id.ima);
			holder.deletes= (ImageView) convertView.findViewById(R.id.deletes);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}

		holder.title.setText(MyData.mToString(map.get("title")));
		holder.newmemun.setText(MyData.mToString(map.get("createTime")));
		holder.content.setText(MyData.mToString(map.get("content")));
		// A missing id and a false value both hide the marker; INVISIBLE rather than GONE keeps
		// its space, so the row layout does not shift.
		if (meu.get(MyData.mToString(map.get("id")))==null || !meu.get(MyData.mToString(map.get("id")))) {
			holder.typeioc.setVisibility(View.INVISIBLE);
		}else{
			holder.typeioc.setVisibility(View.VISIBLE);
		}

		if (map.get("showPicture").equals("1")) {
			holder.ima.setVisibility(View.VISIBLE);

			// pictureType is 1-based: 3 gives index 2 and news3, while 0 or 9 fall outside the
			// array and use the first image.
			int idx=MyData.mToInt( map.get("pictureType"))-1;
			if (idx>=0 && idx<imas.length) {
				holder.ima.setImageResource(imas[idx]);
			}else{
				holder.ima.setImageResource(imas[0]);
			}
			md.setWProportion(6.1 ,2.7, holder.ima,null);
		}else{
			holder.ima.setVisibility(View.GONE);
		}

		// The listener is set again on every bind because convertView is recycled, and the
		// captured map ties it to the current row. A forwardType of "1" reports the
		// forwardMenuKey; any other value reports Data.url joined with forwardUrl, plus the row
		// title.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (detaOn != null) {
					if (MyData.mToString(map.get("forwardType")).equals("1")) {
						detaOn.detaOnclickView(MyData.mToString(map.get("id"))
								, MyData.mToString(map.get("forwardMenuKey")));
					}else{
						detaOn.detaOnclickViewUrl(MyData.mToString(map.get("id"))
								,Data.url+MyData.mToString(map.get("forwardUrl"))
								,MyData.mToString(map.get("title")));
					}
				}
			}
		});

		// Reports the id and adapter position only; the row leaves the list only when revem is
		// called.
		holder.deletes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (detaOn != null) {
					detaOn.OnclickDeleteView(MyData.mToString(map.get("id"))
							, position);
				}

			}
		});

		// Cleared first because a recycled row still holds the previous item's detail lines; each
		// detail entry then adds one line showing "key:" and its value.
		holder.lie.removeAllViews();
		Map<String,String> conMap;
		List<Map<String,String>> conList= (List<Map<String,String>>) map.get("detail");
		for (int i = 0; i < conList.size(); i++) {
			conMap=conList.get(i);
			View view=mInf.inflate(R.layout.newsdetails_item_lis,null);
			TextView typename= (TextView) view.findViewById(R.id.typename);
			TextView  cont= (TextView) view.findViewById(R.id.cont);
			typename.setText(conMap.get("key")+":");
			cont.setText(conMap.get("value"));
			holder.lie.addView(view);
		}
		return convertView;
	}
	public void setdetaOnclick(DetaOnclikc detaOn){
		this.detaOn = detaOn;
	}
	public interface DetaOnclikc{
		void detaOnclickView(String id, String menuKey);

		void detaOnclickViewUrl(String id, String url, String menname);

		/**
		 * 删除消息
		 */
		void OnclickDeleteView(String id, int indes);
	}

	class Holder{
		TextView newmemun,title,content,details;
		ImageView typeioc;
		LinearLayout lie;
		ImageView ima,deletes;
	}

	/**
	 * Removes by position and redraws; the index must lie within the list.
	 */
	@Override
	public void revem(int indes) {
		list.remove(indes);
		notifyDataSetChanged();
	}
}
