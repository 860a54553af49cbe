/*
 * Fetches exchange rates over the network on a background thread and keeps a single cache file of
 * the last good reply. getRateListFromNet POSTs an XML request built from the RateSettingInfo,
 * parses the reply with XMLUitls, stores the result in infos and reports it to the listener. When
 * the list is non-empty it also hands the raw reply to saveToFile, which writes external storage
 * er/1.xml; getRateListFromLocal parses that same file back. The listener must be set before a
 * fetch completes, because a fetch without a listener neither reports nor caches.
 */
package com.meltevan.playcore.player.exchangerate.services;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo;
import com.meltevan.playcore.player.exchangerate.utils.HttpUtils;
import com.meltevan.playcore.player.exchangerate.utils.StringUtils;
import com.meltevan.playcore.player.exchangerate.utils.XMLUitls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 获取汇率的管理类，各项汇率数值的获取及更新
 *
 */

public class RateManager {
    private static String TAG = "RateManager";
    //汇率信息类
    List<RateInfo> infos;
    //设置信息类
    RateSettingInfo settingInfo;
    /**
     * Read on the worker thread when the reply arrives, so whichever listener is set at that
     * moment gets the callback. With none set, the parsed list is only kept in infos and nothing
     * is saved.
     */
    private RateInfosListenner listenner;

    /**
     * The settings supply the URL, protocol number and group id used by every request from this
     * instance.
     */
    public RateManager (RateSettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    /**
     * 添加一个接口点的监听
     */
    public void setRateInfosListenner(RateInfosListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Both callbacks run on the thread started by getRateListFromNet, not on the caller's thread.
     */
    public interface RateInfosListenner {
        void onSuccess(List<RateInfo> rateInfos);

        void onFail();
    }

    /**
     * 从网络获取汇率
     */
    public void getRateListFromNet(String mCurrentTime) {
        Log.i(TAG, "------getRateListFromNet()--------");
        final String url = settingInfo.getUrl();
        // With protocol number 3, group 12 and time T, the body is <xml><p v='3'/><er g='12'
        // dt='T' /></xml>.
        final String params = "<xml><p v='" + settingInfo.getProtolcolNo() + "'/><er g='" + settingInfo.getGroupId() + "' dt='" + mCurrentTime + "' /></xml>";
        new Thread(new Runnable() {
            InputStream is;

            @Override
            public void run() {
                is = HttpUtils.sendPostMessage(url, params, "utf-16le");
                // The reply is decoded as utf-16le, the same encoding used for the request.
                String xml = StringUtils.getStreamString(is, "utf-16le");
                // A null or empty reply ends the thread without calling either callback, so the
                // listener hears nothing for that request.
                if (!TextUtils.isEmpty(xml)) {
                    // The decoded text is turned back into bytes with the platform default
                    // charset, which is UTF-8 on Android, matching the utf-8 the parser is told to
                    // expect.
                    ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xml.getBytes());
                    // The field is replaced on every non-empty reply, and may become null or a
                    // partial list if parsing stops early.
                    infos = XMLUitls.pareInputStream(tInputStringStream, "utf-8");
                    if (listenner != null) {
                        // A reply without entries is a failure, and the cache keeps its last list.
                        if (infos == null || infos.isEmpty()) {
                            listenner.onFail();
                        } else {
                            listenner.onSuccess(infos);
                            // Only the raw reply text is cached, not the parsed list, so a local
                            // read must parse it again.
                            saveToFile(xml);
                        }
                    }
                }

            }
        }).start();
    }


    /**
     * 从本地获取之前缓存的汇率数据
     */

    public static List<RateInfo> getRateListFromLocal() {
        Log.i(TAG, "------getRateListFromLocal()--------");
        List<RateInfo> infos = null;
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "er";
        // Same path that saveToFile writes, so the two must be changed together.
        File cache = new File(path + File.separator + 1 + ".xml");
        if (cache.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(cache);
                infos = XMLUitls.pareInputStream(inputStream, "utf-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Null when no cache file exists or the parser could not be given the stream.
        return infos;

    }
    /**
     * 保存汇率到本地
     */
    public static void saveToFile(final String xml) {
        Log.i(TAG, "------savetofile()--------");
        // Writing happens on its own thread, so this method returns before the file is written; a
        // local read made right after may still see the previous content.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String path = Environment.getExternalStorageDirectory().toString() + File.separator + "er";
                File cacheDir = new File(path);
                File prent = cacheDir.getParentFile();
                // A null reply returns before any directory is created or the file is touched.
                if (xml == null) return;
                // The parent of er is created first and then er itself, so the file can be created
                // on a fresh storage.
                if (!prent.exists()) {
                    prent.mkdirs();
                }
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                File cache = new File(path + File.separator + 1 + ".xml");
                if (!cache.exists()) {
                    try {
                        // A failure here is only logged; the FileWriter below still tries to open
                        // the file.
                        cache.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileWriter fwriter = null;
                try {
                    Log.i("saveToFile:", "---保存缓存文件，文件名:" + cache.getName() + "---");
                    // Opened without append, so the file is truncated and ends up holding only the
                    // latest reply.
                    fwriter = new FileWriter(cache);
                    fwriter.write(xml);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Flush and close run in finally so the writer is released even when write
                    // throws.
                    try {
                        if (fwriter != null) {
                            fwriter.flush();
                            fwriter.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }
}
