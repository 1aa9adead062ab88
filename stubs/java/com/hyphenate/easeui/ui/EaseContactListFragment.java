// Stand-in for the chat UI library's contact list, as customised by the app's makers (outside
// chat service); not the vendor's code.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.neweducation.R;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A title bar over a list of users (ListView id ease_list; rows with avatar ease_avatar and name
 * ease_nick), sorted by name in Chinese order; a tapped row goes to the click listener.
 */
public class EaseContactListFragment extends Fragment {
    /** Told once the views are built, to style the title bar. */
    public interface EaseContactInen {
        void init();
    }

    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }

    private EaseTitleBar titleBar;
    private ListView listView;
    private Map<String, EaseUser> contacts = new HashMap<String, EaseUser>();
    private EaseContactInen easeContactInit;
    private EaseContactListItemClickListener listener;
    private ArrayAdapter<EaseUser> rows;

    public void setEaseContactInit(EaseContactInen init) {
        this.easeContactInit = init;
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listener) {
        this.listener = listener;
    }

    /** The users to list, by user name; shown at the next {@link #refresh()}. */
    public void setContactsMap(Map<String, EaseUser> contacts) {
        this.contacts = contacts;
    }

    public EaseTitleBar getEaseTitleBar() {
        return titleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleBar = new EaseTitleBar(getActivity());
        listView = new ListView(getActivity());
        return titledList(titleBar, listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rows = new ArrayAdapter<EaseUser>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EaseUser user = getItem(position);
                LinearLayout row = new LinearLayout(getActivity());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(24, 16, 24, 16);
                ImageView avatar = new ImageView(getActivity());
                avatar.setId(R.id.ease_avatar);
                showAvatar(avatar, user);
                row.addView(avatar, 80, 80);
                TextView name = new TextView(getActivity());
                name.setId(R.id.ease_nick);
                name.setPadding(24, 0, 0, 0);
                name.setText(name(user));
                row.addView(name);
                return row;
            }
        };
        listView.setAdapter(rows);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onListItemClicked(rows.getItem(position));
                }
            }
        });
        refresh();
        if (easeContactInit != null) {
            easeContactInit.init();
        }
    }

    /** Lists the users last set. */
    public void refresh() {
        if (rows == null) {
            return;
        }
        List<EaseUser> users = new ArrayList<EaseUser>(contacts.values());
        final Collator order = Collator.getInstance(Locale.CHINA);
        Collections.sort(users, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                return order.compare(name(a), name(b));
            }
        });
        rows.clear();
        rows.addAll(users);
    }

    /** A column of the title bar over the list (given id ease_list) filling the rest. */
    static LinearLayout titledList(EaseTitleBar titleBar, ListView list) {
        LinearLayout root = new LinearLayout(list.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        list.setId(R.id.ease_list);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private static String name(EaseUser user) {
        return TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
    }

    /** The user's avatar: a drawable resource id written as a number, or a picture address; grey when none. */
    static void showAvatar(ImageView view, EaseUser user) {
        String avatar = user.getAvatar();
        view.setBackgroundColor(Color.LTGRAY);
        if (avatar != null && avatar.matches("\\d+")) {
            view.setImageResource(Integer.parseInt(avatar));
        } else if (!TextUtils.isEmpty(avatar) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(avatar, view);
        }
    }
}
