/*
 * Translates UI text by looking each displayed string up in an in-memory map built from the local
 * language table. update picks the table column that matches the app locale and fills the map,
 * keyed by each row's default-language text. getString swaps a default text for its localized one.
 * filterItemView walks a view tree and applies getString to the texts and hints of views tagged
 * i18n.
 */
package com.mivonia.base.language;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivonia.base.base.Config;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.util.LocalManageUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 获取多语言文本 控件补充属性 tag=i18n
 */
public class LanguageUtil {
    private LanguageConfig config;
    private String fieldName;
    private String tag = "language";
    private Context context;
    /**
     * Keys that were looked up but not found; this set only grows.
     */
    private Set<String> notFound = new HashSet<>();
    /**
     * Keyed by each row's default-field text, so when rows share a default text the last one read
     * wins.
     */
    private Map<String, MyLanguage> bufferLanguage = new HashMap<>();
    private Locale appLocale;

    public LanguageUtil(Application application) {
        this.context = application;
        // update runs right away, so the buffer is filled before the first lookup.
        update(application);
    }

    public void update(Context context) {
        this.context = context;
        appLocale = LocalManageUtil.getLocal(context);
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        Config config = myApplication.getConfig();
        // Without a config the method returns early and leaves the buffer and fieldName unchanged.
        if (config == null) {
            return;
        }
        this.config = config.getLanguageConfig();
        if (this.config != null) {
            List<LanguageConfig.LanguageList> languageLists = this.config.getLanguageLists();
            if (languageLists != null) {
                for (int i = 0; i < languageLists.size(); i++) {
                    LanguageConfig.LanguageList l = languageLists.get(i);
                    //需要考虑国家
                    if ((appLocale.getLanguage() + "_" + appLocale.getCountry()).equalsIgnoreCase(l.getLanguage())) {
                        fieldName = l.getTabField();
                        break;
                    }else if(appLocale.getLanguage().equalsIgnoreCase(l.getLanguage())){
                        fieldName = l.getTabField();
                        break;
                    }
                }
                // Falls back to the first configured entry, so the list needs at least one entry.
                if (fieldName == null) {
                    fieldName = languageLists.get(0).getTabField();
                }
            }
            LanguageDb languageDb = new LanguageDb(context);
            // Adds to the existing buffer without clearing it first.
            List<MyLanguage> list = languageDb.getAll();
            for (int i = 0; i < list.size(); i++) {
                MyLanguage language = list.get(i);
                String defaultText = getFieldValue(language, this.config.getDefField());
                bufferLanguage.put(defaultText, language);
            }
        }
    }

    public String getString(int resId) {
        // The resource's text becomes the lookup key, so the default text in the table must equal
        // the string resource.
        return getString(context.getResources().getString(resId));
    }

    /**
     * Returns the key unchanged if the buffer is empty, the config is missing or disabled, or the
     * key is not found. Keys not found are collected in notFound. A found row gives its localized
     * text, or the default-field value when that text is blank.
     */
    public String getString(String key) {
        String ret = key;
        if (bufferLanguage == null || bufferLanguage.size() == 0) {
            Log.w(tag, "language list size is 0");
            return ret;
        }
        if (config == null) {
            Log.w(tag, "LanguageConfig is null");
        } else if (!config.isEnable()) {
            Log.w(tag, "LanguageConfig  Enable is false");
        }else{
            try {
                MyLanguage language = bufferLanguage.get(key);
                if (language == null) {
                    notFound.add(key);
                }else{
                    String def = getFieldValue(language, this.config.getDefField());
                    // If fieldName is null, reflection throws, and the catch below keeps the key
                    // as the result.
                    String text = getFieldValue(language, fieldName);
                    if(text != null && text.trim().length() > 0){
                        ret = text;
                    }else{
                        ret = def;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.w(tag, "多语言处理异常: " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Returns the live set, so later lookups keep changing what the caller holds.
     */
    public Set<String> getNotFoundSet() {
        return notFound;
    }

    /**
     * 本地语言数据是否可用
     */
    public boolean isAvailable() {
        return bufferLanguage != null && bufferLanguage.size() > 0;
    }

    /**
     * 后台配置的多语言是否生效
     */
    public boolean isEnable(){
        return config != null && config.isEnable();
    }

    /**
     * A TextInputLayout with a tag is a stop point: its hint is translated when the tag or the
     * content description is i18n, and its children are skipped. Other groups are walked child by
     * child.
     */
    public void filterItemView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view;
            Log.i(tag, "布局: " + container.getClass().getName());
            if (view instanceof TextInputLayout && view.getTag() != null) {
                String tag = view.getTag().toString();
                String desc = view.getContentDescription() != null ? view.getContentDescription().toString() : "";
                if ("i18n".equals(tag) || "i18n".equals(desc)) {
                    TextInputLayout inputLayout = (TextInputLayout) view;
                    if (inputLayout.getHint() != null) {
                        String label = inputLayout.getHint().toString();
                        inputLayout.setHint(getString(label));
                    }
                }
            } else {
                for (int i = 0; i < container.getChildCount(); i++) {
                    filterItemView(container.getChildAt(i));
                }
            }
        } else {
            Log.i(tag, "控件: " + view.getClass().getName());
            // Leaf views match on the tag alone; the content description is not checked here.
            if (view.getTag() != null && view.getTag() instanceof String) {
                String tag = view.getTag().toString();
                if (!"i18n".equals(tag)) {
                    return;
                }
                Log.i(this.tag, "需要处理语言 " + view.getClass().getSimpleName());
                // EditText is tested before TextView because it is a subclass, so it gets its hint
                // translated and not its text.
                if (view instanceof EditText) {
                    EditText et = (EditText) view;
                    CharSequence label = et.getHint();
                    if (label != null && label.length() > 0) {
                        String key = label.toString();
                        et.setHint(getString(key));
                    }
                } else if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // A second pass looks up text that is already translated. Unless that text is
                    // also a default key, it comes back unchanged and is added to notFound.
                    String text = textView.getText().toString();
                    textView.setText(getString(text));
                }
            }
        }
    }

    /**
     * Reads a MyLanguage field by name through reflection, so configured column names must equal
     * declared fields. An unknown name or a null value gives null.
     */
    public static String getFieldValue(MyLanguage obj, String fieldName) {
        Class clazz = obj.getClass();
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(obj);
            if (value != null) {
                return value.toString();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when no string resource in this package has that name.
     */
    public static int getStringId(Context context, String string) {
        Resources res = context.getResources();
        return res.getIdentifier(string, "string", context.getPackageName());
    }
}
