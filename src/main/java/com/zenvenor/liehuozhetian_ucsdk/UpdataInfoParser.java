/*
 * Walks the XML stream once, copying the text of each version, description and url element into a
 * new UpdataInfo. Each url is keyed by its id attribute. Other tags are ignored, and a repeated
 * tag overwrites the earlier value.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * 解析服务器返回的更新信息xml
 */
public class UpdataInfoParser {
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		UpdataInfo info = new UpdataInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					// nextText reads the element's text and leaves the parser on its END_TAG,
					// which the parser.next() call at the end of the loop then moves past.
					info.setVersion(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					// A url element without an id attribute yields a null key, which HashMap
					// stores like any other key.
					String id = parser.getAttributeValue(null, "id");
					info.setUrl(id, parser.nextText());
				}
				break;
			}
			type = parser.next();
		}
		// An empty document still returns an UpdataInfo, with null version and description.
		return info;
	}
}
