package com.sy.mobile.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParser;
import com.sy.moblie.json.JsonAnalytical;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the school server. Each request runs on its own worker thread: the parameters go out
 * form-encoded (UTF-8), POST for method 1 and GET otherwise. The JSON reply is parsed by
 * {@link #getJsonAnalytical()} into a Map and handed to the {@link Cont} callback on the main
 * thread together with the request number; a failed request or a reply that is no JSON object
 * hands null. The loading dialog passed in is closed when the reply arrives. Cancelling that
 * dialog (back key) drops the reply and reports the request number to {@link Cancel}.
 */
public class HttpDream {
	public interface Cont {
		void content(Object content, int no);
	}

	public interface Cancel {
		void cancelReturn(int no);
	}

	private static final String TAG = "HttpDream";
	private String ip;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final JsonAnalytical json = new JsonAnalytical();
	private final Map<String, String> heads = new LinkedHashMap<String, String>();
	private final List<Dialog> open = new ArrayList<Dialog>();
	private Cont cont;
	private Cancel cancel;

	/**
	 * url is the server's base address, e.g. "http://host:8081/"; context is the calling screen
	 * (replies are delivered on the main looper whatever it is).
	 */
	public HttpDream(String url, Context context) {
		this.ip = url;
	}

	public void setOnTheReturnValue(Cont cont) {
		this.cont = cont;
	}

	public void setCancelReturn(Cancel cancel) {
		this.cancel = cancel;
	}

	/** Changes the base address used by later requests. */
	public void setIp(String url) {
		this.ip = url;
	}

	/** Sends the header key: value with every later request; type 0 removes it instead. */
	public void addHead(int type, String key, String value) {
		if (type == 0) heads.remove(key);
		else heads.put(key, value);
	}

	/** The parser of this connection's replies (e.g. to keep some keys as text). */
	public JsonAnalytical getJsonAnalytical() {
		return json;
	}

	/** Closes any loading dialog of this connection that is still open. */
	public void cloDialog() {
		for (Dialog d : new ArrayList<Dialog>(open)) dismiss(d);
	}

	/**
	 * Requests path (joined to the base address) with params; name only labels the request in
	 * the log. The reply goes to the Cont callback with no.
	 */
	public void getData(String name, String path, Map<String, String> params, int method, Dialog loading, int no) {
		getData(name, null, path, params, method, loading, no);
	}

	/** As the 6-argument getData; ip, when not null, replaces the base address for this request. */
	public void getData(final String name, String ip, String path, Map<String, String> params,
			final int method, final Dialog loading, final int no) {
		final String url = join(ip != null ? ip : this.ip, path);
		final String body = encode(params);
		final Map<String, String> head = new LinkedHashMap<String, String>(heads);
		final boolean[] cancelled = {false};
		if (loading != null) {
			open.add(loading);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled[0] = true;
					open.remove(loading);
					if (cancel != null) cancel.cancelReturn(no);
				}
			});
			if (!loading.isShowing()) loading.show();
		}
		new Thread(TAG + "-" + no) {
			@Override
			public void run() {
				final Object result = request(name, url, body, method, head);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled[0]) return;
						if (loading != null) dismiss(loading);
						if (cont != null) cont.content(result, no);
					}
				});
			}
		}.start();
	}

	private Object request(String name, String url, String body, int method, Map<String, String> head) {
		HttpURLConnection c = null;
		try {
			boolean post = method == 1;
			c = (HttpURLConnection) new URL(post || body.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + body).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			for (Map.Entry<String, String> h : head.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
			if (post) {
				byte[] bytes = body.getBytes("UTF-8");
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				c.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = c.getOutputStream();
				out.write(bytes);
				out.close();
			}
			if (c.getResponseCode() / 100 != 2) {
				Log.w(TAG, name + " " + url + " -> HTTP " + c.getResponseCode());
				return null;
			}
			String text = read(c.getInputStream());
			if (!JsonParser.parseString(text).isJsonObject()) return null;
			return json.JsonRe(text);
		} catch (Exception e) {
			Log.w(TAG, name + " " + url + " failed: " + e);
			return null;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	private void dismiss(Dialog d) {
		open.remove(d);
		try {
			if (d.isShowing()) d.dismiss();
		} catch (RuntimeException ignored) {
			// its window is already gone
		}
	}

	/** base + "/" + path with no doubled slash: "http://h:1/" and "/a/x.json" or "a/x.json" both give "http://h:1/a/x.json". */
	static String join(String base, String path) {
		if (path == null) path = "";
		if (base == null || path.startsWith("http://") || path.startsWith("https://")) return path;
		return (base + "/" + path).replaceAll("(?<!:)/{2,}", "/");
	}

	static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) return "";
		try {
			for (Map.Entry<String, String> p : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
