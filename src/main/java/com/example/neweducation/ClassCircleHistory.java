/*
 * Shows the class-circle entries held in the local database in a drag list, then clears them from
 * the database. getData reads every stored row and turns each row's data string into a type/data
 * map with JsonRe for the adapter. The stored rows are deleted once the adapter is set, so this
 * visit shows only what was stored before it.
 */
package com.example.neweducation;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ClassCircleHistoryAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.sy.moblie.json.JsonAnalytical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//首页班级圈详情
public class ClassCircleHistory extends BaseActivity{
	DragListView cainilv;
	ClassCircleHistoryAdapter ccha;
	ChitChatSQL sql =new ChitChatSQL(this);
	List<Map<String, String>> list =new ArrayList<Map<String, String>>();
	@Override
	protected void setView() {
		setContentViewBase(R.layout.listview_not);
		cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
		//拉动刷新
		cainilv.setDragListViewListener(new DragListViewListener() {
			
			@Override
			public void onRefresh() {
				cainilv.onLoad();
			}
			
			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, 12);
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.circle_details));
		getData();
	}
	JsonAnalytical jsona =new JsonAnalytical();
	private void getData(){
		//从数据库读取数据
		list = sql.circleInformation();
		List<Map<String,Object>> conList = new ArrayList<Map<String,Object>>();
		for(int i=0;i<list.size();i++){
			Map<String,Object> conMap = new HashMap<String,Object>();
			conMap.put("type", list.get(i).get("type"));
			conMap.put("data", jsona.JsonRe(list.get(i).get("data")));
			conList.add(conMap);
		}
		// The converted list is built before the rows are deleted below, so the adapter still
		// holds them after the delete.
		ccha = new ClassCircleHistoryAdapter(this, conList);
		//添加适配器
		cainilv.setAdapter(ccha);
		//删除数据库数据
		sql.circleDelete();
	}
	@Override
	protected void onClickBase(int id) {
		
	}

}
