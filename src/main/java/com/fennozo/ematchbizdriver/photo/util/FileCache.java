/*
 * Names cache files by the URL's hash, inside the directory FileManager gives for fileDir.
 */
package com.fennozo.ematchbizdriver.photo.util;

import android.content.Context;

import java.io.File;

public class FileCache extends AbstractFileCache{
	public FileCache(Context context, String fileDir)
    {
		super(context, fileDir);
    }
	@Override
    public File getSavePath(String url,  String fileDir) {
        // A URL whose hashCode is -42 maps to "-42.png"; URLs with equal hashes share one file.
        String filename = String.valueOf(url.hashCode()) + ".png";
        File savePath = new File(getCacheDir(fileDir), filename);
    	return savePath;
    }
	@Override
	public File getCacheDir(String fileDir) {
		File cacheDir = FileManager.getSaveFilePath(fileDir);
		return cacheDir;
	}

}
