package com.lorlevo.app.util;

import java.io.File;

/** Size of a file, or of everything under a folder, in a chosen unit. */
public class FileSizeUtil {

	/** sizeType: 1 bytes, 2 KB, 3 MB, 4 GB. A missing path has size 0. */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long bytes = filePath == null ? 0 : sizeOf(new File(filePath));
		double size = bytes;
		for (int i = 1; i < sizeType && i < 4; i++) {
			size /= 1024;
		}
		return size;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += sizeOf(child);
			}
		}
		return total;
	}
}
