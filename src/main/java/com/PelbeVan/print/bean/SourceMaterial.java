/*
 * Groups the material images of one category: a type name and id (-1 for the circle category), a
 * host prefix for image addresses, and a list of MyImages. The list starts empty, and setImages
 * turns null into a new empty list, so addImages can append without its own null check.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一类素材图片
 */
public class SourceMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeName;
    /** 类型id, -1 为圈子 */
    private int typeId;
    /** 图片地址的前缀 */
    private String imageHost;
    private List<MyImages> images = new ArrayList<>();

    public SourceMaterial() {
    }

    public SourceMaterial(String typeName, int typeId) {
        this.typeName = typeName;
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getImageHost() {
        return imageHost;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }

    public List<MyImages> getImages() {
        return images;
    }

    public void setImages(List<MyImages> images) {
        // A null argument becomes a fresh empty list, so a later addImages call has a list to
        // append to.
        this.images = images == null ? new ArrayList<MyImages>() : images;
    }

    /** 添加一张图片 */
    public void addImages(String imagePath) {
        MyImages myImages = new MyImages();
        // Only the path is set on the new entry before it is appended.
        myImages.setImagePath(imagePath);
        // Appends with no duplicate check, so adding the same path twice gives two entries.
        images.add(myImages);
    }
}
