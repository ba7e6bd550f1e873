/*
 * Row model for the TAB_Language table, mapped both by the project's DBbinding annotations and by
 * Gson. Each record has a string key, strid, and ten text columns, lan0 to lan9. Gson accepts
 * either the lower-case or the upper-case JSON name for each of these fields. _id is the table's
 * primary key and is not given a JSON name.
 */
package com.mivonia.base.bean;

import com.google.gson.annotations.SerializedName;
import com.mivonia.base.language.DBbinding.Table;
import com.mivonia.base.language.DBbinding.TableField;

//语言表
@Table(name = "TAB_Language")
public class MyLanguage {

    //主键ID
    @TableField(primary = true)
    private int _id;

    //json字段字符串标识
    @SerializedName(value = "strid",alternate = {"STRID"})
    private String strid;

    /**
     * Gson reads either "lan0" or "LAN0" into this field, and the same pattern holds for lan1 to
     * lan9.
     */
    @SerializedName(value = "lan0",alternate = {"LAN0"})
    private String lan0;

    @SerializedName(value = "lan1",alternate = {"LAN1"})
    private String lan1;

    @SerializedName(value = "lan2",alternate = {"LAN2"})
    private String lan2;

    @SerializedName(value = "lan3",alternate = {"LAN3"})
    private String lan3;

    @SerializedName(value = "lan4",alternate = {"LAN4"})
    private String lan4;

    @SerializedName(value = "lan5",alternate = {"LAN5"})
    private String lan5;

    @SerializedName(value = "lan6",alternate = {"LAN6"})
    private String lan6;

    @SerializedName(value = "lan7",alternate = {"LAN7"})
    private String lan7;

    @SerializedName(value = "lan8",alternate = {"LAN8"})
    private String lan8;

    @SerializedName(value = "lan9",alternate = {"LAN9"})
    private String lan9;

    /**
     * _id is the value marked as primary key for the table binding.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getStrid() {
        return strid;
    }

    public void setStrid(String strid) {
        this.strid = strid;
    }

    public String getLan0() {
        return lan0;
    }

    public void setLan0(String lan0) {
        this.lan0 = lan0;
    }

    public String getLan1() {
        return lan1;
    }

    public void setLan1(String lan1) {
        this.lan1 = lan1;
    }

    public String getLan2() {
        return lan2;
    }

    public void setLan2(String lan2) {
        this.lan2 = lan2;
    }

    public String getLan3() {
        return lan3;
    }

    public void setLan3(String lan3) {
        this.lan3 = lan3;
    }

    public String getLan4() {
        return lan4;
    }

    public void setLan4(String lan4) {
        this.lan4 = lan4;
    }

    public String getLan5() {
        return lan5;
    }

    public void setLan5(String lan5) {
        this.lan5 = lan5;
    }

    public String getLan6() {
        return lan6;
    }

    public void setLan6(String lan6) {
        this.lan6 = lan6;
    }

    public String getLan7() {
        return lan7;
    }

    public void setLan7(String lan7) {
        this.lan7 = lan7;
    }

    public String getLan8() {
        return lan8;
    }

    public void setLan8(String lan8) {
        this.lan8 = lan8;
    }

    public String getLan9() {
        return lan9;
    }

    public void setLan9(String lan9) {
        this.lan9 = lan9;
    }

    @Override
    public String toString() {
        // Lists _id and the ten language columns but leaves out strid.
        return "MyLanguage{" +
                "_id=" + _id +
                ", lan0='" + lan0 + '\'' +
                ", lan1='" + lan1 + '\'' +
                ", lan2='" + lan2 + '\'' +
                ", lan3='" + lan3 + '\'' +
                ", lan4='" + lan4 + '\'' +
                ", lan5='" + lan5 + '\'' +
                ", lan6='" + lan6 + '\'' +
                ", lan7='" + lan7 + '\'' +
                ", lan8='" + lan8 + '\'' +
                ", lan9='" + lan9 + '\'' +
                '}';
    }
}
