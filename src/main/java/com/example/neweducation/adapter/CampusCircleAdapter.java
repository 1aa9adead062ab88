/*
 * Binds a list of post maps to a feed list. An empty map stands for a header row, which is the
 * View passed to the constructor. Every other map is drawn as a post with its author, text,
 * pictures, likers and comments. Taps on delete, like, comment and single comments go to the
 * AdapterInterface set through setAdapterOp, and nothing happens while none is set. The remaining
 * public methods find posts, comments and likers by id or position. They also edit the nested
 * "userComments" and "userFavours" lists in place and then call notifyDataSetChanged, so getView
 * redraws from the same map objects the caller holds.
 */
package com.example.neweducation.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.g.MyBaseAdapter;
import com.example.neweducation.Interface.AdapterInterface;
import com.example.neweducation.R;
import com.example.neweducation.data.Data;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.lin.mobile.emo.EmojiParser;
import com.sy.mobile.control.ImageListLay;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.NewCircleImageView;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 校园圈
 */
public class CampusCircleAdapter extends MyBaseAdapter<Map<String, Object>> {
    /**
     * One MyDialog instance is shared by every row. createPopupWindow on it opens the like/comment
     * popup, and dismissPop is called on the same instance after either action.
     */
    MyDialog myDialog = new MyDialog();
    /**
     * The header View. It is returned as-is for every position whose map is empty, so the same
     * View object serves each such row.
     */
    View view;

    /**
     * May be null. Every call site checks it before calling Click.
     */
    AdapterInterface listener;

    public CampusCircleAdapter(Activity context, List<Map<String, Object>> list, View view) {
        mInf = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.view = view;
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

    /**
     * An empty map is type 0 (the header) and any other map is type 1. Keeping two types stops the
     * recycler from handing a post row's convertView to the header position, or the other way
     * round.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).size() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, Object> map = list.get(position);
        Holder holder = null;

        // fint is the position of the current user among the likers and isZan says whether the
        // user is there. Both keep 0 and false when the user has not liked the post.
        int fint = 0;
        Boolean isZan = false;
        // For a header row no Holder is made and holder stays null. That is why all the binding
        // below is guarded by the item view type.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = view;
            } else {
                holder = new Holder();
                convertView = mInf.inflate(R.layout.classcircle_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.centen = (TextView) convertView.findViewById(R.id.centen);
                holder.timers = (TextView) convertView.findViewById(R.id.timers);
                holder.headima = (NewCircleImageView) convertView.findViewById(R.id.headima);

                holder.zanlie = (LinearLayout) convertView.findViewById(R.id.zanlie);
                holder.commentlie = (LinearLayout) convertView.findViewById(R.id.commentlie);
                holder.zanname = (TextView) convertView.findViewById(R.id.zanname);
                holder.xian = convertView.findViewById(R.id.xian);
                holder.dele = (TextView) convertView.findViewById(R.id.dele);
                holder.sendcheck = (ImageView) convertView.findViewById(R.id.sendcheck);
                holder.imalist = (ImageListLay) convertView.findViewById(R.id.imalist);
                convertView.setTag(holder);
            }
        } else {
            // A recycled type-1 row carries the Holder stored by setTag when it was first
            // inflated.
            if (getItemViewType(position) != 0)
                holder = (Holder) convertView.getTag();
            else
                convertView = view;
        }
        if (getItemViewType(position) != 0) {
            holder.headima.setImageResource(Data.getUserTypeHead(MyData.mToInt(map.get("publishUserType"))));
            holder.name.setText(MyData.mToString(map.get("publishUserName")));
            holder.centen.setText(EmojiParser.parseToUnicode(MyData.mToString(map.get("content"))));
            holder.timers.setText(MyData.mToString(map.get("hasGoneTime")));
            // "pictures" must be a non-null list. Each "originUrl" is prefixed with Data.url, so
            // an entry "a.jpg" becomes Data.url + "a.jpg".
            List<Map<String, String>> picList = (List<Map<String, String>>) map.get("pictures");
            List<String> picX = new ArrayList<>();
            for (int i = 0; i < picList.size(); i++) {
                picX.add(Data.url + picList.get(i).get("originUrl"));
            }
            holder.imalist.inten(picX, context);

            List<Map<String, String>> zanList = (List<Map<String, String>>) map.get("userFavours");

            // Joins the liker names with commas while also looking for Data.uid. If the user
            // appears more than once, the last index wins. Each "favourUserId" must be non-null.
            if (zanList.size() > 0) {
                holder.zanlie.setVisibility(View.VISIBLE);

                String names = "";
                for (int i = 0; i < zanList.size(); i++) {
                    Map<String, String> zanMap = zanList.get(i);
                    names += zanMap.get("favourUserName") + ",";
                    if (zanMap.get("favourUserId").equals(Data.uid)) {
                        isZan = true;
                        fint = i;
                    }
                }
                // The loop appends a comma after every name, so with likers A and B names is
                // "A,B," and this trims it to "A,B".
                if (names.length() > 0) {
                    names = names.substring(0, names.length() - 1);
                }
                holder.zanname.setText(names);
            } else {
                holder.zanlie.setVisibility(View.GONE);
            }
            List<Map<String, String>> commentList = (List<Map<String, String>>) map.get("userComments");
            // The row may be recycled, so the comment views from its previous post must be cleared
            // or they would pile up.
            holder.commentlie.removeAllViews();
            if (commentList.size() > 0) {
                holder.commentlie.setVisibility(View.VISIBLE);
                for (int i = 0; i < commentList.size(); i++) {
                    Map<String, String> commenMap = commentList.get(i);
                    View view = mInf.inflate(R.layout.classcretext, null);
                    TextView text = (TextView) view.findViewById(R.id.cenReply);
                    Spanned commen;
                    // "replyUserName" must be non-null. An empty value gives the plain "commenter
                    // : comment" form. Otherwise both names are set in the link colour around the
                    // reply text.
                    if (commenMap.get("replyUserName").length() > 0) {
                        commen = Html.fromHtml("<font color=\"#576B95\">" + MyData.mToString(commenMap.get("commentUserName")) + "</font>回复<font color=\"#576B95\">" + MyData.mToString(commenMap.get("replyUserName")) + " : </font><font color=\"#000000\">" + EmojiParser.parseToUnicode(MyData.mToString(commenMap.get("comment")) + "</font>"));
                    } else {
                        commen = Html.fromHtml("<font color=\"#576B95\">" + MyData.mToString(commenMap.get("commentUserName")) + " : </font><font color=\"#000000\">" + EmojiParser.parseToUnicode(MyData.mToString(commenMap.get("comment"))) + "</font>");
                    }
                    // Turns emoji codes in the styled text into inline images.
                    text.setText(EaseSmileUtils.getSmiledText(context, commen));
                    String comid = commenMap.get("id");
                    String comusername = commenMap.get("commentUserName");
                    String commentUserId = commenMap.get("commentUserId");
                    // Copies i to a local so the click listener can capture it; the loop variable
                    // itself changes each pass.
                    int comindex = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on your own comment asks for confirmation and then calls
                            // Click(commentId, position, commentIndex) so it can be deleted. A tap
                            // on someone else's comment calls the four-argument Click with the
                            // post id and that commenter's id and name, so you can reply to them.
                            if (commentUserId.equals(Data.uid)) {
                                MyDialog.createChoiceDialog(context, context.getString(R.string.circle_delete_comment), null, null, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MyDialog.closeDialog();
                                        if (listener != null)
                                            listener.Click(comid, position, comindex);
                                    }
                                });
                            } else {
                                if (listener != null)
                                    listener.Click(MyData.mToString(map.get("id")), commentUserId, comusername, position);
                            }
                        }
                    });
                    holder.commentlie.addView(view);
                }

            } else {
                holder.commentlie.setVisibility(View.GONE);
            }

            // The divider is shown only when the post has both likers and comments.
            if (commentList.size() > 0 && zanList.size() > 0) {
                holder.xian.setVisibility(View.VISIBLE);
            } else {
                holder.xian.setVisibility(View.GONE);
            }

            // The delete button is visible only on the user's own posts. Its listener is attached
            // either way, but it cannot be tapped while hidden.
            if (MyData.mToString(map.get("publishUserId")).equals(Data.uid)) {
                holder.dele.setVisibility(View.VISIBLE);
            } else {
                holder.dele.setVisibility(View.GONE);
            }
            holder.dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After confirmation, Click(postId, position) asks the listener to delete the
                    // whole post.
                    MyDialog.createChoiceDialog(context, context.getString(R.string.circle_delete_comment), null, null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyDialog.closeDialog();
                            if (listener != null) {
                                listener.Click(MyData.mToString(map.get("id")), position);
                            }
                        }
                    });
                }
            });
            // Final copies of the values worked out for this row, captured by the popup listeners
            // below.
            final Boolean testis = isZan;
            final int testint = fint;

            // A new popup content view is inflated on every bind. Its like label flips to the
            // cancel text when the user has already liked the post.
            final View showView = mInf.inflate(R.layout.comm, null);
            final TextView zan = (TextView) showView.findViewById(R.id.zan);

            final TextView comment = (TextView) showView.findViewById(R.id.comment);
            if (testis) {
                zan.setText(context.getString(R.string.circle_cancel));
            } else {
                zan.setText(context.getString(R.string.circle_faq));
            }

            zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // testis tells the listener whether this tap means unlike. testint is the
                    // user's index in "userFavours", which is 0 when the user has not liked the
                    // post.
                    if (listener != null)
                        listener.Click(MyData.mToString(map.get("id")), testis, position, testint);
                    myDialog.dismissPop();
                }
            });
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty reply user id and name marks a top-level comment on the post,
                    // unlike the reply path in the comment-row listener.
                    if (listener != null)
                        listener.Click(MyData.mToString(map.get("id")), "", "", position);
                    myDialog.dismissPop();
                }
            });

            // The sendcheck icon is used as the popup's anchor.
            final ImageView test = holder.sendcheck;
            holder.sendcheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.createPopupWindow(context, test, showView);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the subviews of a post row so rebinding skips findViewById.
     */
    class Holder {
        TextView name, centen, timers;
        NewCircleImageView headima;
        LinearLayout zanlie;
        LinearLayout commentlie;
        TextView zanname;
        View xian;
        TextView dele;
        ImageView sendcheck;
        ImageListLay imalist;
    }

    /**
     * Removes comment comindex from post index and redraws. List.remove throws if either position
     * is out of range.
     */
    public void revem(int index, int comindex) {
        List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userComments");
        comList.remove(comindex);
        notifyDataSetChanged();
    }

    /**
     * Returns "" for -1. Any exception, such as an index out of range, is printed and also gives
     * "".
     */
    public String getId(int index) {
        String id = "";
        if (index == -1) {
            id = "";
        } else {
            try {
                id = MyData.mToString(list.get(index).get("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Reads the "id" of comment com1 in post index. It returns "" for -1 or on any exception.
     */
    public String getComId(int index, int com1) {
        String id = "";
        if (index == -1) {
            id = "";
        } else {
            try {
                List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userComments");
                id = comList.get(com1).get("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Reads the "id" key of a liker entry. Entries added by either setList that appends a liker
     * have no "id" key, so this returns null for them.
     */
    public String getFavoursId(int index, int com1) {
        String id = "";
        if (index == -1) {
            id = "";
        } else {
            try {
                List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userFavours");
                id = comList.get(com1).get("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Removes liker findex from post index, and does nothing if either index is -1. The index
     * usually comes from getListFavoursIndex.
     */
    public void setList(int index, int findex) {
        if (index != -1 && findex != -1) {
            List<Map<String, String>> zanList = (List<Map<String, String>>) list.get(index).get("userFavours");
            zanList.remove(findex);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live map, so changes made by the caller show up on the next redraw.
     */
    public Map<String, Object> getMap(int index) {
        return list.get(index);
    }

    /**
     * Appends the current user (Data.uid, Data.name) as a liker. It does not check for duplicates,
     * so calling it twice lists the user twice.
     */
    public void setList(int index) {
        if (index != -1) {
            List<Map<String, String>> zanList = (List<Map<String, String>>) list.get(index).get("userFavours");
            Map<String, String> map = new HashMap<>();
            map.put("favourUserId", Data.uid);
            map.put("favourUserName", Data.name);
            zanList.add(map);
            notifyDataSetChanged();
        }
    }

    public void setList(int index, String favourUserId, String favourUserName) {
        if (index != -1) {
            List<Map<String, String>> zanList = (List<Map<String, String>>) list.get(index).get("userFavours");
            Map<String, String> map = new HashMap<>();
            map.put("favourUserId", favourUserId);
            map.put("favourUserName", favourUserName);
            zanList.add(map);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends cent as-is. getView calls length() on its "replyUserName" and equals() on its
     * "commentUserId", so both keys must be non-null.
     */
    public void setList(int index, Map<String, String> cent) {
        if (index != -1) {
            List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userComments");
            comList.add(cent);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search comparing each post's "id" as a string. It returns the first match, or -1 when
     * none matches or id is null.
     */
    public int getListIndex(String id) {
        int is = -1;
        for (int i = 0; i < list.size(); i++) {
            if (MyData.mToString(list.get(i).get("id")).equals(id)) {
                return i;
            }
        }
        return is;
    }

    /**
     * Has no -1 guard, so index must be a valid post position.
     */
    public int getListComIndex(int index, String id) {
        int is = -1;
        List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userComments");
        for (int i = 0; i < comList.size(); i++) {
            if (MyData.mToString(comList.get(i).get("id")).equals(id)) {
                return i;
            }
        }
        return is;
    }

    /**
     * Matches on "favourUserId", not on the entry id. The result can be passed to setList(index,
     * findex).
     */
    public int getListFavoursIndex(int index, String id) {
        int is = -1;
        List<Map<String, String>> comList = (List<Map<String, String>>) list.get(index).get("userFavours");
        for (int i = 0; i < comList.size(); i++) {
            if (MyData.mToString(comList.get(i).get("favourUserId")).equals(id)) {
                return i;
            }
        }
        return is;
    }

    public void setAdapterOp(AdapterInterface x) {
        listener = x;
    }

    /**
     * Collects the distinct user ids involved in a post (publisher, commenters and likers) and
     * leaves out Data.uid. The HashSet removes duplicates and does not keep order. For example,
     * publisher u2, comments by self and u3, and a like from u3 give {u2, u3}.
     */
    public List<String> getOfId(int index) {
        List<String> conlist = new ArrayList<>();
        Set<String> keySet = new HashSet<>();
        Map<String, Object> map = list.get(index);
        String actuserid = MyData.mToString(map.get("publishUserId"));
        if (!actuserid.equals(Data.uid)) {
            conlist.add(actuserid);
        }
        List<Map<String, String>> comlist = (List<Map<String, String>>) map.get("userComments");
        for (int i = 0; i < comlist.size(); i++) {
            String comid = comlist.get(i).get("commentUserId");
            if (!comid.equals(Data.uid)) {
                conlist.add(comid);
            }
        }
        List<Map<String, String>> userlist = (List<Map<String, String>>) map.get("userFavours");
        for (int i = 0; i < userlist.size(); i++) {
            String favourid = userlist.get(i).get("favourUserId");
            if (!favourid.equals(Data.uid)) {
                conlist.add(favourid);
            }
        }
        if (conlist.size() > 0) {
            keySet.addAll(conlist);
        }
        return new ArrayList<>(keySet);
    }

}
