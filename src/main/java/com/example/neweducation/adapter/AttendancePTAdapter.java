/*
 * Lists grades with in and out head counts. Each grade expands to a nested list of its classes,
 * and every class row has its own counts, a control to contact the class charger and a link to the
 * class page. getView binds the grade row through a cached Holder, then rebuilds the class rows on
 * every call: it clears the content container and inflates one attendance_class_item per entry in
 * gradeClasses. Phone calls are not placed here; the number is handed to the OnClickPhone callback
 * registered through setOnClick. assLie swaps both the list and timer before asking for a redraw.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.ChatActivity;
import com.example.neweducation.ClassName;
import com.example.neweducation.R;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

public class AttendancePTAdapter extends MyBaseAdapter<Map<String,Object>> {
    /**
     * Sent as the "timer" extra when a class row is tapped. It is read at click time, so a later
     * assLie also changes it for rows already on screen.
     */
    String timer;

    public AttendancePTAdapter(Activity context, List<Map<String, Object>> list,String timer) {
        mInf = LayoutInflater.from(context) ;
        this.list=list ;
        this.context = context;
        this.timer=timer;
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

        // Each item is nested: gradeName, an inOutCounts map with "in" and "out" strings, and a
        // gradeClasses list of class maps shaped the same way plus charger id and telephone.
        final Map<String, Object> map=list.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.attendance_grade_item,null);
             holder.grade=(TextView) convertView.findViewById(R.id.grade);
            holder.type= (ImageView) convertView.findViewById(R.id.type);
             holder.content=(LinearLayout) convertView.findViewById(R.id.content);
             holder.timcheck=(RelativeLayout) convertView.findViewById(R.id.timcheck);

             holder.people=(TextView) convertView.findViewById(R.id.people);
             holder.peopleto=(TextView) convertView.findViewById(R.id.peopleto);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.grade.setText(MyData.mToString(map.get("gradeName")));
        // Unchecked casts: the item must hold a Map<String,String> under inOutCounts and a list of
        // maps under gradeClasses, or a ClassCastException surfaces at bind time.
        Map<String,String> gradeMap = (Map<String, String>) map.get("inOutCounts");
        // The count string is joined directly to the AD_people suffix, so "12" shows as 12
        // followed by that unit text.
        holder.people.setText(gradeMap.get("in")+context.getString(R.string.AD_people));
        holder.peopleto.setText(gradeMap.get("out")+context.getString(R.string.AD_people));
        // A recycled view still holds the class rows of the grade it last showed, so the container
        // is emptied first; without this, rows from several grades would stack up.
        holder.content.removeAllViews();
        final List<Map<String,Object>> classList = (List<Map<String, Object>>) map.get("gradeClasses");
        // An empty gradeClasses list leaves the container empty while the grade header and totals
        // still show.
        for (int i = 0; i < classList.size(); i++) {
            // Final so the listeners below capture this class entry rather than the loop index.
            final Map<String,Object> classMap = classList.get(i);
            View view = mInf.inflate(R.layout.attendance_class_item,null);
            TextView classname = (TextView) view.findViewById(R.id.classname);
            TextView schoolin = (TextView) view.findViewById(R.id.schoolin);
            TextView schoolto = (TextView) view.findViewById(R.id.schoolto);
            TextView lx = (TextView) view.findViewById(R.id.lx);
            Map<String,String> classMapNum = (Map<String, String>) classMap.get("inOutCounts");
            classname.setText(MyData.mToString(classMap.get("gradeClassName")));
            schoolin.setText(classMapNum.get("in")+context.getString(R.string.AD_people));
            schoolto.setText(classMapNum.get("out")+context.getString(R.string.AD_people));
            //联系班主任：发消息或打电话
            lx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a two-choice dialog. The first listener handles the message option and
                    // the second the phone option, and each closes the dialog before acting.
                    MyDialog.createChoiceDialog(context,context.getString(R.string.attendance_headmaster),
                            context.getString(R.string.attendance_send_msm),context.getString(R.string.attendance_send_phone),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyDialog.closeDialog();
                                        // A null or empty charger id leaves no chat target, so the
                                        // attendance_headmaster_not toast is shown instead of
                                        // opening the chat.
                                        String id=MyData.mToString(classMap.get("gradeClassChargerId"));
                                        if (id!=null&& id.length()>0) {
                                            Intent inte = new Intent(context, ChatActivity.class);
                                            Bundle bundle = new Bundle();
                                            // ChatActivity receives the charger id under the
                                            // "userId" key, passed in a Bundle.
                                            bundle.putString("userId", MyData.mToString(classMap.get("gradeClassChargerId")));
                                            inte.putExtras(bundle);
                                            context.startActivity(inte);
                                        }else {
                                            MyDialog.showTextToast(context.getString(R.string.attendance_headmaster_not),
                                                    context);
                                        }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyDialog.closeDialog();
                                    String phone=MyData.mToString(classMap.get("gradeClassChargerTelephone"));
                                    // An empty number falls back to the same toast. A non-empty
                                    // number is forwarded only when a callback was registered, and
                                    // is dropped without notice otherwise.
                                    if (phone!=null&& phone.length()>0) {
                                        if (onClickPhone != null) {
                                            onClickPhone.onClick(phone);
                                        }
                                    }else {
                                        MyDialog.showTextToast(context.getString(R.string.attendance_headmaster_not),
                                                context);
                                    }

                                }
                            });
                }
            });
            // Tapping the rest of a class row opens ClassName for a result with request code 1,
            // carrying that class's id and the current timer.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassName.class);
                    intent.putExtra("gradeClassId", MyData.mToString(classMap.get("gradeClassId")));
                    intent.putExtra("timer", timer);
                    context.startActivityForResult(intent,1);
                }
            });
            holder.content.addView(view);
        }
        // Final local copies let the toggle listener reach this row's container and arrow icon,
        // and the listener is reassigned on each bind.
        final LinearLayout testlin = holder.content;
        final ImageView testimage=holder.type;
        holder.timcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between expanded and collapsed, swapping the arrow image to match the
                // new state.
                if (testlin.getVisibility()==View.GONE) {
                    testlin.setVisibility(View.VISIBLE);
                    testimage.setImageResource(R.mipmap.new_pop_normal);
                }else {
                    testlin.setVisibility(View.GONE);
                    testimage.setImageResource(R.mipmap.new_pop_open);
                }
            }
        });

        return convertView;
    }
    class Holder{

        TextView grade;
        RelativeLayout timcheck;
        ImageView images,type;
        LinearLayout content;

        TextView people;
        TextView peopleto;
    }
    /**
     * Null until setOnClick is called; the phone option checks it before use.
     */
    OnClickPhone onClickPhone;
    public void setOnClick(OnClickPhone onClickPhone){
        this.onClickPhone=onClickPhone;
    }
    public interface OnClickPhone{
        void onClick( String phone);
    }
    /**
     * Replaces the list reference rather than copying its contents, so the adapter then reads the
     * caller's list; notifyDataSetChanged makes the visible rows rebind with it.
     */
    public void assLie(List<Map<String, Object>> list,String time){
        this.list=list;
        this.timer=time;
        notifyDataSetChanged();
    }
}
