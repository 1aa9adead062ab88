/*
 * Binds one RecyclerView row per student of a class from string maps. Each row shows the formatted
 * name and number, a badge for the "isIn" state, and a line with the latest pass record and a
 * direction icon. Tapping a row passes the row's "studentId" to the listener registered through
 * setOnclick. That listener is of type MotionDataClassDetailsAdapter.OnClickView, not the
 * OnClickView declared in this class.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseRecyclerAdapter;
import com.example.neweducation.R;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class ADClassDetailsAdapter extends MyBaseRecyclerAdapter<Map<String,String>> {

    MotionDataClassDetailsAdapter.OnClickView onClickView;

    public ADClassDetailsAdapter(Activity context, List<Map<String, String>> list) {
        mInf=LayoutInflater.from(context);
        this.list=list;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(mInf.inflate(R.layout.class_details_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Map<String, String> map = list.get(position);
        TitleHolder titleHolder= (TitleHolder) holder;
        // The mail_name format string receives studentName and then studentNo as its two
        // arguments.
        titleHolder.name.setText(String.format(context.getString(R.string.mail_name),map.get("studentName"),map.get("studentNo")));
        // An "isIn" of "0" selects the abroad text and button2 background; any other value selects
        // the within text and button5dp background.
        if (MyData.equals(map.get("isIn"),"0")){
            titleHolder.type.setText(context.getString(R.string.AD_abroad_));
            titleHolder.type.setBackgroundResource(R.drawable.button2);
        }else{
            titleHolder.type.setText(context.getString(R.string.AD_within_));
            titleHolder.type.setBackgroundResource(R.drawable.button5dp);
        }

        // With no record, the line shows the not-lately text with its icon; otherwise it joins
        // deviceName and passTime with a space, such as "Gate A 08:10".
        if (MyData.equals(map.get("hasRecord"),"0")){ //1 表示有时间
            titleHolder.dynamic.setText(context.getString(R.string.AD_not_lately));
            titleHolder.dynamic.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.class_not_ioc,0,0,0);
        }else{
            // Each branch sets both text and icon, so a recycled holder never keeps the previous
            // student's icon.
            titleHolder.dynamic.setText(map.get("deviceName")+" "+map.get("passTime"));
            if (MyData.equals(map.get("passType"),"0")){ //通行方向，0(出)，1（进）
                titleHolder.dynamic.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.class_out_ioc,0,0,0);
            }else{
                titleHolder.dynamic.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.class_in_ioc,0,0,0);
            }
        }

        titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a listener is registered are ignored.
                if (onClickView!=null)onClickView.onClick(map.get("studentId"));
            }
        });

    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnclick(MotionDataClassDetailsAdapter.OnClickView onClickView){
        this.onClickView=onClickView;
    }

    public interface OnClickView{
        void onClick(String uid); //查看
    }

    class TitleHolder extends  RecyclerView.ViewHolder {

        TextView  name,type,dynamic;

        public TitleHolder(View v) {
            super(v);
            name= (TextView) v.findViewById(R.id.name);
            type= (TextView) v.findViewById(R.id.type);
            dynamic= (TextView) v.findViewById(R.id.dynamic);
        }
    }
}
