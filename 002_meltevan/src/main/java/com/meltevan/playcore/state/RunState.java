/*
 * Playing state. pause goes to PauState and stop goes to StopState, each firing its hook after the
 * switch. start and release are ignored, so a stop is needed before release.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class RunState implements IState {
	private static final int code = IState.RUN;
	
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
	}

	@Override
	public void pause(StateContext stateContext) {
		// A new state object is made on every switch, and states hold nothing but their code.
		stateContext.setState(new PauState());
		stateContext.pauseForState();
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
