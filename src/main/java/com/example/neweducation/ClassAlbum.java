/*
 * Shows a grid of photo albums in one of two modes chosen by choice_type. Teachers see the albums
 * of the first class they are in charge of. Everyone else sees the albums fetched for their own
 * user id. init picks the mode and sends one request, and getDataCallback fills ClassAlbumAdapter
 * from data.rows. New albums are created in ClassAlbumAdd, and a non-null result from it reloads
 * the class list through getData.
 */
package com.example.neweducation;

import android.content.Intent;
import android.widget.GridView;

import com.example.neweducation.adapter.ClassAlbumAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.sy.mobile.control.MyDialog;
import com.sy.moblie.json.JsonAnalytical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级相册  与  学生相册
 *  0为班级相册
 *  1为学生相册
 *
 */
public class ClassAlbum extends BaseActivity {
	GridView gridView;

	ClassAlbumAdapter classAlbumAdapter;
	ChitChatSQL sql = new ChitChatSQL(this);
	JsonAnalytical jsonAnalytical = new JsonAnalytical();
	/**
	 * Set only in teacher mode, from the first chargeGradeClasses entry; it is sent both to
	 * ClassAlbumAdd and to getData.
	 */
	String gradeClassId;

	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_album);
		gridView = (GridView) findViewByIdBase(R.id.gridView);
	}

	@Override
	protected void init() {
		classAlbumAdapter = new ClassAlbumAdapter(this, new ArrayList<Map<String, Object>>(), choice_type);
		gridView.setAdapter(classAlbumAdapter);
		// The adapter's click callback opens ClassAlbumAdd with request code 1 and the current
		// gradeClassId.
		classAlbumAdapter.setOnclick(new ClassAlbumAdapter.OnClickView() {
			@Override
			public void onClick() {
				//添加相册
				startActivityForResult(new Intent(ClassAlbum.this, ClassAlbumAdd.class)
						.putExtra("gradeClassId", gradeClassId), 1);
			}
		});

		if(choice_type == Data.CHOICE_TYPE_TEACHER){
			//班级相册
			Map<String, String> usermap = sql.userInformation();
			Map<String, Object> usermapextra = jsonAnalytical.JsonRe(usermap.get("extraInfo"));
			if(usermapextra.get("chargeGradeClasses") != null){
				List<Map<String, String>> extraInclie = (List<Map<String, String>>) usermapextra.get("chargeGradeClasses");
				if(extraInclie.size() > 0){
					// Only the first class is used; a teacher in charge of two classes sees only
					// the first one's albums.
					gradeClassId = extraInclie.get(0).get("gradeClassId");
					getData();
				}else {
					out();
				}
			}else {
				out();
			}
		}else {
			//学生相册
			getDataUser();
		}
	}


	@Override
	protected void onClickBase(int id) {
		
	}
	
	private void getData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		http.getData("picList", "/asch/ebrandPic/picList.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}
	
	private void getDataUser(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", Data.uid);
		http.getData("getPicListByUserId", "/asch/ebrandPic/getPicListByUserId.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ClassAlbumAdd sets a result intent only on success, so backing out of it returns null
		// here and nothing reloads.
		if(data != null){
			getData();
		}
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		Map<String, Object> maplist = (Map<String, Object>) contMap.get("data");
		List<Map<String, Object>> linlies = (List<Map<String, Object>>) maplist.get("rows");
		// In teacher mode an empty map is inserted at index 0 of the server's rows list itself, so
		// real albums start at position 1.
		if(choice_type == Data.CHOICE_TYPE_TEACHER){
			Map<String, Object> temap = new HashMap<>();
			linlies.add(0, temap);
		}
		classAlbumAdapter.assLie(linlies);
	}

	private void out(){
		MyDialog.showTextToast(getString(R.string.CA_not), this);
		finish();
	}
}
