/*
 * Contract for one state of the player state machine. Each method either ignores the call or
 * switches the StateContext to the next state and runs its hook. getState returns one of these
 * codes.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public interface IState {
	//对应的状态码
	public static int NULL = 0;
	public static int INIT = 1;
	public static int PREPAREINT = 2;
	public static int RUN = 3;
	public static int PAUSE = 4;
	public static int STOP = 5;
	
	public void init(StateContext stateContext ,Context context,String urlPath);
	public void prepare(StateContext stateContext);
	public void ready(StateContext stateContext);
	public void start(StateContext stateContext);
	public void pause(StateContext stateContext);
	public void stop(StateContext stateContext);
	public void release(StateContext stateContext);
	public int getState();
}
