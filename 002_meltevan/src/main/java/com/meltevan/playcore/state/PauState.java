/*
 * Paused state. start resumes into RunState through startForState, and stop moves to StopState
 * through stopForState. All else is ignored, so release must follow a stop.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class PauState implements IState {
	private static final int code = IState.PAUSE;
	
	@Override
	public void init(StateContext stateContext,Context context,String urlPath) {
	}

	@Override
	public void prepare(StateContext stateContext) {
	}

	@Override
	public void ready(StateContext stateContext) {
	}
	
	@Override
	public void start(StateContext stateContext) {
		// Resuming uses the same startForState hook as starting from StopState, so the hook sees
		// RUN either way.
		stateContext.setState(new RunState());
		stateContext.startForState();
	}

	@Override
	public void pause(StateContext stateContext) {
	}

	@Override
	public void stop(StateContext stateContext) {
		stateContext.setState(new StopState());
		stateContext.stopForState();
	}

	@Override
	public void release(StateContext stateContext) {
	}

	@Override
	public int getState() {
		return code;
	}	
}
