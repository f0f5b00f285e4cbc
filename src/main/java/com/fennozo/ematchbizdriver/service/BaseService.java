/*
 * Shared plumbing for the web service classes. getMap gives an ordered parameter map, and
 * toSendBaseService sends it as one SOAP 1.1 call and returns the reply as text or null. Two file
 * helpers write decoded Base64 data to a file or copy a file.
 */
package com.fennozo.ematchbizdriver.service;

import android.net.Uri;
import android.util.Log;

import com.brinorix.decoder.BASE64Decoder;
import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;
import com.fennozo.ematchbizdriver.util.FileUtil;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * 抽象共用类
 *
 */
public class BaseService {
	/**
	 * 返回一个有序的Map集合
	 * 得到的是LinkedHashMap集合
	 * @return
	 */
	public static Map<Object, Object> getMap()
	{
		// LinkedHashMap keeps insertion order, so the request lists parameters in the order
		// callers put them.
		Map<Object, Object> paraMap = new LinkedHashMap<Object, Object>();			
		return paraMap;					
	}
	/**
	 *  
	 * @param webServiceName:webService类名
	 * @param methodName:方法名
	 * @param paraMap:参数
	 * @return:结果;null表示超时或响应为空
	 */
	public static String toSendBaseService(String webServiceName, String methodName, Map<Object, Object> paraMap){		
		// The endpoint is the shared base URL with the service class name appended, e.g. the base
		// followed by "BizDriverWebService".
		String URL = EmatchBizDriverUtil.WS_BASE_URL + webServiceName;
		Log.i("URL", URL);
		String soapActionStr = "http://service.ematchws.fennozo.com/" + methodName;
		SoapObject request = new SoapObject("http://service.ematchws.fennozo.com", methodName);
		
		if (paraMap != null) {
			Set<Object> kset = paraMap.keySet();
			Iterator<Object> kit = kset.iterator();
			while (kit.hasNext()) {
				Object k = kit.next();
				// A null value is sent as an empty string, and every other value as its toString
				// text.
				request.addProperty(k.toString(), paraMap.get(k) == null?"":paraMap.get(k).toString());
			}
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;

		// Thirty second timeout, given in milliseconds.
		MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(URL, 30*1000);
		androidHttpTransport.debug = true;

		try {
			androidHttpTransport.call(soapActionStr, envelope);
			// An empty response and any exception, timeouts and faults included, both give null,
			// so callers can't tell them apart.
			if (envelope.getResponse()!= null) {
                Object result = envelope.getResponse();
                System.out.print(result.toString());
                return result.toString();
            } else {
            	System.err.println("请求响应为空");
                return null;
            }
		
		} catch (Exception e) {	
			
			System.err.println("请求响应超时异常Base:" + e.toString());	
			return null;
		} 
	
	}

    /**
	 * 将图片的Base64字符串解码后写入本地文件
	 * @param localFile 本地新建文件，地址
	 * @param objectStr 图片的byte的字符串
	 * @return 本地文件目录对应的URL
	 */
	public static Uri toGetUri(File localFile,String objectStr) {
		Uri uri = null;
		try {
			// Empty data writes nothing, but a file already at this path still yields a Uri.
			if(!ValidateUtil.isEmpty(objectStr)){
				BASE64Decoder decoder = new BASE64Decoder();
				byte[] bt = decoder.decodeBuffer(objectStr);
			  // 写入新建文件
				FileUtil.writeBytes(localFile.getPath(), bt);
			}
			// The Uri stays null when the file is missing or any step throws.
			if (localFile.exists()) {
				
				uri = Uri.fromFile(localFile);
			} 
		} 
		catch (Exception e) {
			
			e.printStackTrace();
		}
		return uri;
	}
	/**
	 * 备份文件到新建文件
	 * @param filepathin 原文件
	 * @param filepathout 输出文件
	 * @return true则操作成功，false失败
	 */
	public static boolean toNewFile(String filepathin, String filepathout){
		boolean retbool = false;
		File filein = new File(filepathin);
		File fileou = new File(filepathout);
		// 内存和硬盘交互的流
		try (FileInputStream fis = new FileInputStream(filein);
		        FileOutputStream fos = new FileOutputStream(fileou)) {
		        // 缓存流
		        BufferedInputStream bis = new BufferedInputStream(fis);
		        BufferedOutputStream bos = new BufferedOutputStream(fos);
		        // The buffer is sized to the whole input file and filled by one read; an empty
		        // file writes nothing and still returns true.
		        byte[] buffer = new byte[(int)filein.length()];
		        int len = bis.read(buffer);
		        if(len!=-1){
		        	bos.write(buffer,0,len);
		        }
		        // bos is flushed here, so its buffered bytes reach fos before fos is closed.
		        bos.flush();
		        // True only when both streams opened and nothing threw; a missing input file gives
		        // false.
		        retbool = true;
		}catch(Exception e){
			e.printStackTrace();
			
		}
		return retbool;
	}
}
