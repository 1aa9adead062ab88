/*
 * Shows exam score summaries for either a whole grade or a single class. On start it fetches the
 * exam titles, picks one, then fetches that exam's subjects and details, and fills a pie chart of
 * score ranges, max and average labels and a ranked list. Every request goes through the inherited
 * http helper with a number (1, 2 or 3), and getDataCallback uses that number to send the reply to
 * handleExamination, showExamination or showClassExamination. The type field, read once in init,
 * decides which adapter is built and which endpoints are called. Picking an exam or subject from
 * the two popups updates the shared studentExamTitle, subjectKey and subjectName, then requests
 * again, and setkey copies those fields into the active adapter.
 */
package com.example.neweducation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.GradeManagClassSumApter;
import com.example.neweducation.adapter.GradeManagSumApter;
import com.example.neweducation.config.PieChartUtil;
import com.example.neweducation.data.Data;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeManagSum extends BaseActivity implements View.OnClickListener {
    DragListView cainilv;
    LinearLayout more, ksmore, rankingLin;
    TextView subject, tiid, maxsum, agesum, ranking;
    //年级 还是 班级 1 年级 其他 班级
    int type;
    /**
     * Seeded from the intent in init, then overwritten by server replies and picker choices; the
     * request methods and setkey read them, so they must be updated before those calls.
     */
    String gradeId, studentExamTitle, gradeClassId, subjectKey, subjectName;
    View view;
    PieChart mChart;
    PieChartUtil pieChartUtil;
    /**
     * mdExamination lists examinationList under ksmore and mdSubject lists subjectList under more;
     * both lists start empty and are replaced by the lists from server replies.
     */
    MyDialog mdExamination = new MyDialog();
    MyDialog mdSubject = new MyDialog();
    List<Map<String, String>> subjectList = new ArrayList<Map<String, String>>();
    List<Map<String, String>> examinationList = new ArrayList<Map<String, String>>();
    //年级成绩
    GradeManagSumApter gmsa;
    //班级成绩
    GradeManagClassSumApter gmcsa;

    protected void setView() {

        setContentViewBase(R.layout.grademanagsum);

        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        // A pull to refresh restarts the whole chain from the exam titles. Load-more only closes
        // the loading state, because no paging request is ever made.
        cainilv.setDragListViewListener(new DragListViewListener() {
            @Override
            public void onRefresh() {

                getData();
                // Called straight after getData without waiting for the reply, so the list's
                // refresh indicator stops at once while the request's own loading dialog shows
                // progress.
                cainilv.onLoad();

            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
            }
        }, 20);

        more = (LinearLayout) findViewByIdBase(R.id.more);
        ksmore = (LinearLayout) findViewByIdBase(R.id.ksmore);
        tiid = (TextView) findViewByIdBase(R.id.tiid);
        subject = (TextView) findViewByIdBase(R.id.subject);

        findViewByIdBase(R.id.more).setOnClickListener(this);
        findViewByIdBase(R.id.ksmore).setOnClickListener(this);

    }

    @SuppressLint("InflateParams")
    protected void init() {

        // A missing extra falls back to grade mode; any value other than ACHIEVEMENT_GRADE takes
        // the class paths everywhere type is tested.
        type = getIntent().getIntExtra("type", Data.Achievement.ACHIEVEMENT_GRADE);
        gradeClassId = getIntent().getStringExtra("gradeClassId");
        gradeId = getIntent().getStringExtra("gradeId");
        // In class mode handleExamination keeps this title, and the intent's subject, if it
        // appears in the fetched list. Grade mode always replaces it with the first exam.
        studentExamTitle = getIntent().getStringExtra("studentExamTitle");//默认考试的时间
        subjectKey = getIntent().getStringExtra("subjectKey");
        subjectName = getIntent().getStringExtra("subjectName");

        pieChartUtil = new PieChartUtil(this);
        // The header is inflated with no parent and handed to whichever adapter is built below.
        // The chart, max, average and ranking views all live inside it.
        view = LayoutInflater.from(this).inflate(R.layout.grademanagsum_top, null);
        mChart = (PieChart) view.findViewById(R.id.spread_pie_chart);

        maxsum = (TextView) view.findViewById(R.id.maxsum);
        agesum = (TextView) view.findViewById(R.id.agesum);
        ranking = (TextView) view.findViewById(R.id.ranking);
        rankingLin = (LinearLayout) view.findViewById(R.id.rankingLin);
        LinearLayout gradelin = (LinearLayout) view.findViewById(R.id.gradelin);
        LinearLayout classlin = (LinearLayout) view.findViewById(R.id.classlin);

        // Only one of gmsa and gmcsa is created and the other stays null. This is safe only
        // because grade requests reply with number 2, which goes to showExamination and gmsa, and
        // class requests reply with number 3, which goes to showClassExamination and gmcsa.
        if (type == Data.Achievement.ACHIEVEMENT_GRADE) {
            gradelin.setVisibility(View.VISIBLE);
            classlin.setVisibility(View.GONE);
            gmsa = new GradeManagSumApter(this, new ArrayList<>(), view);
            cainilv.setAdapter(gmsa);
        } else {
            gradelin.setVisibility(View.GONE);
            classlin.setVisibility(View.VISIBLE);
            gmcsa = new GradeManagClassSumApter(this, new ArrayList<>(), view);
            cainilv.setAdapter(gmcsa);
        }


        // The dialog is given the same key that the click handler below reads from the chosen row.
        mdExamination.setName("studentExamTitle");

        mdExamination.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {

            @Override
            public void Click(Map<String, String> map, int no) {
                tiid.setText(map.get("studentExamTitle"));
                // Clearing the label lets showClassExamination refill it with the new exam's first
                // subject, because it only fills an empty label. In grade mode showExamination
                // sets it whenever the reply has a subjectList.
                subject.setText("");
                studentExamTitle = map.get("studentExamTitle");
                setkey();
                if (type == Data.Achievement.ACHIEVEMENT_GRADE) {
                    getDatafindSubjectAndDetails(map.get("studentExamTitle"));
                } else {
                    // An empty subject key is left out of the class request entirely, so a new
                    // exam starts with no subject chosen.
                    getDataClassFindSubjectAndDetails(map.get("studentExamTitle"), "");
                }

            }
        });

        mdSubject.setName("subjectName");

        mdSubject.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {

            @Override
            public void Click(Map<String, String> map, int no) {
                subject.setText("(" + map.get("subjectName") + ")");
                subjectKey = map.get("subjectKey");
                subjectName = map.get("subjectName");
                setkey();
                if (type == Data.Achievement.ACHIEVEMENT_GRADE) {
                    // The exam title is taken from the tiid label instead of the field; the two
                    // stay equal because every place that sets one also sets the other.
                    getDataFindDetails(tiid.getText().toString(), map.get("subjectKey"));
                } else {
                    getDataClassFindDetails(tiid.getText().toString(), map.get("subjectKey"));
                }


            }
        });


        getData();

    }

    /**
     * First step of the chain: the reply (number 1) goes to handleExamination, which selects an
     * exam and requests its subjects and details.
     */
    private void getData() {
        if (type == Data.Achievement.ACHIEVEMENT_GRADE) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("gradeId", gradeId);
            http.getData("findGradeExamTitles", "/asch/studentExam2/teacher/findGradeExamTitles.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 1);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("gradeClassId", gradeClassId);
            http.getData("findGradeClassExamTitles", "/asch/studentExam2/teacher/findGradeClassExamTitles.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 1);
        }
    }


    private void getDatafindSubjectAndDetails(String studentExamTitle) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gradeId", gradeId);
        map.put("studentExamTitle", studentExamTitle);
        // Both grade requests use reply number 2, so a subject-only findDetails reply also goes to
        // showExamination. There the subject is reset only when the reply includes a subjectList.
        http.getData("findSubjectAndDetails", "/asch/studentExam2/teacher/gradeExam/findSubjectAndDetails.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 2);
    }

    private void getDataFindDetails(String studentExamTitle, String subjectKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gradeId", gradeId);
        map.put("studentExamTitle", studentExamTitle);
        map.put("subjectKey", subjectKey);
        http.getData("findDetails", "/asch/studentExam2/teacher/gradeExam/findDetails.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 2);
    }

    private void getDataClassFindSubjectAndDetails(String studentExamTitle, String subjectKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gradeClassId", gradeClassId);
        map.put("studentExamTitle", studentExamTitle);
        if (subjectKey != null && subjectKey.length() > 0) {
            map.put("subjectKey", subjectKey);
        }
        // Both class requests use reply number 3 and end in showClassExamination.
        http.getData("Exam_findSu", "/asch/studentExam2/teacher/gradeClassExam/findSubjectAndDetails.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 3);
    }

    private void getDataClassFindDetails(String studentExamTitle, String subjectKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gradeClassId", gradeClassId);
        map.put("studentExamTitle", studentExamTitle);
        map.put("subjectKey", subjectKey);
        http.getData("gradeClassExam_findDetails", "/asch/studentExam2/teacher/gradeClassExam/findDetails.json", map, 1, MyDialog.createLoadingDialog(GradeManagSum.this), 3);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // Any other number is ignored here after the base class has handled it.
        switch (no) {
            case 1:
                handleExamination((List<Map<String, String>>) contMap.get("data"));
                break;
            case 2:
                showExamination((Map<String, Object>) contMap.get("data"));
                break;
            case 3:
                showClassExamination((Map<String, Object>) contMap.get("data"));
                break;

        }

    }

    @Override
    protected void onClickBase(int id) {

    }

    private void handleExamination(List<Map<String, String>> exList) {
        // With no exams a toast is shown and the lists, labels and adapter keep whatever they held
        // before.
        if (exList == null || exList.size() == 0) {
            MyDialog.showTextToast(getString(R.string.achievement_no_time), GradeManagSum.this);
            return;
        }
        examinationList = exList;
        if (type == Data.Achievement.ACHIEVEMENT_GRADE) {

            tiid.setText(examinationList.get(0).get("studentExamTitle"));
            getDatafindSubjectAndDetails(examinationList.get(0).get("studentExamTitle"));
            studentExamTitle = examinationList.get(0).get("studentExamTitle");
            setkey();

        } else {
            // Class mode looks for the current title among the fetched exams. For example, with
            // titles [A, B] and intent title B, B is kept and requested with the intent's
            // subjectKey. With intent title C, exam A is used and requested with no subject.
            boolean istop = false;
            if (studentExamTitle != null && studentExamTitle.length() > 0) {
                for (int i = 0; i < examinationList.size(); i++) {

                    if (examinationList.get(i).get("studentExamTitle").equals(studentExamTitle)) {
                        istop = true;
                        break;
                    }
                }
            }
            if (!istop) {
                tiid.setText(examinationList.get(0).get("studentExamTitle"));
                studentExamTitle = examinationList.get(0).get("studentExamTitle");
                getDataClassFindSubjectAndDetails(examinationList.get(0).get("studentExamTitle"), "");
            } else {
                tiid.setText(studentExamTitle);
                subject.setText("(" + subjectName + ")");
                getDataClassFindSubjectAndDetails(studentExamTitle, subjectKey);
            }
            setkey();


        }

    }

    /**
     * Grade-mode reply handler: it updates the subject selection when a subjectList is present,
     * then fills the class ranking list, the pie chart and the totals.
     */
    private void showExamination(Map<String, Object> exList) {

        if (exList.get("subjectList") != null) {
            subjectList = (List<Map<String, String>>) exList.get("subjectList");
            subject.setText("(" + subjectList.get(0).get("subjectName") + ")");
            subjectKey = subjectList.get(0).get("subjectKey");
            subjectName = subjectList.get(0).get("subjectName");
            setkey();
        }
        Map<String, Object> gradeExamDetail = (Map<String, Object>) exList.get("gradeExamDetail");
        List<Map<String, String>> classRankList = (List<Map<String, String>>) gradeExamDetail.get("classRankList");
        // An empty map is put at index 0, so the server's rows start at position 1 in the
        // adapter's list, one longer than the reply.
        classRankList.add(0, new HashMap<String, String>());
        gmsa.assLie(classRankList);
        List<Map<String, String>> scoreSectionList = (List<Map<String, String>>) gradeExamDetail.get("scoreSectionList");
        PieData mPieData = getPieData(scoreSectionList);
        pieChartUtil.showChart(mChart, mPieData, MyData.mToString(gradeExamDetail.get("subjectName")), false);

        maxsum.setText(MyData.mToString(gradeExamDetail.get("totalMaxScore")));
        agesum.setText(MyData.mToString(gradeExamDetail.get("totalAvgScore")));

        // The ranking row applies only to class mode; showClassExamination fills it but never
        // changes its visibility.
        rankingLin.setVisibility(View.GONE);

    }

    @SuppressWarnings("unchecked")
    private void showClassExamination(Map<String, Object> exList) {

        // Unlike the grade handler, this one keeps the current subject unless the label is empty.
        if (exList.get("subjectList") != null) {
            subjectList = (List<Map<String, String>>) exList.get("subjectList");
            // The label, and with it the subject key and name, is only filled when empty, so a
            // subject already shown, from the intent or the picker, is kept.
            if (subject.getText().toString().length() == 0) {
                subject.setText("(" + subjectList.get(0).get("subjectName") + ")");
                subjectKey = subjectList.get(0).get("subjectKey");
                subjectName = subjectList.get(0).get("subjectName");
            }
        }

        Map<String, Object> gradeClassExamDetail = (Map<String, Object>) exList.get("gradeClassExamDetail");
        List<Map<String, String>> studentRankList = (List<Map<String, String>>) gradeClassExamDetail.get("studentRankList");
        // An empty placeholder is inserted first, as in the grade handler, so student rows start
        // at position 1.
        studentRankList.add(0, new HashMap<String, String>());
        gmcsa.assLie(studentRankList);
        List<Map<String, String>> scoreSectionList = (List<Map<String, String>>) gradeClassExamDetail.get("scoreSectionList");

        PieData mPieData = getPieData(scoreSectionList);
        pieChartUtil.showChart(mChart, mPieData, MyData.mToString(gradeClassExamDetail.get("subjectName")), false);


        maxsum.setText(MyData.mToString(gradeClassExamDetail.get("maxScore")));
        agesum.setText(MyData.mToString(gradeClassExamDetail.get("avgScore")));
        ranking.setText(MyData.mToString(gradeClassExamDetail.get("classRank")));

    }

    @SuppressWarnings("unchecked")
    private PieData getPieData(List<Map<String, String>> scoreSectionList) {
        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();

        // Each score section becomes one slice sized by its parsed ratio and labelled with its
        // range and ratio. A ratio that is not a number throws NumberFormatException. The chart
        // sizes slices by share of the total, so ratios 20, 30 and 50 give 72°, 108° and 180°.
        for(int i = 0;i<scoreSectionList.size();i++){
            Map<String, String> map = scoreSectionList.get(i);
            String ss = String.format(getString(R.string.achievement_branch), map.get("range"), map.get("ratio"));
            yValues.add(new PieEntry(Float.parseFloat(map.get("ratio")), ss, i));
        }

        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0);//间距

        ArrayList<Integer> colors = new ArrayList<>();

        // Five colours are given; the chart library reuses them from the start when there are more
        // than five sections.
        colors.add(Color.parseColor("#50B96D"));
        colors.add(Color.parseColor("#FFA135"));
        colors.add(Color.parseColor("#FF6262"));
        colors.add(Color.parseColor("#16ADFE"));
        colors.add(Color.parseColor("#51006D"));

        pieDataSet.setDrawValues(false);//绘制ValuePosition 不显示

        pieDataSet.setColors(colors);

        // Converts 5 dp to pixels, with 160 dpi as the baseline: at 480 dpi, di is 3.0 and the
        // selected slice moves out 15 px.
        int dpi = getResources().getDisplayMetrics().densityDpi;
        float di = dpi / 160f;
        float px = 5 * di;

        //饼图选中状态移动像素
        pieDataSet.setSelectionShift(px);

        return new PieData(pieDataSet);
    }

    /**
     * The grade adapter receives subject name, exam title and subject key, while the class adapter
     * receives only the exam title. A missing adapter is skipped.
     */
    private void setkey() {
        if (type == Data.Achievement.ACHIEVEMENT_GRADE) {
            if (gmsa != null) {
                gmsa.setkey(subjectName, studentExamTitle, subjectKey);
            }
        } else {
            if (gmcsa != null) {
                gmcsa.setstudentExamTitle(studentExamTitle);
            }
        }
    }

    protected void onDestroy() {
        // Drops the header view reference before the base class tears down the activity.
        view = null;
        super.onDestroy();
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retu:
                finish();
                break;
            case R.id.ksmore:
                // The popups show whatever list was last loaded, which is empty until the first
                // reply arrives.
                mdExamination.createPopupWindow(GradeManagSum.this, examinationList, ksmore, 1, 0, MyDialog.POPWIN_DOMN);
                break;
            case R.id.more:
                mdSubject.createPopupWindow(GradeManagSum.this, subjectList, more, 1, 0, MyDialog.POPWIN_DOMN);
                break;

        }
    }
}
