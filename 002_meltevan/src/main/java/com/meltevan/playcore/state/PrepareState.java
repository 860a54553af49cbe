/*
 * Preparing state. ready moves to StopState and runs readyForState, and release returns to
 * NullState. init, prepare, start, pause and stop are ignored.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class PrepareState implements IState{
	private static final int code = IState.PREPAREINT;
	
	@Override
	public void init(StateContext stateContext,Context context,String urlPath) {
	}

	@Override
	public void prepare(StateContext stateContext) {
	}
	
	@Override
	public void ready(StateContext stateContext) {
		// Stop doubles as the ready state, so start works next.
		stateContext.setState(new StopState());
		stateContext.readyForState();
	}
	
	@Override
	public void start(StateContext stateContext) {
	}

	@Override
	public void pause(StateContext stateContext) {
	}
	
	@Override
	public void stop(StateContext stateContext) {
	}

	@Override
	public void release(StateContext stateContext) {
		stateContext.setState(new NullState());
		stateContext.releaseForState();
	}
	
	@Override
	public int getState() {
		return code;
	}
}
