/*
 * Lists for a chosen day either the grades, or the classes of one grade, with their step data; the
 * "type" extra picks which. Every request goes through groundOrClass, whether from init,
 * pull-to-refresh or the date wheel. It turns a null date or gradeId into an empty string and
 * calls gradeByAuth or classByAuth. Both replies arrive in getDataCallback, which replaces the
 * adapter's list with the reply's data list. Tapping a grade reopens this same activity in class
 * mode for that grade; tapping a class opens MotionDataClassDetails.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.MotionClassOrGradeAdapter;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年级班级默认列表
 */
public class MotionData_ClassOrGrade extends BaseActivity {
    DragListView cainilv;
    Wheel wheel = new Wheel(this);
    TextView times;
    String gradeId;
    /**
     * Taken from the intent with no default, so it can stay null. groundOrClass only substitutes
     * "" for the request, not in this field.
     */
    String timeString;
    /**
     * Only Data.MOTION_GRADE selects grade mode; any other value is treated as class mode.
     */
    int type;
    MotionClassOrGradeAdapter motionClassOrGradeAdapter;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.motion_class_or_grade);
        times = (TextView) findViewByIdBase(R.id.times);
        times.setOnClickListener(this);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads with the current date. onLoad closes the pull state without
                // waiting for the reply.
                groundOrClass(timeString);
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
            }
        }, 1);
    }

    @Override
    protected void init() {
        gradeId = getIntent().getStringExtra("gradeId");
        timeString = getIntent().getStringExtra("timeString");
        // Without a "type" extra the screen opens in grade mode.
        type = getIntent().getIntExtra("type", Data.MOTION_GRADE);
        // The label is changed only when a non-empty date was passed in.
        if (timeString != null && timeString.length() > 0) times.setText(timeString);

        motionClassOrGradeAdapter = new MotionClassOrGradeAdapter(this, new ArrayList<>());
        // The adapter is given the list view itself as well as being set as its adapter.
        motionClassOrGradeAdapter.setCainilv(cainilv);
        cainilv.setAdapter(motionClassOrGradeAdapter);

        motionClassOrGradeAdapter.setOnClick(new MotionClassOrGradeAdapter.ADOnClick() {
            @Override
            public void gradeClick(String gradeId, String gradeName) {
                // A grade tap opens another instance of this screen in class mode.
                jumpActivity(gradeId, gradeName);
            }

            @Override
            public void classClick(String classId, String className) {
                jumpActivityClassD(classId, className);
            }
        });


        wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {
            @Override
            public void Check(String content) {
                timeString = content;
                groundOrClass(content);
            }
        });

        // The first load uses the date from the intent, which may be null.
        groundOrClass(timeString);
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.times:
                wheel.showTime(times, false);
                break;
            default:
                break;
        }
    }


    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // Grade and class requests both use code 1 and both return a list, so one handler replaces
        // the rows for either mode.
        motionClassOrGradeAdapter.assLie((List) contMap.get("data"));
    }

    /**
     * 年级列表数据
     *
     * @param date 查询日期
     */
    private void getDataGrade(String date) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        map.put("queryDay", date);

        http.getData("gradeByAuth", "/asch/studentStep/gradeByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    /**
     * 班级列表数据
     *
     * @param date 查询日期
     */
    private void getDataClass(String date, String gradeId) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        map.put("queryDay", date);
        map.put("gradeId", gradeId);

        // The gradeId sent here is "" when none came in the intent, because groundOrClass replaces
        // null first.
        http.getData("classByAuth", "/asch/studentStep/classByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    /**
     * 判断是年级还是班级，选择性的获取数据
     *
     * @param date 查询日期
     */
    private void groundOrClass(String date) {
        // Null becomes "" only for this call. The timeString field keeps null, and that null is
        // what gets forwarded when jumping.
        if (date == null)
            date = "";
        // Unlike date, gradeId is reset on the field itself, so later calls also see "".
        if (gradeId == null)
            gradeId = "";
        if (type == Data.MOTION_GRADE) {
            // The title is only set in grade mode; in class mode this method leaves it unchanged.
            setTitle(getString(R.string.MotionData_grade));
            getDataGrade(date);
        } else
            getDataClass(date, gradeId);
    }

    /**
     * 跳转到下一个界面
     *
     * @param gradeId   id
     * @param gradeName title
     */
    private void jumpActivity(String gradeId, String gradeName) {
        Intent intent = new Intent();
        intent.setClass(this, MotionData_ClassOrGrade.class);
        // Current extras are copied first, so the putExtra calls that follow override timeString,
        // type, gradeId and title while other keys carry forward.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("timeString", timeString);
        intent.putExtra("type", Data.MOTION_CLASS);
        intent.putExtra("gradeId", gradeId);
        intent.putExtra("title", gradeName);
        startActivity(intent);
    }

    //跳转班级
    private void jumpActivityClassD(String classId, String className) {
        // Unlike jumpActivity, this intent does not copy the current extras; it carries only the
        // class id, date and title.
        Intent intent = new Intent(this, MotionDataClassDetails.class);
        intent.putExtra("gradeClassId", classId);
        intent.putExtra("timeString", timeString);
        intent.putExtra("title", className);
        startActivity(intent);
    }

}
