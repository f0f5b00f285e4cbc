/*
 * Resolves a photo to a Uri, using a locally cached file when one exists and otherwise requesting
 * it from PhotoWebService. Only user-head photos ("UH") have a cache path, so every other kind
 * always goes to the server.
 */
package com.fennozo.ematchbizdriver.service;

import android.net.Uri;

import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;

import java.io.File;
import java.util.Map;

public class PhotoService {
	
	private static final String WEB_SERVICE_NAME = "PhotoWebService";
	
	public static final String PHOTO_SERVLET_URL = "ShowImageServlet.do";
	public static final String PHOTO_TYPE_ANDROID = "ANDROID";
	public static final String PHOTO_KIND_USER_HEAD = "UH";
	
	public static Uri getPhotoById(String kind, String id, String picModTime) {
		Uri uri;
		File file = PhotoService.getLocalFileByPhotoKind(kind, id, picModTime);
		// A cached file skips the remote call entirely.
		if(file!=null && file.exists()){
			uri = Uri.fromFile(file);
		}else{
			String methodName = "getPhotoById";
			Map<Object, Object> map = BaseService.getMap();
			map.put("token", AuthManager.getUserAuthToken());
			map.put("kind", kind);
			map.put("type", PHOTO_TYPE_ANDROID);
			// The id is passed through AuthManager.getEncrypt before it is sent.
			map.put("id", AuthManager.getEncrypt(id));
			String streamResult = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
			// A reply of 100 characters or fewer counts as no photo and yields null. Otherwise the
			// reply goes to toGetUri together with the cache file, which may be null.
			if(streamResult!=null && streamResult.length()>100){
				uri = BaseService.toGetUri(file, streamResult);
			}else{
				uri = null;
			}
		}
		return uri;
	}
	
	/**
	 * For kind "UH", id 42 maps to head42.png under userHeadCache; any other kind returns null.
	 */
	private static File getLocalFileByPhotoKind(String kind, String id, String picModTime) {
		File file = null;
		if(PHOTO_KIND_USER_HEAD.equals(kind)){
			// 用户头像文件夹
			file = new File(EmatchBizDriverUtil.userHeadCache, "head" + id + ".png");
		} 
		return file;
	}

}
