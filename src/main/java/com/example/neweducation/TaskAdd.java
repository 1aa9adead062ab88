/*
 * Screen for creating a homework entry, or for editing one when the caller passes an "orderinfo"
 * map, with text, pictures from the picker grid and up to maxVoice voice clips recorded while a
 * button is held. Pressing the release button starts a chain: new pictures are uploaded through
 * uad, whose reply extends picUrl; any local clips are then uploaded through uadf, whose reply
 * swaps local names in voicePath for returned values; getData then posts add or update. voicePath
 * is shared by recording, listing, uploading and posting, and an entry counts as local when it is
 * non-empty and lacks "http".
 */
package com.example.neweducation;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.g.SoundMeter;
import com.example.neweducation.config.VoiceUtil;
import com.example.neweducation.data.Data;
import com.google.gson.Gson;
import com.lin.mobile.entity.SeriaMap;
import com.sy.mobile.control.MyDialog;
import com.sy.mobile.control.SelectPicShow;
import com.sy.mobile.picture.UploadAndDownload;
import com.wxample.data.MyData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAdd extends BaseActivity {
	EditText cent;
	String gradeClassId = "";
	SelectPicShow gridView1;
	Gson gs = new Gson();
	UploadAndDownload uad = new UploadAndDownload(Data.url + Data.upload);
	UploadAndDownload uadf = new UploadAndDownload(Data.url + "/asch/fileud/upload.json");
	RelativeLayout voicegon;
	private SoundMeter mSensor = new SoundMeter();
	/**
	 * Folder for local clips, set in init; voicePath stores bare file names, and this prefix is
	 * joined to them whenever a clip is played, deleted or uploaded.
	 */
	String fileL = "";
	LinearLayout voice_lin;
	LinearLayout voice_button;
	/**
	 * Holds local clip names and stored values containing "http", in display order; its size is
	 * checked against maxVoice before each new recording.
	 */
	List<String> voicePath = new ArrayList<String>();
	int maxVoice = 3;
	// 录音条layout
	LinearLayout ov_ioc;
	ImageView volume;
	String lopic = "";
	/**
	 * Non-empty only in edit mode, and its size is what getData and getDataCallback test to choose
	 * update over add.
	 */
	Map<String, Object> sreMap = new HashMap<String, Object>();
	/**
	 * Picture entries sent as the "pictures" JSON: reset to the grid's existing remote pictures on
	 * release, then extended by the upload reply.
	 */
	List<Map<String, String>> picUrl = new ArrayList<Map<String, String>>();
	VoiceUtil voiceUtil = new VoiceUtil(this);

	@Override
	protected void setView() {
		setContentViewBase(R.layout.taskadd);
		cent = (EditText) findViewByIdBase(R.id.cent);
		gridView1 = (SelectPicShow) findViewByIdBase(R.id.gridView1);
		voicegon = (RelativeLayout) findViewByIdBase(R.id.voicegon);
		voice_lin = (LinearLayout) findViewByIdBase(R.id.voice_lin);
		voice_button = (LinearLayout) findViewByIdBase(R.id.voice_button);
		ov_ioc = (LinearLayout) findViewByIdBase(R.id.ov_ioc);
		volume = (ImageView) findViewByIdBase(R.id.volume);

		// A touch listener rather than a click listener, so pressing starts recording and
		// releasing stops it.
		voice_button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return ov_Tou(event);
			}
		});
	}

	@Override
	protected void init() {
		setTitle(getString(R.string.task_add));
		title_bar.setRightText(getString(R.string.task_release));
		title_bar.setRightLayoutClickListener(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		gradeClassId = getIntent().getStringExtra("gradeClassId");
		// Edit mode is entered only when an "orderinfo" SeriaMap extra exists; otherwise sreMap
		// stays empty and the screen adds a new entry.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("orderinfo") != null) {
				SeriaMap ser = (SeriaMap) getIntent().getExtras().get("orderinfo");
				sreMap = ser.getMapObj();
			}
		}

		gridView1.inten(this, 6);
		gridView1.setdeleteIoc(R.drawable.buttondelete);
		gridView1.addIoc(R.drawable.addphotos);
		gridView1.setImageWH(80, 80);

		uad.setIsCom(true);
		uad.setOnReturn(new UploadAndDownload.UploadCont() {
			@Override
			public void content(Object content) {
				// A null reply is treated as a failed picture upload; a statusCode other than "0"
				// ends the chain with no message and no post.
				if (content != null) {
					Log.i("daas", content.toString());
					Map<String, Object> map = (Map<String, Object>) content;
					if (map.get("statusCode").equals("0")) {
						List<Map<String, String>> list = (List<Map<String, String>>) map.get("data");
						if (list.size() > 0) {
							picUrl.addAll(list);
							lopic = gs.toJson(picUrl);
						}

						// Pictures go first, so that the voice upload, if one is needed, and the
						// final post both see the extended picUrl and lopic.
						if (getIsVo()) {
							upPicf();
						} else {
							getData();
						}

					}
				} else {
					MyDialog.showTextToast(getString(R.string.universal_image_not), TaskAdd.this);
				}
			}
		});

		uadf.setIsCom(false);
		uadf.setOnReturn(new UploadAndDownload.UploadCont() {
			@Override
			public void content(Object content) {
				if (content != null) {
					Log.i("daas", content.toString());
					Map<String, Object> map = (Map<String, Object>) content;
					// An empty reply ends the chain silently before statusCode is read.
					if (map.size() == 0)
						return;
					if (map.get("statusCode").equals("0")) {
						// After addData every clip in voicePath is a returned value, so getData
						// sends no local file names.
						addData((List<String>) map.get("data"));
						getData();
					}
				} else {
					MyDialog.showTextToast(getString(R.string.universal_fail), TaskAdd.this);
				}
			}
		});

		mSensor.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		fileL = Environment.getExternalStorageDirectory() + "/luyin/";

		if (sreMap.size() > 0) {
			cent.setText(MyData.mToString(sreMap.get("content")));
			gridView1.setUrl(Data.url);
			gridView1.setrlName("originUrl");
			gridView1.addUrlPicList((List<Map<String, String>>) sreMap.get("pictures"));
			// Kept in this order, empty ones dropped so they leave room for new recordings; getData
			// sends indexes 0, 1, 2 as voiceUrl, voiceUrl2 and voiceUrl3.
			voicePath.add(MyData.mToString(sreMap.get("voiceUrl")));
			voicePath.add(MyData.mToString(sreMap.get("voiceUrl2")));
			voicePath.add(MyData.mToString(sreMap.get("voiceUrl3")));
			voicePath.removeAll(Collections.singleton(""));
		}
		// stp may hide the whole voice area, but clips loaded for editing are still listed by
		// showVoView.
		stp();
		showVoView();
	}

	@Override
	public void getDataCallback(Map<String, Object> contMap, int no) {
		super.getDataCallback(contMap, no);
		// Result code 100 with an empty Intent gives the caller non-null data, which is what
		// TaskMage checks before reloading; both requests here use number 1, so both toasts are
		// reachable.
		setResult(100, new Intent());
		finish();
		if (no == 1) {
			if (sreMap.size() > 0) {
				MyDialog.showTextToast(getString(R.string.task_modify), this);
			} else {
				MyDialog.showTextToast(getString(R.string.task_add_scc), this);
			}
		}
	}

	@Override
	protected void onClickBase(int id) {
		switch (id) {
		case R.id.right_layout:
			// Rebuilt on each release, so a retry after a failed upload does not add pictures
			// twice.
			picUrl = gridView1.getUrlPicList();
			if (gridView1.getPicList().size() > 0) {
				upPic(gridView1.getPicList());
			} else {
				if (getIsVo()) {
					upPicf();
				} else {
					getData();
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gridView1.addPicList(data, requestCode);
	}

	@Override
	protected void onStop() {
		if (voiceUtil != null) {
			voiceUtil.stopP();
		}
		super.onStop();
	}

	private void getData() {
		if (sreMap.size() > 0) {
			lopic = gs.toJson(picUrl);
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", cent.getText().toString());
			map.put("pictures", lopic);
			for (int a = 0; a < maxVoice; a++) {
				// The key gets no suffix for the first clip: a=0 gives "voiceUrl", a=1
				// "voiceUrl2", a=2 "voiceUrl3". A key without a clip is sent empty to clear it.
				map.put("voiceUrl" + ((a + 1) == 1 ? "" : (a + 1)), a < voicePath.size() ? voicePath.get(a) : "");
			}
			map.put("id", MyData.mToString(sreMap.get("id")));
			// Edit mode recomputes lopic from picUrl, so kept remote pictures are sent even when
			// nothing new was uploaded.
			http.getData("update", "/asch/homework/update.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("content", cent.getText().toString());
			map.put("gradeClassId", gradeClassId);
			map.put("pictures", lopic);
			// Add mode sends keys only for clips that exist; with two clips, "voiceUrl" and
			// "voiceUrl2" are sent and "voiceUrl3" is left out.
			for (int a = 0; a < voicePath.size(); a++) {
				map.put("voiceUrl" + ((a + 1) == 1 ? "" : (a + 1)), voicePath.get(a));
			}
			map.put("userId", Data.uid);
			http.getData("add", "/asch/homework/add.json", map, 1, MyDialog.createLoadingDialog(this), 1);
		}
	}

	private boolean ov_Tou(MotionEvent event) {
		boolean b = true;
		if (Environment.getExternalStorageDirectory().exists()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				try {
					// With three clips already listed the press is refused and false is returned
					// before any name is added.
					if (voicePath.size() == maxVoice) {
						MyDialog.showTextToast(String.format(getString(R.string.task_max), maxVoice + ""), this);
						b = false;
						return b;
					}
					// The name is the calling thread's CPU time in milliseconds plus ".acc";
					// adding it first makes the clip being recorded the last entry, which the
					// release branch removes if the clip is too short.
					voicePath.add(SystemClock.currentThreadTimeMillis() + ".acc");
					mSensor.start(voicePath.get(voicePath.size() - 1), null);
					// The level bar appears only after POLL_INTERVAL, and not at all if a release
					// within that time has set isShosrt.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isShosrt) {
								ov_ioc.setVisibility(View.VISIBLE);
							}
						}
					}, POLL_INTERVAL);
					mHandler.postDelayed(mPollTask, POLL_INTERVAL);
				} catch (Exception e) {
					e.printStackTrace();
					mSensor.setIssto();
					// Drops the name added above, so the list only holds recordings that actually
					// started, and ends the gesture so the UP branch removes no earlier clip.
					voicePath.remove(voicePath.size() - 1);
					b = false;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// Example: press at 0 ms, release at 100 ms with stop() false sets isShosrt; the
				// show task at 300 ms then skips the bar, and the flag clears at 600 ms for the
				// next press.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isShosrt = false;
					}
				}, 500);
				mHandler.removeCallbacks(mPollTask);
				ov_ioc.setVisibility(View.GONE);
				// A false result from stop() is handled as a too-short clip: its file and name are
				// dropped so it never reaches the list or the upload.
				if (!mSensor.stop()) {
					isShosrt = true;
					MyData.deleteFile(fileL + voicePath.get(voicePath.size() - 1));
					voicePath.remove(voicePath.size() - 1);
					MyDialog.showTextToast(getString(R.string.task_too_short), this);
				} else {
					showVoView();
				}
				break;
			}
			}
		} else {
			Toast.makeText(this, getString(R.string.task_not_sd), Toast.LENGTH_LONG).show();
			b = false;
		}
		return b;
	}

	private Handler mHandler = new Handler();
	private boolean isShosrt = false;
	private static final int POLL_INTERVAL = 300;

	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to an int and each pair of values maps to one image, e.g. 5.7
		// becomes 5 and shows amp3; negatives and values of 12 or more fall to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.mipmap.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.mipmap.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.mipmap.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.mipmap.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.mipmap.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.mipmap.amp6);
			break;
		default:
			volume.setImageResource(R.mipmap.amp7);
			break;
		}
	}

	/**
	 * Reschedules itself every 300 ms until ACTION_UP or ACTION_CANCEL removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Removes every local name, restarting the scan at index 0 after each removal, then appends
	 * the upload reply; e.g. [remote A, local b, remote C] with reply [D] becomes [remote A,
	 * remote C, D].
	 */
	private void addData(List<String> addData) {
		for (int a = 0; a < voicePath.size(); a++) {
			if (voicePath.get(a) != null && voicePath.get(a).length() > 0 && !voicePath.get(a).contains("http")) {
				voicePath.remove(a);
				a = -1;

			}
		}
		voicePath.addAll(addData);
	}

	/**
	 * True when at least one entry is a local clip that still needs uploading.
	 */
	private boolean getIsVo() {
		boolean b = false;
		for (int a = 0; a < voicePath.size(); a++) {
			if (voicePath.get(a) != null && voicePath.get(a).length() > 0 && !voicePath.get(a).contains("http")) {
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Rebuilds every clip row from voicePath, so a row's index always matches the list after a
	 * delete triggers a rebuild.
	 */
	private void showVoView() {
		if (voicePath != null) {
			voice_lin.removeAllViews();
			for (int a = 0; a < voicePath.size(); a++) {
				if (voicePath.get(a) != null && voicePath.get(a).length() > 0) {
					final String s;
					if (!voicePath.get(a).contains("http")) {
						s = fileL + voicePath.get(a);
					} else {
						s = voicePath.get(a);
					}

					View v = LayoutInflater.from(this).inflate(R.layout.task_voice_item, null);
					LinearLayout voice_bg = (LinearLayout) v.findViewById(R.id.voice_lin);
					TextView ioc = (TextView) v.findViewById(R.id.ioc);
					TextView time = (TextView) v.findViewById(R.id.time);
					TextView delete = (TextView) v.findViewById(R.id.delete);
					mSensor.getMaxTime(s, time, voice_bg, this);
					final int index = a;
					voice_bg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							voiceUtil.play(ioc, s);
						}
					});

					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyDialog.createChoiceDialog(TaskAdd.this, getString(R.string.task_de_vo), null, null, null,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											MyDialog.closeDialog();
											// Only local clips have their file deleted; a stored
											// clip is just dropped from the list and cleared by
											// the next update.
											if (!voicePath.get(index).contains("http"))
												MyData.deleteFile(s);
											voicePath.remove(index);
											showVoView();
										}
									});
						}
					});
					voice_lin.addView(v);
				}
			}
		}
	}

	/**
	 * Devices where the "ro.serialno" property is empty or unreadable get no voice area and no
	 * permission request; otherwise audio, storage and camera permissions are requested with
	 * request number 1.
	 */
	private void stp() {
		String nu = getSerialNumber();
		if (nu == null || nu.length() == 0) {
			voicegon.setVisibility(View.GONE);
		} else {

			requestRuntimePermissions(new String[] { Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 1);
		}
	}
	@Override
	public void denied(List<String> deniedList, int no) {
		super.denied(deniedList, no);
		// Any denied permission closes the screen.
		finish();
	}

	/**
	 * Each picked picture is sent under its own key "fil0", "fil1" and so on, read from its "name"
	 * entry, with width and height both set to 300.
	 */
	private void upPic(List<Map<String, String>> list) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("width", "300");
		map.put("height", "300");
		HashMap<String, File> fileMap = new HashMap<String, File>();
		for (int a = 0; a < list.size(); a++) {
			fileMap.put("fil" + a, new File(list.get(a).get("name")));
		}
		uad.upload("uppic", MyDialog.createLoadingDialog(this), fileMap, map);
	}

	private void upPicf() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("multi", "1");
		HashMap<String, File> fileMap = new HashMap<String, File>();
		// Keys follow voicePath indexes, so with a stored clip at index 0 and a local one at index
		// 1 the only key is "fil1".
		for (int a = 0; a < voicePath.size(); a++) {
			if (voicePath.get(a) != null && voicePath.get(a).length() > 0 && !voicePath.get(a).contains("http")) {
				fileMap.put("fil" + a, new File(fileL + voicePath.get(a)));
			}
		}
		uadf.upload("filup", MyDialog.createLoadingDialog(this), fileMap, map);
	}

	/* 获取序列号 */
	private String getSerialNumber() {
		// Reads the hidden SystemProperties.get through reflection; any failure is printed and
		// leaves the result null, which stp treats as no serial.
		String serial = null;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.SystemProperties");
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

}
