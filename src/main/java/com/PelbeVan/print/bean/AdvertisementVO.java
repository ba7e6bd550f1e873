/*
 * Plain data holder with a title, an image path and a URL. The two-argument constructor fills only
 * title and url, leaving imagePath null.
 */
package com.PelbeVan.print.bean;

/**
 * 启动广告 / 教程视频
 */
public class AdvertisementVO {

    private String title;
    private String imagePath;
    private String url;

    public AdvertisementVO() {
    }

    public AdvertisementVO(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
