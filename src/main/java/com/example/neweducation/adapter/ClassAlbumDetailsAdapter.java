/*
 * Shows each album photo in a grid cell through the Universal Image Loader singleton, with
 * Data.url put in front of the stored path. The list is kept by reference, so the cells follow the
 * screen's appends once it notifies. A tap builds the full address list at that moment and passes
 * it, joined by commas, with the tapped index to MyData.showPic.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's photos, one grid cell each, from the server paths ClassAlbumDetails passes (the list is
 * shared: the screen appends to it and calls notifyDataSetChanged). A tap shows the photo full
 * screen.
 */
public class ClassAlbumDetailsAdapter extends MyBaseAdapter<String> {

	public ClassAlbumDetailsAdapter(Activity context, List<String> list) {
		this.context = context;
		this.list = list;
		mInf = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is inflated against parent without attaching, so the grid keeps the cell
			// layout's own size params.
			convertView = mInf.inflate(R.layout.class_album_details_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// A stored path p is shown from the address Data.url + p.
		ImageLoader.getInstance().displayImage(Data.url + list.get(position), image);
		// A new listener is set on each bind, so a recycled cell opens the photo at its current
		// position, not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read in full at tap time, so photos appended after binding are
				// included, and position still points at the same photo in the joined string.
				List<String> urls = new ArrayList<>();
				for (String url : list) {
					urls.add(Data.url + url);
				}
				MyData.showPic(TextUtils.join(",", urls), position, context);
			}
		});
		return convertView;
	}
}
