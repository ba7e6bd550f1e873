/*
 * Query holder in which pageNo, pageSize and typeId are all strings, so callers format numbers
 * before setting them, for example page 1 as "1".
 */
package com.PelbeVan.print.bean;

/**
 * 素材图片查询条件
 */
public class PictureRequestVo {

    private String pageNo;
    private String pageSize;
    private String typeId;

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
