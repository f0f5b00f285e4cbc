/*
 * Deletes a directory tree depth first, since File.delete removes only empty directories.
 */
package com.fennozo.ematchbizdriver.photo.util;

import java.io.File;

public class FileHelper {

	/**
	 * 删除目录及其中的全部文件
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		// Only the top entry's deletion is reported. For a plain file path, just that file is
		// deleted.
		return dir.delete();
	}
}
