/*
 * Holds the cloud server address used to activate a cloud printer: IP, name and port, all kept as
 * strings. Because the port is a string, a caller needing a number must parse it and handle text
 * that does not parse.
 */
package com.PelbeVan.print.bean;

/**
 * 云打印机激活配置
 */
public class TerminalConfigVo {

    private String cloudServerIP;
    private String cloudServerName;
    private String cloudServerPort;

    public String getCloudServerIP() {
        return cloudServerIP;
    }

    public void setCloudServerIP(String cloudServerIP) {
        this.cloudServerIP = cloudServerIP;
    }

    public String getCloudServerName() {
        return cloudServerName;
    }

    public void setCloudServerName(String cloudServerName) {
        this.cloudServerName = cloudServerName;
    }

    public String getCloudServerPort() {
        return cloudServerPort;
    }

    public void setCloudServerPort(String cloudServerPort) {
        this.cloudServerPort = cloudServerPort;
    }
}
