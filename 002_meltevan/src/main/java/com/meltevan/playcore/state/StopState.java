/*
 * Stopped state, also entered when preparation is ready. start moves to RunState through
 * startForState, and release returns to NullState through releaseForState. Other calls are
 * ignored.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class StopState implements IState {
	private static final int code = IState.STOP;
	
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
		// Playback can restart after stop without preparing again.
		stateContext.setState(new RunState());
		stateContext.startForState();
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
