package com.tv;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.b_2;

public class TvApiFacade
{

    /**
     * Each call fetches the handle from HitvManager anew; nothing is cached here.
     */
    public static b_2 getTvApi()
    {
        return HitvManager.e().c();
    }

    public static int queryStatus()
    {
        return getTvApi().a();
    }

    public static int queryStatus(int sourceId)
    {
        return getTvApi().a(sourceId);
    }

}
