package com.evvato.remote.screenshot;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The screenshot reply body, written as StatusXmlBuilder writes the device info: GBK XML ending in
 * a NUL, here holding the picture as base64 JPEG.
 */
public class ScreenshotEncoder {

    public static byte[] encode(Bitmap bitmap) throws ParserConfigurationException, TransformerException, IOException {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = dom.createElement("root");
        Element screenshot = dom.createElement("screenshot");
        // A capture that failed gives an empty element.
        if (bitmap != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            screenshot.setAttribute("width", bitmap.getWidth() + "");
            screenshot.setAttribute("height", bitmap.getHeight() + "");
            screenshot.setAttribute("format", "jpg");
            screenshot.setTextContent(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
        root.appendChild(screenshot);
        dom.appendChild(root);

        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "GBK");
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        StringWriter writer = new StringWriter();
        t.transform(new DOMSource(dom), new StreamResult(writer));
        return (writer.toString() + "\u0000").getBytes("GBK");
    }
}
