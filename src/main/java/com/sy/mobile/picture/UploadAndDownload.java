package com.sy.mobile.picture;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParser;
import com.sy.moblie.json.JsonAnalytical;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads files to one server address as a multipart/form-data POST (UTF-8): the form fields,
 * then each file under its map key. Runs on a worker thread; the JSON reply is parsed like
 * HttpDream's (a Map, scalars as strings) and handed to the {@link UploadCont} callback on the
 * main thread, null when the upload failed or the reply is no JSON object. The loading dialog is
 * closed when the reply arrives.
 */
public class UploadAndDownload {
	public interface UploadCont {
		void content(Object content);
	}

	private static final String TAG = "UploadAndDownload";
	private static final int MAX_SIDE = 1280;
	private final String url;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean isCom;
	private UploadCont ret;

	/** url is the full upload address; a doubled slash in its path is dropped. */
	public UploadAndDownload(String url) {
		this.url = url == null ? "" : url.replaceAll("(?<!:)/{2,}", "/");
	}

	/** With true, pictures are sent as JPEGs at most 1280 pixels on a side. */
	public void setIsCom(boolean isCom) {
		this.isCom = isCom;
	}

	public void setOnReturn(UploadCont ret) {
		this.ret = ret;
	}

	/**
	 * Sends params and files (missing files are left out; when none of the files exists nothing
	 * is sent and the callback gets null). name only labels the upload in the log.
	 */
	public void upload(final String name, final Dialog loading, final Map<String, File> files, final Map<String, String> params) {
		if (loading != null && !loading.isShowing()) loading.show();
		new Thread(TAG) {
			@Override
			public void run() {
				final Object result = send(name, files, params);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (loading != null) {
							try {
								if (loading.isShowing()) loading.dismiss();
							} catch (RuntimeException ignored) {
								// its window is already gone
							}
						}
						if (ret != null) ret.content(result);
					}
				});
			}
		}.start();
	}

	private Object send(String name, Map<String, File> files, Map<String, String> params) {
		List<File> temps = new ArrayList<File>();
		HttpURLConnection c = null;
		try {
			if (files != null && !files.isEmpty()) {
				boolean any = false;
				for (File f : files.values()) any |= f != null && f.isFile();
				if (!any) {
					Log.w(TAG, name + ": none of the files exists");
					return null;
				}
			}
			String boundary = "----sy" + System.nanoTime();
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(60000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setChunkedStreamingMode(0);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
							+ (p.getValue() == null ? "" : p.getValue()) + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> f : files.entrySet()) {
					File file = f.getValue();
					if (file == null || !file.isFile()) continue;
					String fileName = file.getName();
					if (isCom) {
						File small = null;
						try {
							small = compress(file);
						} catch (RuntimeException e) {
							Log.w(TAG, "sent uncompressed: " + e);
						}
						if (small != null) {
							temps.add(small);
							file = small;
							fileName = fileName.replaceAll("\\.[^.]*$", "") + ".jpg";
						}
					}
					String type = URLConnection.guessContentTypeFromName(fileName);
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
							+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
							+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					in.close();
					write(out, "\r\n");
				}
			}
			write(out, "--" + boundary + "--\r\n");
			out.close();
			if (c.getResponseCode() / 100 != 2) {
				Log.w(TAG, name + " " + url + " -> HTTP " + c.getResponseCode());
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			String text = body.toString("UTF-8");
			if (!JsonParser.parseString(text).isJsonObject()) return null;
			return new JsonAnalytical().JsonRe(text);
		} catch (Exception e) {
			Log.w(TAG, name + " " + url + " failed: " + e);
			return null;
		} finally {
			if (c != null) c.disconnect();
			for (File t : temps) t.delete();
		}
	}

	private static void write(OutputStream out, String s) throws java.io.IOException {
		out.write(s.getBytes("UTF-8"));
	}

	/** A JPEG copy of the picture at most MAX_SIDE on a side, or null when it is no picture. */
	private static File compress(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0) return null;
		int side = Math.max(o.outWidth, o.outHeight);
		o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		while (side / o.inSampleSize > 2 * MAX_SIDE) o.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), o);
		if (bmp == null) return null;
		float s = Math.min(1f, MAX_SIDE / (float) Math.max(bmp.getWidth(), bmp.getHeight()));
		if (s < 1f) {
			bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)),
					Math.max(1, Math.round(bmp.getHeight() * s)), true);
		}
		try {
			File out = File.createTempFile("upload", ".jpg");
			FileOutputStream fo = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fo);
			fo.close();
			return out;
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
