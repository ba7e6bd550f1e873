/*
 * Reads the device's system locale and returns a Context whose resources use it; setLocal gets the
 * locale from getLocal and applies it to a copy of the context's configuration.
 */
package com.mivonia.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * 应用语言: Context 使用系统语言
 */
public class LocalManageUtil {

    /**
     * 当前系统语言
     */
    public static Locale getLocal(Context context) {
        // System resources follow the device setting, not any locale this app has applied to its
        // own resources.
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the locale list is the primary one.
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * 返回使用应用语言的 Context (在 attachBaseContext 中使用)
     */
    public static Context setLocal(Context context) {
        Locale locale = getLocal(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // API 17 and later return a new Context and leave the given one as is; older versions
        // change the given context's resources in place and return it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }
}
