/*
 * A screen with no layout that routes by the teacher's statistic level. It fetches the level for
 * menuAuthKey, then getDataCallback passes it to jump. "0" shows a toast, "1" opens
 * GradeManagAchievement, and any other value opens GradeManagSelectClass. The page finishes in
 * every branch, and also when request 1 is cancelled.
 */
package com.example.neweducation;

import android.content.Intent;

import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

/**
 *   类名称：GradeManagAdministration
 *   类描述：行政班
 */
public class GradeManagAdministration extends BaseActivity {
    @Override
    protected void setView() {

    }

    @Override
    protected void init() {
        http.setCancelReturn(new HttpDream.Cancel() {

            @Override
            public void cancelReturn(int no) {
                if (no == 1)
                    GradeManagAdministration.this.finish();
            }
        });

        getData();
    }

    @Override
    protected void onClickBase(int id) {

    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);

        // Expects "data" to be a map that holds statisticLevel as a string.
        Map<String, Object> showMap = (Map<String, Object>) contMap.get("data");

        jump((String) showMap.get("statisticLevel"));
    }


    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("menuAuthKey", menuAuthKey);
        http.getData("teacher_findLevelByAuth", "/asch/studentExam2/teacher/findLevelByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }


    private void jump(String statisticLevel) {
        // Example: "1" opens the grade list, "2" or a null level opens class selection, and "0"
        // ends here with a toast.
        if (MyData.equals(statisticLevel, "0")) {
            MyDialog.showTextToast(getString(R.string.achievement_not), GradeManagAdministration.this);
            GradeManagAdministration.this.finish();
        } else {
            Intent intent = new Intent();
            if (MyData.equals(statisticLevel, "1")) {
                intent.setClass(GradeManagAdministration.this, GradeManagAchievement.class);
            } else {
                intent.setClass(GradeManagAdministration.this, GradeManagSelectClass.class);
            }

            // Forwards this page's extras unchanged, so the next screen gets the same extras this
            // one received.
            intent.putExtras(getIntent().getExtras());

            startActivity(intent);
            GradeManagAdministration.this.finish();
        }
    }

}
