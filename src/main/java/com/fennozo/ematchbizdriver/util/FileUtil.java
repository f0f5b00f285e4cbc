/*
 * Writes a byte array to a path, creating missing parent directories first.
 */
package com.fennozo.ematchbizdriver.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 写入文件，已存在则覆盖；上级目录不存在时先创建
	 */
	public static void writeBytes(String path, byte[] bytes) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			// The finally block closes the stream even when write throws.
			out.close();
		}
	}
}
