/*
 * Stand-in for the school's server: its data. Everything lives in memory, loaded at start from
 * /seed.json (a test resource) and changed by the requests that write.
 */
package com.example.neweducation.server;

import com.example.neweducation.server.SchoolServer.Fail;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed as plain Java values: every scalar is a String, objects are LinkedHashMaps and arrays
 * ArrayLists. A seed entry shaped {cols, rows} becomes a list of records; an integer "day" column
 * (days before today) becomes "date" (yyyy-MM-dd), so the records stay recent whenever it starts.
 */
final class Store {
	final Map<String, Object> seed;
	/** Uploaded files by name (served at /files/NAME), and their content types. */
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final Map<String, String> fileTypes = new LinkedHashMap<>();
	private long seq = 10000;

	@SuppressWarnings("unchecked")
	Store() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			seed = (Map<String, Object>) plain(JsonParser.parseReader(in));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /seed.json", e);
		}
		LocalDate today = LocalDate.now();
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (!(e.getValue() instanceof Map) || !((Map<?, ?>) e.getValue()).containsKey("cols")) continue;
			List<String> cols = (List<String>) ((Map<?, ?>) e.getValue()).get("cols");
			List<Object> records = new ArrayList<>();
			for (Object row : (List<?>) ((Map<?, ?>) e.getValue()).get("rows")) {
				Map<String, Object> rec = new LinkedHashMap<>();
				for (int i = 0; i < cols.size(); i++) {
					Object v = ((List<?>) row).get(i);
					if (cols.get(i).equals("day")) rec.put("date", today.minusDays(Long.parseLong((String) v)).toString());
					else rec.put(cols.get(i), v);
				}
				records.add(rec);
			}
			e.setValue(records);
		}
	}

	private static Object plain(JsonElement e) {
		if (e.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<>();
			e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), plain(x.getValue())));
			return m;
		}
		if (e.isJsonArray()) {
			List<Object> l = new ArrayList<>();
			e.getAsJsonArray().forEach(x -> l.add(plain(x)));
			return l;
		}
		return e.isJsonNull() ? "" : e.getAsString();
	}

	/** The records of a seed table (created empty when the seed has none). */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) seed.computeIfAbsent(name, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> obj(String name) {
		return (Map<String, Object>) seed.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	List<Map<String, Object>> where(String table, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : table(table)) if (value != null && value.equals(r.get(key))) out.add(r);
		return out;
	}

	Map<String, Object> first(String table, String key, String value) {
		List<Map<String, Object>> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	Map<String, Object> byId(String table, String id) {
		return first(table, "id", id);
	}

	/** A user by id, or a "-1" reply when there is none. */
	Map<String, Object> user(String id) throws Fail {
		Map<String, Object> u = byId("users", id);
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** A fresh id, unique within this run. */
	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** The user owning a menuAuthKey (handed out at login as auth-USERID-MENUKEY), or a "-1" reply. */
	Map<String, Object> authUser(String menuAuthKey) throws Fail {
		for (Map<String, Object> u : table("users"))
			for (String key : menuKeys(u))
				if (("auth-" + u.get("id") + "-" + key).equals(menuAuthKey)) return u;
		throw new Fail("没有访问权限");
	}

	/** The menu keys a user's menu holds: the seed's menu of that kind minus the user's "omit" keys. */
	List<String> menuKeys(Map<String, Object> user) {
		List<String> keys = new ArrayList<>();
		for (Object tab : (List<?>) obj("menus").getOrDefault(user.get("menu"), new ArrayList<>()))
			for (Object section : (List<?>) ((Map<?, ?>) tab).get("children"))
				for (Object key : (List<?>) ((Map<?, ?>) section).get("children"))
					if (!((List<?>) user.getOrDefault("omit", new ArrayList<>())).contains(key)) keys.add((String) key);
		return keys;
	}

	/**
	 * The classes whose records (results, steps) a user may see: all for the principal and the
	 * director, those of their grades for a grade leader, those a head teacher heads or teaches;
	 * none for others.
	 */
	List<Map<String, Object>> visibleClasses(Map<String, Object> u) {
		String type = s(u.get("userType")), id = s(u.get("id"));
		List<?> grades = (List<?>) u.getOrDefault("grades", List.of()), teach = (List<?>) u.getOrDefault("teach", List.of());
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : table("classes"))
			if (type.equals("1") || type.equals("2") || type.equals("3") && grades.contains(c.get("gradeId"))
					|| type.equals("5") && (id.equals(c.get("chargerId")) || teach.contains(c.get("id")))) out.add(c);
		return out;
	}

	/**
	 * The classes the user of menuAuthKey (who must be userId) may see; none, or another user,
	 * is a "-1" reply with refusal.
	 */
	List<Map<String, Object>> allowedClasses(String menuAuthKey, String userId, String refusal) throws Fail {
		Map<String, Object> u = authUser(menuAuthKey);
		List<Map<String, Object>> classes = visibleClasses(u);
		if (!s(u.get("id")).equals(userId) || classes.isEmpty()) throw new Fail(refusal);
		return classes;
	}

	/** A record from key, value, key, value... */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * A user's level of statistics: "1" the school (principal, director), "2" grades (grade
	 * leader), "3" classes (head teacher), "0" none (no class to see).
	 */
	String level(Map<String, Object> u) {
		if (visibleClasses(u).isEmpty()) return "0";
		String type = s(u.get("userType"));
		return type.equals("1") || type.equals("2") ? "1" : type.equals("3") ? "2" : "3";
	}
}
