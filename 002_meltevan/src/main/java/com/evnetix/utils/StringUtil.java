/*
 * Extension lookup and removal by the last dot in a path, an empty-or-null test, and package
 * extraction that strips two trailing dotted segments.
 */
package com.evnetix.utils;

/**
 * String helpers for file names and paths.
 */
public class StringUtil {

	/** The text after the last '.', or "" when there is none. */
	public static String getExt(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1);
	}

	/**
	 * True for null and for the empty string alike.
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/** The path without its last ".ext". */
	public static String cutExt(String path) {
		// Unlike getExt, a null path is not handled here and throws NullPointerException; with no
		// dot the path comes back whole.
		int dot = path.lastIndexOf('.');
		return dot < 0 ? path : path.substring(0, dot);
	}

	/** The package of a class name written as the path, e.g. a.b.Main.app gives a.b. */
	public static String parsePackageName(String path) {
		String name = cutExt(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
