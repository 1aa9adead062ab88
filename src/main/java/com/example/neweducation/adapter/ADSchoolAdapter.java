/*
 * Binds a ListView with two row kinds taken from string maps. An empty map marks the header
 * position and is shown with the view set through setTopView. Each other map is a device row with
 * its name and its "inCounts" people count. A listener can be stored through setOnclick.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class ADSchoolAdapter extends MyBaseAdapter<Map<String,String>>{
    OnClickView onClickView;
    View topView;

    public ADSchoolAdapter(Activity context, List<Map<String, String>> list) {
        this.context=context;
        this.list=list;
        mInf=LayoutInflater.from(context);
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
    public int getItemViewType(int position) {
        // An empty map is type 0 (header) and any non-empty map is type 1, so getViewTypeCount
        // returns 2 and recycling keeps the two kinds apart.
        return list.get(position).size()>0?1:0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder = null;
        final Map<String, String> map = list.get(position);
        if (view==null){
            if (getItemViewType(position)==0){
                // The same topView object is returned for every empty-map position, and it must be
                // set before the list is first drawn.
                view=topView;
            }else {
                holder = new Holder();
                view = mInf.inflate(R.layout.ad_school_item, null);
                holder.floor = (TextView) view.findViewById(R.id.floor);
                holder.people = (TextView) view.findViewById(R.id.people);
                view.setTag(holder);
            }
        }else {
            if (getItemViewType(position)==0){
               view=topView;
            }else {
                holder = (Holder) view.getTag();
            }
        }
        // holder is non-null only for type 1, which is the only case that touches it.
        if (getItemViewType(position)==1) {
            holder.floor.setText(map.get("deviceName"));
            // Shows the count with the people unit appended, such as "25" giving "25 people".
            holder.people.setText(map.get("inCounts")+context.getString(R.string.AD_people));
        }
        return view;
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setOnclick(OnClickView onClickView){
        this.onClickView=onClickView;
    }

    public interface OnClickView{
        void onClick(String uid); //查看

    }

    class Holder{
        TextView floor,people;
    }
}
