/*
 * Shows one class's step data for a day: a header with the animated average and the student count,
 * then a list of students. init reads gradeClassId and timeString from the intent, wires the date
 * wheel and the adapter, and requests classDetail. Pull-to-refresh and date picks send the request
 * again with the current timeString. getDataCallback hands the reply's data map to showLine, which
 * builds a new header and gives the student list to the adapter. Tapping a student opens
 * StuMotionData with that student's id and the chosen date.
 */
package com.example.neweducation;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.MotionDataClassDetailsAdapter;
import com.sy.mobile.analytical.MyAnimation;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动数据,班级详情
 */
public class MotionDataClassDetails extends BaseActivity {
    DragListView cainilv;
    Wheel wheel = new Wheel(this);
    TextView times;
    /**
     * init overwrites this with the "timeString" extra, so after init it is null if the caller
     * passed none.
     */
    String timeString = "";
    MotionDataClassDetailsAdapter motionDataClassDetailsAdapter;
    String gradeClassId;

    @Override
    protected void setView() {
        setContentViewBase(R.layout.motion_details);
        times = (TextView) findViewByIdBase(R.id.times);
        times.setOnClickListener(this);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the same day. onLoad ends the pull state straight away instead
                // of waiting for the reply.
                getData(timeString);
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                // There is no paging here; load-more only closes the footer.
                cainilv.onLoad();
            }
        }, 2);
    }

    @Override
    protected void init() {
        gradeClassId = getIntent().getStringExtra("gradeClassId");
        timeString = getIntent().getStringExtra("timeString");
        // The label is only changed for a non-empty date; otherwise it keeps its layout text.
        if (timeString != null && timeString.length() > 0)
            times.setText(timeString);
        wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {
            @Override
            public void Check(String content) {
                timeString = content;
                getData(content);
            }
        });

        // The adapter starts with an empty list and is filled once the first reply arrives.
        motionDataClassDetailsAdapter = new MotionDataClassDetailsAdapter(this, new ArrayList<>());
        cainilv.setAdapter(motionDataClassDetailsAdapter);

        motionDataClassDetailsAdapter.setOnclick(new MotionDataClassDetailsAdapter.OnClickView() {
            @Override
            public void onClick(String id) {
                // The chosen date is passed on, so the student screen opens on the same day.
                startActivity(new Intent(MotionDataClassDetails.this, StuMotionData.class).putExtra("timeString", timeString).putExtra("studentId", id));
            }
        });

        // The first request uses the date handed over by the previous screen.
        getData(timeString);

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
        Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
        showLine(dataMap);
    }

    /**
     * 获取数据
     *
     * @param day 查询日期
     */
    private void getData(String day) {
        Map<String, String> map = new HashMap<>();
        map.put("gradeClassId", gradeClassId);
        map.put("queryDay", day);
        // Request code 1 is the only one sent here, so getDataCallback does not check no.
        http.getData("classDetail", "/asch/studentStep/classDetail.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    private void showLine(Map<String, Object> dataMap) {
        // A new header view is inflated on each reply and passed to setTopView below, replacing
        // the previous one.
        View view = LayoutInflater.from(this).inflate(R.layout.md_top, null);
        TextView step_number = view.findViewById(R.id.step_number);
        TextView total_number = view.findViewById(R.id.total_number);
        TextView seven = view.findViewById(R.id.list_title).findViewById(R.id.context);
        seven.setText(getString(R.string.MotionData_stu_list));

        int avg = MyData.mToInt(dataMap.get("todayAvgStep"));
        MyAnimation myAnimation = new MyAnimation(step_number);
        // Integer division. An average of 3000 gives speed 100, and an average under 30 gives 0.
        myAnimation.setSpeed(avg / 30);
        myAnimation.animationSum(avg);

        String num = String.format(getString(R.string.MotionData_total), MyData.mToString(dataMap.get("studentCounts")));
        SpannableString msp = new SpannableString(num);
        // Colours characters from index 3 to the one before last of the formatted total.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 3, num.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        total_number.setText(msp);

        motionDataClassDetailsAdapter.setTopView(view);
        List<Map<String, String>> stuList = (List<Map<String, String>>) dataMap.get("studentList");
        // An empty map is put at index 0 of the list taken from the reply, next to the header set
        // just above, so real student rows start at index 1.
        stuList.add(0, new HashMap<String, String>());
        motionDataClassDetailsAdapter.assLie(stuList);

    }

}
