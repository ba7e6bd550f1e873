/*
 * Data holder for binding state from three sources, mt, elm and bd. Each source has an int status
 * and its own list of StoreVo entries. Nothing here fills or checks the values, so unset statuses
 * are zero and unset lists are null, and readers must check the lists before iterating.
 */
package com.PelbeVan.print.bean;

import java.util.List;

/**
 * 外卖平台门店绑定情况
 */
public class BindingStore {

    /** 美团绑定状态, 大于0为已授权 */
    private int mtBindStatus;
    /** 饿了么绑定状态 */
    private int elmBindStatus;
    /** 饿百绑定状态 */
    private int bdBindStatus;
    private List<StoreVo> mtStoreList;
    private List<StoreVo> elmStoreList;
    private List<StoreVo> bdStoreList;

    public int getMtBindStatus() {
        return mtBindStatus;
    }

    public void setMtBindStatus(int mtBindStatus) {
        this.mtBindStatus = mtBindStatus;
    }

    public int getElmBindStatus() {
        return elmBindStatus;
    }

    public void setElmBindStatus(int elmBindStatus) {
        this.elmBindStatus = elmBindStatus;
    }

    public int getBdBindStatus() {
        return bdBindStatus;
    }

    public void setBdBindStatus(int bdBindStatus) {
        this.bdBindStatus = bdBindStatus;
    }

    public List<StoreVo> getMtStoreList() {
        return mtStoreList;
    }

    public void setMtStoreList(List<StoreVo> mtStoreList) {
        this.mtStoreList = mtStoreList;
    }

    public List<StoreVo> getElmStoreList() {
        return elmStoreList;
    }

    public void setElmStoreList(List<StoreVo> elmStoreList) {
        this.elmStoreList = elmStoreList;
    }

    public List<StoreVo> getBdStoreList() {
        return bdStoreList;
    }

    public void setBdStoreList(List<StoreVo> bdStoreList) {
        this.bdStoreList = bdStoreList;
    }
}
