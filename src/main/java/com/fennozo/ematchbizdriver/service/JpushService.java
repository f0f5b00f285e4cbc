/*
 * Fetches the push alias and tags stored for a driver and reads them from the XML reply.
 * getJpushInfo asks the service with kind "DRIVER", and getJpushInfoFromXml walks the reply with a
 * pull parser.
 */
package com.fennozo.ematchbizdriver.service;

import android.util.Xml;

import com.fennozo.ematchbizdriver.mode.JPushInfo;
import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * JPush信息Service
 * 
 */
public class JpushService {
	private static final String WEB_SERVICE_NAME = "JPushInfoWebService";
	private static final String KIND = "DRIVER";

	public static JPushInfo getJpushInfo(String uid) {
		String methodName = "getJPushInfoById";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("kindid", uid);
		// kindid carries the uid, and kind limits the lookup to driver records.
		map.put("kind", KIND);
		String response = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
		return getJpushInfoFromXml(response);
	}

	private static JPushInfo getJpushInfoFromXml(String xml) {
		JPushInfo jpushInfo = new JPushInfo();
		XmlPullParser pullParser = Xml.newPullParser();
		// Any parse error is printed and the object built so far is returned, so a failed call
		// yields a JPushInfo with only the fields set before the error, possibly none.
		try {
			pullParser.setInput(StringUtils.String2InputStream(xml), "UTF-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if ("jptags".equals(pullParser.getName())) {
						Set<String> tagset = new HashSet<String>();
						String tagstrXml = pullParser.nextText();
						// Tags come as one ";"-separated string: "a;b;a" gives the set {a, b}, and
						// an empty text gives one empty tag.
						String[] tags = tagstrXml.split(";");
						for (String tag : tags) {
							tagset.add(tag);
						}
						jpushInfo.setTags(tagset);
					}
					if ("jpalias".equals(pullParser.getName())) {
						String alias = pullParser.nextText();
						jpushInfo.setAlias(alias);
					}
					break;
				}
				// nextText leaves the parser on the end tag, so next moves past it.
				eventCode = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jpushInfo;
	}
}
