/*
 * Binds a ListView of grade or class attendance rows. Each row shows total in and out counts. A
 * row counts as a grade when it has "gradeId"; otherwise it is a class. At most one row is
 * expanded at a time, tracked by sel; expanding draws male and female pie charts and scrolls that
 * row into view on the list given to setCainilv. Taps on a row or its "see" text go to the
 * ADOnClick listener, and new data from assLie collapses any expanded row.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.config.PieChartUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class ADClassOrGradeAdapter extends MyBaseAdapter<Map<String,String>> {

    /**
     * Position of the expanded row, or -1 when no row is expanded.
     */
    int sel=-1;
    PieChartUtil pieChartUtil;
    /**
     * Must be set through setCainilv before any arrow is tapped, since showTop scrolls this list.
     */
    DragListView cainilv;
    /**
     * Must be set through setOnClick before rows are tapped; the row and "see" listeners call it
     * without a null check.
     */
    ADOnClick adOnClick;

    public ADClassOrGradeAdapter(Activity context, List<Map<String, String>> list) {
        mInf=LayoutInflater.from(context);
        this.list=list;
        this.context=context;
        pieChartUtil=new PieChartUtil(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;
        final Map<String, String> map = list.get(position);
        if(view==null){
            holder=new Holder();
            // Inflated without a parent; the holder is stored in the tag so recycled views skip
            // the lookups.
            view= mInf.inflate(R.layout.grade_or_class,null);
            holder.the_card= (TextView) view.findViewById(R.id.the_card);
            holder.not_card= (TextView) view.findViewById(R.id.not_card);
            holder.name= (TextView) view.findViewById(R.id.name);
            holder.open= (ImageView) view.findViewById(R.id.open);
            holder.content= (LinearLayout) view.findViewById(R.id.content);
            holder.spread_pie_chart= (PieChart) view.findViewById(R.id.spread_pie_chart_male);
            holder.spread_pie_chart_female= (PieChart) view.findViewById(R.id.spread_pie_chart_female);
            holder.see= (TextView) view.findViewById(R.id.see);
            view.setTag(holder);
        }else {
            holder= (Holder) view.getTag();
        }

        // Both counts go through MyData.mToInt and are added as ints before the unit is appended:
        // "3" and "4" give 7 followed by the people unit.
        holder.the_card.setText(MyData.mToInt(map.get("maleInCounts"))+MyData.mToInt(map.get("femaleInCounts"))+context.getString(R.string.AD_people));
        holder.not_card.setText(MyData.mToInt(map.get("maleOutCounts"))+MyData.mToInt(map.get("femaleOutCounts"))+context.getString(R.string.AD_people));
        // Both branches set visibility and arrow, so a recycled view never shows another row's
        // expanded state.
        if (sel==position){
            holder.content.setVisibility(View.VISIBLE);
            holder.open.setImageResource(R.mipmap.arrow_b);
        }else {
            holder.open.setImageResource(R.mipmap.right_tick);
            holder.content.setVisibility(View.GONE);
        }

        // The presence of "gradeId" decides the row kind; class rows use gradeClassId and
        // gradeClassName instead.
        if (map.get("gradeId")!=null) {
            holder.name.setText(map.get("gradeName"));
            holder.see.setText(context.getString(R.string.MotionData_See_class));
            holder.see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adOnClick.gradeClick(map.get("gradeId"),map.get("gradeName"));
                }
            });
        }
        else {
            holder.name.setText(map.get("gradeClassName"));
            holder.see.setText(context.getString(R.string.MotionData_See_d));
            holder.see.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adOnClick.classClick(map.get("gradeClassId"),map.get("gradeClassName"));
                }
            });
        }

        // Final copies of the chart views are needed because the click listener below captures
        // them.
        final PieChart test=holder.spread_pie_chart;
        final PieChart testNv=holder.spread_pie_chart_female;

        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the expanded row collapses it. Tapping another row makes it the only
                // expanded row and redraws both charts from the row's in and out counts.
                // notifyDataSetChanged then re-binds every row, so the previously expanded row
                // folds up.
                if (sel==position){
                    sel=-1;
                    showTop(position);
                }else {
                    sel=position;
                    // The center text is the total count, the people unit, a line break, then the
                    // label, such as "12 people" over the male label.
                    String phy = map.get("maleCounts")+context.getString(R.string.AD_people)+"\n"+context.getString(R.string.AD_male_sum_no);
                    pieChartUtil.showChart(test, pieChartUtil.getPieData(context.getResources().getColor(R.color.ad_male),
                            map.get("maleInCounts"), map.get("maleOutCounts")), phy, true);

                    String chi = map.get("femaleCounts")+context.getString(R.string.AD_people)+"\n"+context.getString(R.string.AD_female_sum_no);
                    pieChartUtil.showChart(testNv, pieChartUtil.getPieData(context.getResources().getColor(R.color.ad_female),
                            map.get("femaleInCounts"), map.get("femaleOutCounts")), chi, true);

                    showTop(position);
                }
                notifyDataSetChanged();
            }
        });
        // Tapping anywhere on the row opens the same grade or class detail as the "see" text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map.get("gradeId")!=null)adOnClick.gradeClick(map.get("gradeId"),map.get("gradeName"));
                else adOnClick.classClick(map.get("gradeClassId"),map.get("gradeClassName"));
            }
        });
        return view;
    }

    public void setCainilv(DragListView cainilv){
        this.cainilv=cainilv;
    }

    /**
     * Waits 300 ms on a background thread so the tap handler and the data-change rebind finish
     * first, then scrolls on the UI thread. The position is offset by the list's header count:
     * with one header, row 2 scrolls to list position 3.
     */
    private void showTop(final int lastVisibleItem) {
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(300);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cainilv.requestFocusFromTouch();
                        cainilv.smoothScrollToPosition(cainilv.getHeaderViewsCount() +lastVisibleItem);
                        cainilv.setSelection(cainilv.getHeaderViewsCount() +lastVisibleItem);
                    }
                });
            }
        }.start();
    }

    /**
     * Any expansion is cleared when new data is assigned, because the old sel index could point at
     * a different row in the new list.
     */
    @Override
    protected void assLieComplete(){
        super.assLieComplete();
        if (sel!=-1){
            sel=-1;
        }
    }

    public void setOnClick(ADOnClick adOnClick){
        this.adOnClick=adOnClick;
    }
    public interface ADOnClick{
        void gradeClick(String gradeId,String gradeName);
        void classClick(String classId,String className);
    }

    class Holder{
        TextView the_card;
        TextView not_card;
        TextView name;
        ImageView open;
        LinearLayout content;
        PieChart spread_pie_chart,spread_pie_chart_female;
        TextView see;
    }
}
