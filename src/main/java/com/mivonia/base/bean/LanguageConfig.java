/*
 * Holds the languageConfig block of config.xml. It records whether multi-language is on, the key
 * field, the field written for untranslated uploads, the server table and the select SQL. Each
 * language is a LanguageList entry, appended by addLanguage in the order given. The list is
 * created with the object, so getLanguageLists never returns null, even when no language has been
 * added.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * config.xml 中的多语言配置 languageConfig
 */
public class LanguageConfig {
    //是否启用多语言
    private boolean enable;
    //作为key的字段
    private String defField;
    //上传未翻译文本时写入的字段
    private String defUploadField;
    //服务器上的语言表名
    private String tabName;
    //下载语言的SQL
    private String selectSql;
    /**
     * Duplicate language codes are not merged; each addLanguage call adds one more entry.
     */
    private List<LanguageList> languageLists = new ArrayList<>();

    public LanguageConfig() {
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getDefField() {
        return defField;
    }

    public void setDefField(String defField) {
        this.defField = defField;
    }

    public String getDefUploadField() {
        return defUploadField;
    }

    public void setDefUploadField(String defUploadField) {
        this.defUploadField = defUploadField;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getSelectSql() {
        return selectSql;
    }

    public void setSelectSql(String selectSql) {
        this.selectSql = selectSql;
    }

    public void addLanguage(LanguageList language) {
        languageLists.add(language);
    }

    public List<LanguageList> getLanguageLists() {
        return languageLists;
    }

    /**
     * 一种语言: 语言代码(如 zh 或 zh_CN)对应语言表的字段
     */
    public static class LanguageList {
        private String language;
        /**
         * Column of the language table that holds this language's text.
         */
        private String tabField;
        /**
         * Only ever written; there is no getter for it.
         */
        private String remark;

        public LanguageList() {
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getTabField() {
            return tabField;
        }

        public void setTabField(String tabField) {
            this.tabField = tabField;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
