package com.example.neweducation.data;

import android.content.Context;

import com.example.neweducation.config.ChitChatSQL;
import com.sy.moblie.json.JsonAnalytical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's menus, read from the login reply's menuAuthInfo stored in the user table:
 * a list of tab groups {tab, menuName, children: sections {menuName, children: tiles {menuKey,
 * menuName, menuAuthKey}}}.
 */
public class Jurisdiction {
	List<Map<String, Object>> tabs = new ArrayList<>();

	public Jurisdiction(Context context) {
		String json = new ChitChatSQL(context).userInformation().get("menuAuthInfo");
		if (json != null && json.startsWith("[")) {
			tabs = (List<Map<String, Object>>) new JsonAnalytical().JsonRe("{\"tabs\":" + json + "}").get("tabs");
		}
	}

	/**
	 * The sections of one tab (Data.MAIN tab index), each with its tiles under "children".
	 */
	public List<Map<String, Object>> getSections(int tab) {
		for (Map<String, Object> map : tabs) {
			if (String.valueOf(tab).equals(map.get("tab"))) {
				return (List<Map<String, Object>>) map.get("children");
			}
		}
		return new ArrayList<>();
	}

	/**
	 * The tile with this menuKey in any tab, or null when the user has no such menu.
	 */
	public Map<String, Object> getMapById(String menuKey) {
		for (Map<String, Object> tab : tabs) {
			for (Map<String, Object> section : (List<Map<String, Object>>) tab.get("children")) {
				for (Map<String, Object> tile : (List<Map<String, Object>>) section.get("children")) {
					if (menuKey.equals(tile.get("menuKey"))) {
						return tile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The contacts menu (class parents' lists), or an empty map when the user lacks it.
	 */
	public Map<String, Object> getContacts() {
		Map<String, Object> map = getMapById(JurData.MAIL_LIST);
		return map != null ? map : new HashMap<String, Object>();
	}
}
