/*
 * Sets up process-wide services once in onCreate and exposes them through getters: the app's
 * SharedPreferences, the config read from config.xml, DataSave, the static LanguageUtil, Universal
 * Image Loader and xUtils. It also offers helpers for the package version, the debug flag, a
 * network check that shows a toast on failure, a device key, and the login session id, which it
 * hands to DataSave.
 */
package com.mivonia.base.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mivonia.base.R;
import com.mivonia.base.language.LanguageUtil;
import com.mivonia.base.util.DataSave;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * Application基类: 读取 config.xml, 数据保存, 多语言, 图片加载和 xUtils 初始化
 */
public class MyApplication extends Application {
    /**
     * 多语言工具, 在 Config 之后创建
     */
    public static LanguageUtil languageUtil;

    private Config config;
    private DataSave dataSave;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        config = new Config(this);
        config.initXML();
        dataSave = new DataSave(this);
        languageUtil = new LanguageUtil(this);
        // ImageLoader has to be initialised before any image loads; doing it here covers every
        // screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.init(this);
    }

    public Config getConfig() {
        return config;
    }

    public DataSave getDataSave() {
        return dataSave;
    }

    /**
     * 应用的 SharedPreferences
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getSystemVersionCode() {
        // Read from the installed package on each call; the value is not cached.
        return getPackageInfo().versionCode;
    }

    public String getSystemVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * Looking up the app's own package should always succeed, so NameNotFoundException becomes an
     * unchecked exception instead of a null return.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 是否是 debug 版本
     */
    public boolean isApkDebugable() {
        // FLAG_DEBUGGABLE reflects the manifest's debuggable attribute, which debug builds switch
        // on.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 检查网络连接, 没有连接时提示
     *
     * @return 是否已连接
     */
    public boolean tipNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected and triggers the
        // toast.
        if (info != null && info.isConnected()) {
            return true;
        }
        MyToast.showToastShort(context, R.string.networkError);
        return false;
    }

    /**
     * 设备标识: IMEI, 取不到时(无权限或新系统)使用 ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public String getPhoneKey() {
        // Starts as null, so both a SecurityException and a null IMEI fall through to ANDROID_ID.
        String key = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            key = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            Log.w("phoneKey", "IMEI: " + e.getMessage());
        }
        if (key == null) {
            key = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return key;
    }

    /**
     * 保存当前会话ID
     */
    public void saveLoginSessionID(String sessionID) {
        // The session id lives only in DataSave; this method and getLoginSessionID just pass
        // through to it.
        dataSave.saveLoginSessionID(sessionID);
    }

    public String getLoginSessionID() {
        return dataSave.getLoginSessionID();
    }
}
