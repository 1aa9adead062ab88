/*
 * Uploads pictures and saves them as a class album, in one of two modes picked by the "type"
 * extra. When type equals picAdd, it adds pictures to the existing album given by "id" and hides
 * the title row. Otherwise it creates a new album for "gradeClassId" with a required title and
 * optional pictures. Pressing determine uploads the chosen pictures through uad, whose callback
 * joins the returned URLs and sends either increasePic or addOrEdit. getDataCallback then sets
 * result code 1 and finishes. Storage and camera permissions are requested in init, and a refusal
 * closes the screen.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.neweducation.data.Data;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.SelectPicShow;
import com.sy.mobile.picture.UploadAndDownload;
import com.wxample.data.MyData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建相册
 * 
 *
 */
public class ClassAlbumAdd extends BaseActivity {
	/**
	 * The "type" extra value that switches the screen into add-pictures-to-existing-album mode;
	 * ClassAlbumDetails passes it.
	 */
	public static final int picAdd = 2;
	/**
	 *	相册标题
	 */
	EditText title;
	SelectPicShow gridView1;
	
	String gradeClassId, id;
	int type;

	UploadAndDownload uad = new UploadAndDownload(Data.url + Data.upload);
	LinearLayout lin_name;
	/**
	 * Filled by the upload callback with each returned originUrl; in picAdd mode it is handed back
	 * to the caller.
	 */
	List<String> dataList = new ArrayList<>();
	
	@Override
	protected void setView() {
		setContentViewBase(R.layout.class_album_add);
		gridView1 = (SelectPicShow) findViewByIdBase(R.id.gridView1);
		title = (EditText) findViewByIdBase(R.id.title);
		lin_name = (LinearLayout) findViewByIdBase(R.id.lin_name);
		findViewByIdBase(R.id.determine).setOnClickListener(this);
	}

	@Override
	protected void init() {
		gradeClassId = getIntent().getStringExtra("gradeClassId");
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getStringExtra("id");
		if(type == picAdd){
			setTitle(getString(R.string.CA_add_pic));
			lin_name.setVisibility(View.GONE);
		}else {
			setTitle(getString(R.string.CA_add));
			lin_name.setVisibility(View.VISIBLE);
		}
		gridView1.inten(this, 9);
		gridView1.setdeleteIoc(R.drawable.buttondelete);
		gridView1.addIoc(R.drawable.addphotos);
		gridView1.setImageWH(80, 80);
		
		uad.setOnReturn(new UploadAndDownload.UploadCont() {
			@Override
			public void content(Object content) {
				if(content != null){
					Map<String, Object> map = (Map<String, Object>) content;
					// Only a statusCode of "0" leads to a server request; any other code does
					// nothing further.
					if(map.get("statusCode").equals("0")){
						List<Map<String, String>> list = (List<Map<String, String>>) map.get("data");
						String picF = "";
						// Cleared first, so URLs from an earlier upload attempt are not returned
						// to the caller again.
						dataList.clear();
						// Join example: returned URLs u1 and u2 give "u1,u2,", which the
						// trailing-comma trim turns into "u1,u2". An empty list leaves picF empty,
						// and no request is sent.
						for(int i =  0; i < list.size(); i++){
							picF +=  list.get(i).get("originUrl") + ",";
							dataList.add(list.get(i).get("originUrl"));
						}
						if(picF.length() > 0){
							picF = picF.substring(0, picF.length() - 1);
							if(type == picAdd){
								getDataPic(picF);
							}else {
								getDataUser(picF);
							}
						}
					}
				}else { 
					MyDialog.showTextToast(getString(R.string.universal_image_not), ClassAlbumAdd.this);
				}
				
			}
		});
		
		requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 1);
		
	}
	
	/**
	 * Refusing either permission ends the screen, because picking pictures depends on them.
	 */
	@Override
	public void denied(List<String> deniedList, int no) {
		super.denied(deniedList, no);

		finish();
	}
	
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.determine://确定
			if(type == picAdd){
				if(gridView1.getPicList().size() > 0){
					upPic(gridView1.getPicList());
				}else {
					MyDialog.showTextToast(getString(R.string.CA_pic_not), this);
				}
			}else {
				// In create mode the title must pass MyData.isNull. With no pictures chosen, the
				// album is created directly with an empty bodyPic and nothing is uploaded.
				if(MyData.isNull(this, new EditText[]{title})){
					if(gridView1.getPicList().size() > 0){
						upPic(gridView1.getPicList());
					}else {
						getDataUser("");
					}
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the picture grid together with its request code, whatever that
		// code is.
		gridView1.addPicList(data, requestCode);
	}
	
	
	private void getDataUser(String picF){
		Map<String, String> map = new HashMap<String, String>();
		map.put("gradeClassId", gradeClassId);
		map.put("title", title.getText().toString());
		map.put("bodyPic", picF);
		http.getData("addOrEdit", "/asch/ebrandPic/addOrEdit.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}
	
	private void getDataPic(String picF){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("bodyPic", picF);
		http.getData("increasePic", "/asch/ebrandPic/increasePic.json", map, 1, MyDialog.createLoadingDialog(this), 1);
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		if(contMap.get("boolCode").equals("0")){
			if(type == picAdd){
				MyDialog.showTextToast(getString(R.string.CA_add_pic_success), this);
				
				// In picAdd mode the new URLs go back in a SeriaMap, so ClassAlbumDetails can
				// append them without reloading. Create mode returns a plain marker extra, because
				// ClassAlbum only checks that the intent is non-null.
				SeriaMap seriaMap = new SeriaMap();
				seriaMap.setListString(dataList);
				setResult(1, new Intent().putExtra("data", seriaMap));
			}else {
				MyDialog.showTextToast(getString(R.string.CA_add_success), this);
				setResult(1, new Intent().putExtra("data", "data"));
			}
			
			finish();
		}else {
			MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")), this);
		}
		
	}
	
	private void upPic(List<Map<String, String>> list){
		Map<String, String> map = new HashMap<String, String>();
		// Every upload sends width and height parameters of "300" along with the files.
		map.put("width", "300");
		map.put("height", "300");
		HashMap<String, File> filmap = new HashMap<String, File>();
		for(int i = 0; i < list.size(); i++){
			// Files are keyed fil0, fil1 and so on by list position, with each path taken from the
			// entry's "name".
			filmap.put("fil" + i, new File(list.get(i).get("name")));
		}
		uad.upload("uppic", MyDialog.createLoadingDialog(this), filmap, map);
	}
	
}
