/*
 * Paged list of call records, queried by the "studentId" and "telephone" intent extras. setView
 * places a DragListView whose refresh resets to page 1 and whose load-more moves to the next page.
 * init then loads page 1. A reply with tag 1 replaces the adapter's rows when page is 1 and
 * appends them otherwise.
 */
package com.example.neweducation;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.CallRecordApter;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallRecord extends BaseActivity {
    DragListView cainilv;
    int page = 1;
    CallRecordApter cra;
    String telephone;
    String studentId;
    @Override
    protected void setView() {
        setContentViewBase(R.layout.listview_not);
        cainilv = findViewByIdBase(R.id.cainilv);
        cainilv.setPullLoadEnable(true);
        // cainilv.onLoad runs right after each request is sent, not when its reply arrives.
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
                cainilv.onLoad();
            }
        }, 8);
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.family_record));
        telephone = getIntent().getStringExtra("telephone");
        studentId = getIntent().getStringExtra("studentId");
        cra = new CallRecordApter(this, new ArrayList<Map<String, String>>());
        cainilv.setAdapter(cra);
        getData();
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
        switch (no) {
            case 1:
                if (page == 1) {
                    cra.assLie((List<Map<String, String>>) dataMap.get("rows"));
                } else {
                    cra.addLie((List<Map<String, String>>) dataMap.get("rows"));
                }
                break;
        }
    }

    @Override
    protected void onClickBase(int id) {

    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("studentId", studentId);
        map.put("telephone", telephone);
        // The page is sent as a string, so page 2 is sent as "2".
        map.put("page", page + "");
        http.getData("billList", "/asch/studentFamilyPhone/billList.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }
}
