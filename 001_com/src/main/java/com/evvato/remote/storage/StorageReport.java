package com.evvato.remote.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evvato.filetransfer.aidl.FileTransferMessage;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;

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
 * The file list reply: the storage of the system and the SD card, and the net service's transfer
 * list, as GBK XML ending in a NUL (the form of StatusXmlBuilder).
 */
public class StorageReport {

    private static long systemTotal;
    private static long systemFree;
    private static long sdcardTotal;
    private static long sdcardFree;

    public static void updateSystemStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        systemTotal = statFs.getTotalBytes();
        systemFree = statFs.getAvailableBytes();
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void updateSdcardStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        sdcardTotal = statFs.getTotalBytes();
        sdcardFree = statFs.getAvailableBytes();
    }

    public static byte[] buildDownloadXml(List<FileTransferMessage> transfers)
            throws ParserConfigurationException, TransformerException {
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = dom.createElement("root");
        root.appendChild(storage(dom, "system", systemTotal, systemFree));
        root.appendChild(storage(dom, "sdcard", sdcardTotal, sdcardFree));

        Element files = dom.createElement("files");
        for (FileTransferMessage transfer : transfers) {
            Element file = dom.createElement("file");
            file.setAttribute("name", transfer.getFileName());
            file.setAttribute("path", transfer.getLocalFilePath());
            file.setAttribute("state", transfer.getState() + "");
            file.setAttribute("complete", transfer.getCompleteLength() + "");
            file.setAttribute("length", transfer.getFileLength() + "");
            file.setAttribute("download", transfer.isDownload() + "");
            files.appendChild(file);
        }
        root.appendChild(files);
        dom.appendChild(root);

        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "GBK");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        StringWriter writer = new StringWriter();
        t.transform(new DOMSource(dom), new StreamResult(writer));
        return (writer.toString() + "\u0000").getBytes(Charset.forName("GBK"));
    }

    private static Element storage(Document dom, String name, long total, long free) {
        Element element = dom.createElement(name);
        element.setAttribute("total", total + "");
        element.setAttribute("free", free + "");
        return element;
    }
}
