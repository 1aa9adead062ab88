/*
 * Shows a contact list of either the current user's teachers or one class's parents, chosen by the
 * "type" extra. The response gets a "letter" initial per userName, is sorted by it and is handed
 * to MailListAdapter, whose search box filters on userName. Tapping a phone number asks for the
 * call permission and dials once it is granted. For teachers, if Jurisdiction reports contacts
 * authority, a header row opens MailListSelectClass with the stored menuAuthKey.
 */
package com.example.neweducation;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.g.HanziToPinyin;
import com.example.g.MyAdapterType;
import com.example.neweducation.adapter.MailListAdapter;
import com.example.neweducation.data.Data;
import com.example.neweducation.data.Jurisdiction;
import com.sy.mobile.control.MailListView;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailList extends BaseActivity {
    EditText searchr;
    MailListView mailListView;
    int type;
    String gradeClassId;
    MailListAdapter mailListAdapter;
    Jurisdiction jurisd;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.mai_list);
        searchr = (EditText) findViewByIdBase(R.id.searchr);
        mailListView = (MailListView) findViewByIdBase(R.id.mail_list);
        searchr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters by userName on each edit; it relies on mailListAdapter, which is only
                // assigned in init.
                mailListAdapter.searchrList(s.toString(), "userName", MyAdapterType.mapSS);
            }
        });
    }

    @Override
    protected void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Defaults to teachers when no "type" extra is given; any other value loads class parents
        // by gradeClassId.
        type = getIntent().getIntExtra("type", Data.MAIL_TEACHER);
        gradeClassId = getIntent().getStringExtra("gradeClassId");
        mailListAdapter = new MailListAdapter(this, new ArrayList<Map<String, String>>());
        mailListAdapter.setIsDeepCopy(true);
        mailListView.setAdapter(mailListAdapter);
        mailListAdapter.setOnclick(new MailListAdapter.OnClickView() {
            @Override
            public void onClickNews(String id) {

            }

            @Override
            public void onClickPhone(String phone) {
                // The number is kept in a field because dialing happens later, in granted, after
                // the permission result.
                phoneString = phone;
                requestRuntimePermissions(new String[]{"android.permission.CALL_PHONE"}, 1);
            }
        });
        getData();
    }

    String phoneString;

    @Override
    public void granted(int no) {
        super.granted(no);
        // Dials phoneString, the last number tapped.
        MyData.sendPhone(this, phoneString, true);
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        List<Map<String, String>> dataMap = (List<Map<String, String>>) contMap.get("data");
        jurisdiction(dataMap);
    }

    private void getData() {
        if (type == Data.MAIL_TEACHER) getDataTeachers();
        else getDataParents();
    }

    private void getDataTeachers() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", Data.uid);
        http.getData("findTeachers", "/asch/user/findTeachersContact.json", map, 1,
                MyDialog.createLoadingDialog(this), 1);
    }

    private void getDataParents() {
        Map<String, String> map = new HashMap<>();
        map.put("gradeClassId", gradeClassId);
        http.getData("findClassParents", "/asch/user/parentsContacts/findClassParents.json", map, 1,
                MyDialog.createLoadingDialog(this), 1);
    }

    private void jurisdiction(List<Map<String, String>> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, String> te = dataList.get(i);
            HanziToPinyin.getInstance();
            // Each entry gets a "letter" key, which the comparator below reads.
            te.put("letter", HanziToPinyin.setUserInitialLetter(te.get("userName")));
        }
        // Sort by initial letter, "#" entries last, then by name
        Collections.sort(dataList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                // Example: letters A, # and B sort as A, B, #. Two entries under L are ordered by
                // userName with String.compareTo.
                if (lhs.get("letter").equals(rhs.get("letter"))) {
                    return lhs.get("userName").compareTo(rhs.get("userName"));
                } else {
                    if ("#".equals(lhs.get("letter"))) {
                        return 1;
                    } else if ("#".equals(rhs.get("letter"))) {
                        return -1;
                    }
                    return lhs.get("letter").compareTo(rhs.get("letter"));
                }
            }
        });
        if (type == Data.MAIL_TEACHER) {
            jurisd = new Jurisdiction(this);
            Map<String, Object> content = jurisd.getContacts();
            // Empty content means no contacts authority, so no header row is added.
            if (content.size() > 0) {
                // Stored in the inherited field; getTopView's click passes it on to
                // MailListSelectClass.
                menuAuthKey = MyData.mToString(content.get("menuAuthKey"));
                mailListAdapter.setTopView(getTopView());
                // The empty map is inserted after sorting because the comparator would fail on a
                // map without "letter"; at index 0 it stays first.
                dataList.add(0, new HashMap<String, String>());
            }
        }
        mailListAdapter.assLie(dataList);
    }

    /**
     * Inflated with no parent. The click reads menuAuthKey at click time and opens the class
     * picker with it.
     */
    private View getTopView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.top_list_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MailList.this, MailListSelectClass.class).putExtra("menuAuthKey", menuAuthKey));
            }
        });
        return view;
    }

}
