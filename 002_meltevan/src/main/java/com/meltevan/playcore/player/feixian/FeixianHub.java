/*
 * Talks to a display device over a serial port. A singleton hub opens the port once, and a
 * background thread polls its input stream, cuts the bytes into frames that start with 0xAA, and
 * turns each frame into one of two things: a five-line text event posted on EventBus, or an
 * alarm-sound command. Opening a port registers it by device path in a static map. stop and
 * stopAll close the ports, null the shared input stream so the reader thread returns at its next
 * poll, and clear the singleton. initPort stores the context that startMp3 needs later, so it must
 * run before any alarm frame arrives.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.CallaNex.RobotJni.SerialPortUtil;
import com.meltevan.playcore.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 费显串口管理类
 */
public class FeixianHub {

    private Context context;
    /**
     * Public and static; stop sets it back to null, so the next getInstance call builds a fresh
     * hub with no open port.
     */
    public static FeixianHub instance; // 当前类的实例
    /**
     * Default device path read by callers of initPort; being public static, it can be changed
     * before initPort runs.
     */
    public static String feixianPortName = "/dev/ttyS1";//费显串口号
    /**
     * Default baud rate, used the same way as feixianPortName.
     */
    public static int feixianRateMask = 115200;//费显波特率
    /**
     * Shared by every hub, keyed by device path. An entry stays until stop removes it, so a path
     * opened by an earlier hub blocks initPort on a new hub until that path is stopped.
     */
    private static Map<String, SerialPortUtil> mapSerialPort = new ConcurrentHashMap<String, SerialPortUtil>(); // 串口管理类多实例
    /**
     * Set once by initPort and never cleared in this class; send checks it to decide whether a
     * port has been opened.
     */
    private SerialPortUtil serialPort = null;
    /**
     * Read by the reader thread on each poll; setting it to null is the signal that makes that
     * thread return.
     */
    private InputStream inputStream; // 串口输入流
    private OutputStream outputStream; // 串口输出流
    /**
     * Created by the first send call and reused afterwards, so later calls write to that first
     * path whatever serialPortNum they pass.
     */
    private File fileDevice;
    private FileOutputStream fileOutputStream;
    private final String TAG = "FeixianHub";
    /**
     * Alarm sound player; at most one exists at a time, since startMp3 releases the previous one
     * first.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 获取当前类的实例对象
     *
     * @return FeixianHub
     */
    public static FeixianHub getInstance() {
        if (null == instance) {
            synchronized (FeixianHub.class) {
                if (null == instance) {
                    instance = new FeixianHub();
                }
            }
        }
        return instance;
    }

    /**
     * 创建并初始化串口操作实例
     *
     * @param context        上下文
     * @param serialPortFile 串口号
     * @param baudrate       传输率
     * @param isRecicveData  打开串口的标志位
     */
    public void initPort(Context context, String serialPortFile, int baudrate, int isRecicveData) {
        try {
            this.context = context;
            // A path that is already registered, or a second path on a hub whose port is open, raises
            // an exception that is only logged, so no second reader thread is started for it.
            if (null != mapSerialPort.get(serialPortFile) || null != serialPort) {
                throw new Exception(serialPortFile + "串口已经在监听了");
            } else {
                // The port is opened only once per hub.
                if (serialPort == null) {
                    serialPort = new SerialPortUtil(new File(serialPortFile), baudrate, isRecicveData);
                    inputStream = serialPort.getInputStream();
                    outputStream = serialPort.getOutputStream();
                }
                // Checked before the map entry is added, so a port without an input stream is
                // never registered.
                if (null == inputStream) {
                    throw new Exception(serialPortFile + "串口输入流有问题");
                }
                if (null == serialPort) {
                    throw new Exception(serialPortFile + "打开串口失败");
                } else {
                    mapSerialPort.put(serialPortFile, serialPort);
                }
            }
            // Reached only when every check above passed; each such call starts one more reader
            // thread.
            getReceiveData();
        } catch (Exception e) {
            Log.i(e.toString(), "FeixianHub");
        }
    }

    /**
     * 启动监听串口输入流线程，开始获取串口数据
     */
    public void getReceiveData() {
        new Thread(new Runnable() {

            private int i;

            @Override
            public void run() {
                // Kept across polls, so a frame split over several reads is reassembled here.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Counts idle polls that found more than one pending byte and no new header; reset
                // only when such a pending frame is flushed.
                int whileLoopBack = 0;
                while (true) {
                    try {
                        while (true) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (null == inputStream) {
                                return;
                            }
                            byte[] buffer = null;
                            while (true) {
                                if (inputStream.available() > 0) {
                                    byte aByte = (byte) inputStream.read();
                                    // 170 is 0xAA, the frame header byte. A header on an empty
                                    // stream is just the first byte of a frame and takes the else
                                    // branch.
                                    if (aByte == (byte) 170 && byteStream.size() > 0) {
                                        // 显示数据帧未以 FF 结束时，AA 仍属于当前帧
                                        if (isDisplayData(byteStream.toByteArray())
                                                && byteStream.toByteArray()[byteStream.size() - 1] != (byte) 255) {
                                            byteStream.write(aByte);
                                            continue;
                                        }
                                        // 新的帧头：交出已收集的一帧
                                        buffer = byteStream.toByteArray();
                                        byteStream.reset();
                                        byteStream.write(aByte);
                                    } else {
                                        byteStream.write(aByte);
                                        // The 10 ms pause after each stored byte gives the device
                                        // time to deliver the rest of the frame before available()
                                        // is checked again.
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        continue;
                                    }
                                }
                                // Reached when no byte is available and no header closed a frame.
                                if (null == buffer) {
                                    // Example: a frame arrives with no header after it. The first
                                    // idle poll raises whileLoopBack to 1 and breaks; the next
                                    // raises it to 2 and flushes the bytes as a frame. A lone
                                    // pending byte, such as the 0xAA that opened the next frame,
                                    // is never flushed by itself.
                                    if (byteStream.size() <= 1 || ++whileLoopBack < 2) {
                                        break;
                                    }
                                    buffer = byteStream.toByteArray();
                                    byteStream.reset();
                                    whileLoopBack = 0;
                                }
                                // From here on a frame is handled as space-separated hex tokens,
                                // so every check compares two-character strings.
                                String shuju = ByteUtil.bytes2HexStrwithsapce(buffer);
                                String[] shujus = shuju.split(" ");
                                Log.i(TAG, "读取费显串口数据 <<< " + shuju);

                                // More than 11 tokens selects the text path; shorter frames go to
                                // handle for the alarm commands.
                                if (shujus.length > 11) {

                                    StringBuffer stringBuffer1 = new StringBuffer();
                                    StringBuffer stringBuffer2 = new StringBuffer();
                                    StringBuffer stringBuffer3 = new StringBuffer();
                                    StringBuffer stringBuffer4 = new StringBuffer();
                                    StringBuffer stringBuffer5 = new StringBuffer();

                                    // Header test on tokens 0, 2, 3 and 4; token 1 may be
                                    // anything.
                                    if (isDisplayData(shujus)) {
                                        FeixianEvent feixianEvent = new FeixianEvent();

                                        // Token 9 picks colour code 0, 1 or 2; any other value
                                        // leaves the event's colour unset.
                                        if (shujus[9].equals("00")) {
                                            feixianEvent.setFeixianColor(0);
                                        } else if (shujus[9].equals("01")) {
                                            feixianEvent.setFeixianColor(1);
                                        } else if (shujus[9].equals("02")) {
                                            feixianEvent.setFeixianColor(2);
                                        }

                                        for (int i = 11; i < shujus.length; i++) {
                                            if (shujus[i].equals("FF")) {
                                                break;
                                            }

                                            if (judgeContainsStr(shujus[i])) {
                                                try {
                                                    if (i < 27) {
                                                        stringBuffer1.append(DecodeUtils.jiNeiMaToString(shujus[i] + shujus[++i]));
                                                    } else if (i < 43) {
                                                        stringBuffer2.append(DecodeUtils.jiNeiMaToString(shujus[i] + shujus[++i]));
                                                    } else if (i < 59) {
                                                        stringBuffer3.append(DecodeUtils.jiNeiMaToString(shujus[i] + shujus[++i]));
                                                    } else if (i < 75) {
                                                        stringBuffer4.append(DecodeUtils.jiNeiMaToString(shujus[i] + shujus[++i]));
                                                    } else if (i < 91) {
                                                        stringBuffer5.append(DecodeUtils.jiNeiMaToString(shujus[i] + shujus[++i]));
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {

                                                // A token of digits only is decoded by itself with
                                                // unicodeToCn.
                                                if (i < 27) {
                                                    stringBuffer1.append(DecodeUtils.unicodeToCn(shujus[i]));
                                                } else if (i < 43) {
                                                    stringBuffer2.append(DecodeUtils.unicodeToCn(shujus[i]));
                                                } else if (i < 59) {
                                                    stringBuffer3.append(DecodeUtils.unicodeToCn(shujus[i]));
                                                } else if (i < 75) {
                                                    stringBuffer4.append(DecodeUtils.unicodeToCn(shujus[i]));
                                                } else if (i < 91) {
                                                    stringBuffer5.append(DecodeUtils.unicodeToCn(shujus[i]));
                                                }
                                            }
                                        }
                                        feixianEvent.setFeixianText1(stringBuffer1.toString());
                                        feixianEvent.setFeixianText2(stringBuffer2.toString());
                                        feixianEvent.setFeixianText3(stringBuffer3.toString());
                                        feixianEvent.setFeixianText4(stringBuffer4.toString());
                                        feixianEvent.setFeixianText5(stringBuffer5.toString());
                                        Log.i(TAG, "显示费显串口数据：" + stringBuffer1.toString() + "   " + stringBuffer2.toString() + "   " + stringBuffer3.toString() + "   " + stringBuffer4.toString() + "   " + stringBuffer5.toString() + "   ");

                                        // Posted from this reader thread; each subscriber chooses
                                        // its own delivery thread.
                                        EventBus.getDefault().post(feixianEvent);
                                    } else {
                                        Log.i(TAG, "暂时不处理其他费显串口数据，丢弃 " + shuju);
                                    }
                                    // Written after every frame of more than 11 tokens, whether
                                    // shown or discarded; shorter frames get no reply. An
                                    // IOException here lands in the outer catch.
                                    outputStream.write(27);
                                } else {
                                    handle(shujus);
                                }
                                // Only one frame is handled per wake-up; any bytes left wait for
                                // the next 300 ms poll.
                                break;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "费显串口错误");
                    }
                }
            }
        }).start();

    }

    /**
     * The caller must pass at least 5 tokens; that holds here because this is only called with
     * more than 11.
     */
    private boolean isDisplayData(String[] shujus) {
        if (!shujus[0].equals("AA")) {
            return false;
        }
        if (!shujus[2].equals("BB")) {
            return false;
        }
        if (!shujus[3].equals("51")) {
            return false;
        }
        if (!shujus[4].equals("54")) {
            return false;
        }
        return true;
    }

    /**
     * Same header test on raw bytes, used while a frame is still being collected. A stream shorter
     * than 5 bytes throws inside, is printed and counts as not a display frame.
     */
    private boolean isDisplayData(byte[] shujus) {
        try {
            if (shujus[0] != (byte) 0xAA) {
                return false;
            }
            if (shujus[2] != (byte) 0xBB) {
                return false;
            }
            if (shujus[3] != (byte) 0x51) {
                return false;
            }
            if (shujus[4] != (byte) 0x54) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the text holds at least one ASCII letter, which for a hex token means a digit A–F:
     * "B9" gives true and "31" false. An empty string gives false.
     */
    public boolean judgeContainsStr(String text) {
        String regex = ".*[a-zA-Z]+.*";
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches();
    }

    /**
     * Compares tokens 3 to 7 ignoring case. 4B 5A 01 02 FF starts the looping alarm sound, and 4B
     * 5A 02 02 00 stops it. The discard line is logged after every call, including matched ones.
     */
    public void handle(String[] shujus) {
        // 报警灯指令至少需要 8 个字节
        boolean longEnough = shujus.length > 7;
        if (longEnough && shujus[3].equalsIgnoreCase("4B") && shujus[4].equalsIgnoreCase("5A") && shujus[5].equalsIgnoreCase("01") && shujus[6].equalsIgnoreCase("02") && shujus[7].equalsIgnoreCase("FF")) {
            startMp3(R.raw.alarm);
            Log.i(TAG, "车道报警灯亮");
        } else if (longEnough && shujus[3].equalsIgnoreCase("4B") && shujus[4].equalsIgnoreCase("5A") && shujus[5].equalsIgnoreCase("02") && shujus[6].equalsIgnoreCase("02") && shujus[7].equalsIgnoreCase("00")) {
            stopMp3();
            Log.i(TAG, "车道报警灯灭");
        }
        Log.i(TAG, "暂时不处理其他费显串口数据，丢弃 " + Arrays.toString(shujus));
    }

    /**
     * 输出串口数据
     *
     * @param cmd           发送数据
     * @param serialPortNum 串口号
     */
    public int send(String serialPortNum, byte[] cmd) {
        try {
            if (null != serialPort) {
                if (fileDevice == null) {
                    fileDevice = new File(serialPortNum);
                    fileOutputStream = new FileOutputStream(fileDevice);
                }
                fileOutputStream.write(cmd);
                Log.i(TAG, "发出：" + ByteUtil.bytes2HexStrwithsapce(cmd));
            } else {
                Log.i(TAG, "未检测到串口");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * 结束指定串口监听
     *
     * @param serialPortNum 串口号
     */
    public void stop(String serialPortNum) {
        try {
            mapSerialPort.get(serialPortNum).close();
            mapSerialPort.remove(serialPortNum);
            // The reader thread ends at its next poll.
            inputStream = null;
            // The next getInstance call makes a new hub; this hub's fields, including serialPort,
            // stay with the old object.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束所有串口监听：关闭各串口，读线程在下一次轮询时退出，报警声停止
     */
    public static void stopAll() {
        // Captured before the loop because stop sets instance to null after the first port;
        // instance must be non-null on entry.
        FeixianHub hub = instance;
        // ConcurrentHashMap lets stop remove entries while this loop iterates the keys.
        for (String serialPortNum : mapSerialPort.keySet()) {
            hub.stop(serialPortNum);
        }
        // Repeated here so the reader thread also ends when no port was registered.
        hub.inputStream = null;
        hub.stopMp3();
    }

    /**
     * Any playing sound is released first, then the raw resource loops until stopMp3. It uses the
     * context stored by initPort. MediaPlayer.create returns null when it fails; the resulting
     * exception is printed and no sound plays.
     */
    public void startMp3(int res) {
        stopMp3();
        try {
            mediaPlayer = MediaPlayer.create(context, res);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no sound is loaded; nulling the field lets startMp3 and stopAll call this
     * repeatedly.
     */
    public void stopMp3() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

}
