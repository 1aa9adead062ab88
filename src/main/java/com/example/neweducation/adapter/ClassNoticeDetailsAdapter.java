/*
 * Lists the recipients of a class notice with their read status. A "hasRead" value of "1" shows
 * the read time, and anything else shows a remind button. Tapping the button passes that row's
 * "userId" to the Remind callback set through setRemindOnclick.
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

import java.util.List;
import java.util.Map;

//班级通知详情
public class ClassNoticeDetailsAdapter  extends MyBaseAdapter<Map<String, String>> {

    public ClassNoticeDetailsAdapter(Activity context, List<Map<String, String>> list) {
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> map = list.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.no_item, null);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.remind = (LinearLayout) convertView.findViewById(R.id.remind);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        holder.name.setText(map.get("userName"));

        // "hasRead" must be non-null. Any value other than "1" counts as unread.
        if (map.get("hasRead").equals("1")) {
            holder.time.setVisibility(View.VISIBLE);
            holder.remind.setVisibility(View.GONE);
        holder.time.setText(map.get("readTime"));
        } else {
            holder.time.setVisibility(View.GONE);
            holder.remind.setVisibility(View.VISIBLE);
        }

        // Attached even while the button is hidden, and it captures the userId of the row as bound
        // this time.
        holder.remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remind != null)remind.remindOnclick(map.get("userId"));
            }
        });
        return convertView;
    }

    class Holder {
        TextView name, time;
        LinearLayout remind;
    }

    /**
     * While null, taps on the remind button do nothing.
     */
    ClassNoticeDetailsAdapter.Remind remind;

    public void setRemindOnclick(ClassNoticeDetailsAdapter.Remind remindOnclick) {
        this.remind = remindOnclick;
    }


    public interface Remind {
        void remindOnclick(String userId);
    }
}
