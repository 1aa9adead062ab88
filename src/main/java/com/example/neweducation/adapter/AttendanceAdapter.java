/*
 * Renders a list of pass records, each a string map, as rows showing a direction label, a matching
 * icon and the pass time. getView inflates myattend_item only when no recycled view is passed in,
 * caches its three child views in a Holder stored in the view's tag, and rebinds them from the map
 * at that position on every call. The list handed to the constructor is read directly, so count
 * and items follow whatever that list holds when the list view asks.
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

import java.util.List;
import java.util.Map;

public class AttendanceAdapter extends MyBaseAdapter<Map<String,String>> {



    public AttendanceAdapter(Activity context, List<Map<String, String>> list) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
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
        // Holder starts null and is set in both branches, either built along with a freshly
        // inflated row or pulled back from a recycled row's tag, so binding below can always use
        // it.
        Holder holder = null;
        Map<String, String> map=list.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.myattend_item,null);

            holder.typetext= (TextView) convertView.findViewById(R.id.typetext);
            holder.time= (TextView) convertView.findViewById(R.id.time);
            holder.typeim= (ImageView) convertView.findViewById(R.id.typeim);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only a passType of exactly "1" picks the enter label and icon; "0" or any other code
        // falls to the out-of-school pair.
        if (map.get("passType").equals("1")) {
            holder.typetext.setText(context.getString(R.string.attendance_enter));
            holder.typeim.setImageResource(R.mipmap.enter);
        }else {
            holder.typetext.setText(context.getString(R.string.attendance_out_time));
            holder.typeim.setImageResource(R.mipmap.outshcool);
        }
        holder.time.setText(map.get("passTime"));
        return convertView;
    }
    class Holder{
        TextView typetext;
        TextView time;
        ImageView typeim;
    }
}
