/*
 * Feeds a RecyclerView with spending days. Each item shows an amount with the currency suffix and
 * its date reformatted with the weekday, and opens Consumption for that day when tapped.
 * onCreateViewHolder inflates balance_item with the parent's layout params but does not attach it.
 * onBindViewHolder then fills the TitleHolder's two text views from the map at that position.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseRecyclerAdapter;
import com.example.neweducation.Consumption;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class BalanceAdapter extends MyBaseRecyclerAdapter<Map<String,String>> {


    public BalanceAdapter(Activity context, List<Map<String, String>> list) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(mInf.inflate(R.layout.balance_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Map<String, String> map=list.get(position);
        final TitleHolder holder = (TitleHolder) viewHolder;
        holder.pri.setText(map.get("spendMoney")+context.getString(R.string.currency_element));
        // spendTime is expected as yyyy-MM-dd. It is reformatted into the month/day pattern and
        // also parsed to a date to find the weekday, and the two are joined as the date, a space
        // and the weekday in parentheses.
        String t = MyData.timeFormatTransformation("yyyy-MM-dd","MM月dd日",map.get("spendTime"));
        String w = MyData.getWeekOfDate(MyData.StrToDate(map.get("spendTime"),"yyyy-MM-dd"));
        holder.time.setText(t + " (" + w + ")");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw spendTime, not the reformatted text, goes out as the "time" extra.
                context.startActivity(new Intent(context, Consumption.class).putExtra("time",map.get("spendTime")));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Both text views are looked up once when the holder is created, so binding only has to set
     * text.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        TextView pri;
        TextView time;

        public TitleHolder(View view) {
            super(view);
            pri = (TextView) view.findViewById(R.id.pri);
            time = (TextView) view.findViewById(R.id.time);
        }
    }


}
