/*
 * Lists the grade classes the current user may see under the inherited menuAuthKey, loaded from
 * findGradeClassListByAuth into MailListSelectApter. Pulling down reloads the list, and load-more
 * only ends the loading state, so no paging happens.
 */
package com.example.neweducation;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.MailListSelectApter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListSelectClass extends BaseActivity {
    DragListView cainilv;
    MailListSelectApter msc;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.listviewss);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                getData();
                // onLoad runs right after the request is issued, not in the callback, so this code
                // does not wait for the response before closing the refresh state.
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
            }
        }, 5);
    }

    @Override
    protected void init() {
        msc = new MailListSelectApter(this, new ArrayList<Map<String, String>>());
        cainilv.setAdapter(msc);
        setTitle(getString(R.string.mail_sel_class));
        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        List<Map<String, String>> dataMap = (List<Map<String, String>>) contMap.get("data");
        // Passes the response list to the adapter through assLie.
        msc.assLie(dataMap);
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        http.getData("findGradeClassListByAuth", "/asch/user/parentsContacts/findGradeClassListByAuth.json", map, 1,
                MyDialog.createLoadingDialog(this), 1);

    }
}
