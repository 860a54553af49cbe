/*
 * Schedules timed power, screen, download and sound switching from a multi-period XML schedule,
 * read from a file path or a byte array. Each load sorts the items by start time, cancels what the
 * four handlers held, and gives each handler its own items. At boot, if the last power item before
 * now is a power-off, a system dialog asks whether to shut down. Otherwise, or on refusal, the
 * full schedule loads, and a delayed task later requests a new schedule over the network. The
 * handler references are static fields set by getInstance, and the last path read is kept for
 * reload.
 */
package com.evvato.winallplayer.multitime;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import com.control.protocol.packet.ControlPack;
import com.control.protocol.packet.ControlPackHead;
import com.meltevan.preference.StoragePaths;
import com.evvato.netlogic.aidl.MultNetServiceAidl;
import com.evvato.netlogic.aidl.NetServiceClient;
import com.evvato.remote.MultiTimeTaskManager;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.timer.DelayedTimerTask;
import com.evvato.winallplayer.multitime.dao.MultiTimeXmlParser;
import com.evvato.winallplayer.multitime.entity.MtInfo;
import com.evvato.winallplayer.multitime.entity.MtInfo.MtItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MultiTime {


	private static final int SECONDS_AUTO_EXCUTE_POWER_OFF = 10;
	/**
	 * Built once at class load from the log directory. The dialog buttons, the countdown and both
	 * loadInOff overloads go back to this path rather than to any path or data passed in earlier.
	 */
	public static String MULTITIME_FILE_PATH = StoragePaths.getLogDir() + "/multitime.xml";
	/**
	 * Last path handed to load, findIfInOffPeriod or loadInOff (String forms only); reload reuses
	 * it and does nothing while it is still null.
	 */
	private static String filePath;
	/**
	 * Created eagerly, but the four handler fields stay null until getInstance has run at least
	 * once, and the instance methods call them.
	 */
	private static MultiTime instance = new MultiTime();
	private static MtPower power;
	private static MtDownload download;
	private static MtScreen screen;
	private static MtSound sound;

	/**
	 * Reassigns all four handler references on every call, then returns the one shared instance.
	 */
	public static MultiTime getInstance() {
		power = MtPower.getInstance();
		download = MtDownload.getInstance();
		screen = MtScreen.getInstance();
		sound = MtSound.getInstance();

		return instance;
	}
	private String getOperationStr(int o){
		switch (o) {
		case MtInfo.OPERATION_POWER_ON:
			return o +" 开机";
		case MtInfo.OPERATION_POWER_OFF:
			return o +" 关机";
		case MtInfo.OPERATION_SCREEN_ON:
			return o +" SCREEN_ON";
		case MtInfo.OPERATION_SCREEN_OFF:
			return o +" SCREEN_OFF";
		case MtInfo.OPERATION_DOWNLOAD_ENABLE:
			return o +" DOWNLOAD_ENABLE";
		case MtInfo.OPERATION_DOWNLOAD_DISABLE:
			return o +" DOWNLOAD_DISABLE";
		case MtInfo.OPERATION_SOUND_ENABLE:
			return o +" SOUND_ENABLE";
		case MtInfo.OPERATION_SOUND_DISABLE:
			return o +" SOUND_DISABLE";
		default:
			return o +" 未知类型";
		}
	}
	private String getRepeatModeStr(int r){
		switch (r) {
		case MtInfo.REPEAT_MODE_NO_REPEAT:
			return r +" 不重复";
		case MtInfo.REPEAT_MODE_DAY:
			return r +" 每日重复";
		case MtInfo.REPEAT_MODE_WEEK:
			return r +" 每周重复";
		case MtInfo.REPEAT_MODE_MONTH:
			return r +" 每月重复";
		case MtInfo.REPEAT_MODE_YEAR:
			return r +" 每年重复";
		default:
			return r +" 未知类型";
		}
	}
	private void handlerPowerOff(){
	}
	/**
	 * Steps a copy of the current time back one day and compares year, month and day in the
	 * default time zone. At 01:00 today, a time of 23:59 the previous day gives true, while the
	 * same time one day earlier gives false even though it is only 49 hours ago.
	 */
	public static boolean isYesterday(long time) {


		Calendar nowCalendar = Calendar.getInstance();
		Calendar offCalendar = Calendar.getInstance();
		offCalendar.setTimeInMillis(time);

		nowCalendar.add(Calendar.DATE, -1);
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int offYear = offCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int offMonth = offCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		int offDay = offCalendar.get(Calendar.DAY_OF_MONTH);

		return nowYear == offYear && nowMonth == offMonth && nowDay == offDay;
	}
	private void loadInfo(MtInfo info) {
		// Cancels all four handlers first, so nothing from an earlier schedule stays active, even
		// when this load then stops on a null or empty schedule.
		cancelAll();
		log(">>>loadInfo() 读取所有多时段开关机项目");
		if (info == null) {
			log("多时段xml文件为空, 取消读取");
			return;
		}
		ArrayList<MtItem> items = info.items;
		if(items==null || items.size() < 1){
			return;
		}
		// Sorts the parsed list in place by start time; a pair where either item or its start is
		// null compares as equal.
		Collections.sort(items, new Comparator<MtItem>(){
			@Override
			public int compare(MtItem lhs, MtItem rhs) {
				if (lhs != null && lhs.start != null && rhs != null && rhs.start != null) {
					return lhs.start.compareTo(rhs.start);
				}else {
					return 0;
				}
			}
		});
		logAfterSort(info);
		ArrayList<MtItem> powerItems = new ArrayList<MtInfo.MtItem>();
		ArrayList<MtItem> downloadItems = new ArrayList<MtInfo.MtItem>();
		ArrayList<MtItem> soundItems = new ArrayList<MtInfo.MtItem>();
		ArrayList<MtItem> screenItems = new ArrayList<MtInfo.MtItem>();

		// Splits the sorted items by operation, so each per-kind list keeps the start order. Items
		// with an unknown operation are dropped.
		for(MtItem item : items){
			switch (item.operation) {
			// power on / off
			case MtInfo.OPERATION_POWER_ON:
			case MtInfo.OPERATION_POWER_OFF:
				powerItems.add(item);
				break;
			// download enable / disable
			case MtInfo.OPERATION_DOWNLOAD_ENABLE:
			case MtInfo.OPERATION_DOWNLOAD_DISABLE:
				downloadItems.add(item);
				break;
			// screen on / off
			case MtInfo.OPERATION_SCREEN_ON:
			case MtInfo.OPERATION_SCREEN_OFF:
				screenItems.add(item);
				break;
			// sound enable / disable
			case MtInfo.OPERATION_SOUND_ENABLE:
			case MtInfo.OPERATION_SOUND_DISABLE:
				soundItems.add(item);
				break;
			default:
				break;
			}
		}
		// A handler is only given items when its list is non-empty; otherwise it stays in the
		// cancelled state set at the top.
		if (powerItems.size() < 1) {
			log("定时开关机项目数量为0");
		}else {
			power.loadInfo(powerItems);
		}
		if (screenItems.size()<1) {
			log("定时屏幕开关项目数量为0");
		}else {
			screen.loadInfo(screenItems);
		}
		if (downloadItems.size()<1) {
			log("定时下载开关项目数量为0");
		}else {
			download.loadInfo(downloadItems);
		}
		if (soundItems.size()<1) {
			log("定时音量开关项目数量为0");
		}else {
			sound.loadInfo(soundItems);
		}
	}

	private void log(String msg){
		Log.i("MultiTime", msg);
	}
	private void logAfterSort(MtInfo info){
		log("**************************\n排序后结果\n**************************");
		for(MtItem item : info.items){
			log("timeDescribe :" + item.startDescribe + "  / " +
					"repeat:" + getRepeatModeStr(item.repeatMode) + "  / " +
					"operation(r):" + getOperationStr(item.operation));
			log(item.start.toString());
			log("--------------");
		}
		log("**************************\n**************************");
	}

	/**
	 * Kept as a field so the countdown task can dismiss the same dialog that was shown.
	 */
	AlertDialog dialog;
	private void showNowInOffDialog(Service service){
		log(">>>showSysDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(service);
		builder.setTitle("定时开关机选项");
		builder.setMessage("当前时间处于关机时间段内，请选择是否关机。如不操作，将在" + SECONDS_AUTO_EXCUTE_POWER_OFF + "秒内自动执行。");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				log("是否执行关机弹窗:用户选择执行");
				stopAutoPowerOffDelayer();
				loadInOff(MULTITIME_FILE_PATH);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				log("是否执行关机弹窗:用户选择不执行");
				stopAutoPowerOffDelayer();
				load(MULTITIME_FILE_PATH);
			}
		});
		dialog = builder.create();
		// Not cancelable, so the dialog closes only through one of the two buttons or the
		// countdown, each of which stops or fires the timer.
		dialog.setCancelable(false);
		// A system alert window type lets the dialog appear from a Service, which has no activity
		// window of its own.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		log("显示是否执行关机弹窗");


		// Any earlier countdown is cancelled first, so only one auto power-off timer runs at a
		// time.
		if (autoPowerOffDelayer != null) {
			autoPowerOffDelayer.cancel();
		}
		// Fires after 10 × 1000 = 10000 ms if no button was pressed. It runs the in-off
		// scheduling, then asks the board to power off 5000 ms later on the main handler, and
		// closes the dialog.
		autoPowerOffDelayer = new DelayedTimerTask(SECONDS_AUTO_EXCUTE_POWER_OFF * 1000) {

			@Override
			public void run() {
				log("是否执行关机弹窗:倒计时时间到,执行关机");
				loadInOff(MULTITIME_FILE_PATH);
				AppContext.getMainHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						AppContext.getBoard().powerOff();
					}
				}, 5000);
				dialog.dismiss();
			}
		};
		autoPowerOffDelayer.start();
		log("显示是否执行关机开始倒计时" + SECONDS_AUTO_EXCUTE_POWER_OFF +"秒");
	}
	/**
	 * Shared between the dialog countdown and stopAutoPowerOffDelayer; both button handlers cancel
	 * it before acting.
	 */
	DelayedTimerTask autoPowerOffDelayer;
	private void stopAutoPowerOffDelayer(){
		if (autoPowerOffDelayer != null) {
			autoPowerOffDelayer.cancel();
			log("取消自动关闭弹窗的定时器");
		}
	}
	public void cancelAll(){
		power.cancel();
		download.cancel();
		screen.cancel();
		sound.cancel();
	}
	public void cancelPower(){
		power.cancel();
	}
	/**
	 * Returns true only when the latest power item starting before now is a power-off. Example:
	 * off at 22:00 and on at 07:00 the next day, checked at 23:00, gives true. Checked at 08:00 on
	 * that next day, it gives false. A missing or empty schedule, no earlier power item, or a
	 * parse or read error gives false.
	 */
	public boolean findIfInOffPeriod(String path){
		log("======检测当前是否在关机时间段======");
		log(">>>findIfInOffPeriod(String path)");
		filePath = path;
		MtInfo info =null;
		try {
			info = MultiTimeXmlParser.parse(path);
			if (info == null) {
				log("多时段xml 文件为空, 停止读取");
				return false;
			}
			ArrayList<MtItem> items = info.items;
			if(items==null || items.size() < 1){
				log("没有多时段项目,不可能处于关机时间段");
				return false;
			}
			Collections.sort(items, new Comparator<MtItem>(){
				@Override
				public int compare(MtItem lhs, MtItem rhs) {
					if (lhs != null && lhs.start != null && rhs != null && rhs.start != null) {
						return lhs.start.compareTo(rhs.start);
					}else {
						return 0;
					}
				}
			});
			logAfterSort(info);

			Date now = new Date();

			MtItem previousPowerItem = null;
			// The items are sorted by start, so this keeps the last power item dated before now.
			// Screen, download and sound items are passed over.
			for(MtItem item : items){
				if (item.operation == MtInfo.OPERATION_POWER_OFF || item.operation == MtInfo.OPERATION_POWER_ON) {
					if (item.start.compareTo(now) < 0) {
						previousPowerItem = item;
					}else {
						break;
					}
				}else {
					continue;
				}
			}
			// Every power item is still in the future, so nothing has switched the device off yet.
			if (previousPowerItem == null) {
				log("没找到上一个开关机项目");
				return false;
			}
			if (previousPowerItem.operation == MtInfo.OPERATION_POWER_OFF) {
				log("当前时间在关机时间段内");
				return true;

			}else {
				log("当前时间在开机时间段内");
				return false;
			}

		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Same test as the path version, but it reads the given bytes and leaves filePath unchanged.
	 */
	public boolean findIfInOffPeriod(byte[] data){
		log("======检测当前是否在关机时间段======");
		log(">>>findIfInOffPeriod(String path)");
		MtInfo info =null;
		try {
			info = MultiTimeXmlParser.parse(data);
			if (info == null) {
				log("多时段xml 文件为空, 停止读取");
				return false;
			}
			ArrayList<MtItem> items = info.items;
			if(items==null || items.size() < 1){
				log("没有多时段项目,不可能处于关机时间段");
				return false;
			}
			Collections.sort(items, new Comparator<MtItem>(){
				@Override
				public int compare(MtItem lhs, MtItem rhs) {
					if (lhs != null && lhs.start != null && rhs != null && rhs.start != null) {
						return lhs.start.compareTo(rhs.start);
					}else {
						return 0;
					}
				}
			});
			logAfterSort(info);

			Date now = new Date();

			MtItem previousPowerItem = null;
			for(MtItem item : items){
				if (item.operation == MtInfo.OPERATION_POWER_OFF || item.operation == MtInfo.OPERATION_POWER_ON) {
					if (item.start.compareTo(now) < 0) {
						previousPowerItem = item;
					}else {
						break;
					}
				}else {
					continue;
				}
			}
			if (previousPowerItem == null) {
				log("没找到上一个开关机项目");
				return false;
			}
			if (previousPowerItem.operation == MtInfo.OPERATION_POWER_OFF ) {
				log("当前时间在关机时间段内");
				return true;

			}else {
				log("当前时间在开机时间段内");
				return false;
			}

		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void getNewMultiTimeFromNet(){
		log(">>>getNewMultiTimeFromNet 获取最新多时段xml");
		ControlPack pack = new ControlPack();
		// Protocol and command codes are parsed from base-16 strings. The reply arrives later
		// through the callback below, not from this method.
		pack.setProtocol(Short.valueOf("0101", 16));
		pack.setCommand(Short.valueOf("03CB",16));
		try {
			byte[] data = pack.toBytes();
			// Only the return value of the reply head is checked. The first data element is handed
			// on to the task manager, which does the parsing and loading.
			MultNetServiceAidl callback = new MultNetServiceAidl() {
				@Override
				public void requesReturn(ControlPackHead head, List<byte[]> dataList) {
					log("-------------------获取返回内容");
					log(head.toString());
					log("data size: " +dataList.size());
					// A 403 submits no schedule, which cancels the items and empties the file. On
					// 200 only the first data element is submitted. Other codes are ignored.
					if (head.getReturnValue()  == 403) {
						log("开关机网络接口返回403，没有多时段项目,清空原有多时段项目");
						MultiTimeTaskManager.getInstance().submitTask(null);
					}else if(head.getReturnValue()  == 200){
						log("获得多时段项目,解析后执行");
						MultiTimeTaskManager.getInstance().submitTask(dataList.get(0));
					}
				}
			};
			NetServiceClient.getInstance().sendRequest(data, callback);
			log("发送请求...");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records the path for reload before parsing. A parse or read error is printed, and loadInfo
	 * is then never reached, so the handlers keep their current state.
	 */
	public void load(String path) {
		filePath = path;
		log(">>>load(String path)  读取多时段xml");
		try {
			MtInfo info = MultiTimeXmlParser.parse(path);
			loadInfo(info);
		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the path version, this does not update filePath, so a later reload still reads the
	 * last path that was loaded.
	 */
	public void load(byte[] data) {
		try {
			MtInfo info = MultiTimeXmlParser.parse(data);
			loadInfo(info);
		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Meant to run once the device is known to be in an off period. It finds the first power-on
	 * after now and, if the item right after it is a future power-off, keeps that as the next off
	 * time. A null parse result schedules the off in three minutes, while an empty item list
	 * returns without scheduling anything.
	 */
	public void loadInOff(String path) {
		log(">>>loadInOff  已确认当前是关机时段时候调用\n如果下一个开机时间在五分钟以后 ,当前执行关机.");
		filePath = path;
		MtInfo info;
		try {
			info = MultiTimeXmlParser.parse(path);
			if (info == null) {
				log("多时段xml 文件为空, 停止读取");
				setOffInThreeMin();
				return;
			}
			ArrayList<MtInfo.MtItem> items = info.items;
			if(items==null || items.size() < 1){
				return;
			}
			Collections.sort(items, new Comparator<MtItem>(){
				@Override
				public int compare(MtItem lhs, MtItem rhs) {
					if (lhs != null && lhs.start != null && rhs != null && rhs.start != null) {
						return lhs.start.compareTo(rhs.start);
					}else {
						return 0;
					}
				}
			});
			logAfterSort(info);

			MtItem nextPowerOff = null;
			MtItem nextPowerOn = null;
			Date now = new Date();
			for(MtItem item : items){
				if (item.operation == MtInfo.OPERATION_POWER_ON) {
					//下一项是关机
					if (item.start.compareTo(now) > 0) {
						nextPowerOn = item;
						// The following item may be the last one in the list.
						if (items.indexOf(item) + 1 < items.size()) {
							nextPowerOff = items.get(items.indexOf(item) + 1);
							if (nextPowerOff.operation != MtInfo.OPERATION_POWER_OFF || nextPowerOff.start.compareTo(now)<=0) {
								nextPowerOff = null;
							}
						}
						break;
					}
				}
			}
			// No future power-on: PowerCall gets null and a time 180000 ms (three minutes) from
			// now.
			if (nextPowerOn == null) {
				log("当前处于关机时间段内,没有下一个开机时间,马上执行关机");
				now.setTime(now.getTime() + 180000);
				PowerCall.set(null, now);//设置三分钟后关机
				return ;
			}
			// Example: now 10:00 and next power-on at 11:00 gives 3600000 ms. That is above the
			// 300000 ms (five minute) limit, so a shutdown is scheduled. A power-on at 10:04 is
			// within five minutes, so the full schedule loads instead.
			long timeGap = nextPowerOn.start.getTime() - now.getTime();

			log("下一开机时间与当前间隔时间为: " + (timeGap/1000) +"秒");
			if (timeGap > 300000) {
				log("距离下一个开机时间不小于5分钟,设置当前时间的3分钟后关机");
				// Moves now three minutes ahead before the branch; only the branch without a
				// following power-off uses the shifted value.
				now.setTime(now.getTime() + 180000);
				if (nextPowerOff != null) {
					PowerCall.set(nextPowerOn.start, nextPowerOff.start);
					handlerPowerOff();
				}else {
					PowerCall.set(nextPowerOn.start, now);//设置三分钟后关机
				}
			}else {
				log("下一个开机时间距离现在不足五分钟,无需关机.  执行后面正常的定时开关机项目");
				// Too close to the next power-on, so the device stays up and the whole schedule is
				// loaded from the fixed file path.
				MultiTime.getInstance().load(MULTITIME_FILE_PATH);
			}

		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks for the first future power-on, the future power-off directly after it, and the item
	 * two places after the power-on, whatever that item's operation. All three must exist for
	 * PowerCall to be called.
	 */
	public void loadInOff(byte[] data) {
		log(">>>loadInOff  已确认当前是关机时段时候调用\n如果下一个开机时间在五分钟以后 ,当前执行关机.");
		MtInfo info;
		try {
			info = MultiTimeXmlParser.parse(data);
			if (info == null) {
				log("多时段xml 文件为空, 停止读取");
				setOffInThreeMin();
				return;
			}
			ArrayList<MtInfo.MtItem> items = info.items;
			if(items==null || items.size() < 1){
				return;
			}
			Collections.sort(items, new Comparator<MtItem>(){
				@Override
				public int compare(MtItem lhs, MtItem rhs) {
					if (lhs != null && lhs.start != null && rhs != null && rhs.start != null) {
						return lhs.start.compareTo(rhs.start);
					}else {
						return 0;
					}
				}
			});
			logAfterSort(info);

			MtItem nextPowerOff = null;
			MtItem nextPowerOn = null;
			Date now = new Date();
			for(MtItem item : items){
				if (item.operation == MtInfo.OPERATION_POWER_ON) {
					//下一项是关机
					if (item.start.compareTo(now) > 0) {
						if (items.indexOf(item) + 1 < items.size()) {
							nextPowerOff = items.get(items.indexOf(item) + 1);
							if (nextPowerOff.operation != MtInfo.OPERATION_POWER_OFF || nextPowerOff.start.compareTo(now)<=0) {
								nextPowerOff = null;
							}
						}
						// The next power-on is taken two places after the found on item, which may be
						// the last one in the list.
						if (nextPowerOff != null && items.indexOf(item) + 2 < items.size()) {
							nextPowerOn = items.get(items.indexOf(item) + 2);
						}
						break;
					}
				}
			}
			// With no on/off pair found, the schedule loads from the fixed file path, not from the
			// bytes passed in here.
			if (nextPowerOn == null || nextPowerOff == null) {
				MultiTime.getInstance().load(MULTITIME_FILE_PATH);
			}else {
				PowerCall.set(nextPowerOn.start, nextPowerOff.start);
			}

		} catch (XmlPullParserException e){
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void newMtInfo(){
		MtInfo info = new MtInfo();
		ArrayList<MtInfo.Group> groups = new ArrayList<MtInfo.Group>();
		ArrayList<MtInfo.MtItem> items = new ArrayList<MtInfo.MtItem>();
		MtInfo.MtItem offItem = info.new MtItem();
		offItem.operation = MtInfo.OPERATION_POWER_OFF;
		offItem.start = new Date(System.currentTimeMillis()+120000);

		MtInfo.MtItem onItem = info.new MtItem();
		onItem.operation = MtInfo.OPERATION_POWER_ON;
		onItem.start = new Date(System.currentTimeMillis()+240000);

		items.add(offItem);
		items.add(onItem);
		info.groups = groups;
		info.items = items;
		
	}
	/**
	 * At boot, either the off-period dialog is shown or the full schedule loads. Either way, a
	 * network refresh is queued.
	 */
	public void onBootComplete(final Service service) {
		if (findIfInOffPeriod(MultiTime.MULTITIME_FILE_PATH)) {
			showNowInOffDialog(service);
		}else {
			load(MultiTime.MULTITIME_FILE_PATH);
		}
		// The delay is 5 × 60 × 1000 = 300000 ms when AppContext already has a service, otherwise
		// 60000 ms.
		final DelayedTimerTask delayTask = new DelayedTimerTask((AppContext.getService() != null ? 5 : 1) * 60 * 1000) {
			@Override
			public void run() {
				getNewMultiTimeFromNet();
			}
		};
		delayTask.start();
		log("30秒后获取最新的多时段开关机事项,定时器开启");
	}
	public void reload() {
		if(filePath == null){
			return;
		}
		load(filePath);
	}
	/**
	 * Adds 180000 ms (three minutes) to the current time and passes it to PowerCall with null as
	 * the first argument.
	 */
	public void setOffInThreeMin(){
		log(">>>setOffInThreeMin() 三分钟后关机,不启动了");
		Date date = new Date();
		date.setTime(date.getTime() + 180000);
		PowerCall.set(null, date);//设置三分钟后关机
	}

}
