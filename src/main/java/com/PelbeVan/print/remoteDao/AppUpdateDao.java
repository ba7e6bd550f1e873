/*
 * Asks the server for the newest app version by passing the request to the base library's
 * AppUpdateDao, together with the version-check method from the application's config.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.bean.Version;

public class AppUpdateDao extends MyBaseDao {
    public AppUpdateDao(Context context) {
        super(context);
    }

    /**
     * 最新版本, 请求 config.xml 中的版本检查方法
     */
    public ResultDesc findMaxVersion(Version version) {
        // Throws ClassCastException unless the application context is a MyApplication.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return new com.mivonia.base.remoteDao.AppUpdateDao(context).findMaxVersion(version,
                application.getConfig().getVersionCheckMethod());
    }
}
