package com.meltevan.playcore.iplayer;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ArgumentsXML {
	/**
	 * 被调用时，解析器指针应该指向一个开始标签，例：<arguments attr="aaa">
	 * 解析完成后，解析器指针指向下一个标签
	 * @param xpp
	 * @throws XmlPullParserException, IOException
	 */
	public static Arguments parse(XmlPullParser xpp) throws XmlPullParserException, IOException{
		Arguments arguments = new Arguments();
		arguments.setName(xpp.getName());
		arguments.setValue(xpp.getText());
		
		int attrNum = xpp.getAttributeCount();
		// Copies every attribute of the current start tag first, because after next() the
		// attribute accessors describe the new event.
		for(int i = 0; i < attrNum; i++){
			arguments.setAttribute(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}
		// Every child element up to this element's end tag is parsed recursively and attached in
		// order. The parser is left on the end tag.
		int event;
		while((event = xpp.next()) != XmlPullParser.END_TAG){
			if(event == XmlPullParser.START_TAG){
				arguments.addChildNode(parse(xpp));
			}
		}
		return arguments;
	}
}
