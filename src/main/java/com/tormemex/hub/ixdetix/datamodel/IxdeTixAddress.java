/*
 * Holds one endpoint's addressing and call settings as nullable fields with plain getters and
 * setters, and gives it an identity for use in collections. Equality and hashing look only at the
 * device index and the channel index, so every other field can change without moving the object in
 * a hash set or map. clone makes a field-by-field copy. Every field is a String or a boxed value,
 * and these cannot change, so the copy shares nothing mutable with the original.
 */
package com.tormemex.hub.ixdetix.datamodel;

public class IxdeTixAddress implements Cloneable {
    /**
     * deviceIndex and channelIndex start at -1 and every other field starts null. Two newly built
     * addresses therefore compare equal until one of the indices is set, and getters for unset
     * fields return null.
     */
    private Integer deviceIndex = -1, channelIndex = -1, unitId, ipPort, audioPort, videoPort, phoneId, proxyPort;
    private String host, userName, password, displayName, domain, proxyHost, serverAddress, callerId, transport;
    private Integer localPort;
    private Boolean enabled;

    public void setDeviceIndex(Integer deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChannelIndex(Integer channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public void setAudioPort(Integer audioPort) {
        this.audioPort = audioPort;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setVideoPort(Integer videoPort) {
        this.videoPort = videoPort;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Object.clone copies every field. The class implements Cloneable, so Object.clone does not
     * throw here and the null initial value is not what gets returned.
     */
    @Override
    public IxdeTixAddress clone() {
        IxdeTixAddress clone = null;

        try {
            clone = (IxdeTixAddress) super.clone();
        } catch (CloneNotSupportedException e) {

        }

        return clone;
    }

    /**
     * Two addresses are equal when they have the exact same runtime class and equal deviceIndex
     * and channelIndex, each compared null-safely. Host, ports and credentials are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IxdeTixAddress other = (IxdeTixAddress) obj;
        if (deviceIndex == null) {
            if (other.deviceIndex != null)
                return false;
        } else if (!deviceIndex.equals(other.deviceIndex))
            return false;
        if (channelIndex == null) {
            if (other.channelIndex != null)
                return false;
        } else if (!channelIndex.equals(other.channelIndex))
            return false;
        return true;
    }

    /**
     * Combines the same two fields as equals, which keeps the two methods consistent. deviceIndex
     * 2 and channelIndex 3 give 31*(31*1+2)+3 = 1026. The defaults -1 and -1 give 929, and a null
     * index counts as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceIndex == null) ? 0 : deviceIndex.hashCode());
        result = prime * result + ((channelIndex == null) ? 0 : channelIndex.hashCode());
        return result;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    public Integer getIpPort() {
        return ipPort;
    }

    public Integer getPhoneId() {
        return phoneId;
    }

    public Integer getDeviceIndex() {
        return deviceIndex;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getChannelIndex() {
        return channelIndex;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getHost() {
        return host;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public Integer getAudioPort() {
        return audioPort;
    }

    /**
     * Returns the boxed flag, which is null until setEnabled is called. Unboxing it straight into
     * a boolean would then throw NullPointerException.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public String getCallerId() {
        return callerId;
    }

    public Integer getVideoPort() {
        return videoPort;
    }

    public String getTransport() {
        return transport;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setIpPort(Integer ipPort) {
        this.ipPort = ipPort;
    }

    public void setPhoneId(Integer phoneId) {
        this.phoneId = phoneId;
    }
}
