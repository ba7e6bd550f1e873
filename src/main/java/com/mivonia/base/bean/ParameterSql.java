/*
 * Request body for generic data access, serialised with Gson: table name, records to add, page
 * number, and a Sql with its parameters. Only setters exist, because Gson reads the fields
 * directly.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通用数据访问的请求参数, 以Gson序列化后发给服务器
 */
public class ParameterSql {
    //表名
    private String tablename;
    //新增的记录
    private List<Map<String, String>> add = new ArrayList<>();
    //页码
    private int pageNum;
    //查询语句
    private SQLFactory.Sql sql;

    public ParameterSql() {
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    /**
     * Each call appends one record; the list starts empty, so an untouched object serialises an
     * empty list.
     */
    public void addAdd(Map<String, String> record) {
        add.add(record);
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setSql(SQLFactory.Sql sql) {
        this.sql = sql;
    }
}
