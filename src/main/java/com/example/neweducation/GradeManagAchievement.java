/*
 * Lists the grades a teacher may enter scores for. getData posts menuAuthKey and the user id, and
 * getDataCallback fills the adapter or shows the empty view when no rows come back.
 * Pull-to-refresh ends the loading state and reloads, while load-more only ends the loading state.
 * Cancelling request 1 closes the page.
 */
package com.example.neweducation;

import android.view.View;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.GradeManagAcApter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   类名称：GradeManagAchievement
 *   类描述：成绩单登记
 */
public class GradeManagAchievement extends BaseActivity implements View.OnClickListener {

    DragListView cainilv;

    GradeManagAcApter gmaa;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.listview_not);

        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);

        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Ends the pull state at once; the loading dialog of the new request covers the
                // wait.
                cainilv.onLoad();
                //刷新调用，重新获取数据
                getData();
            }

            @Override
            public void onLoadMore() {
                // 加载更多调用
                cainilv.onLoad();
            }
        }, 15);

    }

    @Override
    protected void init() {
        gmaa = new GradeManagAcApter(GradeManagAchievement.this, new ArrayList<Map<String, Object>>());
        cainilv.setAdapter(gmaa);

        // If request 1 is cancelled there is nothing to show, so the page closes.
        http.setCancelReturn(new HttpDream.Cancel() {

            @Override
            public void cancelReturn(int no) {
                if (no == 1)
                    GradeManagAchievement.this.finish();
            }
        });

        // Overwrites any incoming title extra with an empty string before the fixed title is set.
        getIntent().putExtra("title", "");
        setTitle(getString(R.string.achievement_grade));

        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);

        // The rows are expected under "data"; a missing or empty list shows the empty view and
        // leaves the adapter untouched.
        List<Map<String, Object>> teList = (List<Map<String, Object>>) contMap.get("data");
        if (teList != null && teList.size() > 0) {
            gmaa.assLie(teList);
        } else {
            setNullShow(View.VISIBLE);
        }
    }


    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("menuAuthKey", menuAuthKey);
        map.put("userId", Data.uid);
        // Response number 1 comes back to getDataCallback.
        http.getData("teacher_findGradesByAuth", "/asch/studentExam2/teacher/findGradesByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

}
