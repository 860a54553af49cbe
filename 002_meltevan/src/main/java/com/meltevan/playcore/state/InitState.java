/*
 * State after init. prepare moves to PrepareState and release moves to NullState, each calling its
 * StateContext hook after the switch. Every other call is ignored.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class InitState implements IState {
	private static final int code = IState.INIT;
	
	@Override
	public void init(StateContext stateContext,Context context,String urlPath) {
	}

	@Override
	public void prepare(StateContext stateContext) {
		// The state is set before the hook runs, so inside the hook getState already reports
		// PREPAREINT.
		stateContext.setState(new PrepareState());
		stateContext.prepareForState();
	}

	@Override
	public void ready(StateContext stateContext) {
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
