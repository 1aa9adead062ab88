/*
 * Shows attendance summaries for the principal view. Each row holds the statistic time, formatted
 * in and out counts, a pie chart of the split and a details link. One PieChartUtil, made in the
 * constructor, is shared by every row and redraws the recycled chart on each getView. The details
 * link launches Attendance for a result with fixed extras plus the menuAuthKey given at
 * construction, so it opens the same screen whichever row is tapped.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.Attendance;
import com.example.neweducation.R;
import com.example.neweducation.config.PieChartUtil;
import com.github.mikephil.charting.charts.PieChart;

import java.util.List;
import java.util.Map;

public class AttendancePrincipalAdapter extends MyBaseAdapter<Map<String,String>> {
    String menuAuthKey;
    /**
     * Created once with the activity and reused for every row instead of being built on each bind.
     */
    PieChartUtil pieChartUtil;

    public AttendancePrincipalAdapter(Activity context, List<Map<String, String>> list,String menuAuthKey) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
        this.menuAuthKey = menuAuthKey;
        pieChartUtil =new PieChartUtil(context);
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
        final Map<String, String> map=list.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.attendance_principal_item,null);
            holder.timer=(TextView) convertView.findViewById(R.id.timer);
            holder.details=(TextView) convertView.findViewById(R.id.details);
            holder.schoolin=(TextView) convertView.findViewById(R.id.schoolin);
            holder.schoolto=(TextView) convertView.findViewById(R.id.schoolto);

            holder.spread_pie_chart_male=(PieChart)convertView.findViewById(R.id.spread_pie_chart_male);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        // The listener uses none of the row's data, so every row sends userType 0, statisticLevel
        // 2 and the same menuAuthKey, with request code 1.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Attendance.class);
                intent.putExtra("userType",0);
                intent.putExtra("menuAuthKey",menuAuthKey);
                intent.putExtra("statisticLevel",2);
                context.startActivityForResult(intent,1);
            }
        });
        // The in and out strings are passed as arguments to the attendance_in and attendance_out
        // format resources; the map values go in unchanged, as strings.
        holder.schoolin.setText(String.format(context.getString(R.string.attendance_in),map.get("in")));
        holder.schoolto.setText(String.format(context.getString(R.string.attendance_out),map.get("out")));
        holder.timer.setText(map.get("statisticTime"));
        // The in and out counts and ratios go to getPieData along with one fixed color. The center
        // text is the total, a newline, then the attendance_all label, so a total of "40" shows 40
        // above that label.
        pieChartUtil.showChart(holder.spread_pie_chart_male,
                pieChartUtil.getPieData(Color.parseColor("#52BB6D"),map.get("in"),map.get("out"),map.get("inRatio"),map.get("outRatio")),
                map.get("total")+"\n"+context.getString(R.string.attendance_all),true);

        return convertView;
    }
    class Holder{
        TextView timer;
        TextView details;
        TextView schoolin;
        TextView schoolto;
        PieChart spread_pie_chart_male;
    }
}
