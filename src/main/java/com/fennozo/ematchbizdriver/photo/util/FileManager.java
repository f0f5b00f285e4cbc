/*
 * Maps a cache key to a directory: only "UH" gives the user head cache, any other key gives null.
 */
package com.fennozo.ematchbizdriver.photo.util;

import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;

import java.io.File;

public class FileManager {
		public static File getSaveFilePath(String fileDir) {
			File result = null;
			if (fileDir.equals("UH"))
			{
				result = EmatchBizDriverUtil.userHeadCache;
			}

			return result;
		}
}
