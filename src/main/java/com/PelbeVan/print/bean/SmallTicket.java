/*
 * Holds the content of one receipt, from the top text, logo and titles through the item rows to
 * the total, barcode and remarks, and is kept as JSON in SmallTicketDB.dataJson. Every field
 * except the two Bitmap fields carries @Expose, so a Gson built to honour that annotation writes
 * and reads all of them. The bitmaps are transient, which Gson skips, so they never reach the
 * JSON. Only the paths survive a save, and the bitmaps must be set again after a ticket is read
 * back.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 小票内容, 以JSON保存在 SmallTicketDB.dataJson
 */
public class SmallTicket {

    /** 模板名称 */
    @Expose
    private String name;
    /** 顶部文字 */
    @Expose
    private String topEditor;
    /** 门店logo图片地址 */
    @Expose
    private String logoPath;
    /**
     * Decoded logo kept in memory only; because it is transient it is null on any ticket rebuilt
     * from JSON until setLogoBitmap is called again.
     */
    private transient Bitmap logoBitmap;
    /** 大标题 */
    @Expose
    private String bigTitle;
    /** 副标题 */
    @Expose
    private String subtitle;
    /** 表头文字 */
    @Expose
    private String head;
    /** 商品 */
    @Expose
    private List<SmallTicketItem> items = new ArrayList<>();
    /** 合计 */
    @Expose
    private String total;
    /** 尾部文字 */
    @Expose
    private String tail;
    /** 底部条码内容(CODE128) */
    @Expose
    private String bottom;
    /** 条码图片地址 */
    @Expose
    private String barcodePath;
    /**
     * Like logoBitmap, the barcode image is not serialized, so only barcodePath and the barcode
     * text in bottom survive in the JSON.
     */
    private transient Bitmap barcodeBitmap;
    /** 底部备注 */
    @Expose
    private String bottonRemarks;
    /** 是否打印时间 */
    @Expose
    private boolean showDate;
    /** 打印时间 */
    @Expose
    private String printDate;
    /** 来自打印记录 */
    @Expose
    private boolean history;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopEditor() {
        return topEditor;
    }

    public void setTopEditor(String topEditor) {
        this.topEditor = topEditor;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public List<SmallTicketItem> getItems() {
        return items;
    }

    /**
     * Replaces the list by reference; passing null drops the empty list the field starts with, and
     * getItems then returns null.
     */
    public void setItems(List<SmallTicketItem> items) {
        this.items = items;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getBarcodePath() {
        return barcodePath;
    }

    public void setBarcodePath(String barcodePath) {
        this.barcodePath = barcodePath;
    }

    public Bitmap getBarcodeBitmap() {
        return barcodeBitmap;
    }

    public void setBarcodeBitmap(Bitmap barcodeBitmap) {
        this.barcodeBitmap = barcodeBitmap;
    }

    public String getBottonRemarks() {
        return bottonRemarks;
    }

    public void setBottonRemarks(String bottonRemarks) {
        this.bottonRemarks = bottonRemarks;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public String getPrintDate() {
        return printDate;
    }

    /**
     * Stored as given; whether it is filled depends on showDate being used by the caller, since
     * nothing here ties the two together.
     */
    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public boolean isHistory() {
        return history;
    }

    /**
     * Set for tickets rebuilt from a print record rather than from a template, and exported with
     * the rest of the JSON.
     */
    public void setHistory(boolean history) {
        this.history = history;
    }
}
