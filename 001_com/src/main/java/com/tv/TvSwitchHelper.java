package com.tv;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.a_2;

public class TvSwitchHelper {

    private static a_2 tvApi;

    static {
        HitvManager instance = HitvManager.e();
        tvApi = instance.a();
    }

    public static int setFlag(boolean flag) {
        return tvApi.a(flag);
    }
}
