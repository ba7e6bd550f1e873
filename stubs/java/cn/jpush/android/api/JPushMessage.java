// Stand-in for the JPush Android client (result of an alias or tag operation), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    private String alias;
    private int errorCode;
    private int sequence;

    public JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    /** This stand-in has no tag operations: always null. */
    public Set<String> getTags() {
        return null;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', errorCode=" + errorCode
                + ", sequence=" + sequence + "}";
    }
}
