/*
 * Data holder pairing a name with an int pictureTypeId. These are the same two fields
 * ImageBean.PictureTypeVOListBean carries, without its image list.
 */
package com.PelbeVan.print.bean;

/**
 * 图片类型
 */
public class ImageTypeBean {

    private String name;
    private int pictureTypeId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPictureTypeId() {
        return pictureTypeId;
    }

    public void setPictureTypeId(int pictureTypeId) {
        this.pictureTypeId = pictureTypeId;
    }
}
