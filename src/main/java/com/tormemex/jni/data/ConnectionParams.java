/*
 * Holds the settings for one media connection: host, RTP and RTCP ports, encoding, bitrate,
 * channel mask, jitter buffer and FEC values, plus a second redundant path with its own address,
 * ports, via and wake-up flag. Every accessor reads or writes one field with no validation. The
 * audio route starts at -1, and every other field keeps its Java default until set. toString
 * writes most of these fields into one line for logging.
 */
package com.tormemex.jni.data;

public class ConnectionParams {
    /**
     * Two named values for the encoding field; setEncoding accepts any int and does not restrict
     * it to these two.
     */
    public static final int ENCODING_TYPE_MUSIC = 0;
    public static final int ENCODING_TYPE_OPUS = 1;

    /**
     * Starts at -1 rather than 0, so a route that was never set can be told apart from one
     * explicitly set to 0.
     */
    private int audioRoute = -1;
    private String callerId;
    private int channelMask;
    private int direction;
    private int encoding;
    private int fecAmount;
    private String hostName;
    private int initialBitrate;
    /**
     * The boolean is named with an "is" prefix, so its accessors are isRedundant() and
     * setRedundant().
     */
    private boolean isRedundant;
    private boolean isWakeUpCellular;
    private int jitterDepth;
    private int jitterMode;
    private int maxJitterDepth;
    private int profile;
    private String redundantAddress;
    /**
     * Read through isRedundantIsWakeUpCellular(), which follows the same "is" getter naming as the
     * other booleans.
     */
    private boolean redundantIsWakeUpCellular;
    private int redundantRtcpPort;
    private int redundantRtpPort;
    private String redundantVia;
    private int rtcpPort;
    private int rtpPort;
    private String via;

    public int getAudioRoute() {
        return this.audioRoute;
    }

    public String getCallerId() {
        return this.callerId;
    }

    public int getChannelMask() {
        return this.channelMask;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getEncoding() {
        return this.encoding;
    }

    public int getFecAmount() {
        return this.fecAmount;
    }

    public String getHostName() {
        return this.hostName;
    }

    public int getInitialBitrate() {
        return this.initialBitrate;
    }

    public int getJitterDepth() {
        return this.jitterDepth;
    }

    public int getJitterMode() {
        return this.jitterMode;
    }

    public int getMaxJitterDepth() {
        return this.maxJitterDepth;
    }

    public int getProfile() {
        return this.profile;
    }

    public String getRedundantAddress() {
        return this.redundantAddress;
    }

    public int getRedundantRtcpPort() {
        return this.redundantRtcpPort;
    }

    public int getRedundantRtpPort() {
        return this.redundantRtpPort;
    }

    public String getRedundantVia() {
        return this.redundantVia;
    }

    public int getRtcpPort() {
        return this.rtcpPort;
    }

    public int getRtpPort() {
        return this.rtpPort;
    }

    public String getVia() {
        return this.via;
    }

    public boolean isRedundant() {
        return this.isRedundant;
    }

    public boolean isRedundantIsWakeUpCellular() {
        return this.redundantIsWakeUpCellular;
    }

    public boolean isWakeUpCellular() {
        return this.isWakeUpCellular;
    }

    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    public void setFecAmount(int fecAmount) {
        this.fecAmount = fecAmount;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Stores the given value as it is; the class attaches no unit or range to it.
     */
    public void setInitialBitrate(int rate) {
        this.initialBitrate = rate;
    }

    /**
     * The setter keeps the field's "Is" in its name, while the matching getter is
     * isWakeUpCellular().
     */
    public void setIsWakeUpCellular(boolean isWakeUpCellular) {
        this.isWakeUpCellular = isWakeUpCellular;
    }

    public void setJitterDepth(int jitterDepth) {
        this.jitterDepth = jitterDepth;
    }

    public void setJitterMode(int jitterMode) {
        this.jitterMode = jitterMode;
    }

    public void setMaxJitterDepth(int maxJitterDepth) {
        this.maxJitterDepth = maxJitterDepth;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public void setRedundant(boolean isRedundant) {
        this.isRedundant = isRedundant;
    }

    public void setRedundantAddress(String redundantAddress) {
        this.redundantAddress = redundantAddress;
    }

    public void setRedundantIsWakeUpCellular(boolean redundantIsWakeUpCellular) {
        this.redundantIsWakeUpCellular = redundantIsWakeUpCellular;
    }

    public void setRedundantRtcpPort(int redundantRtcpPort) {
        this.redundantRtcpPort = redundantRtcpPort;
    }

    public void setRedundantRtpPort(int redundantRtpPort) {
        this.redundantRtpPort = redundantRtpPort;
    }

    public void setRedundantVia(String redundantVia) {
        this.redundantVia = redundantVia;
    }

    public void setRtcpPort(int rtcpPort) {
        this.rtcpPort = rtcpPort;
    }

    public void setRtpPort(int rtpPort) {
        this.rtpPort = rtpPort;
    }

    public void setVia(String via) {
        this.via = via;
    }

    @Override
    public String toString() {
        // String fields and the two wake-up booleans are wrapped in single quotes, while numbers
        // and isRedundant are not. For example, hostName "h" with rtpPort 5004 gives hostName='h',
        // rtpPort=5004, and a null string prints as 'null'.
        return "ConnectionParams{hostName='" + this.hostName + '\'' + ", initialBitrate=" + this.initialBitrate + ", channelMask=" + this.channelMask + ", profile=" + this.profile + ", direction=" + this.direction + ", rtpPort=" + this.rtpPort + ", rtcpPort=" + this.rtcpPort + ", encoding=" + this.encoding + ", isWakeUpCellular='" + this.isWakeUpCellular + '\'' + ", via='" + this.via + '\'' + ", isRedundant=" + this.isRedundant + ", redundantAddress='" + this.redundantAddress + '\'' + ", redundantRtcpPort=" + this.redundantRtcpPort + ", redundantIsWakeUpCellular='" + this.redundantIsWakeUpCellular + '\'' + ", redundantVia='" + this.redundantVia + '\'' + ", callerId='" + this.callerId + '\'' + ", fecAmount=" + this.fecAmount + ", jitterMode=" + this.jitterMode + ", maxJitterDepth=" + this.maxJitterDepth + ", jitterDepth=" + this.jitterDepth + ", audioRoute=" + this.audioRoute + '}';
    }
}
