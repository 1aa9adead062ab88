/*
 * Profile screen built from the single user row in the local database. It shows the name, login
 * name and head picture, plus sections from the extraInfo JSON for grades, managed or taught
 * classes, and a student record with a tap-to-call phone row. Changing the head picture is a chain
 * of steps: tapping the personal view asks for camera and storage permissions, granted(1) opens
 * the picker, and onActivityResult turns the pick into a file path. upPic uploads that file, the
 * upload callback passes the first returned originUrl to saveHeaderImageUrl, and getDataCallback
 * stores that URL locally and shows it. urlImage carries the new URL through these steps and back
 * to the caller.
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.NewCircleImageView;
import com.sy.mobile.picture.SelectPicture;
import com.sy.mobile.picture.UploadAndDownload;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//个人中心页面
public class PersonalCenter extends BaseActivity {
	TextView name, account;// 姓名，账号
	ChitChatSQL sql = new ChitChatSQL(this);
	Map<String, String> userMap = new HashMap<String, String>();
	NewCircleImageView head;// 头像
	LinearLayout conLin;
	JsonAnalytical jsonAnalytical = new JsonAnalytical();
	/**
	 * phoneString holds the head teacher's phone number from the student section; urlImage holds
	 * the head picture path last sent to the server and stays empty until then.
	 */
	String phoneString = "", urlImage="";

	SelectPicture sp = new SelectPicture();
	/**
	 * Uploads go to Data.url plus Data.upload, and picture paths from the server are displayed
	 * relative to Data.url.
	 */
	UploadAndDownload uad = new UploadAndDownload(Data.url + Data.upload);
	@Override
	protected void setView() {
		// 初始化
		setContentViewBase(R.layout.personal_center);
		name = (TextView) findViewByIdBase(R.id.name);
		account = (TextView) findViewByIdBase(R.id.account);
		head = (NewCircleImageView) findViewByIdBase(R.id.head);
		conLin = (LinearLayout) findViewByIdBase(R.id.conLin);
		findViewByIdBase(R.id.personal).setOnClickListener(this);
		
	}

	@Override
	protected void init() {
		// 初始化
		setTitle(getString(R.string.personal_title));
		uad.setIsCom(true);
		uad.setOnReturn(new UploadAndDownload.UploadCont() {

			@Override
			public void content(Object content) {
				if(content != null){
					Log.i("daas", content.toString());
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) content;
					// Only statusCode "0" with at least one returned entry leads on to saving; any
					// other status is dropped silently, while a null result shows a failure toast.
					if(map != null && map.get("statusCode") != null && map.get("statusCode").equals("0")){
						
						@SuppressWarnings("unchecked")
						List<Map<String, String>> list = (List<Map<String, String>>) map.get("data");
						if(list.size() > 0){
							// Only the first entry is used, since upPic sends a single file.
							saveHeaderImageUrl(list.get(0).get("originUrl"));
						}
					}
				} else {
					MyDialog.showTextToast(getString(R.string.universal_image_not),PersonalCenter.this);
				
				}
			}
		});

		onBack = new OnBack() {

			@Override
			public void onBack() {
				// 完成点击返回
				outActivity();
			}
		};
		showData();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Handles responses from http; the only request this class sends is saveHeaderImageUrl's.
		// On boolCode "0" the local row and the visible picture switch to urlImage, so showData on
		// a later visit shows the new picture.
		if (contMap.get("boolCode").equals("0")) {
			 sql.updateUser("headerImageUrl", urlImage);
			ImageLoader.getInstance().displayImage(Data.url + urlImage, head);
		} else {
			MyDialog.showTextToast(MyData.mToString(contMap.get("errorMsg")),
					this);
		}
	}

	/**
	 * 保存头像至服务器
	 */
	private void saveHeaderImageUrl(String headerImageUrl){
		Map<String, String> map = new HashMap<String, String>();
		map.put("headerImageUrl", headerImageUrl);
		map.put("userId", Data.uid);
		// Set before the request returns, so getDataCallback knows which URL was saved and
		// outActivity can report it.
		urlImage = headerImageUrl;
		http.getData("saveHeaderImage", "/asch/user/saveHeaderImage.json", map, 1, MyDialog.createLoadingDialog(this), 2);
	}
	/**
	 * 上传头像图片
	 */
	private void upPic(String list) {
		Map<String, String> map = new HashMap<String, String>();
		// Upload parameters sent with the file: 300 by 300 and classify headerimg; the single file
		// goes under the key fil1.
		map.put("width", "300");
		map.put("height", "300");
		map.put("classify", "headerimg");
		HashMap<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("fil1", new File(list));
		uad.upload("uppic", MyDialog.createLoadingDialog(this), fileMap, map);
	}
	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.personal:
			// 选择头像
			requestRuntimePermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			break;
		}
	}

	// 接受相册回传值或是照相完成之后的回传值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1001 to 1003 are handled; other request codes get only the superclass call
		// above.
		switch (requestCode) {
		case 1001:
		case 1002:
		case 1003:
			// 1001 时即使没有回传数据也处理. A cancelled camera or gallery uploads nothing; sp
			// still drops the empty picture the camera was given.
			if (resultCode != RESULT_OK) {
				sp.getStrImgPath(data, requestCode);
			} else if (data != null || requestCode == 1001) {
				picGet(requestCode, data);
			}
			break;
		}
	}

	public void picGet(int requestCode, Intent data) {
		// sp resolves the picked or captured image to a local file path for upPic.
		String fileString = sp.getStrImgPath(data, requestCode);
		upPic(fileString);
	}

	/**
	 * 显示数据
	 */
	private void showData() {
		userMap = sql.userInformation();
		if (userMap.size() > 0) {
			name.setText(userMap.get("displayName"));
			account.setText(getString(R.string.personal_loginName)
					+ userMap.get("loginName"));
			// A non-empty stored headerImageUrl wins; otherwise a built-in picture chosen by the
			// numeric userType is shown.
			if(userMap.get("headerImageUrl") != null && userMap.get("headerImageUrl").length() > 0){
				ImageLoader.getInstance().displayImage(Data.url + userMap.get("headerImageUrl"), head);
			} else {
				head.setImageResource(Data.getUserTypeHead(MyData.mToInt(userMap.get("userType"))));
			}
		}
		showView();
	}

	@SuppressWarnings("unchecked")
	private void showView() {
		// 显示内容
		Map<String, Object> extraInfo = jsonAnalytical.JsonRe(userMap
				.get("extraInfo"));
		if (extraInfo.get("grades") != null) {
			List<Map<String, String>> grades = (List<Map<String, String>>) extraInfo
					.get("grades");
			View gradesView = LayoutInflater.from(this).inflate(
					R.layout.viewshowlist, null);
			LinearLayout con_lin = (LinearLayout) gradesView
					.findViewById(R.id.con_lin);
			TextView context = (TextView) gradesView.findViewById(R.id.context);
			context.setText(getString(R.string.personal_grades_info));
			for (int i = 0; i < grades.size(); i++) {
				// 年级
				View view = LayoutInflater.from(this).inflate(
						R.layout.personal_item, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView type = (TextView) view.findViewById(R.id.type);
				name.setText(grades.get(i).get("gradeName"));
				type.setText(getString(R.string.personal_grades));
				con_lin.addView(view);
			}
			conLin.addView(gradesView);
		}
		// Managed and taught classes share one section. Managed entries come first with the
		// headmaster label and a colorPrimary badge, then taught ones with the teacher label and
		// an orange badge.
		if (extraInfo.get("chargeGradeClasses") != null
				|| extraInfo.get("teachGradeClasses")!= null) {
			View classesView = LayoutInflater.from(this).inflate(
					R.layout.viewshowlist, null);
			LinearLayout con_lin = (LinearLayout) classesView
					.findViewById(R.id.con_lin);
			TextView context = (TextView) classesView
					.findViewById(R.id.context);
			context.setText(getString(R.string.personal_class_info));
			if (extraInfo.get("chargeGradeClasses") != null) {
				List<Map<String, String>> chargeGradeClasses = (List<Map<String, String>>) extraInfo
						.get("chargeGradeClasses");
				for (int i = 0; i < chargeGradeClasses.size(); i++) {
					// 班级
					View view = LayoutInflater.from(this).inflate(
							R.layout.personal_item, null);
					TextView name = (TextView) view.findViewById(R.id.name);
					TextView type = (TextView) view.findViewById(R.id.type);
					name.setText(chargeGradeClasses.get(i).get("gradeClassName"));
					type.setText(getString(R.string.personal_headmaster));
					// mutate() gives this row its own badge drawable state, so recolouring it does
					// not change other rows that share the same drawable resource.
					GradientDrawable myGrad = (GradientDrawable) type.getBackground().mutate();
					myGrad.setColor(getResources().getColor(R.color.colorPrimary)); 
					con_lin.addView(view);
				}
			}
			if (extraInfo.get("teachGradeClasses") != null) {
				List<Map<String, String>> chargeGradeClasses = (List<Map<String, String>>) extraInfo
						.get("teachGradeClasses");
				for (int i = 0; i < chargeGradeClasses.size(); i++) {
					// 班级
					View view = LayoutInflater.from(this).inflate(
							R.layout.personal_item, null);
					TextView name = (TextView) view.findViewById(R.id.name);
					TextView type = (TextView) view.findViewById(R.id.type);
					name.setText(chargeGradeClasses.get(i).get("gradeClassName"));
					type.setText(getString(R.string.personal_teacher));
					GradientDrawable myGrad = (GradientDrawable) type.getBackground().mutate();
					myGrad.setColor(getResources().getColor(R.color.orange)); 
					con_lin.addView(view);
				}
			}
			conLin.addView(classesView);
		}
		if (extraInfo.get("student") != null) {
			Map<String, String> student = (Map<String, String>) extraInfo
					.get("student");
			View gradesView = LayoutInflater.from(this).inflate(
					R.layout.viewshowlist, null);
			LinearLayout con_lin = (LinearLayout) gradesView
					.findViewById(R.id.con_lin);
			TextView context = (TextView) gradesView.findViewById(R.id.context);
			context.setText(getString(R.string.personal_student_info));
			// ids and names are parallel arrays, where entry i pairs a student field with its
			// label, so both must keep the same order and length.
			String[] ids = new String[] { "studentName", "gradeClassName",
					"studentNo", "chargerName", "chargerTelephone" };
			String[] names = new String[] {
					getString(R.string.personal_student_name),
					getString(R.string.personal_student_class),
					getString(R.string.personal_student_number),
					getString(R.string.personal_student_headmaster),
					getString(R.string.personal_student_head_phone) };
			// 学生信息
			for (int i = 0; i < ids.length; i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.personal_stu, null);
				TextView name = (TextView) view.findViewById(R.id.name);
				ImageView phone_ioc = (ImageView) view
						.findViewById(R.id.phone_ioc);
				name.setText(names[i] + student.get(ids[i]));
				// Only the chargerTelephone row gets the phone icon and a click handler; its
				// number is kept in phoneString for granted(2).
				if (MyData.equals("chargerTelephone", ids[i])) {
					phoneString = student.get(ids[i]);
					phone_ioc.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// 电话
							requestRuntimePermissions(
									new String[] { Manifest.permission.CALL_PHONE }, 2);
						}
					});
				}
				con_lin.addView(view);
			}
			conLin.addView(gradesView);
		}
	}

	@Override
	public void onBackPressed() {
		// 点击手机返回键
		outActivity();
	}

	/**
	 * Result code 1 with the URL under "data" is set only when a head picture URL was sent during
	 * this visit; otherwise no result is set here.
	 */
	private void outActivity() {
		if (urlImage.length() > 0) {
			setResult(1, new Intent().putExtra("data", urlImage));
		}
		finish();
	}

	@Override
	public void granted(int no) {
		super.granted(no);
		// Permission request codes: 1 comes from the personal view and opens the picture picker, 2
		// comes from the student phone row and dials phoneString.
		switch (no) {
		case 1:
			sp.showPictureSelect(PersonalCenter.this);
			break;
		case 2:
			// 拨打电话
			MyData.sendPhone(PersonalCenter.this, phoneString, true);
			break;
		}
	}
}
