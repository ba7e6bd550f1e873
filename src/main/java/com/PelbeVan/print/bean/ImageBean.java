/*
 * Two-level data holder: an imageHost string plus a list of groups. Each group is a
 * PictureTypeVOListBean with a name, an int pictureTypeId and its own list of MyImages. Any field
 * not filled stays null, or zero for the id.
 */
package com.PelbeVan.print.bean;

import java.util.List;

public class ImageBean {

    private String imageHost;
    private List<PictureTypeVOListBean> pictureTypeVOList;

    public String getImageHost() {
        return imageHost;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }

    public List<PictureTypeVOListBean> getPictureTypeVOList() {
        return pictureTypeVOList;
    }

    public void setPictureTypeVOList(List<PictureTypeVOListBean> pictureTypeVOList) {
        this.pictureTypeVOList = pictureTypeVOList;
    }

    /**
     * Static nested class, so instances can be created on their own without an enclosing
     * ImageBean.
     */
    public static class PictureTypeVOListBean {

        private String name;
        private int pictureTypeId;
        private List<MyImages> pictureVOList;

        public int getPictureTypeId() {
            return pictureTypeId;
        }

        public void setPictureTypeId(int pictureTypeId) {
            this.pictureTypeId = pictureTypeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<MyImages> getPictureVOList() {
            return pictureVOList;
        }

        public void setPictureVOList(List<MyImages> pictureVOList) {
            this.pictureVOList = pictureVOList;
        }


    }
}
