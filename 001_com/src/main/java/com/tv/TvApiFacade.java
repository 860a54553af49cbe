/*
 * Static shortcuts that read or set the backlight through HitvManager's picture controller.
 * getTvApi() fetches the controller again on every call, and setBacklight returns that
 * controller's int result.
 */
package com.tv;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceControl;

public class TvApiFacade
{

    public static SourceControl getTvApi()
    {
        return HitvManager.getInstance().getPicture();
    }

    public static int getBacklight()
    {
        return getTvApi().getBacklight();
    }

    public static int setBacklight(int backlight)
    {
        return getTvApi().setBacklight(backlight);
    }

}
