/*
 * Keeps a target activity in front and restarts three background services. A single scheduled
 * thread runs MonitorTask every periodMillis after a 3-second delay. Each run finds missing
 * services by class name and starts them. It then reads the foreground process and launches the
 * target when that package name contains "launcher" or is empty. setTarget must come before
 * startMonitoring, and setPeriod takes effect only at the next start. The scheduler is static and
 * shared, so the way to restart with new settings is stop followed by startMonitoring.
 */
package com.evvato.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.util.Log;

import com.evvato.remote.RemoteService;
import com.evvato.winallplayer.multitime.BoardPower;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AutoLaunchManager {

    /**
     * The lazily created singleton that getInstance returns.
     */
    private static AutoLaunchManager instance;
    /**
     * null means monitoring is off. startMonitoring creates it only when null, so a second start
     * while running does nothing.
     */
    private static ScheduledExecutorService scheduler;

    // 目标应用，最终会回到目标应用
    private String targetPackage;
    /**
     * setTarget sets this, and startMonitoring requires both target fields to be non-null.
     */
    private String targetActivity;

    // 监控的应用列表
    private List<String> appList;
    // 监控周期(毫秒)
    private long periodMillis = 30000;

    /**
     * The constructor is private; obtain the instance through getInstance.
     */
    private AutoLaunchManager() {
        appList = new ArrayList<>();
    }

    //used for execute other app with action
    public static Intent resolveExplicitIntent(Context context, Intent implicitIntent) {
        //Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        // Lists every service whose intent filter matches the action or other fields of
        // implicitIntent.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        //Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            // Both zero and several matches return null. For example, two installed services that
            // declare the same action make every caller fall back or skip.
            return null;
        }

        //Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        //Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);

        //Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    public static AutoLaunchManager getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null) {
            synchronized (AutoLaunchManager.class) {
                if (instance == null) {
                    instance = new AutoLaunchManager();
                }
            }
        }
        return instance;
    }

    // 停止
    public void stop() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow interrupts a run in progress and cancels the pending ones. Setting the
            // field to null lets a later startMonitoring build a fresh scheduler.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    // 设置监控周期
    public void setPeriod(int millis) {
        // The period is read only when startMonitoring schedules the task, so a change while
        // running waits for stop and a new start.
        periodMillis = millis;
    }
    /**
     * Starts targetPackage/targetActivity in a new task and ignores ActivityNotFoundException.
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
     */
    public void launchApplication(Context context) {
        Log.d("AutoLaunch", "launchApplication: 启动播放端--------------------");
        //launch main app
        final Intent mainAct = new Intent(Intent.ACTION_MAIN);
        mainAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainAct.setComponent(new ComponentName(targetPackage, targetActivity));
        // This replaces the ACTION_MAIN given to the constructor, so the intent is sent with
        // ACTION_VIEW.
        mainAct.setAction(Intent.ACTION_VIEW);
        try {
            context.startActivity(mainAct);
        }catch (ActivityNotFoundException e) {
        }
    }
    // 添加应用
    public void addMonitoredApp(String packageName) {
        // The method adds entries as given, with no check for duplicates or null.
        appList.add(packageName);
    }

    // 设置目标应用
    public void setTarget(String targetPackage, String targetActivity) {
        this.targetPackage = targetPackage;
        this.targetActivity = targetActivity;
    }

    // 开始监控
    public void startMonitoring(Context context) {
        // Throws before anything is scheduled, so no run ever happens without a target.
        if (targetPackage == null || targetActivity == null) {
            throw new IllegalArgumentException("Not set autoApplication");
        }
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes 3000 ms after this call and the next ones every periodMillis. If
            // a run throws, the executor suppresses every later run, so monitoring stops until
            // stop and startMonitoring.
            scheduler.scheduleAtFixedRate(new MonitorTask(context), 3 * 1000, periodMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Holds the context passed to startMonitoring and uses it for every lookup and start in each
     * run.
     */
    private class MonitorTask implements Runnable {
        private Context context;

        public MonitorTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            boolean netServiceRunning = false;
            boolean remoteServiceRunning = false;
            boolean monitorServiceRunning = false;
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 30 running services are checked. A service beyond that count counts
            // as not running and is started again.
            List<RunningServiceInfo> services = manager.getRunningServices(30);
            for (RunningServiceInfo serviceInfo:services) {
                // The class name must match exactly; a service of the same class in another
                // package also matches.
                if(serviceInfo.service.getClassName().equals("com.evvato.netservice.NetService")){
                    netServiceRunning = true;
                }
                if(serviceInfo.service.getClassName().equals("com.evvato.remote.RemoteService")){
                    remoteServiceRunning = true;
                }
                if(serviceInfo.service.getClassName().equals("com.evvato.monitor.MonitorService")){
                    monitorServiceRunning = true;
                }
            }
            if (!netServiceRunning) {
                Log.d("AutoLaunch", "com.evvato.NiisNetService 不存在");
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.evvato.NiisNetService");
                    // BoardPower.mContext resolves the intent, while this task's context starts
                    // the service.
                    Intent explicitIntent = resolveExplicitIntent(BoardPower.mContext, intent);
                    // A null result means zero or several services matched, and an empty action is
                    // skipped as well. Either way nothing is started this run.
                    if (explicitIntent == null || TextUtils.isEmpty(explicitIntent.getAction())) {
                        Log.d("AutoLaunch", "explicitIntent==null");
                    } else {
                        context.startService(new Intent(explicitIntent));
                    }
                }catch (Exception e){
                    Log.d("AutoLaunch", "com.evvato.NiisNetService 不存在");
                }
            }
            if (!remoteServiceRunning) {
                Log.d("AutoLaunch", "com.evvato.RemoteService 不存在");
                // An explicit intent by class, so no resolution is needed for this app's own
                // service.
                context.startService(new Intent(context,RemoteService.class));
            }
            if (!monitorServiceRunning) {
                Log.d("AutoLaunch", "com.evvato.MonitorService 不存在");
                MonitorService.launch(context);
            }
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            // 获取当前可供使用的显示器，返回Display[]，数组中包含了所有可以使用的显示器。
            dm.getDisplays(null);

            // Holds the top activity's class name, not a package, and is only logged.
            String  pkgname= getTopActivityClass(context);
            TopActivityInfo  activityInfo = getTopActivityInfo(context);
            Log.i("AutoLaunch","------------" + activityInfo.toString()+"----------");
            Log.i("AutoLaunch","------------" + pkgname+"----------");

            // For example, "com.android.launcher3" contains "launcher", so the target is launched.
            // The check is case-sensitive, and it also fires when the package name is empty.
            if(activityInfo.packageName.contains("launcher") || TextUtils.isEmpty(activityInfo.packageName)){

                    launchApplication(context);
            }
        }
    }
    /**
     * Fields default to "" so the contains and isEmpty checks in run do not meet null from this
     * class's defaults.
     */
    static class TopActivityInfo {
        public String packageName = "";
        public String activityName = "";

        @Override
        public String toString() {

            return "TopActivityInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", topActivityName='" + activityName + '\'' +
                    '}';
        }
    }

    private TopActivityInfo getTopActivityInfo(Context ctx) {

        TopActivityInfo currentInfo = new TopActivityInfo();
        ActivityManager activitymanager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and later the method reads the first running process instead of the task list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activitymanager.getRunningAppProcesses();
            // An empty process list throws IndexOutOfBoundsException here, which ends the
            // scheduled runs.
            ActivityManager.RunningAppProcessInfo topActivity = appProcessInfos.get(0);
            // packageName is filled only when this first process is foreground; otherwise it stays
            // "", which triggers a launch in run.
            if (topActivity != null && topActivity.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A process name can carry a suffix after the package, such as "pkg:remote", and
                // the launcher check in run tests that name.
                currentInfo.packageName = topActivity.processName;
                currentInfo.activityName = "";
            }
        } else {
            // Before API 21 the method takes the single most recent task and records its top
            // activity's package and class.
            List<ActivityManager.RunningTaskInfo> tasks = activitymanager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = tasks.get(0);
            currentInfo.packageName = topTask.topActivity.getPackageName();
            currentInfo.activityName = topTask.topActivity.getClassName();
        }

        return currentInfo;
    }
    /**
     * Returns the top activity class of the first task, or null when the task list is null or empty.
     */
    public static String getTopActivityClass(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = null;
        // Up to 10 tasks are requested, but only the first is read.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(10);
        if(tasksInfo != null && !tasksInfo.isEmpty())
        {
            className = tasksInfo.get(0).topActivity.getClassName();
        }
        return className;
    }
}
