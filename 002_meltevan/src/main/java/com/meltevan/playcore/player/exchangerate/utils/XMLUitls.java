/*
 * Turns an exchange-rate XML stream into a list of RateInfo using Android's pull parser. An ER
 * start tag begins a new record, the known child tags copy their text into it, and the ER end tag
 * appends it to the list. The list itself is created when the parser reports the document start.
 */
package com.meltevan.playcore.player.exchangerate.utils;

import android.util.Log;
import android.util.Xml;

import com.meltevan.playcore.player.exchangerate.infos.RateInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * XMl解析工具
 *
 */

public class XMLUitls {
    private static String TAG = "XMLUitls";
    /**
     * Builds one RateInfo for each ER element. If an exception occurs, the exception is caught and
     * the list is returned with the records gathered up to that point, or null when the input could
     * not be set.
     */
    public static List<RateInfo> pareInputStream(InputStream is, String inputEncoding) {
        Log.i(TAG, "---pareInputStream-------");
        RateInfo rateInfo = null;
        String preTime = "1971-01-01 00:00:00";
        List<RateInfo> infoList = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(is, inputEncoding);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The parser reports START_DOCUMENT first after setInput, so the list
                        // exists before any ER is seen.
                        infoList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        final String name = parser.getName();
                        if ("Exchange_Rate".equals(name)) {
                            String time = parser.getAttributeValue(null, "dt");
                            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            preTime = time != null ? time : preTime;
                        } else if ("Remark".equals(name)) {
                        } else if ("ER".equals(name)) {
                            // A new ER start discards any record not yet closed.
                            rateInfo = new RateInfo();
                        } else if ("Name".equals(name)) {
                            // A child tag outside any ER finds rateInfo null and throws
                            // NullPointerException, which stops the loop. nextText also moves the
                            // parser onto the child's end tag, so that end tag never reaches the
                            // END_TAG case.
                            rateInfo.setName(parser.nextText());
                        } else if ("BuyingRate".equals(name)) {
                            rateInfo.setBuyingRate(parser.nextText());
                        } else if ("BuyingPrice".equals(name)) {
                            rateInfo.setBuyingPrice(parser.nextText());
                        } else if ("SellingRate".equals(name)) {
                            rateInfo.setSellingRate(parser.nextText());
                        } else if ("SellingPrice".equals(name)) {
                            rateInfo.setSellingPrice(parser.nextText());
                        } else if ("DiscountRate".equals(name)) {
                            // The DiscountRate element's text is stored through setDiscountPrice.
                            rateInfo.setDiscountPrice(parser.nextText());
                        } else if ("PublishTime".equals(name)) {
                            rateInfo.setPublishTime(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("ER".equals(parser.getName())) {
                            // Only a closing ER adds a record, so a record whose end tag is
                            // missing is left out.
                            infoList.add(rateInfo);
                            rateInfo = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs 0 when setInput failed and the list was never created.
        Log.i(TAG,"-------infoList.size()-----------"+(infoList == null ? 0 : infoList.size()));
        return infoList;
    }
}
