/*
 * Picks the first upcoming power-off and the first power-on after it from a list of items, and
 * passes both dates to PowerCall to program the board's power schedule. The choice is kept in
 * nextOn and nextOff and is made again from scratch on each loadInfo. cancel clears the schedule
 * through PowerCall.
 */
package com.evvato.winallplayer.multitime;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MtPower implements Cancelable
{
	private final static boolean isXingjiBoard = true;

	private Context context = AppContext.getInstance();
	/** The items chosen by the last loadInfo; each load starts from none. */
	private MtInfo.MtItem nextOn;
	private MtInfo.MtItem nextOff;

	private static MtPower instance;
	/**
	 * Lazily creates the one shared instance; synchronized so two first callers cannot create two.
	 */
	public synchronized static MtPower getInstance () {
		if (instance == null) {
			instance = new MtPower();
		}

		return instance;
	}

	private void log (String msg) {
		Log.i("MtPower", msg);
	}

	@Override
	public void cancel() {
		log(">>>cancel()");
		PowerCall.cancel();
	}

	public void loadInfo (ArrayList<MtInfo.MtItem> itemList) {
		if (itemList == null || itemList.size() < 1)
			return;

		// 判断当前系统时间，属于哪个时间段
		Date curDate = new Date();
		nextOn = nextOff = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
		boolean onFlag = false;
		boolean offFlag = false;
		for (MtInfo.MtItem item : itemList) {

			// Date.compareTo returns -1, 0 or 1, so this keeps items starting now or later. Items
			// are taken in list order, not sorted: [on 07:00, off 22:00, on 08:00] gives nextOff
			// 22:00 and nextOn 08:00.
			if (curDate.compareTo(item.start) < 1) {

				if (item.operation == MtInfo.OPERATION_POWER_OFF) {//关机事项
					// offFlag is set once a power-off has been taken. A power-on counts only after
					// that, and only the first one.
					if (!offFlag) {//最近的一个关机时间

						nextOff = item;

						offFlag = true;
					}
				} else if (item.operation == MtInfo.OPERATION_POWER_ON) {//开机事项

					if (offFlag && !onFlag){
						nextOn = item;

						onFlag = true;
					}
				}

			}

		}


		Date onDate = nextOn != null ? nextOn.start : null;
		Date offDate = nextOff != null ? nextOff.start : null;

		if (onDate == null) {
			Log.i("MtPower", "开机时间为空");
		} else {
			Log.i("MtPower", "开机时间不为空");
		}
		if (offDate == null) {
			Log.i("MtPower", "关机时间为空");
		} else {
			Log.i("MtPower", "关机时间不为空");
		}

		// On API 26 and above, finding neither date cancels the board schedule and skips
		// PowerCall; below 26 two nulls still reach PowerCall.set.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			if (onDate == null && offDate == null) {
				AppContext.getBoard().cancelPowerOff();
				return;
			}
		}

		PowerCall.set(onDate, offDate);
	}
}
