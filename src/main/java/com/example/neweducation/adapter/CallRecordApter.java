/*
 * Lists call records as rows of three labelled text values read from a string map. getView
 * inflates callrecord_item only when no recycled view is given, and keeps the three text views in
 * a Holder stored in the view's tag. On every call it puts a string resource in front of each
 * value before setting it.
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

public class CallRecordApter extends MyBaseAdapter<Map<String,String>> {


    public CallRecordApter(Activity context, List<Map<String, String>> list) {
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
        Holder holder = null;
        Map<String, String> map=list.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.callrecord_item,null);

            holder.callTime= (TextView) convertView.findViewById(R.id.callTime);
            holder.callDuration= (TextView) convertView.findViewById(R.id.callDuration);
            holder.machine= (TextView) convertView.findViewById(R.id.machine);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each line is a label resource joined directly to the map value with no separator; if a
        // key is missing, string concatenation shows the text "null".
        holder.callTime.setText(context.getString(R.string.family_machine)+map.get("callTime"));
        holder.callDuration.setText(context.getString(R.string.family_time_long)+map.get("callDuration"));
        holder.machine.setText(context.getString(R.string.family_time)+map.get("machine"));


        return convertView;
    }
    class Holder{
        TextView callTime;
        TextView callDuration;
        TextView machine;
    }
}
