/*
 * Shows an image from a URL in an ImageView, keeping one file per URL from FileCache under
 * fileDir. DisplayImage decodes the cached file on the calling thread. If there is none and
 * downloading is allowed, a worker thread downloads into that file, decodes it and posts the
 * bitmap to the main looper.
 */
package com.fennozo.ematchbizdriver.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 显示网络图片：先读文件缓存，没有则下载到缓存后显示
 */
public class ImageLoader {
	private final FileCache fileCache;
	private final String fileDir;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread creates the
	 * loader.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String fileDir) {
		this.fileDir = fileDir;
		fileCache = new FileCache(context, fileDir);
	}

	/**
	 * @param isLoadOnlyFromCache true时只读缓存，不下载
	 */
	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		final File file = fileCache.getFile(url, fileDir);
		Bitmap cached = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// In cache-only mode the view is left untouched when nothing is cached.
		if (isLoadOnlyFromCache) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, file);
				// A failed download or a file that doesn't decode gives null, and the view keeps
				// its current image.
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	private static Bitmap download(String url, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			connection.disconnect();
			// Decoding from the written file, not the stream, means the bitmap shown is the same
			// one later cache hits read.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
