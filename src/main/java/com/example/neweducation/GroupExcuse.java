/*
 * Lists the group's muted members from EaseGroupFunction's mute map and unmutes a member when the
 * adapter reports a tap on that member. Pulling to refresh fetches the mute list again. Both the
 * title-bar back and the system back go through outOn, which returns the current mute map to the
 * caller as a SeriaMap under "ser" and closes the screen.
 */
package com.example.neweducation;

import android.content.Intent;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.GroupExcuseAdapter;
import com.example.neweducation.config.EaseGroupFunction;
import com.lin.mobile.entity.SeriaMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 禁言页面
 */
public class GroupExcuse extends BaseActivity {

	GroupExcuseAdapter groupExcuseAdapter;
	DragListView cainilv;
	EaseGroupFunction easeGroupFunction;
	String toChatUsername;
	
	@Override
	protected void setView() {
		this.setContentViewBase(R.layout.listview_not);
		toChatUsername=this.getIntent().getStringExtra("toChatUsername");
		cainilv=(DragListView) this.findViewByIdBase(R.id.cainilv);
		// The refresh listener uses easeGroupFunction, which is only built later in init, so it
		// works only once init has run; load-more just ends the loading state.
		cainilv.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				easeGroupFunction.fetchGroupMuteList();
				cainilv.onLoad();
			}
			@Override
			public void onLoadMore() {
				cainilv.onLoad();
			}
		}, 52);
	}

	@Override
	protected void init() {
		this.setTitle(this.getString(R.string.chat_group_Ban));
		// The adapter starts empty and is filled each time getGroupExcuseComplete delivers a map.
		groupExcuseAdapter=new GroupExcuseAdapter(this, new ArrayList<String>());
		cainilv.setAdapter(groupExcuseAdapter);
		groupExcuseAdapter.setOnClickItem(new GroupExcuseAdapter.OnClickItem() {
			@Override
			public void onClickItem(String id) {
				easeGroupFunction.unMuteGroup(id);
			}
		});
		easeGroupFunction=new EaseGroupFunction(this,toChatUsername);
		easeGroupFunction.fetchGroupMuteList();
		easeGroupFunction.setGetGroupInfo(new EaseGroupFunction.GetGroupInfo() {
			@Override
			public void getGroupComplete() {}
			@Override
			public void getGroupExcuseComplete(Map<String, Long> excuseMap, int type) {
				// Only the map keys, the muted member ids, are listed; the Long values are not
				// shown.
				List<String> testList =new ArrayList<String>();
				for (String key : excuseMap.keySet()) {
					testList.add(key);
				}
				groupExcuseAdapter.assLie(testList);
			}
		});
		
		this.onBack=new OnBack() {
			@Override
			public void onBack() {
				outOn();
			}
		};
	}
	
	@Override
	protected void onClickBase(int id) {
	}
	
	@Override
	public void onBackPressed() {
		outOn();
	}
	
	private void outOn(){
		Intent intent=new Intent();
		SeriaMap ser =new SeriaMap();
		ser.setMapLong(easeGroupFunction.getExcuseMap());
		intent.putExtra("ser", ser);
		// Returns result code 1 with "ser" and no "isd" extra, so GroupDetails takes the new mute
		// map without reloading the group.
		this.setResult(1, intent);
		this.finish();
	}

}
