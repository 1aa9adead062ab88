package com.example.g;

import android.icu.text.Transliterator;

/**
 * Latin letters for Chinese text, through the framework's Han-Latin transliteration.
 */
public class HanziToPinyin {
	private static HanziToPinyin instance;
	private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * The index letter of a name: the upper-case first letter of its first character's pinyin (or
	 * of a Latin first letter), "#" for anything else or an empty name.
	 */
	public static String setUserInitialLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		String latin = getInstance().toLatin.transliterate(name.trim().substring(0, 1)).toUpperCase();
		char c = latin.length() > 0 ? latin.charAt(0) : '#';
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
