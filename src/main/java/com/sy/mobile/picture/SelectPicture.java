package com.sy.mobile.picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sy.mobile.control.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo (request 1001) or pick one from the gallery (request 1002) for the
 * calling activity. The activity passes what comes back to its onActivityResult to
 * {@link #getStrImgPath(Intent, int)}, which returns a local file path of the picture.
 */
public class SelectPicture {
	private static final int CAMERA = 1001, ALBUM = 1002;
	private Activity activity;
	private Uri cameraUri;

	/** Asks camera or gallery and starts the chosen one for a result. */
	public void showPictureSelect(final Activity activity) {
		this.activity = activity;
		new AlertDialog.Builder(activity)
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) camera();
						else start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), ALBUM);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * The picked or taken picture as a file path ("" when there is none, e.g. the camera was
	 * cancelled). Gallery pictures are copied into the app's cache.
	 */
	public String getStrImgPath(Intent data, int requestCode) {
		if (activity == null) return "";
		Uri uri = requestCode == CAMERA && cameraUri != null ? cameraUri : data == null ? null : data.getData();
		String path = uri == null ? null : copy(uri);
		if (path == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			path = save((Bitmap) data.getExtras().get("data"));
		}
		if (requestCode == CAMERA && cameraUri != null) {
			if (path == null) {
				try {
					activity.getContentResolver().delete(cameraUri, null, null);
				} catch (RuntimeException ignored) {
					// nothing was stored
				}
			}
			cameraUri = null;
		}
		return path == null ? "" : path;
	}

	private void camera() {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		} catch (RuntimeException e) {
			cameraUri = null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// without a place to write to, the camera hands back a small picture in the "data" extra
		if (cameraUri != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		start(intent, CAMERA);
	}

	private void start(Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			MyDialog.showTextToast("没有可用的应用", activity);
		}
	}

	private String copy(Uri uri) {
		if ("file".equals(uri.getScheme())) return new File(uri.getPath()).isFile() ? uri.getPath() : null;
		File out = cacheFile();
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) return null;
			OutputStream o = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
			in.close();
			o.close();
		} catch (Exception e) {
			out.delete();
			return null;
		}
		if (out.length() == 0) {
			out.delete();
			return null;
		}
		return out.getPath();
	}

	private String save(Bitmap bmp) {
		File out = cacheFile();
		try {
			OutputStream o = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
			o.close();
			return out.getPath();
		} catch (java.io.IOException e) {
			out.delete();
			return null;
		}
	}

	private File cacheFile() {
		return new File(activity.getCacheDir(), "pic_" + System.nanoTime() + ".jpg");
	}
}
