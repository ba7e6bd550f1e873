/*
 * Read-only holder for a launch-screen advert: the image path and the URL it opens; it has no
 * setters.
 */
package com.mivonia.base.bean;

/**
 * 启动页广告
 */
public class AdvertisementImage {
    //图片地址
    private String imagePath;
    //点击打开的网址
    private String url;

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }
}
