/*
 * Shows students as name cells whose icon and text color depend on gender and status, and opens
 * Attendance for the tapped student. Rows are recycled through a Holder kept in the view tag. Each
 * getView rebinds the name, icon and color, and replaces the click listener so it captures the
 * current row's map. The dormi string given at construction only gates the click: when it is null
 * a tap launches Attendance for a result, otherwise a tap does nothing. revem empties the backing
 * list in place.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.Attendance;
import com.example.neweducation.R;

import java.util.List;
import java.util.Map;

public class AttendanceCalssDsAdapter extends MyBaseAdapter<Map<String,String>> {
    /**
     * Fixed for the adapter's lifetime; a non-null value turns off row click navigation.
     */
    String dormi;

    public AttendanceCalssDsAdapter(Activity context, List<Map<String, String>> list,String dormi) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
        this.dormi=dormi;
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
        // Declared final so the click listener created below can capture this row's map.
        final Map<String, String> map=list.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.attendance_classds_item,null);
            holder.name= (TextView) convertView.findViewById(R.id.name);
            holder.colorbj= (ImageView) convertView.findViewById(R.id.colorbj);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(map.get("studentName"));

        // Four combinations: gender "0" versus any other value, crossed with status "0" versus any
        // other value. Status "0" gets the h-suffixed icon and #878989, other statuses the plain
        // icon and #DBA55A. For example, gender "0" with status "1" gives nanwa and #DBA55A. Both
        // icon and color are set on every bind, so a recycled cell never keeps the previous
        // student's look.
        if ( map.get("studentGender").equals("0")) {
            if (map.get("studentStatus").equals("0")) {
                holder.colorbj.setBackgroundResource(R.mipmap.nanwah);
                holder.name.setTextColor(Color.parseColor("#878989"));

            }else {
                holder.colorbj.setBackgroundResource(R.mipmap.nanwa);
                holder.name.setTextColor(Color.parseColor("#DBA55A"));
            }
        }else {
            if (map.get("studentStatus").equals("0")) {
                holder.colorbj.setBackgroundResource(R.mipmap.nvwah);
                holder.name.setTextColor(Color.parseColor("#878989"));
            }else {
                holder.colorbj.setBackgroundResource(R.mipmap.nvwa);
                holder.name.setTextColor(Color.parseColor("#DBA55A"));
            }
        }
        // A new listener is set on every bind, replacing the one left from whatever row this view
        // showed before, so a recycled view never opens the wrong student.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dormi==null) {
                    Intent inten = new Intent(context, Attendance.class);
                    inten.putExtra("parentId", map.get("parentId"));
                    inten.putExtra("parentTelephone", map.get("parentTelephone"));
                    inten.putExtra("studentName", map.get("studentName"));
                    inten.putExtra("studentId", map.get("studentId"));
                    inten.putExtra("studentStatus", map.get("studentStatus"));
                    // Parent and student fields are copied from the map as extras, and request
                    // code 1 lets the hosting activity recognise the return in onActivityResult.
                    context.startActivityForResult(inten, 1);
                }
            }
        });

        return convertView;
    }
    @Override
    public void revem(){
        list.clear();
    }
    class Holder{
        TextView name;
        TextView stusum;
        ImageView colorbj;
    }
}
