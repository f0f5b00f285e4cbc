/*
 * Encodes a bitmap as PNG bytes in memory; PNG is lossless, so the quality argument of 100 has no
 * effect.
 */
package com.fennozo.ematchbizdriver.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageTool {

	/**
	 * 图片转为PNG字节
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
