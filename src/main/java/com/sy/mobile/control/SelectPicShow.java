package com.sy.mobile.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.picture.SelectPicture;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of the pictures chosen for an upload: pictures already on the server (maps whose value
 * under the {@link #setrlName(String) URL key} is a path after the {@link #setUrl(String) URL
 * prefix}), then pictures picked on the phone (maps with the file path under "name"), then an
 * "add" cell while fewer than the maximum are chosen. Each picture has a delete mark; tapping a
 * picture shows it full screen, tapping "add" asks camera or gallery. The screen hands its
 * activity results to {@link #addPicList(Intent, int)}.
 */
public class SelectPicShow extends GridView {
	private final List<Map<String, String>> urlList = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> picList = new ArrayList<Map<String, String>>();
	private final SelectPicture picture = new SelectPicture();
	private Activity activity;
	private int max = 9;
	private int deleteIoc = android.R.drawable.ic_delete;
	private int addIoc = android.R.drawable.ic_input_add;
	private int width = 80, height = 80;
	private String url = "";
	private String urlName = "url";
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			int n = urlList.size() + picList.size();
			return n < max ? n + 1 : n;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FrameLayout cell = new FrameLayout(getContext());
			cell.setLayoutParams(new LayoutParams(dp(width), dp(height)));
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (position == urlList.size() + picList.size()) {
				iv.setImageResource(addIoc);
				return cell;
			}
			ImageLoader.getInstance().displayImage(show(position), iv);
			ImageView delete = new ImageView(getContext());
			delete.setImageResource(deleteIoc);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < urlList.size()) urlList.remove(position);
					else picList.remove(position - urlList.size());
					notifyDataSetChanged();
				}
			});
			cell.addView(delete, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END));
			return cell;
		}
	};

	public SelectPicShow(Context context) {
		this(context, null);
	}

	public SelectPicShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(AUTO_FIT);
		setColumnWidth(dp(width));
		setVerticalSpacing(dp(6));
		setHorizontalSpacing(dp(6));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (activity == null) return;
				if (position == urlList.size() + picList.size()) picture.showPictureSelect(activity);
				else MyData.showPic(show(position), 0, activity);
			}
		});
	}

	/** Starts the grid for activity, allowing at most max pictures. */
	public void inten(Activity activity, int max) {
		this.activity = activity;
		this.max = max;
		setAdapter(adapter);
	}

	public void setdeleteIoc(int resId) {
		deleteIoc = resId;
		adapter.notifyDataSetChanged();
	}

	public void addIoc(int resId) {
		addIoc = resId;
		adapter.notifyDataSetChanged();
	}

	/** The size of a cell in dp. */
	public void setImageWH(int width, int height) {
		this.width = width;
		this.height = height;
		setColumnWidth(dp(width));
		adapter.notifyDataSetChanged();
	}

	/** The prefix put before the paths of server pictures. */
	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}

	/** The key of a server picture's path. */
	public void setrlName(String name) {
		urlName = name;
	}

	/** Adds pictures already on the server (see {@link #setrlName(String)}). */
	public void addUrlPicList(List<Map<String, String>> list) {
		if (list != null) urlList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/** A copy of the server pictures still chosen. */
	public List<Map<String, String>> getUrlPicList() {
		return new ArrayList<Map<String, String>>(urlList);
	}

	/** The phone's pictures chosen, each a map with its file path under "name". */
	public List<Map<String, String>> getPicList() {
		return picList;
	}

	/** Takes the picture from a camera or gallery result; other results are ignored. */
	public void addPicList(Intent data, int requestCode) {
		String path = picture.getStrImgPath(data, requestCode);
		if (path.length() == 0 || urlList.size() + picList.size() >= max) return;
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", path);
		picList.add(map);
		adapter.notifyDataSetChanged();
	}

	/** Lays out every row: the grid sits inside scrolling screens. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private String show(int position) {
		return position < urlList.size() ? url + urlList.get(position).get(urlName)
				: "file://" + picList.get(position - urlList.size()).get("name");
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
	}
}
