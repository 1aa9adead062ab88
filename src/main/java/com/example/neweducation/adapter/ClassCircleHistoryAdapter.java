/*
 * Lists class-circle notification messages. Each map holds a "type" string and a "data" map, and
 * the type decides which fields fill the row. "cmdActivityAdded" shows the post text,
 * "cmdCommentAdd" shows the comment with its time, and any other type is shown as a like with a
 * heart. Every row's avatar comes from the data map's "userType", and a tap opens ClassCircle with
 * the data map's "id" as "actId".
 */
package com.example.neweducation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.ClassCircle;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.NewCircleImageView;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

//班级圈消息
public class ClassCircleHistoryAdapter extends MyBaseAdapter {
    /**
     * Set by this class's own constructor and read by getView.
     */
    LayoutInflater mInf;
    List<Map<String, Object>> list;
    Context context;

    public ClassCircleHistoryAdapter(Context context, List<Map<String, Object>> list) {
        mInf = LayoutInflater.from(context);
        this.list = list;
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
        final Map<String, Object> map = list.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.classcirclehistory, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.centen = (TextView) convertView.findViewById(R.id.centen);
            holder.timers = (TextView) convertView.findViewById(R.id.timers);
            holder.headima = (NewCircleImageView) convertView.findViewById(R.id.headima);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
        // "type" must be non-null, since equals is called on it.
        if (map.get("type").equals("cmdActivityAdded")) {
            holder.centen.setText(MyData.mToString(dataMap.get("content")));
            holder.name.setText(MyData.mToString(dataMap.get("publishUserName")));
            // The time line is hidden for posts and likes. The comment branch sets it back to
            // visible because rows are recycled.
            holder.timers.setVisibility(View.GONE);
        } else if (map.get("type").equals("cmdCommentAdd")) {
            Map<String, String> cmdMap = (Map<String, String>) dataMap.get("commentModel");
            holder.centen.setText(MyData.mToString(cmdMap.get("comment")));
            holder.name.setText(MyData.mToString(cmdMap.get("commentUserName")));
            holder.timers.setText(MyData.mToString(cmdMap.get("commentTime")));
            holder.timers.setVisibility(View.VISIBLE);
        } else {
            // Any type other than the two above reads "userFavours" as a single map, not a list.
            Map<String, String> faMap = (Map<String, String>) dataMap.get("userFavours");
            holder.centen.setText("❤");
            holder.name.setText(faMap.get("favourUserName"));
            holder.timers.setVisibility(View.GONE);
        }
        holder.headima.setImageResource(Data.getUserTypeHead(MyData.mToInt(dataMap.get("userType"))));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ClassCircle.class).putExtra("actId", MyData.mToString(dataMap.get("id"))));
            }
        });
        return convertView;
    }

    class Holder {
        TextView name, centen, timers;
        NewCircleImageView headima;
    }
}
