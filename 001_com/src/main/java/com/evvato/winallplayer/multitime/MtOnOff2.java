/*
 * Works out from the power-on and power-off items of an MtInfo whether the device should now be
 * off or on, and hands the case it finds to a matching helper. setNowOffUntil and setNowOffAlways
 * act through BoardPower. loadInfo keeps only those two operations and sorts them by start. It
 * then splits them at the current time and takes the latest past item as the present state. A past
 * power-off leads to a search for the next power-on; otherwise it looks for the next power-off and
 * a power-on after it.
 */
package com.evvato.winallplayer.multitime;

import com.evvato.winallplayer.multitime.entity.MtInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MtOnOff2
{
	/**
	 * Serves as the enclosing instance that boardPower.new PowerOnOffGroup() needs.
	 */
	static BoardPower boardPower = new BoardPower();
	
	public static void loadInfo(MtInfo info) {
		ArrayList<MtInfo.MtItem> items = info.items;

		if (items == null || items.size() < 1)
			return;

		// 筛选出 多时段开关机 事项
		ArrayList<MtInfo.MtItem> onOffItems = new ArrayList<MtInfo.MtItem>();
		for (MtInfo.MtItem item : items)
		{
			if (item.operation == MtInfo.OPERATION_POWER_ON || MtInfo.OPERATION_POWER_OFF == item.operation)
				onOffItems.add(item);
		}

		// 2. 判断是否需要将它们设置到主板
		if (onOffItems.size() < 1)
			return;

		// 3. 排序多时段事项,(升序)
		Collections.sort(onOffItems, new Comparator<MtInfo.MtItem>()
		{
			@Override
			public int compare(MtInfo.MtItem i1, MtInfo.MtItem i2)
			{
				// Collections.sort is stable, so items with equal starts keep their list order.
				return i1.start.compareTo(i2.start);
			}
		});

		// 4. 第一条 开关机时间 是谁 ?
		Date now = new Date(System.currentTimeMillis());
		// 　　　 a. 现在之前的所有时间 与 b. 发生在现在之后的所有时间
		ArrayList<MtInfo.MtItem> pastList = new ArrayList<MtInfo.MtItem>();
		ArrayList<MtInfo.MtItem> futureList = new ArrayList<MtInfo.MtItem>();

		// 分拆 1. a
		for (MtInfo.MtItem item : onOffItems)
		{
			// A start equal to now goes to futureList, since only a negative compareTo counts as
			// past.
			if (item.start.compareTo(now) < 0)
			{
				pastList.add(item);
			}
			else
			{
				futureList.add(item);
			}
		}

		// 现在的状态: 开机 或 关机?
		MtInfo.MtItem pastLastItem = pastList.size() > 0 ? pastList.get(pastList.size() - 1) : null;

		MtInfo.MtItem offItem = null;
		MtInfo.MtItem onItem = null;

		// 现在是 关机: 找 下一次 开机
		if (pastLastItem != null && pastLastItem.operation == MtInfo.OPERATION_POWER_OFF)
		{
			// 找 后面的开机
			for (int i = 0; i < futureList.size(); i++)
			{
				MtInfo.MtItem item = futureList.get(i);
				if (item.operation == MtInfo.OPERATION_POWER_ON)
				{
					onItem = item;
					break;
				}
			}

			// 有开机时间 ? 现在: 将开关机时间设置到主板 : 将关机时间设置到主板
			if (null != onItem)
			{
				setNowOffUntil(now, onItem.start);
			}
			else
			{
				// 没有开机时间 ? 永远关机
				setNowOffAlways(now);
			}
		}
		else
		{
			// 现在是 开机: 找第一个关机, 以及其后的第一个开机
			boolean offItmeFlag = false;

			// Reached when there is no past item, as well as after a past power-on.
			for (MtInfo.MtItem item : futureList)
			{
				// Each power-off overwrites offItem until a power-on follows one: [off 22:00, off
				// 23:00, on 07:00] gives offItem 23:00 and onItem 07:00, and a power-on before any
				// power-off is skipped.
				if (item.operation == MtInfo.OPERATION_POWER_OFF)
				{
					offItem = item;
					offItmeFlag = true;
				}

				if (offItmeFlag && item.operation == MtInfo.OPERATION_POWER_ON)
				{
					onItem = item;
					break;
				}
			}

			// With no future power-off the board is left as it is.
			if (null ==offItem){
				return;
			}

			if (onItem != null)
			{
				setNowOn_UntilNextOff_TurnOnNextOn(now, offItem.start, onItem.start);
			}
			else
			{
				setNowOn_UtilNextOff_ThenOffAlways(now, offItem.start);
			}

		}
	}

	/**
	 * 现在: 关机状态, 之后没有开机事项
	 * 目的: 立即关机
	 * @param now 当前时间
	 */
	private static void setNowOffAlways(Date now)
	{
		BoardPower.shutDown();
	}

	/**
	 * 现在: 关机状态, 之后有开机事项
	 * 目的: 将开关机时间设置到主板
	 * @param now 当前时间
	 * @param onTime 开机时间
	 */
	private static void setNowOffUntil(Date now, Date onTime)
	{
		// The board numbers the days 1 (Sunday) to 7 (Saturday). Only an on time later today is set.
		int weekday = now.getDay() + 1;
		// Example: now Wednesday 20:00 (weekday 4) and on at Wednesday 22:30 writes day 4 group 0
		// as 22:30 to 24:00 and the other six days as 00:00 to 24:00; an on time on another date
		// writes nothing.
		if (onTime.getDate() == now.getDate() && onTime.getTime() - now.getTime() < 86400000L){

			// 1. 启用关机，并设置关机时间
			BoardPower.PowerOnOffGroup offGroup0 = boardPower.new PowerOnOffGroup();

			offGroup0.mStartHour = onTime.getHours();
			offGroup0.mStartMin = onTime.getMinutes();
			offGroup0.mEndHour = 24;
			offGroup0.mEndMin = 0;
			offGroup0.mEnable = true;
			BoardPower.setPowerTimePref(weekday, 0, offGroup0);

			//2. 把其它几天的开机时间设置为全天不关机
			for (int i = 1; i <= 7; i++){

				if (i == weekday){
					continue;
				}

				BoardPower.PowerOnOffGroup group = boardPower.new PowerOnOffGroup();
				group.mEnable = true;
				group.mStartHour = 0;
				group.mStartMin = 0;
				group.mEndHour = 24;
				group.mEndMin = 0;

				BoardPower.setPowerTimePref(i, 0, group);

			}

		}
	}

	/**
	 * 现在是开机状态，并且有下一次关机时间，并且有"下一次关机时间"之后的开机时间
	 */
	private static void setNowOn_UntilNextOff_TurnOnNextOn (Date now, Date offTime, Date onTime){

	}

	/**
	 * 现在是开机状态，并且有下一次关机时间，但是没有"下一次关机时间"之后的开机时间
	 */
	private static void setNowOn_UtilNextOff_ThenOffAlways (Date now, Date offTime){

	}

}
