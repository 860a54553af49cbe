/*
 * Saves the "mltNames" string extra of a matching broadcast into the app's preferences under the
 * same key, replacing any earlier value.
 */
package com.jaldevik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltevan.preference.PreferenceStore;
import com.evvato.winallplayer.AppContext;

public class AcceptMltNameReceiver extends BroadcastReceiver {

	private static String actionName = "com.meltevan.getmltname.receiver";
	
	@Override
	public void onReceive(Context context, final Intent intent) {
		// Broadcasts with any other action are ignored.
		if(intent.getAction().equals(actionName)){
			String mltNames = intent.getExtras().getString("mltNames");
			
			PreferenceStore.setValue(AppContext.getInstance(), "mltNames", mltNames);
		}
	}
}
