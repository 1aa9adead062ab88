/*
 * Keeps the tick state apart from the row data, as a set of gradeClassIds that survives row
 * recycling. getView sets each row's icon from that set, and a tap toggles the id and rebinds
 * every row. getChoMap reads the set in the order of each id's latest tick, which LinkedHashSet
 * keeps.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The classes a teacher may send a notice to (rows gradeClassId, gradeClassName); a tap ticks or
 * unticks a class.
 */
public class ClassNoticeReleaseAdapter extends MyBaseAdapter<Map<String, String>> {
	/**
	 * Keyed by id, not by position, so a tick stays with its class if the list is reordered; two
	 * rows that share an id tick together.
	 */
	private final Set<String> ticked = new LinkedHashSet<>();

	public ClassNoticeReleaseAdapter(Activity context, List<Map<String, String>> list) {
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
		if (convertView == null) {
			convertView = mInf.inflate(R.layout.classnoticerelease_item, null);
		}
		final String id = list.get(position).get("gradeClassId");
		((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).get("gradeClassName"));
		((ImageView) convertView.findViewById(R.id.tick)).setImageResource(ticked.contains(id) ? R.mipmap.nogou : R.mipmap.setlnotioc);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the id was absent, so this one line unticks a ticked
				// class and ticks an unticked one.
				if (!ticked.remove(id)) ticked.add(id);
				// Rebinds all rows, so this row's icon is read again from the set.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** The ticked gradeClassIds, comma-separated ("" when none). */
	public String getChoMap() {
		// Ticking 3 and then 7 gives "3,7"; unticking 3 and ticking it again gives "7,3".
		return TextUtils.join(",", ticked);
	}
}
