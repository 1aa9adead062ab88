/*
 * Lets the user select several students from a list, keeping each student's choice in selMap keyed
 * by the student id. assLieComplete adds every id as unselected, but only while the map is empty.
 * A row tap flips that student's entry, and isChoice selects or clears every entry at once. Both
 * then tell cartOnClickIn whether every entry is now selected and refresh the list. getSelMap
 * gathers the chosen students into a SelStu.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.R;
import com.example.neweducation.entity.SelStu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selectStuTwoAdapter extends MyBaseAdapter<Map<String, String>> {
    public interface CartOnClickIn {
        void onClick(boolean ischeack);
    }

    /**
     * Must be set before any row tap or isChoice call, since both call it without a null check.
     */
    CartOnClickIn cartOnClickIn;

    public void setCartOnClickIn(CartOnClickIn cartOnClickIn) {
        this.cartOnClickIn = cartOnClickIn;

    }

    /**
     * Outlives list replacements: once seeded, it keeps earlier choices.
     */
    Map<String, Boolean> selMap = new HashMap<String, Boolean>();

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
            convertView = mInf.inflate(R.layout.select_stu_two, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.sel = (ImageView) convertView.findViewById(R.id.sel);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // An id that is missing from the map is treated as unselected.
        if (selMap.get(map.get("id")) != null && selMap.get(map.get("id"))) {
            holder.sel.setImageResource(R.mipmap.nogou);
        } else {
            holder.sel.setImageResource(R.mipmap.setlnotioc);
        }
        holder.name.setText(map.get("studentName"));
        holder.number.setText("(" + map.get("studentNo") + ")");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selMap.get(map.get("id")) != null && selMap.get(map.get("id"))) {
                    selMap.put(map.get("id"), false);
                } else {
                    selMap.put(map.get("id"), true);
                }
                cartOnClickIn.onClick(isSelect());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Walks the list in order, joins the selected ids with commas and joins the names of the first
     * two selected students with "、". For example, if students 5, 7 and 9 (A, B, C) are selected,
     * this gives ids "5,7,9" and names "A、B", because C is added when sel.size() is already 3. The
     * trailing separators are trimmed.
     */
    public SelStu getSelMap() {
        List<Map<String, String>> sel = new ArrayList<Map<String, String>>();
        String ids = "";
        String names = "";
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            if (selMap.get(map.get("id")) != null && selMap.get(map.get("id"))) {
                sel.add(map);
                ids += map.get("id") + ",";
                if (sel.size() < 3)
                    names += map.get("studentName") + "、";
            }
        }
        if (ids.length() > 0)
            ids = ids.substring(0, ids.length() - 1);
        if (names.length() > 0)
            names = names.substring(0, names.length() - 1);
        return new SelStu(sel, ids, names);
    }

    /**
     * If any entry is unselected, this selects them all; if all are selected, it clears them all.
     * It then reports the new state.
     */
    public void isChoice() {
        boolean is;
        if (!isSelect()) {
            is = true;
        } else {
            is = false;
        }
        for (String key : selMap.keySet())
            selMap.put(key, is);
        cartOnClickIn.onClick(is);
        notifyDataSetChanged();
    }

    /**
     * Returns true when every value is true, and also when the map is empty. Ids that were never
     * put in the map are ignored.
     */
    private boolean isSelect() {
        for (String key : selMap.keySet())
            if (!selMap.get(key))
                return false;
        return true;
    }

    class Holder {
        TextView name;
        TextView number;
        ImageView sel;
    }

    @Override
    protected void assLieComplete() {
        super.assLieComplete();
        // Seeds only when the map is empty, so students from a later load that were never tapped
        // stay out of the map. They count as unselected, and isChoice does not change them.
        if (selMap.size() == 0)
            for (int i = 0; i < list.size(); i++) {
                selMap.put(list.get(i).get("id"), false);
            }
    }

    /**
     * Fills the fields inherited from MyBaseAdapter; selMap stays empty until assLieComplete runs.
     */
    public selectStuTwoAdapter(Activity context, List<Map<String, String>> list) {
        mInf = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

}
