package com.example.g;

/**
 * Element kinds of the lists MyBaseAdapter.searchrList filters.
 */
public class MyAdapterType {
	/** Elements are Map&lt;String, String&gt;. */
	public static final int mapSS = 0;
	/** Elements are Map&lt;String, Object&gt;. */
	public static final int mapSO = 1;
}
