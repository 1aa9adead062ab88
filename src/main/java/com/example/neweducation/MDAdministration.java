/*
 * Sends a school administrator to the right statistics screen. init asks findLevelByAuth for the
 * level tied to the inherited menuAuthKey. jump then opens MotionData for level "1" or
 * MotionData_ClassOrGrade for other non-zero levels, forwards this activity's extras and finishes.
 */
package com.example.neweducation;

import android.content.Intent;

import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.Map;

//校管理员查看该校数据
public class MDAdministration extends BaseActivity {
    @Override
    protected void setView() {

    }

    @Override
    protected void init() {
        // If request number 1 is cancelled, the screen closes, since it has nothing to show
        // without the level.
        http.setCancelReturn(new HttpDream.Cancel() {
            @Override
            public void cancelReturn(int no) {
                switch (no) {
                    case 1:
                        finish();
                        break;
                }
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
        Map<String, Object> cont2Map = (Map<String, Object>) contMap.get("data");
        jump((String) cont2Map.get("statisticLevel"));
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("menuAuthKey", menuAuthKey);

        http.getData("findLevelByAuth", "/asch/studentStep/teacher/findLevelByAuth.json", map, 1,
                MyDialog.createLoadingDialog(this), 1);

    }

    private void jump(String statisticLevel) {
        // Level "0" means no access, which shows a toast and closes. Any other value, e.g. "2",
        // goes to the class/grade screen with "type" 2 from MyData.mToInt.
        if (MyData.equals(statisticLevel, "0")) {
            MyDialog.showTextToast(getString(R.string.MotionData_not), this);
            finish();
        } else {
            Intent intent = new Intent();
            if (MyData.equals(statisticLevel, "1")) intent.setClass(this, MotionData.class);
            else {
                intent.setClass(this, MotionData_ClassOrGrade.class);
                intent.putExtra("type", MyData.mToInt(statisticLevel));
            }
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }

    }
}
