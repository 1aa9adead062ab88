/*
 * Loads one class notice, using the id from the launching intent, and shows its title, send time,
 * content, author and pictures. Teachers fetch it through the read-info request with only the
 * notice id. Parents fetch it through the info request, which also sends their user id. Leaving by
 * the back key or through the base class's back callback goes through finishMy, which sets a
 * result before finishing.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.TextView;

import com.example.neweducation.data.Data;
import com.sy.mobile.control.ImageListLay;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.net.HttpDream;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//班级通知详情
public class ClassNoticeDetails extends BaseActivity {
	TextView title, time, content, release;
	ImageListLay contentpic;
	String id;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.classnoticedetails);
		title = (TextView) findViewByIdBase(R.id.title);
		time = (TextView) findViewByIdBase(R.id.time);
		content = (TextView) findViewByIdBase(R.id.content);
		release = (TextView) findViewByIdBase(R.id.release);
		contentpic = (ImageListLay) findViewByIdBase(R.id.imalist);
		contentpic.setNotSingle();
	}

	@Override
	protected void init() {
		//班级通知
		setTitle(getString(R.string.CN_details));
		//通知id
		id = getIntent().getStringExtra("id");
		// Cancelling the load finishes the page without setting a result, unlike the back paths.
		http.setCancelReturn(new HttpDream.Cancel() {

			@Override
			public void cancelReturn(int no) {
				//取消后删除此页面
				finish();
			}
		});
		onBack = new BaseActivity.OnBack() {
			
			@Override
			public void onBack() {
				finishMy();
			}
		};
		//加载数据
		getData();
	}

	@Override
	protected void onClickBase(int id) {

	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> dataMap = (Map<String, Object>) contMap.get("data");
		showView(dataMap);
	}

	private void getData() {
		//判断是家长还是教师
		if (choice_type == Data.CHOICE_TYPE_TEACHER) {
			//根据通知id查询通知详情
			Map<String, String> map = new HashMap<String, String>();
			map.put("classNoticeId", id);// 学校的班级通知id
			http.getData("classNotice_readInfo", "/asch/classNotice/readInfo.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		} else {
			//根据通知id查询通知详情
			Map<String, String> map = new HashMap<String, String>();
			map.put("classNoticeId", id);
			map.put("userId", Data.uid);
			http.getData("classNotice_info", "/asch/classNotice/info.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		}

	}

	private void showView(Map<String, Object> dataMap) {
		//放值
		title.setText(MyData.mToString(dataMap.get("title")));
		time.setText(getString(R.string.CN_send_time) + MyData.mToString(dataMap.get("createTime")));
		content.setText(MyData.mToString(dataMap.get("content")));
		release.setText(getString(R.string.CN_person) + MyData.mToString(dataMap.get("createUserName")));
		List<Map<String, String>> pis = (List<Map<String, String>>) dataMap.get("pictures");
		// Without a pictures key the image list is left untouched; each picture path is prefixed
		// with Data.url to form a full address.
		if (pis != null) {
			List<String> picX = new ArrayList<String>();
			for (int i = 0; i < pis.size(); i++) {
				picX.add(Data.url + pis.get(i).get("originUrl"));
			}
			//显示图片
			contentpic.inten(picX, this);
		}
	}
	@Override
	public void onBackPressed() {
		// finishMy sets the result before finish so the caller receives it; the result intent is
		// non-null, which is what the onActivityResult handlers in these pages check before they
		// reload.
		finishMy();
		super.onBackPressed();
	}
	private void finishMy() {
		setResult(1, new Intent().putExtra("返回", "返回"));
		//销毁页面
		finish();
	}

}
