/*
 * Displays the pictures of one album passed in the "data" SeriaMap extra, along with its "title"
 * and album id "pId". Teachers see lin_content, which opens ClassAlbumAdd in picAdd mode. Returned
 * URLs are appended to the grid in place, and isS records that, so leaving through out() reports a
 * change to the caller.
 */
package com.example.neweducation;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.neweducation.adapter.ClassAlbumDetailsAdapter;
import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册详情
 * 
 *
 */
public class ClassAlbumDetails extends BaseActivity {

	GridView gridView;
	
	ClassAlbumDetailsAdapter classAlbumDetailsAdapter;
	String titleString, pId;
	List<String> dataList = new ArrayList<>();
	LinearLayout lin_content;
	/**
	 * Stays false until a picture-add result arrives; out() then uses it to decide whether to set
	 * a result.
	 */
	boolean isS;
	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_album_details);
		gridView = (GridView) findViewByIdBase(R.id.gridView);
		lin_content = (LinearLayout) findViewByIdBase(R.id.lin_content);
		lin_content.setOnClickListener(this);
	} 

	@Override
	protected void init() {
		titleString = getIntent().getStringExtra("title");
		pId = getIntent().getStringExtra("pId");
		SeriaMap seriaMap = (SeriaMap) getIntent().getSerializableExtra("data");
		dataList = seriaMap.getListString();
		setTitle(titleString);
		
		// The adapter receives dataList itself, the same object that onActivityResult extends
		// before calling notifyDataSetChanged.
		classAlbumDetailsAdapter = new ClassAlbumDetailsAdapter(this, dataList);
		gridView.setAdapter(classAlbumDetailsAdapter);
		
		if(choice_type == Data.CHOICE_TYPE_TEACHER){
			lin_content.setVisibility(View.VISIBLE);
		}else {
			lin_content.setVisibility(View.GONE);
		}
		
		// The inherited onBack hook and onBackPressed both go through out(), so the result is set
		// whichever back path is used.
		onBack = new OnBack() {
			
			@Override
			public void onBack() {
				out();
			}
		};
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			SeriaMap ser = (SeriaMap) data.getSerializableExtra("data");
			dataList.addAll(ser.getListString());
			classAlbumDetailsAdapter.notifyDataSetChanged();
			isS = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		out();
	}
	
	private void out(){
		// The result is set only after pictures were added; otherwise the caller gets null data
		// and does not reload.
		if(isS){
			setResult(1, new Intent().putExtra("data", "data"));
		}
		finish();
	}
	

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.lin_content://添加
			startActivityForResult(new Intent(this, ClassAlbumAdd.class).putExtra("id", pId)
					.putExtra("type", ClassAlbumAdd.picAdd), 1);
			break;
		default:
			break;
		}
	}
}
