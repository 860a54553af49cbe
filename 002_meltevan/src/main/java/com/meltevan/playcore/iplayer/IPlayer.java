package com.meltevan.playcore.iplayer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Common contract for all play sources. Several implementations leave setters empty and return 0
 * or null from getters, so callers must not rely on values read back.
 */
public interface IPlayer {
	
	/**
	 * 初始化播放器，参数为播放的节目或素材名或视频地址
	 * @param context
	 * @param initString 素材名，视频地址或节目播出单元编码
	 */
	public void init(Context context, String initString);
	/**
	 * 准备播放源
	 */
	public void prepare();
	/**
	 * 同步准备播放源
	 */
	public void prepareSync();
	/**
	 * 开始播放
	 */
	public void start();
	/**
	 * 停止播放
	 */
	public void stop();
	/**
	 * 暂停播放
	 */
	public void pause();
	/**
	 * 释放播放器资源
	 */
	public void release();
	/**
	 * 进入点播模式
	 */
	public void enterDemand();
	/**
	 * 退出点播模式
	 */
	public void exitDemand();
	
	/**
	 * 设置再播放路径
	 * @param path 素材名或视频地址
	 */
	public void setRePath(String path);

	/**
	 * 获取再播放路径
	 * @return 再播放的素材名或视频地址
	 */
	public String getRePath();
	/**
	 * 构建播放器时传入的初始化字符串
	 * @return 初始化字符串
	 */
	public String getInitString();
	/**
	 * 获取播放器当前状态
	 * @return 状态码
	 */
	public int getState();
	/**
	 * 设置播放帧速
	 * @param frame 帧速
	 */
	public void setFrame(int frame);
	/**
	 * 获取帧速
	 * @return 播放帧速
	 */
	public int getFrame();
	/**
	 * 设置播放器显示类型
	 * @param type 显示类型
	 */
	public void setType(int type);
	/**
	 * 获取播放器显示类型
	 * @return 显示类型
	 */
	public int getType();
	/**
	 * 设置播放器速度模式
	 * @param speed 速度模式
	 */
	public void setSpeed(int speed);
	/**
	 * 获取播放器速度码
	 * @return 速度码
	 */
	public int getSpeed();
	/**
	 * 设置播放器显示模式
	 * @param displayMode 显示模式
	 */
	public void setDisplayMode(int displayMode);
	/**
	 * 获取播放器显示模式
	 * @return 显示模式
	 */
	public int getDisplayMode();
	
	/**
	 * 设置播放器的长宽大小
	 * @param width 播放器显示宽度
	 * @param height 播放器显示高度
	 */
	public void setWH(int width, int height);
	/**
	 * 设置播放器的位置
	 * @param tplName 播放模板名
	 * @param key
	 * @param w 播放器宽度
	 * @param h 播放器高度
	 * @param x 播放器显示位置左上角的x坐标
	 * @param y 播放器显示位置左上角的y坐标
	 */
	public void setLocation(String tplName, String key, int w, int h, int x, int y);
	/**
	 * 设置播放器的音量
	 * @param volume 播放器音量
	 */
	public void setVolume(int volume);
	/**
	 * 获取播放器的音量
	 * @return 播放器音量
	 */
	public int getVolume();
	/**
	 * 设置播放器的静音
	 * @param b 是否静音
	 */
	public void mute(boolean b);
	/**
	 * 获取播放器的静音
	 * @return 是否静音
	 */
	public boolean getMute();
	/**
	 * 设置播放时间
	 * @param timeLength 时间戳
	 */
	public void setPosition(long timeLength);
	/**
	 * 获取当前播放时间戳
	 * @return 时间戳
	 */
	public long getPosition();
	/**
	 * 设置开始播放时间戳
	 * @param time 时间戳
	 */
	public void setBeginTime(long time);
	/**
	 * 获取开始播放时间戳
	 * @return 时间戳
	 */
	public long getBeginTime();
	
	/**
	 * 设置结束播放时间戳
	 * @param time 时间戳
	 */
	public void setFinishTime(long time);
	/**
	 * 获取结束播放时间戳
	 * @return 时间戳
	 */
	public long getFinishTime();
	
	/**
	 * 设置优先级
	 * @param lp 播放器优先级
	 */
	public void setLP(int lp);
	/**
	 * 传递Arguments参数
	 * @param arguments
	 */
	public void setArguments(Arguments arguments);
	/**
	 * 传递hls文件链表
	 * @param list
	 */
	public void setHlsList(List<String> list);
	/**
	 * 获取文件后缀
	 * @return 文件后缀
	 */
	public String getExt();
	/**
	 * 获取播放器View，如无则返回null
	 * @return View
	 */
	public View getView();
	/**
	 * 获取第二个播放器View，如无则返回null
	 * @return View
	 */
	public View getView2();
	/**
	 * 获取多个View的Layout
	 * @return List<RelativeLayout>
	 */
	public List<RelativeLayout> getViews();
	
	/**
	 * 设置播放源准备完毕时的回调
	 */
	public void setOnPlayerPrepareListener(OnPlayerPrepareListener prepare);
	/**
	 * 设置播放器位置发生改变时的回调
	 */
	public void setOnPlayerPositionListener(OnPlayerPositionListener position);
	/**
	 * 设置播放器播放结束时的回调
	 */
	public void setOnPlayerEndListener(OnPlayerEndListener end);
	/**
	 * 设置播放器报错时的回调
	 */
	public void setOnPlayerErrorListener(OnPlayerErrorListener error);
	/**
	 * 设置播放器有新信息通知时的回调
	 */
	public void setOnPlayerMessageListener(OnPlayerMessageListener listener);
	/**
	 * 设置切换播放器时的回调
	 */
	public void setOnPlayerSwitchPlayerListener(OnPlayerSwitchPlayerListener listener);
}
