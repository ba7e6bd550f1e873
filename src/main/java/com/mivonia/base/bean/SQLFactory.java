/*
 * Builds the pieces that ParameterSql sends: a Sql that pairs a statement with its parameter list,
 * and an Operation that collects field-value pairs for one record.
 */
package com.mivonia.base.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成 ParameterSql 使用的SQL和记录
 */
public class SQLFactory {

    /**
     * SQL语句与其参数
     */
    public static Sql buildSql(String sql, List<Object> params) {
        return new Sql(sql, params);
    }

    public static class Sql {
        private String sql;
        private List<Object> params;

        public Sql(String sql, List<Object> params) {
            this.sql = sql;
            this.params = params;
        }
    }

    /**
     * 一条记录: 字段名 - 值
     */
    public static class Operation {
        /**
         * LinkedHashMap keeps fields in the order added; adding a field again replaces its value
         * but keeps its first position.
         */
        private Map<String, String> fields = new LinkedHashMap<>();

        public Operation() {
        }

        public Operation addField(String field, String value) {
            fields.put(field, value);
            return this;
        }

        public Map<String, String> build() {
            // Returns the live map, not a copy, so later addField calls change a record that has
            // already been passed on.
            return fields;
        }
    }
}
