/*
 * Holds the Template enum, whose constants are used as they stand and carry codes 1 to 4. getCode
 * gives the int to compare, and ordinal() is always one less than it.
 */
package com.PelbeVan.print.bean;

/**
 * 云打印小票模板常量
 */
public class PrintTemplateConstant {

    /**
     * 模板用途, code 对应 TerminalPrintTemplateGroupsVo.usedCode
     */
    public enum Template {
        商家模板(1), 客户模板(2), 后厨模板(3), 配送模板(4);

        private final int code;

        Template(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
