/*
 * Lets a user write and publish a class notice made of a title, optional text, optional pictures
 * and a chosen set of grade classes. The class list is fetched only after the storage and camera
 * permissions are granted, and it fills the adapter whose selection later supplies gradeClassId.
 * On submit, any pictures are uploaded first, and the upload callback stores the returned picture
 * list as JSON in lopic before calling getSubmit. Without pictures, getSubmit runs at once. A
 * successful publish shows a toast, sets result code 1 and closes the screen.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.cll.Listview.DragListView;
import com.cll.Listview.DragListViewListener;
import com.example.neweducation.adapter.ClassNoticeReleaseAdapter;
import com.example.neweducation.data.Data;
import com.google.gson.Gson;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.SelectPicShow;
import com.sy.mobile.picture.UploadAndDownload;
import com.wxample.data.MyData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassNoticeRelease extends BaseActivity {

    EditText title, content;
    DragListView cainilv;
    SelectPicShow gridView1;
    ClassNoticeReleaseAdapter cnra;
    /**
     * Uploader for the notice pictures, aimed at Data.url + Data.upload; its reply handler is
     * attached in init.
     */
    UploadAndDownload uad = new UploadAndDownload(Data.url + Data.upload);
    Gson gs = new Gson();
    /**
     * JSON text of the picture entries returned by the upload, sent as the "pictures" field; it
     * stays empty when nothing was uploaded.
     */
    String lopic = "";

    @Override
    protected void setView() {
        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentViewBase(R.layout.classnoticerelease);
        title = (EditText) findViewByIdBase(R.id.title);
        content = (EditText) findViewByIdBase(R.id.content);
        gridView1 = (SelectPicShow) findViewByIdBase(R.id.gridView1);
        cainilv = (DragListView) findViewByIdBase(R.id.cainilv);
        // Pull-to-refresh and load-more both only call onLoad to end the list's loading state;
        // neither fetches the class list again.
        cainilv.setDragListViewListener(new DragListViewListener() {

            @Override
            public void onRefresh() {
                cainilv.onLoad();
            }

            @Override
            public void onLoadMore() {
                cainilv.onLoad();
            }

        }, "ClassNoticeRelease");
        findViewByIdBase(R.id.sub).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The adapter starts empty and is filled by assLie when the class list arrives as request
        // 1.
        cnra = new ClassNoticeReleaseAdapter(this, new ArrayList<>());
        cainilv.setAdapter(cnra);
        gridView1.inten(this, 4);
        uad.setIsCom(true);
        // A null reply shows the image-failure toast; otherwise the reply is read as a map and
        // publishing follows only on a zero status.
        uad.setOnReturn(new UploadAndDownload.UploadCont() {
            @Override
            public void content(Object content) {
                if (content != null) {
                    Log.i("daas", content.toString());
                    Map<String, Object> map = (Map<String, Object>) content;
                    // Any statusCode other than the string "0" ends here with no message and no
                    // publish.
                    if (map.get("statusCode").equals("0")) {
                        List<Map<String, String>> list = (List<Map<String, String>>) map.get("data");
                        // An empty data list leaves lopic unchanged, and the notice is still
                        // published.
                        if (list.size() > 0) {
                            lopic = gs.toJson(list);
                        }
                        getSubmit();
                    }
                } else {
                    MyDialog.showTextToast(getString(R.string.universal_image_not), ClassNoticeRelease.this);
                }
            }
        });
        setTitle(getString(R.string.CN_send_no));
        // The grant leads to getData and a denial closes the screen, so the class list is never
        // loaded without these permissions.
        requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void granted(int no) {
        super.granted(no);
        getData();
    }

    @Override
    public void denied(List<String> permissions, int no) {
        super.denied(permissions, no);
        finish();
    }

    @Override
    public void getDataCallback(Map<String, Object> contMap, int no) {
        super.getDataCallback(contMap, no);
        // Case 1 is the class list requested by getData and case 2 is the publish reply from
        // getSubmit; the trailing number passed to http.getData selects the case.
        switch (no) {
            case 1:
                // The class rows sit under data.rows in the reply.
                List<Map<String, String>> conList = (List<Map<String, String>>) ((Map<String, Object>) contMap.get("data")).get("rows");
                if (conList != null && conList.size() > 0) {
                    cnra.assLie(conList);
                } else {
                    // A missing or empty rows list shows the empty-state view instead.
                    setNullShow(View.VISIBLE);
                }
                break;
            case 2:
                MyDialog.showTextToast(getString(R.string.CN_success), this);
                // Result code 1 with a "data" extra tells the calling screen to reload.
                setResult(1, new Intent().putExtra("data", "刷新页面"));
                finish();
                break;
        }
    }

    @Override
    protected void onClickBase(int id) {
        switch (id) {
            case R.id.sub:
                // Validation runs only when MyData.isNull returns true for the title field.
                if (MyData.isNull(this, title)) {
                    // At least one picture or some text is required: with no pictures and empty
                    // content the toast is shown and nothing is sent, while one picture with empty
                    // content passes.
                    if (gridView1.getPicList().size() == 0 && content.getText().toString().length() == 0) {
                        MyDialog.showTextToast(getString(R.string.CN_either), this);
                        return;
                    }
                    // getChoMap returns the chosen class ids as one string; null or empty means no
                    // class was picked.
                    if (cnra.getChoMap() == null || cnra.getChoMap().length() == 0) {
                        MyDialog.showTextToast(getString(R.string.CN_choice), this);
                        return;
                    }

                    // With pictures, publishing is deferred to the upload callback, so lopic is
                    // set before the request is built.
                    if (gridView1.getPicList().size() > 0) {
                        upPic(gridView1.getPicList());
                    } else {
                        getSubmit();
                    }
                }
                break;
        }
    }

    private void getData() {
        // Asks for the grade classes this user may send to, scoped by userId and menuAuthKey; the
        // reply comes back as request 1.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", Data.uid);
        map.put("menuAuthKey", menuAuthKey);
        http.getData("classNotice_findGradeClassesByAuth", "/asch/classNotice/findGradeClassesByAuth.json", map, 1, MyDialog.createLoadingDialog(this), 1);
    }

    private void getSubmit() {
        // Builds the publish request from the form, the chosen class ids and lopic; the reply
        // comes back as request 2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", title.getText().toString());
        map.put("content", content.getText().toString());
        map.put("userId", Data.uid);//当前登录用户id
        map.put("gradeClassId", cnra.getChoMap());//通知发送范围id集合
        map.put("pictures", lopic);//图片url集合
        http.getData("classNotice_publish", "/asch/classNotice/publish.json", map, 1, MyDialog.createLoadingDialog(this), 2);
    }

    /**
     * 选择和拍摄的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including a cancelled one with null data, is handed to the picture grid
        // together with its request code.
        gridView1.addPicList(data, requestCode);
    }

    /**
     * 上传组图
     *
     * @param list
     */
    private void upPic(List<Map<String, String>> list) {
        Map<String, String> map = new HashMap<String, String>();
        // Width and height of 300 are sent as form fields alongside the files.
        map.put("width", "300");
        map.put("height", "300");
        HashMap<String, File> fileMap = new HashMap<String, File>();
        // Each picture's "name" entry is used as a local file path, keyed fil0, fil1 and so on;
        // two pictures give fil0 and fil1.
        for (int i = 0; i < list.size(); i++) {
            fileMap.put("fil" + i, new File(list.get(i).get("name")));
        }
        // The server's answer arrives in the uad callback set in init, which then publishes.
        uad.upload("uppic", MyDialog.createLoadingDialog(this), fileMap, map);
    }
}
