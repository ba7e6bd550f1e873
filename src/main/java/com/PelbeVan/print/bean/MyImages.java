/*
 * Serializable data holder for one image path, plus an optional loaded Bitmap that is left out of
 * serialization.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * 素材图片
 */
public class MyImages implements Serializable {

    /**
     * Fixed at 1 so serialized instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String imagePath;
    /** 已加载的图片, 不保存不传递 */
    private transient Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * After deserialization this returns null until setBitmap is called again.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
