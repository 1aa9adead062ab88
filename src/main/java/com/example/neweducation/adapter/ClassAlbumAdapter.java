/*
 * Shows class albums. An empty map is an "add" tile whose tap calls the OnClickView callback. Any
 * other map shows its cover, title and picture count, and a tap opens ClassAlbumDetails for a
 * result with request code 1. The title, the picture list wrapped in a SeriaMap, choice_type and
 * the album id are passed along.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.ClassAlbumDetails;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.NewCircleImageView;
import com.wxample.data.MyData;

import java.util.List;
import java.util.Map;

/**
 * 班级相册
 */
public class ClassAlbumAdapter extends MyBaseAdapter<Map<String, Object>> {
    public ClassAlbumAdapter(Activity context, List<Map<String, Object>> list, int choice_type) {
        this.context = context;
        this.list = list;
        this.choice_type = choice_type;
        mInf = LayoutInflater.from(context);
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

    /**
     * Set once in the constructor and passed through unchanged to the details screen.
     */
    int choice_type;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Map<String, Object> map = list.get(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInf.inflate(R.layout.class_album_item, null);

            holder.head = (NewCircleImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.album_leng = (TextView) convertView.findViewById(R.id.album_leng);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The add tile clears the texts because the row may be recycled from an album row.
        if (map.size() == 0) {
            holder.head.setImageResource(R.mipmap.class_add_ioc);
            holder.name.setText("");
            holder.album_leng.setText("");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickView != null)
                        onClickView.onClick();
                }
            });
        } else {

            // Cover URL is Data.url followed by "headPic", loaded through the shared ImageLoader.
            ImageLoader.getInstance().displayImage(Data.url + map.get("headPic"), holder.head);
            holder.name.setText(MyData.mToString(map.get("title")));
            final List<String> bodyPicList = (List<String>)map.get("bodyPicList");
            if (bodyPicList !=null) {
                // Count text is the list size followed by the CA_sheet string; with no list the
                // text is left blank.
                holder.album_leng.setText(bodyPicList.size() + context.getString(R.string.CA_sheet));
            } else {
                holder.album_leng.setText("");
            }
            // The listener is rebound on every bind so a recycled row opens the album it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeriaMap seriamap=new SeriaMap();
                    seriamap.setListString(bodyPicList);
                    context.startActivityForResult(new Intent(context, ClassAlbumDetails.class).putExtra("title", MyData.mToString(map.get("title"))).putExtra("data", seriamap).putExtra("choice_type", choice_type).putExtra("pId", MyData.mToString(map.get("id"))), 1);
                }
            });
        }
        return convertView;
    }

    class Holder {
        NewCircleImageView head;
        TextView name, album_leng;
    }

    /**
     * While null, taps on the add tile do nothing.
     */
    OnClickView onClickView;

    public void setOnclick(OnClickView onClickView) {
        this.onClickView = onClickView;
    }

    public interface OnClickView {
        void onClick();
    }
}
