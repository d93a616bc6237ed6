package com.lorlevo.app.util;

import java.util.Locale;

/** Byte counts as short text, e.g. 512B, 3.25KB, 12.40MB, 1.02GB. */
public class DataManager {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	public static String getFormatSize(long size) {
		if (size < 1024) {
			return size + UNITS[0];
		}
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
	}
}
