/*
 * Base for a file cache kept in one directory: the subclass chooses the directory and the file for
 * each URL, while this class creates the directory and can delete it.
 */
package com.fennozo.ematchbizdriver.photo.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public abstract class AbstractFileCache {
    private   String dirString;
    public AbstractFileCache(Context context, String fileDir)
    {
    	File file = getCacheDir(fileDir);
    	dirString = file.getAbsolutePath();
    	if (!file.exists())
		{
    		// mkdir creates only the last level of the path; its result is only logged.
    		boolean ret = file.mkdir();
    		Log.e("", "FileHelper.createDirectory:" + dirString + ", ret = "
					+ ret);
		}
    }
    public File getFile(String url, String fileDir) {
        File file = getSavePath(url, fileDir);
        return file;
    }
    public void clear()
    {
	    FileHelper.deleteDirectory(dirString);
    }
    public abstract File getCacheDir(String fileDir);
    public abstract File getSavePath(String url, String fileDir);
}
