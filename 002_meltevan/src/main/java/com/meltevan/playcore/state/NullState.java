/*
 * Starting and final state. Only init acts, moving to InitState and then running initForState with
 * the context and URL. release here does nothing, so repeated releases are ignored.
 */
package com.meltevan.playcore.state;

import android.content.Context;

public class NullState implements IState{
	private static final int code = IState.NULL;
	
	@Override
	public void init(StateContext stateContext,Context context,String urlPath) {
		stateContext.setState(new InitState());
		stateContext.initForState(context,urlPath);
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
	}

	@Override
	public void stop(StateContext stateContext) {
	}

	@Override
	public void release(StateContext stateContext) {
	}

	@Override
	public int getState() {
		return code;
	}	
}
