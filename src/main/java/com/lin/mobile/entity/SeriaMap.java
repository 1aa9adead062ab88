/*
 * A bundle of six collections, each with a getter and setter, sent as one Serializable extra. The
 * sender fills the holders and the receiver reads them back after deserialization.
 */
package com.lin.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries maps and lists through an Intent or Bundle as one Serializable extra. Every holder
 * starts empty; the contents must be serializable themselves (HashMap, ArrayList, String...).
 */
public class SeriaMap implements Serializable {
	/**
	 * A fixed id, so a change that leaves the fields alone does not make already-serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, Object> mapObj = new HashMap<String, Object>();
	private Map<String, Long> mapLong = new HashMap<String, Long>();
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private List<Map<String, Object>> listMapobj = new ArrayList<Map<String, Object>>();
	private List<String> listString = new ArrayList<String>();

	/**
	 * Returns the held map itself, so putting entries into it changes what gets serialized; the
	 * other getters work the same way.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	/**
	 * Replaces the holder outright; passing null makes getMap return null afterwards.
	 */
	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, Object> getMapObj() {
		return mapObj;
	}

	public void setMapObj(Map<String, Object> mapObj) {
		this.mapObj = mapObj;
	}

	public Map<String, Long> getMapLong() {
		return mapLong;
	}

	public void setMapLong(Map<String, Long> mapLong) {
		this.mapLong = mapLong;
	}

	public List<Map<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<Map<String, String>> listMap) {
		this.listMap = listMap;
	}

	public List<Map<String, Object>> getListMapobj() {
		return listMapobj;
	}

	public void setListMapobj(List<Map<String, Object>> listMapobj) {
		this.listMapobj = listMapobj;
	}

	public List<String> getListString() {
		return listString;
	}

	public void setListString(List<String> listString) {
		this.listString = listString;
	}
}
