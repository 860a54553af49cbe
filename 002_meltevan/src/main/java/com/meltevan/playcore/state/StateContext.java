/*
 * Holds the current IState and forwards each public call to it, passing itself along. The state
 * can then replace itself through setState and call one of the abstract hooks that subclasses
 * implement. The path runs Null, Init, Prepare, Stop, then Run and Pause. Init, Prepare and Stop
 * release back to Null, and calls that do not fit the current state return silently.
 */
package com.meltevan.playcore.state;

import android.content.Context;

/**
 * Player状态机，有代理的功能。本类提供状态转换上下文，状态操作用代理模式实现。</br>
 */

public abstract class StateContext {
	/**
	 * Starts as NullState, so init is the first call that has any effect.
	 */
	private IState state = new NullState();// 当前状态
	
	protected void setState(IState state){
		this.state = state;
	}

	public void init(Context context,String urlPath) {
		state.init(this, context,urlPath);
	}

	public void prepare() {
		state.prepare(this);
	}

	public void ready() {
		state.ready(this);
	}

	public void start() {
		state.start(this);
	}
	
	public void pause() {
		state.pause(this);
	}

	public void stop() {
		state.stop(this);
	}

	public void release(){
		state.release(this);
	}
	
	public int  getState(){
		return state.getState();
	}
	
	/**
	* [需要外部覆盖]
	*/
	protected abstract void initForState(Context context,String urlPath);
	protected abstract void prepareForState();
	protected abstract void readyForState();
	protected abstract void startForState();
	protected abstract void stopForState();
	protected abstract void pauseForState();
	protected abstract void releaseForState();
}
