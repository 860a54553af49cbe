/*
 * Applies schedule data to MultiTime one task at a time on background threads, keeping at most one
 * waiting task. submitTask starts work at once when idle and otherwise overwrites the waiting
 * slot, so only the newest submission survives. Each task loads the data and saves it to
 * MULTITIME_FILE_PATH. It then calls promoteNextTask, which either runs the waiting task or marks
 * the manager idle.
 */
package com.evvato.remote;

import android.util.Log;

import com.evvato.winallplayer.multitime.MultiTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MultiTimeTaskManager {
    /**
     * 一定同时只能处理一个任务...
     */
    private MultiTimeTaskManager(){

    }

    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static MultiTimeTaskManager instance ;
    /**
     * Non-null for as long as a worker thread is busy; only promoteNextTask clears it.
     */
    Task currentTask= null;
    /**
     * Holds one waiting task at most; each new submission during a run replaces it.
     */
    Task pendingTask= null;



    /**
     * Callers hold the monitor and have already set currentTask; the thread reads currentTask at
     * run time, and it stays the same until that thread calls promoteNextTask.
     */
    private void executeTask() {
        if(currentTask == null){
            log("excuteMultiTime but currTask is null");
            return;
        }
        log("excuteMultiTime");
        Thread task;
        // Type 0 loads data; any other type cancels all timers and leaves an empty file, though
        // submitTask creates only type 0.
        if(currentTask.type == 0){
            task = new Thread(){
                @Override
                public void run() {
                    if(MultiTime.getInstance().findIfInOffPeriod(currentTask.data))
                    {
                        MultiTime.getInstance().loadInOff(currentTask.data);
                    }else{
                        MultiTime.getInstance().load(currentTask.data);
                    }
                    // Saved only after loading, so the file reflects the schedule that was last
                    // applied.
                    writeTaskFile(currentTask.data);
                    promoteNextTask();//如果有后继任务，执行之
                }
            };
        }else{
            task = new Thread(){
                @Override
                public void run() {
                    //取消所有定时器
                    MultiTime.getInstance().cancelAll();
                    writeTaskFile(null);
                    promoteNextTask();//如果有后继任务，执行之
                }
            };
        }
        task.start();
    }

    private void log(String msg) {
        Log.d("debug", msg);
    }

    public static MultiTimeTaskManager getInstance(){
        if(instance == null){
            instance= new MultiTimeTaskManager();
        }
        return instance;
    }

    /**
     * Deletes and recreates the file so that no old bytes remain; null data leaves a zero-length
     * file, and an IOException is only logged.
     */
    private void writeTaskFile(byte[] data) {
        log("开始写入文件");
        String filename = MultiTime.MULTITIME_FILE_PATH;
        File file = new File(filename);
        // Missing parent directories would make createNewFile fail.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            if ( data != null) {
                FileOutputStream ops = new FileOutputStream(file);
                ops.write(data);
                ops.flush();
                ops.close();
            }
            log("写入文件结束");
            log(file.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Synchronized with submitTask, so a task submitted while the current one ends either waits
    // here as pendingTask or finds currentTask cleared and runs at once.
    private synchronized void promoteNextTask() {
        if(pendingTask == null){
            currentTask = null;
            return;
        }
        currentTask = pendingTask;
        pendingTask = null;
        // Starts the pending task on a new thread, after which the calling worker thread returns
        // and ends.
        executeTask();
        return;
    }

    /**
     * A submission made while a task is running replaces any earlier waiting submission, which is
     * then never applied.
     */
    public synchronized void submitTask(byte[] multitimeXmlData) {
        log(">>>newMultiTime() ");
        if (currentTask == null) {
            log("currTask is null");
            currentTask = new Task(0,multitimeXmlData);
            executeTask();
        } else {
            log("currTask is not null");
            //当前已经有任务了，新任务等待当前任务结束后执行
            pendingTask = new Task(0,multitimeXmlData);
        }
    }

    class Task {
        int type;//0 update; 1 cancel
        byte[] data;

        public Task(int type,byte[] data) {
            super();
            this.type = type;
            this.data = data;
        }
    }
}
