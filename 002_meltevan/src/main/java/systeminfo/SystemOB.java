/*
 * Returns the screen size exactly as DeviceUtils reports it.
 */
package systeminfo;

import android.content.Context;

import device.info.DeviceUtils;

public class SystemOB {

	/** {width, height} of the whole screen, system bars included. */
	public static int[] getScreenInfo(Context context) {
		return DeviceUtils.getScreenSize(context);
	}
}
