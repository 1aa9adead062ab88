/*
 * Lists students' e-cards, one row each, using the list, inflater and context fields inherited
 * from MyBaseAdapter. Each row shows the student's name and number, the card id, the creation
 * time, and a background chosen by the card's status. Tapping a row whose status is 0 reports its
 * eCardId through the OnClick listener.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class TheLossAdapter extends MyBaseAdapter<Map<String, String>> {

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
        final Map<String, String> map = list.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.theloss_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.name);
            holder.carno = (TextView) convertView
                    .findViewById(R.id.carno);
            holder.times = (TextView) convertView
                    .findViewById(R.id.times);
            holder.linear = (LinearLayout) convertView
                    .findViewById(R.id.linear);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(String.format(context.getString(R.string.mail_name), map.get("studentName"), map.get("studentNo")));
        holder.carno.setText(MyData.inserString(map.get("eCardId"), " ", 4, 8));
        holder.times.setText(context.getString(R.string.theLoss_time) + map.get("createTime"));
        // Statuses -1, -2 and 0 each pick a background. Any other value sets none, so a recycled
        // row keeps the background of the card it showed before.
        switch (MyData.mToInt(map.get("status"))) {
            case -1:
                holder.linear.setBackgroundResource(R.mipmap.the_loss);
                break;
            case -2:
                holder.linear.setBackgroundResource(R.mipmap.to_void);
                break;
            case 0:
                holder.linear.setBackgroundResource(R.mipmap.in_use);
                break;
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cards with status 0 react to taps, and only once a listener has been set.
                if (MyData.mToInt(map.get("status")) == 0&&onclick!=null) {
                    onclick.viewOnClick(map.get("eCardId"));
                }
            }
        });
        return convertView;
    }

    class Holder {
        TextView name;
        TextView carno;
        TextView times;
        LinearLayout linear;
    }

    public interface OnClick {
        void viewOnClick(String eCardId);
    }

    /**
     * Stays null until setOnclick is called; the row click checks it.
     */
    OnClick onclick;

    public void setOnclick(OnClick onclick) {
        this.onclick = onclick;
    }

    /**
     * Fills the fields inherited from MyBaseAdapter that getView reads.
     */
    public TheLossAdapter(Activity context, List<Map<String, String>> list) {
        mInf = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

}
