package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

public class AppUpdateDao extends MyBaseDao {
    public AppUpdateDao(Context context) {
        super(context);
    }

    public ResultDesc findMaxVersion(Version version) {
        return null;
    }
}
