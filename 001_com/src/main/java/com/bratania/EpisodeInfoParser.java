/*
 * Builds an EpisodeInfo from an XML string by stepping through pull-parser events until the
 * document ends. Only start tags named epi are acted on: each known attribute of such a tag is
 * copied into the matching setter. All other tags, text and CDATA sections are passed over.
 */
package com.bratania;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpisodeInfoParser {

    /**
     * A null xml fails in the StringReader constructor with NullPointerException, and malformed
     * XML surfaces as XmlPullParserException from next().
     */
    public static EpisodeInfo parse(String xml) throws XmlPullParserException{
        XmlPullParser parser= Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event=parser.getEventType();
        // Stays null when the document has no epi tag, so callers must handle a null result.
        EpisodeInfo info=null;
        while(event!=XmlPullParser.END_DOCUMENT){  //直到文档结束
            switch(event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if(parser.getName().equals("epi")){
                        // A later epi tag builds a new object and replaces the earlier one, so the
                        // last epi tag in the document wins.
                        info=new EpisodeInfo();
                        for(int i=0;i<parser.getAttributeCount();i++){  //得到epi标签的所有属性的个数
                            String key=parser.getAttributeName(i);  //根据角标得到某个属性的key
                            // Attribute names are matched case-sensitively, and attributes with
                            // any other name are ignored.
                            if("oinfo".equals(key)){    //判断属性,给实体类赋值
                                info.setOinfo(parser.getAttributeValue(i)); //根据角标得到属性值
                            }else if("ownerphoneno".equals(key)){
                                info.setOwnerPhoneNo(parser.getAttributeValue(i));
                            }else if("debutyscreentype".equals(key)){
                                info.setDebutScreenType(parser.getAttributeValue(i));
                            }else if("debutyscreenangle".equals(key)){
                                info.setDebutScreenAngle(parser.getAttributeValue(i));
                            } else if ("peerServerIp".equals(key)) {
                                info.setPeerServerIp(parser.getAttributeValue(i));
                            } else if ("peerServerPort".equals(key)) {
                                info.setPeerServerPort(parser.getAttributeValue(i));
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
                case XmlPullParser.CDSECT:
                    break;
            }
            // An IOException here is printed rather than thrown, so only XmlPullParserException
            // reaches the caller.
            try {
                event=parser.next();
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
        return info;
    }
}
