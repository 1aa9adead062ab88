/*
 * Stand-in for the school's server: uploads (kept in memory), the files it stored (GET /files/NAME)
 * and the FAQ page built from the seed's questions.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.example.neweducation.server.SchoolServer.Raw;
import com.example.neweducation.server.SchoolServer.Request;
import com.example.neweducation.server.SchoolServer.Upload;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.example.neweducation.server.Store.m;
import static com.example.neweducation.server.Store.s;

final class FilePaths {
	private final Store st;
	private final SchoolServer server;

	FilePaths(SchoolServer server) {
		this.server = server;
		st = server.store;
		server.on("/asch/fileud/upAndThumbImgs.json", this::images);
		server.on("/asch/fileud/upload.json", this::upload);
		server.on("/files/", this::file);
		server.on("/asch/FAQ/index.html", this::faq);
	}

	/** Pictures (any file fields) with width/height for the thumbnail: [{originUrl, thumbUrl}]. */
	private Object images(Request r) throws Fail {
		List<Object> out = new ArrayList<>();
		int w = number(r.p("width")), h = number(r.p("height"));
		for (Upload f : uploads(r)) {
			String origin = keep(f.fileName(), f.type(), f.bytes());
			byte[] thumb = thumbnail(f.bytes(), w, h);
			out.add(m("originUrl", origin, "thumbUrl", thumb == null ? origin : keep("thumb.png", "image/png", thumb)));
		}
		return out;
	}

	/** Any files: the list of their full URLs. */
	private Object upload(Request r) throws Fail {
		List<Object> out = new ArrayList<>();
		for (Upload f : uploads(r)) out.add(server.url() + keep(f.fileName(), f.type(), f.bytes()).substring(1));
		return out;
	}

	private static List<Upload> uploads(Request r) throws Fail {
		if (r.files.isEmpty()) throw new Fail("没有上传文件");
		List<String> names = new ArrayList<>(r.files.keySet());
		names.sort(Comparator.comparing(String::length).thenComparing(n -> n)); // fil0, fil1, ..., fil10
		List<Upload> out = new ArrayList<>();
		for (String n : names) out.add(r.files.get(n));
		return out;
	}

	private String keep(String fileName, String type, byte[] bytes) {
		String ext = fileName.replaceAll(".*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
		String name = st.nextId() + ext.toLowerCase();
		st.files.put(name, bytes);
		st.fileTypes.put(name, type.isEmpty() ? s(URLConnection.guessContentTypeFromName(name)) : type);
		return "/files/" + name;
	}

	private static int number(String v) {
		try {
			return Math.max(1, Integer.parseInt(v.trim()));
		} catch (NumberFormatException e) {
			return 300;
		}
	}

	/** The picture scaled down to fit w x h as PNG, or null when it is no picture. */
	private static byte[] thumbnail(byte[] bytes, int w, int h) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
			if (img == null) return null;
			double k = Math.min(1, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
			BufferedImage t = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = t.createGraphics();
			g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(t, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	private Object file(Request r) throws Fail {
		String name = r.path.substring("/files/".length());
		byte[] bytes = st.files.get(name);
		if (bytes == null) throw new Fail("文件不存在", 404);
		String type = st.fileTypes.get(name);
		return new Raw(type.isEmpty() ? "application/octet-stream" : type, bytes);
	}

	private Object faq(Request r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body><h1>")
				.append(html(st.obj("school").get("name"))).append(" · 常见问题</h1>");
		for (Map<String, Object> q : st.table("faq"))
			b.append("<h3>").append(html(q.get("q"))).append("</h3><p>").append(html(q.get("a"))).append("</p>");
		return new Raw("text/html;charset=UTF-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String html(Object o) {
		return s(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
