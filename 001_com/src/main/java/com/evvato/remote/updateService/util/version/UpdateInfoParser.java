/*
 * Turns an XML update list into UpdateItem objects with a pull parser. Each item element starts a
 * new object, and the version_url, version_number and version_md5 elements fill it from their
 * text. The closing item tag adds the object to the list. The list is made on the start-document
 * event, so XML holding no items still yields an empty list, not null.
 */
package com.evvato.remote.updateService.util.version;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateInfoParser {
    /**
     * Read IOExceptions are wrapped into XmlPullParserException, so callers handle one exception
     * type; items come back in document order.
     */
    public List<UpdateItem> parse(InputStream in) throws XmlPullParserException {
        List<UpdateItem> items = null;
        UpdateItem item = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "utf-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    items = new ArrayList<UpdateItem>();
                    break;
                case XmlPullParser.START_TAG:
                    // Tags are matched by name only, with no depth check, so an element named item
                    // anywhere in the document starts a new object.
                    if (parser.getName().equals("item")) {
                        item = new UpdateItem();
                    } else if (parser.getName().equals("version_url")) {
                        try {
                            // Advancing here moves onto the element's text so getText can read it;
                            // the loop's own next() then skips past that event, and the element's
                            // end tag is handled on the following pass.
                            eventType = parser.next();
                        } catch (IOException e) {
                            throw new XmlPullParserException(e.toString(), parser, e);
                        }
                        item.setVersionUrl(parser.getText());
                    } else if (parser.getName().equals("version_number")) {
                        try {
                            eventType = parser.next();
                        } catch (IOException e) {
                            throw new XmlPullParserException(e.toString(), parser, e);
                        }
                        item.setVersionNumber(parser.getText());
                    } else if (parser.getName().equals("version_md5")) {
                        try {
                            eventType = parser.next();
                        } catch (IOException e) {
                            throw new XmlPullParserException(e.toString(), parser, e);
                        }
                        item.setVersionMd5(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("item")) {
                        // An item is added only when its closing tag is seen; any of the three
                        // fields that never appeared inside it stay null.
                        items.add(item);
                        item = null;
                    }
                    break;
            }
            try {
                eventType = parser.next();
            } catch (IOException e) {
                // A stream that fails fails the parse, rather than leaving eventType as it was.
                throw new XmlPullParserException(e.toString(), parser, e);
            }
        }
        return items;
    }
}
