/*
 * Shows school-wide step statistics: today's average step count with a counting animation, the
 * student total, a line chart of recent averages and a ranking of top students. setView binds the
 * views and click targets. init sets up the chart and the date wheel, then requests data for an
 * empty date. Each date picked on the wheel is stored in timeString and requested again. The reply
 * reaches getDataCallback, which passes its "data" map to showLine to fill every view. The
 * look_grade button opens the grade list with the chosen date and this screen's own extras.
 */
package com.example.neweducation;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.config.LineChartUtil;
import com.example.neweducation.data.Data;
import com.github.mikephil.charting.charts.LineChart;
import com.sy.mobile.analytical.MyAnimation;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.Wheel;
import com.wxample.data.MyData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动数据
 */
public class MotionData extends BaseActivity {
    LineChartUtil lineChartUtil;
    //折线
    LineChart lineChart;
    //排行
    LinearLayout ranking_Lin;
    //全体平均步数
    TextView step_number;
    //学生总数
    TextView total_number;
    //日期
    TextView times;
    /**
     * 第一名、第二名、第三名
     */
    public static final int[] iocs = {R.mipmap.king1, R.mipmap.king2, R.mipmap.king3};
    /**
     * Built at field initialisation with this activity; its date callback is attached in init, and
     * showTime in onClickBase opens it over the times label.
     */
    Wheel wheel = new Wheel(this);
    /**
     * Starts empty, so until a date is picked the grade screen receives "" as its timeString.
     */
    String timeString = "";

    @Override
    protected void setView() {
        setContentViewBase(R.layout.motion_data);
        lineChart = (LineChart) findViewByIdBase(R.id.lineChart);
        ranking_Lin = (LinearLayout) findViewByIdBase(R.id.ranking_Lin);
        step_number = (TextView) findViewByIdBase(R.id.step_number);
        total_number = (TextView) findViewByIdBase(R.id.total_number);
        times = (TextView) findViewByIdBase(R.id.times);
        times.setOnClickListener(this);
        findViewByIdBase(R.id.look_grade).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.MotionData_title));
        lineChartUtil = new LineChartUtil(lineChart);
        lineChartUtil.init(getString(R.string.currency_not));

        TextView seven = (TextView) findViewByIdBase(R.id.seven).findViewById(R.id.context);
        seven.setText(getString(R.string.MotionData_seven_capita));

        TextView ranking = (TextView) findViewByIdBase(R.id.ranking).findViewById(R.id.context);
        ranking.setText(getString(R.string.MotionData_day));

        // The first load runs before any date is chosen and sends an empty queryDay.
        getData("");

        // A picked date replaces the stored one and reloads the whole screen for that day.
        wheel.setOnCheckTheReturnValue(new Wheel.OnCheckOcl() {
            @Override
            public void Check(String content) {
                timeString = content;
                getData(content);
            }
        });

    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.times:
                wheel.showTime(times, false);
                break;
            case R.id.look_grade:
                // The current extras are copied into the new intent, together with the date and
                // the grade-mode type, so the grade list opens in grade mode for the same day.
                startActivity(new Intent(this, MotionData_ClassOrGrade.class).putExtra("timeString", timeString).putExtra("type", Data.MOTION_GRADE).putExtras(getIntent().getExtras()));
                break;
            default:
                break;
        }
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // No branch on no, because this screen only sends one request (code 1).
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
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        map.put("queryDay", day);

        // The last argument, 1, is the code that comes back as no in getDataCallback.
        http.getData("schoolByAuth", "/asch/studentStep/schoolByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    /**
     * 显示数据
     */
    private void showLine(Map<String, Object> dataMap) {
        int avg = MyData.mToInt(dataMap.get("todayAvgStep"));
        MyAnimation myAnimation = new MyAnimation(step_number);
        // Speed is the average divided by 30 with integer division. An average of 4500 gives speed
        // 150, and any average under 30 gives 0.
        myAnimation.setSpeed(avg / 30);
        myAnimation.animationSum(avg);

        String num = String.format(getString(R.string.MotionData_total), MyData.mToString(dataMap.get("studentCounts")));
        SpannableString msp = new SpannableString(num);
        // Colours the text from index 3 up to, but not including, the last character. In a
        // 10-character string, characters 3 to 8 are coloured.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 3, num.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        total_number.setText(msp);

        lineChartUtil.setData((List) dataMap.get("recentAvgSteps"), getResources().getColor(R.color.colorPrimary));
        // Old rows are cleared first, so reloading for a new date replaces the ranking instead of
        // appending to it.
        ranking_Lin.removeAllViews();
        List<Map<String, String>> topStudents = (List<Map<String, String>>) dataMap.get("topStudents");
        for (int i = 0; i < topStudents.size(); i++) {
            Map<String, String> daMap = topStudents.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.motion_king_item, null);
            ImageView h_ioc = view.findViewById(R.id.h_ioc);
            TextView name = view.findViewById(R.id.name);
            // This local shadows the step_number field, so inside the loop it refers to the row's
            // own label and not the average display.
            TextView step_number = view.findViewById(R.id.step_number);

            int r = MyData.mToInt(daMap.get("rank"));
            // Ranks 1 to 3 pick iocs[0] to iocs[2], so rank 2 shows the second crown. A rank of 0
            // or less falls back to iocs[0].
            h_ioc.setImageResource(iocs[r > 0 ? r - 1 : 0]);

            name.setText(daMap.get("studentName"));
            step_number.setText(daMap.get("stepCount"));

            ranking_Lin.addView(view);
        }
    }
}
