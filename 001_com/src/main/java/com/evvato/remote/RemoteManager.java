package com.evvato.remote;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.example.monitor.InitMainActivity;
import com.bratania.EpisodeInfo;
import com.bratania.EpisodeInfoParser;
import com.bratania.NetworkChecker;
import com.control.protocol.packet.ControlPack;
import com.transfer.http.HttpHelper;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.netlogic.aidl.NetServiceClient;
import com.evvato.remote.screenshot.ScreenshotEncoder;
import com.evvato.remote.screenshot.ScreenshotSender;
import com.evvato.remote.storage.StorageReport;
import com.evvato.remote.log.LogZipper;
import com.evvato.winallplayer.AppContext;

import device.info.DeviceUtils;

import net.http.callback.Callbacks.RequestCallback;
import net.http.callback.Callbacks.TaskCancelledException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 远控
 */
public final class RemoteManager {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("RemoteManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    // 在日志目录下寻找以日期命名的子目录 如果当前日期不存在向前递推
    private static String findDatedDirectory(Date date, int day) {
        String gasketsPath = StoragePaths.getGasketSubdir();
        String datedPath = gasketsPath + "/" + RemoteManager.dateFormat.format(date);

        if (new File(datedPath).exists()) {
            return datedPath;
        }
        // 最多向前递推4天
        if (day >= 4) {
            return StoragePaths.getGasketSubdir();
        }
        return findDatedDirectory(new Date(date.getTime() - 1000 * 60 * 60 * 24), ++day);
    }

    private static void sendRestartBroadcast(Context context) {
        Intent event = new Intent("com.customs.broadcast.restart");
        context.sendBroadcast(event, "com.permission.MyBroadcast");
    }

    /**
     * 设置Control服务器的通讯ip和端口port
     */
    public static void setPeerServerAddress(Context context, String ip, String port) {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return;
        }

        String niis_ip = PreferenceStore.getValue(context, "niis_ip");
        String niis_port = PreferenceStore.getValue(context, "niis_port");

        if (ip.equals(niis_ip) && port.equals(niis_port)) {
            Log.d("RemoveManager", "setPeerServerIPAndPort: 服务器IP与端口都相同");
            return;
        }
        // 保存peerServer ip和端口
        PreferenceStore.setValue(context, "peerServerIp", niis_ip);
        PreferenceStore.setValue(context, "peerServerPort", niis_port);
        // 保存niis IP和端口
        PreferenceStore.setValue(context, "niis_ip", ip);
        PreferenceStore.setValue(context, "niis_port", port);

        sendRestartBroadcast(context);
    }

    /**
     * 控制端，phone，发来的截屏命令
     */
    public static void sendScreenshot(Context context, List<byte[]> listByte, int contextId) {
        Log.d("RemoteManager", "截屏上传: ------------ptrContext=" + contextId);
        if (listByte == null || listByte.size() <= 0) {
            return;
        }
        // 包头
        final ControlPack packet = new ControlPack();
        packet.getHead().setChildCode(contextId);
        packet.getHead().setContextId(contextId);
        packet.setProtocol((short) 0x116);// 这里的116为协议头的id

        // 设置命令字
        packet.setCommand((short) 0x000D);// 设置命令字
        // 包体
        packet.addBody(listByte.get(2));
        packet.addBody(new byte[2]);
        packet.addBody(listByte.get(0));
        handler.post(() -> {
            try {
                packet.addBody(ScreenshotEncoder.encode(AppContext.getBoard().getScreenShot(AppContext.getInstance().getScreenSize()[0], AppContext.getInstance().getScreenSize()[1])));
                byte[] content = packet.toBytes();
                ScreenshotSender.sendScreenshot(content);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /***
     * Describe:客户端主动去询问(取下外网WiFi和拔掉人脸模块)
     */
    public static void sendFaceOrWifiInfo(Context context, List<byte[]> listByte, int portNumber, short shortCommand) {
        Log.d("RemoteFaceWifi", "sendCilentFaceOrWifiInfoToServer: ------------接收到的命令=" + shortCommand);
        if (null == listByte || listByte.size() <= 0) return;

        final ControlPack packet = new ControlPack();
        packet.getHead().setChildCode(0x02); // 设置子程序
        packet.setProtocol((short) 0x116);// 这里的116为协议头的id

        packet.setCommand(shortCommand); // 设置命令字
        packet.addBody(listByte.get(2));
        packet.addBody(listByte.get(1));
        packet.addBody(listByte.get(0));

        if (shortCommand == 0x0137 || shortCommand == 0x013B) {
            packet.addBody(listByte.get(3));
            packet.addBody(listByte.get(4));
        }

        try {
            byte[] content = packet.toBytes();
            Log.d("RemoteFaceWifi", "sendCilentFaceOrWifiInfoToServer: -------------发送的数据GBK" + new String(content, "GBK"));
            NetServiceClient.getInstance().sendRequest(content, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static int retryCount = 0;
    static Timer retryTimer;

    /**
     * 自动升级固件
     */
    public static void downloadFirmware(String url, String savePath) {
        // 先下载MD5
        HttpHelper.getInstance().request(url + ".md5", savePath + ".md5", "GET", new Md5DownloadCallback(url, savePath));
    }

    static class RetryDownloadTask extends TimerTask {
        private String url;
        private String savePath;
        private RequestCallback<File> callback;

        public RetryDownloadTask(String url, String savePath, RequestCallback<File> callback) {
            this.url = url;
            this.savePath = savePath;
            this.callback = callback;
        }

        @Override
        public void run() {
            Log.i("RemoteManager", "升级包重新下载---try:" + retryCount + "次");
            HttpHelper.getInstance().request(url, savePath, "POST", callback);
        }
    }

    /**
     * 控制端，phone，发来的获取板子信息
     */
    public static void sendDeviceInfo(Context context, List<byte[]> listByte, int contextId) {
        if (listByte != null && listByte.size() > 0) {
            ControlPack packet = new ControlPack();
            packet.getHead().setChildCode(contextId);
            packet.getHead().setContextId(contextId);
            packet.setProtocol((short) 0x116);// 这里的116为协议头的id

            packet.setCommand((short) 0x0009);// 设置命令字

            packet.addBody(listByte.get(2));
            packet.addBody(new byte[2]);
            packet.addBody(listByte.get(0));

            int w = getScreenSize(context)[0];
            int h = getScreenSize(context)[1];
            byte[] content = null;
            double bl = getBrightness(context) / 255d;
            double volume = getVolumeRange(context)[0] / 15d;
            String softVersion = getAppVersion(context);
            String deviceModel = Build.DEVICE;
            String cpuRate;
            if ("rk3288".equals(deviceModel)) {
                cpuRate = "";
            } else {
                cpuRate = getCpuUsage();
            }
            String signal = getCellSignal(context);
            String memory = getStorageUsage();
            String netState = NetworkChecker.getNetworkState(context);
            String src = getOrientation(context);
            try {
                content = StatusXmlBuilder.build(context, w, h, bl, volume, "00:00:00", "00:00:00",
                        softVersion,
                        cpuRate,
                        signal,
                        memory,
                        netState,
                        src);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            packet.addBody(content);
            try {
                byte[] bytes = packet.toBytes();
                NetServiceClient.getInstance().sendRequest(bytes, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取屏幕的宽高
     */
    public static int[] getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }


    public static int getBrightness(Context context) {
        return AppContext.getBoard().getBrightness();
    }

    /**
     * 获取当前音量,方法返回一个数组,第一个是当前值
     */

    public static int[] getVolumeRange(Context context) {
        return AppContext.getBoard().getVolumeInTenMax(context);
    }


    /**
     * 获取当前系统程序版本号
     */
    public static String getAppVersion(Context context) {
        String versionName = "0.0.0.0";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getCpuUsage() {
        return DeviceUtils.getCpuUsage();
    }

    public static String getStorageUsage() {

        try {
            return DeviceUtils.getStorageUsage();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCellSignal(Context context) {
        try {
            return DeviceUtils.getCellSignal(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取方向
     */
    public static String getOrientation(Context ctx) {
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "0";
        } else {
            return "1";
        }
    }

    public static void updateMonitor(Context context, String path) {
        if (path == null) {
            path = "upgrade/Monitor.apk";
        }
        String savePath = StoragePaths.getUpgradeDir() + "/" + "Monitor.apk";
        downloadUpgradePackage(context, path, savePath);
    }

    private static void downloadUpgradePackage(Context context, String url, String savePath) {

        //先取消任务
        FileTransferManager.getInstance().cancel(url, savePath);

        File apkFile = new File(savePath);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        FileTransferManager.getInstance().register(url, savePath, new TransferCallback() {
            @Override
            public void onTransferUpdate(int status, String fileUrl, String filePath, long current, long total, boolean isDelete, boolean isSuccess) {
                if (status == 100003 || status == 100005) {
                    Log.i("localFilePath", "升级包，已经下载完成......." + savePath);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SilentInstaller.installSilently(savePath);
                    } else {
                        SilentInstaller.runPmInstall(savePath);
                    }
                }
            }
        });
    }

    /**
     * 上传文件列表,根据下载模块的结果来获取
     */
    public static void sendFileList(Context context, List<byte[]> listByte, int contextId) {
        StorageReport.updateSystemStorage();
        if (StorageReport.isSdcardMounted()) {
            StorageReport.updateSdcardStorage(context);
        }

        if (listByte == null || listByte.size() <= 0) {
            return;
        }

        final ControlPack packet = new ControlPack();
        packet.getHead().setChildCode(contextId);
        packet.getHead().setContextId(contextId);
        packet.setProtocol((short) 0x116);// 这里的116为协议头的id

        packet.setCommand((short) 0x0011);// 设置命令字
        packet.addBody(listByte.get(2));
        packet.addBody(new byte[2]);
        packet.addBody(listByte.get(0));
        try {
            packet.addBody(StorageReport.buildDownloadXml(FileTransferManager.getInstance().getTransferList()));
            byte[] content = packet.toBytes();
            NetServiceClient.getInstance().sendRequest(content, null);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传日志文件
     *
     * @param type 0: 日志根目录, 1: 按日期的日志目录
     */
    public static void uploadLog(int type, List<byte[]> listByte, int contextId) {
        String name = PreferenceStore.getValue(AppContext.getInstance(), "niis_ID");
        String uploadFile = StoragePaths.getExternalStorage() + File.separator + name + ".zip";
        String folderpath = null;
        switch (type) {
            case 0:
                folderpath = StoragePaths.getGasketSubdir();
                break;
            case 1:
                folderpath = RemoteManager.findDatedDirectory(new Date(), 0);
                break;
        }
        try {
            LogZipper.zipTxtFiles(folderpath, uploadFile);

            String url = PreferenceStore.getValue(AppContext.getInstance(), "log_server2") + "logfile/upload";
            Log.i("uploadLog", "日志上传接口:" + url);
            if (listByte == null || listByte.size() <= 0) {
                return;
            }
            HttpHelper.getInstance().upload(url, uploadFile, "POST", new RequestCallback<File>() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onSuccess(File file) {
                    ControlPack packet = buildCommandPacket(type, listByte, contextId);
                    try {
                        packet.addBody("2".getBytes("GBK"));
                        NetServiceClient.getInstance().sendRequest(packet.toBytes(), null);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();

                    ControlPack packet = buildCommandPacket(type, listByte, contextId);
                    try {
                        packet.addBody("3".getBytes("GBK"));
                        NetServiceClient.getInstance().sendRequest(packet.toBytes(), null);
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(TaskCancelledException cancelledException) {
                    cancelledException.printStackTrace();
                    ControlPack packet = buildCommandPacket(type, listByte, contextId);
                    try {
                        packet.addBody("1".getBytes("GBK"));
                        NetServiceClient.getInstance().sendRequest(packet.toBytes(), null);
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ControlPack buildCommandPacket(int type, List<byte[]> listByte, int contextId) {
        final ControlPack packet = new ControlPack();
        packet.getHead().setChildCode(contextId);
        packet.getHead().setContextId(contextId);
        packet.setProtocol((short) 0x116);// 这里的116为协议头的id

        packet.setCommand(type == 0 ? (short) 0x00CA : (short) 0x00C9);// 设置命令字
        packet.addBody(listByte.get(2));
        packet.addBody(new byte[2]);
        packet.addBody(listByte.get(0));
        return packet;
    }

    /**
     * 设置亮度
     */

    public static void setBrightness(Context context, int lavel, int minLimit) {
        if (lavel < minLimit) {
            lavel = minLimit;
        }
        AppContext.getBoard().setBrightness(lavel);
    }

    /**
     * 设置音量
     */
    public static void setVolume(Context context, int volume, int minLimit) {
        if (volume < minLimit) {
            volume = minLimit;
        }

        AppContext.getBoard().setVolumeInTenMax(context, volume);
    }

    /**
     * 动态设置分屏的方向和旋转
     * 方向或旋转角度变化且存在副屏时发送重启软件广播
     */
    public static void setDoubleDisplayParam(Context context, List<byte[]> listByte, int contextId) {
        int displayChanged = 0;
        try {
            String msg = new String(listByte.get(3), "GBK");
            EpisodeInfo episodeInfo = EpisodeInfoParser.parse(msg);
            Log.d("kit", "setDoubleDisplayParam: 副屏的方向类型 = " + episodeInfo.getDebutScreenType() + ",方向 = " + (episodeInfo.getDebutScreenType().equals("1") ? "竖屏" : "横屏"));
            Log.d("kit", "setDoubleDisplayParam: 副屏的旋转角度 = " + episodeInfo.getDebutScreenAngle() + ",角度 = ");

            String localDisplayType = PreferenceStore.getValue(context, "second_display_orientation");
            String localDisplayAngle = PreferenceStore.getValue(context, "second_display_rotation");

            if (!episodeInfo.getDebutScreenType().equals(localDisplayType) || !episodeInfo.getDebutScreenAngle().equals(localDisplayAngle)) {
                displayChanged = 1;
            }

            PreferenceStore.setValue(context, "second_display_orientation", episodeInfo.getDebutScreenType());
            PreferenceStore.setValue(context, "second_display_rotation", episodeInfo.getDebutScreenAngle());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        boolean hasSecondDisplay = false;

        DisplayManager displayManager = (DisplayManager) AppContext.getInstance().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            Display[] displays = displayManager.getDisplays();
            if (displays.length > 1) {
                hasSecondDisplay = true;
            }
        }

        if (hasSecondDisplay) {
            if (displayChanged == 1) {
                sendRestartBroadcast(context);
            }
        }
    }

    /**
     * 重启
     */

    public static void reboot() {
        try {
            Runtime.getRuntime().exec("su -c reboot");
            Runtime.getRuntime().exec("reboot");
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppContext.getInstance().sendBroadcast(new Intent("reboot_system"));
    }


    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, InitMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
