/*
 * Shows teacher homework grouped by date in a list with two row kinds. listHandle turns a map from
 * date keys to lists of teacher entries into one flat list, putting a header map that holds only
 * "time" before each date's entries. getItemViewType tells the two kinds apart by that "time"
 * value. Each teacher row builds one child view per homework item, with picture URLs, up to three
 * voice clips and edit/delete buttons that report through TaskColi. addLie appends a page of data
 * and assLie replaces the data; both stop any playing clip when the data changes.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.R;
import com.example.neweducation.config.VoiceUtil;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.ImageListLay;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TaskMageThecAdapter extends BaseAdapter {
    /**
     * Holds header maps and teacher maps together; assLie can swap this for a new list object, so
     * a caller's original list is no longer the one shown.
     */
    List<Map<String, Object>> list;
    LayoutInflater mInf;
    VoiceUtil voiceUtil;
    Activity context;


    public interface TaskColi {
        void onColick(Map<String, Object> homeMap);

        void onDelete(String id);
    }

    /**
     * May stay null; both click handlers check it before calling.
     */
    TaskColi task;

    public void setTaskColi(TaskColi task) {
        this.task = task;
    }

    public TaskMageThecAdapter(Activity context, List<Map<String, Object>> list) {
        mInf = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        // One VoiceUtil serves every row, so all clips in the list share one player that addLie,
        // assLie and stopP can stop.
        voiceUtil = new VoiceUtil(context);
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
    public int getViewTypeCount() {
        return 2;
    }

    // 0 = date header row, 1 = teacher homework row
    @Override
    public int getItemViewType(int position) {
        // A map with a "time" value of "" counts as a teacher row, the same as a map with no
        // "time" key.
        return (list.get(position).get("time") == null || list.get(position).get("time").toString().length() <= 0) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, Object> map = list.get(position);
        Holder holder = null;
        HolderTime holderadd = null;
        // getViewTypeCount returns 2, so ListView passes back only a convertView inflated for the
        // same type, and the tag cast below matches that type.
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                holder = new Holder();
                convertView = mInf.inflate(R.layout.taskmagewai_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (LinearLayout) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holderadd = new HolderTime();
                convertView = mInf.inflate(R.layout.taskmagetime, null);
                holderadd.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holderadd);
            }
        } else {
            if (getItemViewType(position) == 1) {
                holder = (Holder) convertView.getTag();
            } else {
                holderadd = (HolderTime) convertView.getTag();
            }
        }
        if (getItemViewType(position) == 1) {
            holder.name.setText(MyData.mToString(map.get("teacherName")) + context.getString(R.string.leave_teacher));
            final List<Map<String, Object>> homeworkList = (List<Map<String, Object>>) map.get("homeworkList");
            // A recycled row still holds the previous teacher's homework views; without clearing,
            // the new items would be appended after the old ones.
            holder.content.removeAllViews();
            // homeworkList must be present; an empty list shows only the teacher's name.
            for (int i = 0; i < homeworkList.size(); i++) {
                final Map<String, Object> homeMap = homeworkList.get(i);
                final List<Map<String, String>> pictures = (List<Map<String, String>>) homeMap.get("pictures");
                View view = mInf.inflate(R.layout.taskmage_item, null);
                TextView grade = (TextView) view.findViewById(R.id.grade);
                ImageView edioc = (ImageView) view.findViewById(R.id.edioc);
                ImageView delete = (ImageView) view.findViewById(R.id.delete);
                // The buttons appear only on the signed-in user's own entries, and the click
                // handlers below repeat the same check through mToString.
                if (map.get("teacherId").equals(Data.uid)) {
                    edioc.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                } else {
                    edioc.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                }
                final TextView voicepay = (TextView) view.findViewById(R.id.ioc);
                final TextView voicepay2 = (TextView) view.findViewById(R.id.ioc2);
                final TextView voicepay3 = (TextView) view.findViewById(R.id.ioc3);
                LinearLayout voice_lin = (LinearLayout) view.findViewById(R.id.voice_lin);
                LinearLayout voice_lin2 = (LinearLayout) view.findViewById(R.id.voice_lin2);
                LinearLayout voice_lin3 = (LinearLayout) view.findViewById(R.id.voice_lin3);
                ImageListLay contentpic = (ImageListLay) view.findViewById(R.id.imalist);
                // Items are numbered from 1, so the first one reads "1." followed by its content.
                grade.setText((i + 1) + "." + homeMap.get("content"));
                List<String> picX = new ArrayList<String>();
                // pictures must be present; each originUrl is prefixed with Data.url to form the
                // full address handed to the image strip.
                for (int j = 0; j < pictures.size(); j++) {
                    picX.add(Data.url + pictures.get(j).get("originUrl"));
                }
                contentpic.inten(picX, context);
                // A voice block is shown only when its URL is non-null and non-empty; a GONE block
                // receives no clicks, so its handler's toString call runs only for a URL that
                // exists.
                if (homeMap.get("voiceUrl") == null || homeMap.get("voiceUrl").toString().length() <= 0) {
                    voice_lin.setVisibility(View.GONE);
                } else {
                    voice_lin.setVisibility(View.VISIBLE);
                }
                if (homeMap.get("voiceUrl2") == null || homeMap.get("voiceUrl2").toString().length() <= 0) {
                    voice_lin2.setVisibility(View.GONE);
                } else {
                    voice_lin2.setVisibility(View.VISIBLE);
                }
                if (homeMap.get("voiceUrl3") == null || homeMap.get("voiceUrl3").toString().length() <= 0) {
                    voice_lin3.setVisibility(View.GONE);
                } else {
                    voice_lin3.setVisibility(View.VISIBLE);
                }
                edioc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyData.mToString(map.get("teacherId")).equals(Data.uid)) {
                            if (task != null)
                                task.onColick(homeMap);
                        }
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyData.mToString(map.get("teacherId")).equals(Data.uid)) {
                            if (task != null)
                                task.onDelete(MyData.mToString(homeMap.get("id")));
                        }
                    }
                });
                voice_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The matching TextView is passed with the URL so the player has the
                        // clicked row's own label.
                        voiceUtil.play(voicepay, homeMap.get("voiceUrl").toString());
                    }
                });
                voice_lin2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voiceUtil.play(voicepay2, homeMap.get("voiceUrl2").toString());
                    }
                });
                voice_lin3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voiceUtil.play(voicepay3, homeMap.get("voiceUrl3").toString());
                    }
                });
                holder.content.addView(view);
            }
        } else {
            // A header row shows the date string, a hyphen, then the weekday computed by parsing
            // that same string.
            holderadd.time.setText(MyData.mToString(map.get("time")) + "-" + MyData.getWeekOfDate(MyData.StrToDate(MyData.mToString(map.get("time")))));
        }
        return convertView;
    }

    class Holder {
        TextView name;
        LinearLayout content;
    }

    class HolderTime {
        TextView time;
    }


    /**
     * Appends a page. On an empty result it shows a toast and returns before stopping playback or
     * touching the list.
     */
    public void addLie(Map<String, Object> list) {
        List<Map<String, Object>> conlist = listHandle(list);
        if (conlist == null || conlist.size() == 0) {
            MyDialog.showTextToast("暂无更多数据", context);
            return;
        }
        if (voiceUtil != null)
            voiceUtil.stopP();
        this.list.addAll(conlist);
        notifyDataSetChanged();
    }

    /**
     * Replaces the data. On an empty result it shows a toast but still goes on, so the list
     * becomes empty and the view refreshes.
     */
    public void assLie(Map<String, Object> list) {
        List<Map<String, Object>> conlist = listHandle(list);
        if (conlist == null || conlist.size() == 0) {
            MyDialog.showTextToast("暂无数据", context);
        }
        if (voiceUtil != null)
            voiceUtil.stopP();
        this.list = conlist;
        notifyDataSetChanged();
    }

    // Flattens date-keyed groups (newest date first) into a list with a header row per date
    private List<Map<String, Object>> listHandle(Map<String, Object> list) {
        // The reversed comparison sorts keys in descending string order; for example, keys "a",
        // "c" and "b" come out as "c", "b", "a".
        Map<String, Object> map = new TreeMap<String, Object>(
                new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj2.compareTo(obj1);
                    }
                });
        for (String in : list.keySet()) {
            map.put(in, list.get(in));
        }
        List<Map<String, Object>> listHa = new ArrayList<Map<String, Object>>();
        for (String in : map.keySet()) {
            // The header map holds only "time", so getItemViewType returns 0 for it.
            Map<String, Object> timelist = new HashMap<String, Object>();
            timelist.put("time", in);
            listHa.add(timelist);
            // Each value must be a list of teacher maps; they are added as the same objects, not
            // copies.
            listHa.addAll((List<Map<String, Object>>) map.get(in));
        }
        return listHa;
    }

    public void stopP() {
        if (voiceUtil != null)
            voiceUtil.stopP();
    }

    /**
     * Clears without notifyDataSetChanged, so the caller must refresh the view afterward.
     */
    public void revem() {
        list.clear();
    }

}
