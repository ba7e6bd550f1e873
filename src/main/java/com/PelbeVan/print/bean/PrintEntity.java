/*
 * One entry in a print list. printEntityType selects which payload applies: an image path with an
 * optional loaded Bitmap, a SmallTicket, or a PureText. @Expose fields take part in Gson only when
 * the Gson instance is built to require that annotation, and Gson skips the transient Bitmap
 * either way.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

/**
 * 打印列表中的一项: 0、1 图片, 2 小票, 4 纯文字
 */
public class PrintEntity {

    /**
     * Uses the codes listed above; nothing here checks that the matching payload field is set.
     */
    @Expose
    private int printEntityType;
    @Expose
    private String imagePath;
    /** 已加载的图片, 不保存 */
    private transient Bitmap imageBitmap;
    @Expose
    private SmallTicket smallTicket;
    @Expose
    private PureText pureText;

    public int getPrintEntityType() {
        return printEntityType;
    }

    public void setPrintEntityType(int printEntityType) {
        this.printEntityType = printEntityType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public SmallTicket getSmallTicket() {
        return smallTicket;
    }

    public void setSmallTicket(SmallTicket smallTicket) {
        this.smallTicket = smallTicket;
    }

    public PureText getPureText() {
        return pureText;
    }

    public void setPureText(PureText pureText) {
        this.pureText = pureText;
    }
}
