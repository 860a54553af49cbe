package systeminfo;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class SystemOB {

	/** {width, height} of the whole screen, system bars included. */
	public static int[] getScreenInfo(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point outPoint = new Point();
		windowManager.getDefaultDisplay().getRealSize(outPoint);
		return new int[] {outPoint.x, outPoint.y};
	}
}
