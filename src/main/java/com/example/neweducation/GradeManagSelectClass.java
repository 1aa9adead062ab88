/*
 * Lists the classes a teacher may view results for. getData posts the user id and menuAuthKey, and
 * getDataCallback loads the returned string-valued rows into the adapter or shows the empty view.
 * Pull-to-refresh starts a new request and ends the pull state, while load-more only ends the
 * loading state.
 */
package com.example.neweducation;

import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.GradeManagSelectClassApter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   类名称：GradeManagSelectClass
 *   类描述：行政班
 */
public class GradeManagSelectClass extends BaseActivity {
    DragListView cainilv;

    GradeManagSelectClassApter gmsc;


    @Override
    protected void setView() {
        setContentViewBase(R.layout.listviewss);

        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);

        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                //刷新调用，重新获取数据
                getData();
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                // 加载更多调用
                cainilv.onLoad();
            }
        }, 37);

    }

    @Override
    protected void init() {
        gmsc = new GradeManagSelectClassApter(GradeManagSelectClass.this, new ArrayList<>());
        cainilv.setAdapter(gmsc);

        setTitle(getString(R.string.achievement_class));
        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // Rows are read as string-to-string maps; a missing or empty list shows the empty view and
        // leaves the adapter untouched.
        List<Map<String, String>> teList = (List<Map<String, String>>) contMap.get("data");
        if (teList != null && teList.size() > 0) {
            gmsc.assLie(teList);
        } else {
            setNullShow(View.VISIBLE);
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        // Response number 1 comes back to getDataCallback.
        http.getData("teacher_findGradeClassesByAuth", "/asch/studentExam2/teacher/findGradeClassesByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

}
