package com.sy.moblie.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns JSON text into plain collections: objects become Map&lt;String,Object&gt;, arrays
 * List&lt;Object&gt;, every number, boolean or string becomes a String, JSON null stays null. The
 * collections are serializable, so they can travel in intents.
 */
public class JsonAnalytical {
	/** Keys whose values are kept as text, never taken apart. */
	private final Set<String> ont = new HashSet<String>();

	/** Values under key stay as their text (an object or array as its JSON). */
	public void setOnt(String key) {
		ont.add(key);
	}

	/**
	 * The JSON object in json as a map. A JSON string holding an object is read too. Null, blank,
	 * malformed or non-object input gives an empty map.
	 */
	public Map<String, Object> JsonRe(String json) {
		try {
			JsonElement e = JsonParser.parseString(json == null ? "" : json);
			if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
				e = JsonParser.parseString(e.getAsString());
			}
			if (e.isJsonObject()) return object(e.getAsJsonObject());
		} catch (RuntimeException ignored) {
			// malformed: fall through to the empty map
		}
		return new LinkedHashMap<String, Object>();
	}

	private Map<String, Object> object(JsonObject o) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> en : o.entrySet()) {
			JsonElement v = en.getValue();
			if (ont.contains(en.getKey()) && !v.isJsonNull()) {
				map.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
			} else {
				map.put(en.getKey(), value(v));
			}
		}
		return map;
	}

	private Object value(JsonElement v) {
		if (v == null || v.isJsonNull()) return null;
		if (v.isJsonObject()) return object(v.getAsJsonObject());
		if (v.isJsonArray()) {
			JsonArray a = v.getAsJsonArray();
			List<Object> list = new ArrayList<Object>(a.size());
			for (JsonElement x : a) list.add(value(x));
			return list;
		}
		return v.getAsString();
	}
}
