package com.evvato.remote;

import android.content.Context;

import com.example.monitor.R;
import com.meltevan.preference.PreferenceStore;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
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

public class StatusXmlBuilder {
    public static byte[] build(Context context, int screenWidth, int screenHeight, double brightness, double volume, String shutdownTime,
                                   String onTime, String version, String cpuRate, String signal, String memory,String netType,String screenOritentation)
            throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.newDocument();


        Element e = dom.createElement("root");
        //创建第一层元素
        Element screen = dom.createElement("screen");
        screen.setAttribute("Width", screenWidth + "");
        screen.setAttribute("Height", screenHeight + "");
        e.appendChild(screen);

        //创建第二层元素
        Element screenbrightness = dom.createElement("brightness");
        screenbrightness.setAttribute("value", brightness + "");
        e.appendChild(screenbrightness);

        Element playervolumn = dom.createElement("volumn");
        playervolumn.setAttribute("value", volume + "");
        e.appendChild(playervolumn);

        Element shutdowntime = dom.createElement("shutdowntime");
        shutdowntime.setAttribute("value", shutdownTime);
        e.appendChild(shutdowntime);

        Element powerontime = dom.createElement("powerontime");
        powerontime.setAttribute("value", onTime);
        e.appendChild(powerontime);

        Element versionInfo = dom.createElement("version");
        versionInfo.setAttribute("value", version);
        e.appendChild(versionInfo);


        Element runtimeInfo = dom.createElement("items");
        //创建第三层元素
        Element item1 = dom.createElement("item");
        item1.setAttribute("key", context.getString(R.string.cpu_utilization));
        item1.setAttribute("value", cpuRate);

        Element item2 = dom.createElement("item");
        item2.setAttribute("key", context.getString(R.string.signal_strength));
        item2.setAttribute("value", signal);

        Element item3 = dom.createElement("item");
        item3.setAttribute("key", context.getString(R.string.internal_memory));
        item3.setAttribute("value", memory);

        runtimeInfo.appendChild(item1);
        runtimeInfo.appendChild(item2);
        runtimeInfo.appendChild(item3);

        Element networktype = dom.createElement("networktype");
        networktype.setAttribute("value", netType+"");
        e.appendChild(networktype);

        Element screenOri = dom.createElement("screenOrientation");
        screenOri.setAttribute("value", screenOritentation+"");
        e.appendChild(screenOri);

        Element item4 = dom.createElement("item");
        String installationAddress = PreferenceStore.getValue(context, "installation_address");
        item4.setAttribute("key", context.getString(R.string.installation_address));
        item4.setAttribute("value", installationAddress);
        runtimeInfo.appendChild(item4);

        Element item5 = dom.createElement("item");
        String ownCity = PreferenceStore.getValue(context, "own_city");
        item5.setAttribute("key", context.getString(R.string.own_city));
        item5.setAttribute("value", ownCity);
        runtimeInfo.appendChild(item5);

        Element item6 = dom.createElement("item");
        String cameraNumber = PreferenceStore.getValue(context, "camera_number");
        item6.setAttribute("key", context.getString(R.string.camera_number));
        item6.setAttribute("value", cameraNumber);
        runtimeInfo.appendChild(item6);

        e.appendChild(runtimeInfo);
        dom.appendChild(e);

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer t = tf.newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "GBK");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

        StringWriter writer = new StringWriter();
        t.transform(new DOMSource(dom), new StreamResult(writer));

        try {
            return (writer.toString() + "\u0000").getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return new byte[]{};
        }
    }
}
