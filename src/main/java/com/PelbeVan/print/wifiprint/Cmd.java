/*
 * Holds the protocol constants for the printer link: a fixed protocol version number, GBK as the
 * default text encoding, and two tables of command codes. Most InCmd codes are the matching OutCmd
 * code plus one, such as bind 0x30 and 0x31 or server_config 0x70 and 0x71. The exceptions are
 * connect (0x11 out, 0x10 in) and voice (0x81 out, 0x80 in), which go the other way.
 */
package com.PelbeVan.print.wifiprint;

public class Cmd {
    public static final int ProtocolVersion = 158859265;
    /**
     * Charset name Java recognises for Simplified Chinese text; strings encoded with it must be
     * decoded the same way.
     */
    public static final String DEFAULT_ENCODE = "GBK";

    /**
     * Twelve codes; no value repeats within this table or in InCmd, so a code maps back to one
     * name.
     */
    public static class OutCmd {
        /**
         * 连接
         */
        public static final int connect = 0x11;
        /**
         * 绑定
         */
        public static final int bind = 0x30;
        /**
         * 取消 绑定 已废弃
         */
        @Deprecated
        public static final int unbind = 0x32;
        /**
         * 打印机状态
         */
        public static final int status = 0x34;
        /**
         * 打印
         */
        public static final int print = 0x36;
        /**
         * 打印状态
         */
        public static final int print_status = 0x38;
        /**
         * 服务器配置
         */
        public static final int server_config = 0x70;
        /**
         * 服务器心跳
         */
        public static final int server_heartbeat = 0x72;
        /**
         * 绑定状态状态
         */
        public static final int bind_status = 0x78;
        /**
         * 断开连接
         */
        public static final int disconnect = 0x74;
        /**
         * 发送语音
         */
        public static final int voice = 0x81;
        /**
         * 打印机固件版本号
         */
        public static final int print_version = 0x76;
    }

    /**
     * Thirteen codes; status (0x12) is the one with no OutCmd partner in the plus-or-minus-one
     * pairing.
     */
    public static class InCmd {
        /**
         * 连接
         */
        public static final int connect = 0x10;
        /**
         * 绑定
         */
        public static final int bind = 0x31;
        /**
         * 取消 绑定
         */
        public static final int unbind = 0x33;
        /**
         * 打印机状态
         */
        public static final int rsp_status = 0x35;
        /**
         * 打印
         */
        public static final int rsp_print = 0x37;
        /**
         * 打印状态
         */
        public static final int rsp_print_status = 0x39;
        /**
         * 服务器配置
         */
        public static final int rsp_config = 0x71;
        /**
         * 服务器心跳
         */
        public static final int terminal_heartbeat = 0x73;
        /**
         * 绑定状态状态
         */
        public static final int bind_status = 0x79;
        /**
         * 断开连接
         */
        public static final int disconnect = 0x75;
        /**
         * 用户状态
         */
        public static final int status = 0x12;
        /**
         * 语音
         */
        public static final int voice = 0x80;
        /**
         * 打印机固件版本号
         */
        public static final int rsp_print_version = 0x77;
    }
}
