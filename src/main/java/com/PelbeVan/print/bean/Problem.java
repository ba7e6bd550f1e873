/*
 * Plain data holder of four strings: title, subtitle, content and date. The date is kept as text
 * and not parsed, so any ordering by it is by string.
 */
package com.PelbeVan.print.bean;

/**
 * 常见问题 / 我的提问
 */
public class Problem {

    private String title;
    private String subtitle;
    private String content;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
