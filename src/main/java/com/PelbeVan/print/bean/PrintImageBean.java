package com.PelbeVan.print.bean;

/**
 * 云打印图片的结果
 */
public class PrintImageBean {

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
