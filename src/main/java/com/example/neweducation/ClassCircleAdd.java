/*
 * Lets the user write a post with optional pictures, publish it, and hand the published post back
 * to the calling screen. Pressing send with pictures picked uploads the files first, and the
 * upload callback then publishes with the returned list as JSON. Without pictures, it publishes at
 * once with an empty pictures value. The publish reply's data is wrapped in a SeriaMap under
 * orderinfo and returned with result code 100, which ClassCircle reads for its request code 1.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.example.neweducation.data.Data;
import com.google.gson.Gson;
import com.lin.mobile.emo.EmojiParser;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.SelectPicShow;
import com.sy.mobile.picture.UploadAndDownload;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassCircleAdd extends BaseActivity {
	EditText cent;
	SelectPicShow gridView1;
	UploadAndDownload uad=new UploadAndDownload(Data.url+Data.upload);
	Gson gs=new Gson();
	@Override
	protected void setView() {
		setContentViewBase(R.layout.classcircleadd);
		cent=(EditText) findViewByIdBase(R.id.cent);
		gridView1=(SelectPicShow) findViewByIdBase(R.id.gridView1);
	}

	@Override
	protected void init() {
		gridView1.inten(this, 9);
		uad.setIsCom(true);
		uad.setOnReturn(new UploadAndDownload.UploadCont() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void content(Object content) {
				// A null upload reply shows the image error toast; a reply whose statusCode is not
				// "0" ends without publishing.
				if (content!=null) {
					Log.i("daas", content.toString());
					Map<String, Object> map=(Map<String, Object>)content;
					if (map.get("statusCode").equals("0")) {
						List<Map<String, String>> list=(List<Map<String, String>>)map.get("data");
						String picF="";
						// An empty returned list publishes with an empty pictures string, the same
						// as a post without images.
						if (list.size()>0) {
							picF=gs.toJson(list);
						}
						getData(picF);
					}
				} else {
					MyDialog.showTextToast(getString(R.string.universal_image_not), ClassCircleAdd.this);
				}
			}
		});
		title_bar.setRightText(getString(R.string.universal_send));
		title_bar.setRightLayoutClickListener(this);
		// Storage and camera permissions are requested on entry; a denial closes the screen.
		requestRuntimePermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		},1);
	}

	@Override
	public void denied(List<String> deniedList, int no) {
		super.denied(deniedList, no);
		finish();
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
			case R.id.right_layout:
				if (gridView1.getPicList().size()>0){
					upPic(gridView1.getPicList());
				} else {
					getData("");
				}
		}
	}
	
	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Every reply is taken as the publish response, since publish (request 1) is the only call
		// this screen makes.
		Map<String, Object> testMap=(Map<String, Object>) contMap.get("data");
		Intent resultIntent = new Intent();
		SeriaMap tmpmap=new SeriaMap();
		Bundle bundle = new Bundle();
		tmpmap.setMapObj(testMap);
		bundle.putSerializable("orderinfo", tmpmap);
		resultIntent.putExtras(bundle);
		setResult(100, resultIntent);
		finish();
	}
	private void getData(String picF) {
		Map<String, String> map = new HashMap<String, String>();
		// Emoji become aliases with skin-tone modifiers removed, then any remaining ones are
		// stripped before the content is published.
		String result = EmojiParser.parseToAliases(cent.getText().toString(), EmojiParser.FitzpatrickAction.REMOVE);
		result = EmojiParser.removeAllEmojis(result);
		map.put("content",result);
		map.put("publishUserId", Data.uid);
		map.put("pictures", picF);
		http.getData("publish", "/asch/friendsTalk/publish.json", map, 1,
				MyDialog.createLoadingDialog(this),1);
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its request code, and the picker view decides which
        // results carry pictures.
        gridView1.addPicList(data, requestCode);
        
    }
    
    private void upPic(List<Map<String, String>> list) {
		Map<String, String> map=new HashMap<String, String>();
		// 所需的长宽
		map.put("width", 300+"");
		map.put("height", 300+"");
		HashMap<String, File> fileMap=new HashMap<String, File>();
		for (int i = 0; i < list.size(); i++) {
			// Files are keyed fil0, fil1 and so on, each built from the name entry of a picked
			// item.
			fileMap.put("fil"+i, new File(list.get(i).get("name")));
		}
		uad.upload("uppic",MyDialog.createLoadingDialog(this), fileMap, map);
	}
	

}
