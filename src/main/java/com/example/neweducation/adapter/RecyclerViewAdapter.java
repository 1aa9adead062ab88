/*
 * Builds a RecyclerView menu screen that mixes a header view, a notice view, section titles and
 * icon menu entries, choosing each row's kind from the integer "type" value in its map. The header
 * and notice are View objects handed in through setTopView and setNotView, so they must be set
 * before rows of those types are created, and their holders get no binding here. Menu entries take
 * their icon and red badge count from the PageDisplay found in iocMap under the row's menuKey, and
 * taps go to the ViewOnclick listener.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseRecyclerAdapter;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.example.neweducation.entity.PageDisplay;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class RecyclerViewAdapter extends MyBaseRecyclerAdapter<Map<String,Object>> {
	ViewOnclick viewOnclick;
	Map<String, PageDisplay> iocMap;
	View topView, notView;

	public RecyclerViewAdapter(Activity context, List<Map<String, Object>> list, Map<String, PageDisplay> iocMap) {
		this.context = context;
		this.list = list;
		this.iocMap = iocMap;
		mInf = LayoutInflater.from(context);
	}

	public void setTopView(View topView) {
		this.topView = topView;
	}

	public void setNotView(View notView) {
		this.notView = notView;
	}

	@Override
	public int getItemViewType(int position) {
		// Must yield Data.MAIN_TOP, MAIN_NOTICE or MAIN_TITLE for the special rows; any other
		// number is treated as a menu entry.
		return MyData.mToInt(list.get(position).get("type"));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == Data.MAIN_TOP) {
			// Wraps the supplied view as it is instead of inflating a new one.
			holder = new OneViewHolder(topView);
		} else if (viewType == Data.MAIN_NOTICE) {
			holder = new OneViewHolder(notView);
		} else if (viewType == Data.MAIN_TITLE) {
			holder = new TitleHolder(mInf.inflate(R.layout.viewshowlist, parent, false));
		} else {
			View v = mInf.inflate(R.layout.main_view_item, parent, false);
			holder = new MyViewHolder(v);
		}
		return holder;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Map<String, Object> map = list.get(position);
		if (holder instanceof MyViewHolder) {
			MyViewHolder myViewHolder = (MyViewHolder) holder;
			myViewHolder.name.setText(MyData.mToString(map.get("menuName")));
			// Only the name is always set. The icon, badge and click listener are applied only
			// when iocMap has an entry for the item's menuKey; otherwise they are cleared.
			if (iocMap.get(MyData.mToString(map.get("menuKey"))) != null) {
				myViewHolder.ioc.setImageResource(iocMap.get(MyData.mToString(map.get("menuKey"))).getIocn());

				if (iocMap.get(MyData.mToString(map.get("menuKey"))).getRedNumber() > 0) {
					// Shown as the plain count: a red number of 5 displays "5", and zero or less
					// hides the badge.
					myViewHolder.sum.setText("" + iocMap.get(MyData.mToString(map.get("menuKey"))).getRedNumber());
					myViewHolder.sum.setVisibility(View.VISIBLE);
				} else {
					myViewHolder.sum.setVisibility(View.GONE);
				}

				myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (viewOnclick != null) {
							viewOnclick.viewOnclick(map, MyData.mToString(map.get("menuKey"))
									, MyData.mToString(map.get("menuName")));
						}
					}
				});
			} else {
				// Clearing matters because holders are recycled: without it, an entry with no
				// iocMap match would keep the previous entry's icon, badge and click action.
				myViewHolder.ioc.setImageDrawable(null);
				myViewHolder.sum.setVisibility(View.GONE);
				myViewHolder.itemView.setOnClickListener(null);
			}

		} else if (holder instanceof TitleHolder) {
			TitleHolder titleHolder = (TitleHolder) holder;
			titleHolder.context.setText(MyData.mToString(map.get("menuName")));
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public void setViewOnclick(ViewOnclick viewOnclick) {
		this.viewOnclick = viewOnclick;
	}

	public interface ViewOnclick {
		void viewOnclick(Map<String, Object> map, String menukey, String menuName);
	}

	/**
	 * Holder for the header and notice views supplied from outside; it keeps no child references.
	 */
	class OneViewHolder extends RecyclerView.ViewHolder {
		public OneViewHolder(View itemView) {
			super(itemView);
		}
	}

	class TitleHolder extends RecyclerView.ViewHolder {
		TextView context;

		public TitleHolder(View itemView) {
			super(itemView);
			context = (TextView) itemView.findViewById(R.id.context);
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name, sum;
		ImageView ioc;

		public MyViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			ioc = (ImageView) itemView.findViewById(R.id.ioc);
			sum = (TextView) itemView.findViewById(R.id.sum);
		}
	}
}
