/*
 * Runs the boot-time start sequence: it starts a network service in another package by action,
 * then RemoteService, sets the no-network icon from current connectivity, launches MonitorService,
 * and binds SecondShotClient only when the player flag is set.
 */
package com.example.monitor;

import android.content.Context;
import android.content.Intent;

import com.bratania.NetworkChecker;
import com.j.dblog.LogFacade;
import com.calrilor.secondshot.SecondShotClient;
import com.evvato.monitor.MonitorService;
import com.evvato.remote.RemoteService;
import com.evvato.winallplayer.AppContext;

public class BootStarter {
	public static final void start(final Context context) {
		LogFacade.info("BootOrder", "------------开机广播------------");
		Intent netService = new Intent(
				"com.evvato.NiisNetService");
		// Setting the package makes this action intent explicit, which newer Android versions
		// require for startService.
		netService.setPackage("com.evvato.netservice");
		context.startService(netService);

		context.startService(new Intent(context, RemoteService.class));
		
		// 是否连接网络
		boolean connnNetWork = NetworkChecker.isConnected(context);
	   if (!connnNetWork) {
			// 显示没有网络图标
			NetWorkReceiver.showNoNetWorkIcon(context);
		} else {
			// 去掉没有网络图标
			NetWorkReceiver.hideNoNetWorkIcon(context);
		}
		MonitorService.launch(context);
		if(AppContext.player) {
			 SecondShotClient.getInstance().bind(AppContext.getInstance());
		}
	}
}
