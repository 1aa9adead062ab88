/*
 * Lists classes with in and out head counts and opens ClassName for the tapped class. Rows are
 * cached through a Holder. Each bind sets the counts from the class's inOutCounts map and replaces
 * the click listener so it carries this class's id. The two constructors differ only in whether
 * dormi is set; the three-argument one leaves it null. Either way, dormi is forwarded unchanged as
 * an extra along with timer. assLie replaces the list and timer and triggers a redraw.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.ClassName;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class AttendanceTeacherAdapter extends MyBaseAdapter<Map<String,Object>> {
    String timer;
    /**
     * Stays null when the three-argument constructor is used, and is passed to ClassName either
     * way.
     */
    String dormi;

    public AttendanceTeacherAdapter(Activity context, List<Map<String, Object>> list,String timer) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
        this.timer=timer;
    }

    public AttendanceTeacherAdapter(Activity context, List<Map<String, Object>> list,String timer,String dormi) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
        this.timer=timer;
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
        final Map<String, Object> map=list.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.attendance_class_item_40,null);

            holder.classname=(TextView) convertView.findViewById(R.id.classname);
            holder.schoolin=(TextView) convertView.findViewById(R.id.schoolin);
            holder.schoolby=(TextView) convertView.findViewById(R.id.schoolby);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.classname.setText(MyData.mToString(map.get("gradeClassName")));
        // Unchecked cast: each class map must carry inOutCounts as a string map with "in" and
        // "out" keys. Each value is shown with the AD_people suffix appended.
        Map<String,String> classsum = (Map<String, String>) map.get("inOutCounts");
        holder.schoolin.setText(classsum.get("in")+context.getString(R.string.AD_people));
        holder.schoolby.setText(classsum.get("out")+context.getString(R.string.AD_people));
        // The listener reads timer and dormi from the fields at click time, so an assLie call
        // after binding changes the timer sent by rows already on screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ClassName.class);
                intent.putExtra("gradeClassId", MyData.mToString(map.get("gradeClassId")));
                intent.putExtra("timer", timer);
                intent.putExtra("dormi", dormi);
                context.startActivityForResult(intent,1);
            }
        });

        return convertView;
    }
    class Holder{
        TextView classname;
        TextView schoolin;
        TextView schoolby;
    }
    /**
     * Swaps in the new list and time, then calls notifyDataSetChanged so the visible rows rebind
     * with them.
     */
    public void assLie(List<Map<String, Object>> list,String time){
        this.list=list;
        this.timer=time;
        notifyDataSetChanged();
    }
}
