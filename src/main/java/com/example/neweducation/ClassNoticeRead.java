/*
 * Shows who has and who has not read one class notice, with a tab for each group, and sends
 * reminders. The userReadInfos in the read-info reply are split into notList and yesList, and the
 * tab labels show both counts. selectedTab decides which list the adapter shows after each load.
 * Reminders go either to one user, through the adapter's callback, or to every unread user,
 * through the title button; both use request 3 and share one toast.
 */
package com.example.neweducation;

import android.widget.TextView;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ClassNoticeDetailsAdapter;
import com.sy.mobile.analytical.ScreenTools;
import com.sy.mobile.control.MyDialog;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassNoticeRead extends BaseActivity {
	TextView not, yesbtn;
	//定义两个数据集合
	List<Map<String, String>> notList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> yesList = new ArrayList<Map<String, String>>();
	DragListView cainilv;
	ClassNoticeDetailsAdapter cnda;
	ScreenTools screenTools;
	int pa;
	TextView selectedTab;
	String id;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.cn_read);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		not = (TextView) findViewByIdBase(R.id.not);
		yesbtn = (TextView) findViewByIdBase(R.id.yesbtn);
		findViewByIdBase(R.id.not).setOnClickListener(this);
		findViewByIdBase(R.id.yesbtn).setOnClickListener(this);
		// Pull-down reloads the whole read list; load-more only ends the load, since no page is
		// ever requested.
		cainilv.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				getData();
				cainilv.onLoad();
			}

			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, "ClassNoticeRead");
		// The unread tab is selected at start, and showView() uses selectedTab to choose which
		// list to show.
		selectedTab = not;
	}

	@Override
	protected void init() {
		id = getIntent().getStringExtra("id");
		setTitle(getString(R.string.CN_read_details));
		//适配器
		cnda = new ClassNoticeDetailsAdapter(this, new ArrayList<Map<String, String>>());
		//添加适配器
		cainilv.setAdapter(cnda);
		 //提醒点击
		cnda.setRemindOnclick(new ClassNoticeDetailsAdapter.Remind() {
			
			@Override
			public void remindOnclick(String userId) {
				getDataRemind(userId);
			}
		});
		screenTools = ScreenTools.instance(this);
		// pa is 15dp converted to pixels, the padding given to both tabs.
		pa = screenTools.dip2px(15);
		title_bar.setRightText(getString(R.string.CN_read_not));
		title_bar.setRightLayoutClickListener(this);
		//加载数据
		getData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		switch (no) {
		case 1:
			showView((Map<String, Object>) contMap.get("data"));
			break;
		case 3:
			// Both reminder replies arrive here; boolCode "0" shows the fixed reminder toast, and
			// anything else shows the server's errorMsg.
			if (MyData.mToString(contMap.get("boolCode")).equals("0")) {
				MyDialog.showTextToast(getString(R.string.CN_remind), this);
			} else {
				MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
			}
			break;
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.not:
		case R.id.yesbtn:
			//切换显示未读和已读
			choiceData(id);
			break;
		case R.id.right_layout:
			getDataRemindAll();
			break;
		}
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("classNoticeId", id);// 学校的班级通知id
		http.getData("classNotice_readInfo", "/asch/classNotice/readInfo.json", map, 1, MyDialog.createLoadingDialog(this),
				1);
	}

	private void getDataRemind(String userid) {
		//根据通知id,推送提醒消息
		Map<String, String> map = new HashMap<String, String>();
		map.put("classNoticeId", id);// 学校的班级通知id
		map.put("userId", userid);
		http.getData("remindUser", "/asch/classNotice/remindUser.json", map, 1, MyDialog.createLoadingDialog(this), 3);
	}

	private void getDataRemindAll() {
		//根据通知id，提醒所有未读用户
		Map<String, String> map = new HashMap<String, String>();
		map.put("classNoticeId", id);// 学校的班级通知id
		http.getData("remindUnreadUser", "/asch/classNotice/remindUnreadUser.json", map, 1, MyDialog.createLoadingDialog(this), 3);
	}

	private void choiceData(int id) {
		if (selectedTab != null) {
			// Setting a background can replace a view's padding, so the padding is applied again
			// after each background change.
			selectedTab.setBackgroundDrawable(null);
			selectedTab.setTextColor(getResources().getColor(R.color.typeface));
			selectedTab.setPadding(pa, pa, pa, pa);
		}
		if (id == R.id.not) {
			//显示未读
			selectedTab = not;
			cnda.assLie(notList);
		} else {
			//显示已读
			selectedTab = yesbtn;
			cnda.assLie(yesList);
		}
		selectedTab.setBackgroundResource(R.drawable.titbom_gv);
		selectedTab.setPadding(pa, pa, pa, pa);
		selectedTab.setTextColor(getResources().getColor(R.color.colorPrimary));
	}

	private void showView(Map<String, Object> map) {
		List<Map<String, String>> testList = (List<Map<String, String>>) map.get("userReadInfos");
		// If the reply has no userReadInfos, the lists, labels and adapter keep their previous
		// contents.
		if (testList != null) {
			notList.clear();
			yesList.clear();
			for (int i = 0; i < testList.size(); i++) {
				Map<String, String> conMap = testList.get(i);
				// hasRead "1" means read, and any other value goes to the unread list. Both lists
				// are cleared first, so a refresh does not duplicate entries: entries with hasRead
				// 1, 0, 0 give labels showing (2) unread and (1) read.
				if (conMap.get("hasRead").equals("1")) {
					yesList.add(conMap);
				} else {
					notList.add(conMap);
				}
			}
			not.setText(getString(R.string.CN_not) + "(" + notList.size() + ")");
			yesbtn.setText(getString(R.string.CN_read) + "(" + yesList.size() + ")");
			// The adapter is refilled for whichever tab is selected, so a refresh keeps the user
			// on their current tab.
			if (selectedTab.getId() == R.id.not) {
				cnda.assLie(notList);
			} else {
				cnda.assLie(yesList);
			}
		}
	}
}
