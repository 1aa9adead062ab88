/*
 * Shows one student's exam summary. getData (request 1) fetches the student's exam titles.
 * handleExamination picks the title passed in the intent if the list contains it, otherwise the
 * first title, and getDataFindDetails (request 2) loads that exam's rows plus total, maximum and
 * average scores. The ksmore pop-up lets the user pick another title from examinationList, which
 * reloads the details. Without a studentId extra, the id and name come from the locally stored
 * user's extraInfo JSON.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.GradeManagStuSumApter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   类名称：GradeManagStuSum
 *   类描述：考试汇总
 */
public class GradeManagStuSum extends BaseActivity {
    /**
     * 总分
     */
    TextView sum;
    /**
     * 最大值
     */
    TextView maxnumber;
    /**
     * 平均数
     */
    TextView agenumber;
    TextView title;
    /**
     * 更多考试
     */
    LinearLayout ksmore;
    /**
     * Shows the exam title whose details are currently loaded.
     */
    TextView tiid;

    TextView stuName;

    DragListView cainilv;

    GradeManagStuSumApter gmssa;

    /**
     * Pop-up listing the exam titles from examinationList.
     */
    MyDialog md = new MyDialog();

    /**
     * 本次考试
     */
    String studentExamTitle;
    String studentId;
    String studentName;
    /**
     * Replaced by each non-empty titles response; it starts empty, so the pop-up has nothing to
     * list before then.
     */
    List<Map<String, String>> examinationList = new ArrayList<Map<String, String>>();

    ChitChatSQL sql = new ChitChatSQL(this);

    JsonAnalytical jsona = new JsonAnalytical();

    /**
     * Empty until a details response arrives, so until then the analysis button opens Data.url
     * alone.
     */
    String totalAnalyzeUrl = "";

    @Override
    protected void setView() {
        setContentViewBase(R.layout.grademanagstusum);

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
        }, 18);

        sum = (TextView) findViewByIdBase(R.id.sum);
        maxnumber = (TextView) findViewByIdBase(R.id.maxnumber);
        agenumber = (TextView) findViewByIdBase(R.id.agenumber);
        title = (TextView) findViewByIdBase(R.id.title);
        ksmore = (LinearLayout) findViewByIdBase(R.id.ksmore);
        tiid = (TextView) findViewByIdBase(R.id.tiid);
        stuName = (TextView) findViewByIdBase(R.id.stuName);
        findViewByIdBase(R.id.ksmore).setOnClickListener(this);
        findViewByIdBase(R.id.analysis).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.achievement_stu));

        studentExamTitle = getIntent().getStringExtra("studentExamTitle");
        studentId = getIntent().getStringExtra("studentId");
        studentName = getIntent().getStringExtra("studentName");

        gmssa = new GradeManagStuSumApter(GradeManagStuSum.this, new ArrayList<Map<String, String>>());
        cainilv.setAdapter(gmssa);

        // The pop-up is set up with the same studentExamTitle key that the click handler reads
        // back from the chosen row.
        md.setName("studentExamTitle");
        md.setOnPopupItemClickListener(new MyDialog.AdapterInterface() {

            @Override
            public void Click(Map<String, String> map, int no) {
                tiid.setText(map.get("studentExamTitle"));
                studentExamTitle = map.get("studentExamTitle");
                getDataFindDetails(studentExamTitle);
            }
        });

        // Falls back to the logged-in user's own student record. If no user is stored, studentId
        // stays null or empty and is sent that way.
        if (studentId == null || studentId.length() == 0) {
            Map<String, String> user = sql.userInformation();

            if (user.size() > 0) {
                // extraInfo is parsed as JSON and its "student" object is read as a string map
                // holding studentId and studentName.
                Map<String, String> stuUser = (Map<String, String>) jsona.JsonRe(user.get("extraInfo")).get("student");
                studentId = stuUser.get("studentId");
                studentName = stuUser.get("studentName");
            }
        }
        stuName.setText(studentName);

        getData();
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);

        // The request number tells the responses apart: 1 carries the title list and 2 the details
        // of one exam.
        switch (no) {
            case 1:
                handleExamination((List<Map<String, String>>) contMap.get("data"));
                break;
            case 2:
                showExamination((Map<String, Object>) contMap.get("data"));
                break;
        }
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.ksmore:
                // Anchors the title list below the ksmore view.
                md.createPopupWindow(this, examinationList, ksmore, 1, 0, MyDialog.POPWIN_DOMN);
                break;
            case R.id.analysis:
                // The web page also gets the student's name and a fixed title.
                startActivity(new Intent(this, WebViewStatistics.class).putExtra("url", Data.url + totalAnalyzeUrl).putExtra("title", getString(R.string.achievement_details)).putExtra("stuName", studentName));
                break;
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("studentId", studentId);
        http.getData("teacher_findStudentExamTitles", "/asch/studentExam2/teacher/findStudentExamTitles.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    private void getDataFindDetails(String studentExamTitle) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("studentId", studentId);
        map.put("studentExamTitle", studentExamTitle);
        http.getData("studentExam_findDetails", "/asch/studentExam2/teacher/studentExam/findDetails.json", map, 1, MyDialog.createLoadingDialog(this), 2);
    }


    private void handleExamination(List<Map<String, String>> exList) {

        // An empty response only shows a toast and keeps the earlier list and details.
        if (exList == null || exList.size() == 0) {
            MyDialog.showTextToast(getString(R.string.achievement_no_time), GradeManagStuSum.this);
            return;
        }

        examinationList = exList;

        boolean istop = false;

        // Example: with titles [A, B], an intent title of B shows and loads B, while C or no title
        // falls back to A.
        if (studentExamTitle != null && studentExamTitle.length() > 0) {
            for (int i = 0; i < examinationList.size(); i++) {
                // Each row must carry a studentExamTitle value, or this comparison fails.
                if (examinationList.get(i).get("studentExamTitle").equals(studentExamTitle)) {
                    istop = true;
                    break;
                }
            }
        }

        if (!istop) {
            tiid.setText(examinationList.get(0).get("studentExamTitle"));
            getDataFindDetails(examinationList.get(0).get("studentExamTitle"));
        } else {
            tiid.setText(studentExamTitle);
            getDataFindDetails(studentExamTitle);
        }

    }

    private void showExamination(Map<String, Object> exList) {

        // The exam's detail rows go to the list, and the three scores fill the header views.
        List<Map<String, String>> classRankList = (List<Map<String, String>>) exList.get("studentExamDetail");
        gmssa.assLie(classRankList);

        sum.setText(MyData.mToString(exList.get("totalScore")));
        maxnumber.setText(MyData.mToString(exList.get("maxScore")));
        agenumber.setText(MyData.mToString(exList.get("avgScore")));

        // Saved so a later tap on analysis opens this exam's analysis page.
        totalAnalyzeUrl = MyData.mToString(exList.get("totalAnalyzeUrl"));
    }
}
