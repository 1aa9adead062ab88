package com.example.neweducation.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Students picked in SelectStu: their rows, their ids joined by commas and the names shown for
 * them.
 */
public class SelStu implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Map<String, String>> selList;
	private final String ids;
	private final String names;

	public SelStu(List<Map<String, String>> selList, String ids, String names) {
		this.selList = selList;
		this.ids = ids;
		this.names = names;
	}

	public List<Map<String, String>> getSelList() {
		return selList;
	}

	public String getIds() {
		return ids;
	}

	public String getNames() {
		return names;
	}
}
