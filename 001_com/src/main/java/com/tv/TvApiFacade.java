package com.tv;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceControl;

public class TvApiFacade
{

    /**
     * Each call fetches the handle from HitvManager anew; nothing is cached here.
     */
    public static SourceControl getTvApi()
    {
        return HitvManager.getInstance2().getPicture();
    }

    public static int queryStatus()
    {
        return getTvApi().getAvailSourceList();
    }

    public static int queryStatus(int sourceId)
    {
        return getTvApi().getCurSourceId(sourceId);
    }

}
