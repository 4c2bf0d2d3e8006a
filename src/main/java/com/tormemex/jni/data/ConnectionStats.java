/*
 * Holds one snapshot of a connection's counters, a byte total and four LQ values split into send,
 * return and their redundant forms, as plain ints with no logic. Each setter overwrites its value
 * rather than adding to it.
 */
package com.tormemex.jni.data;

public class ConnectionStats {
    /**
     * Exposed as getTotalBytes and setTotalBytes even though the field itself has an "m" prefix.
     */
    private int mTotalBytes;
    private int redundantReturnLQ;
    private int redundantSendLQ;
    private int returnLQ;
    private int sendLQ;

    public int getRedundantReturnLQ() {
        return this.redundantReturnLQ;
    }

    public int getRedundantSendLQ() {
        return this.redundantSendLQ;
    }

    public int getReturnLQ() {
        return this.returnLQ;
    }

    public int getSendLQ() {
        return this.sendLQ;
    }

    public int getTotalBytes() {
        return this.mTotalBytes;
    }

    public void setRedundantReturnLQ(int redundantReturnLQ) {
        this.redundantReturnLQ = redundantReturnLQ;
    }

    public void setRedundantSendLQ(int redundantSendLQ) {
        this.redundantSendLQ = redundantSendLQ;
    }

    public void setReturnLQ(int returnLQ) {
        this.returnLQ = returnLQ;
    }

    public void setSendLQ(int sendLQ) {
        this.sendLQ = sendLQ;
    }

    public void setTotalBytes(int totalBytes) {
        this.mTotalBytes = totalBytes;
    }
}
