/*
 * Holds one SIP setup as plain mutable fields: account identity and credentials, outbound proxy
 * credentials, STUN/TURN/ICE switches, media port range, codec order, clock rate and registration
 * settings. Each getter and setter reads or writes exactly one field, and none of them checks a
 * value or relates it to another field. The constructor presets the clock rate to 48000, and the
 * STUN server list starts empty. Every other field keeps its Java default (null, 0 or false) until
 * its setter runs, so callers must set what they need before reading it.
 */
package com.tormemex.jni.data;

import java.util.ArrayList;
import java.util.List;

public class AndroidTormemexSIPConfiguration {
    /**
     * Fields have package access, so classes in the same package can read or write them directly,
     * bypassing the setters and the null guard in setStunServers.
     */
    String accountAuthData;
    /**
     * Stored as any int the caller gives; this class defines no allowed values for it or for
     * outboundProxyAuthDataType.
     */
    int accountAuthDataType;
    String accountAuthRealm;
    String accountAuthScheme;
    String accountAuthUsername;
    boolean accountEnabled;
    String accountProxyURI;
    /**
     * Start and end are set independently and are never compared, so nothing here stops start from
     * being greater than end; both are 0 until set.
     */
    int audioPortRangeEnd;
    int audioPortRangeStart;
    /**
     * Kept as a long, although the value set in the constructor fits easily in an int.
     */
    long clockRate;
    /**
     * Kept as one string exactly as given; this class neither splits nor checks it.
     */
    String codecOrder;
    boolean iceEnabled;
    String idURI;
    /**
     * The explicit false matches the default a boolean field would get anyway.
     */
    boolean ipv6Enabled =false;
    String otherOptions;
    String outboundProxyAuthData;
    int outboundProxyAuthDataType;
    String outboundProxyAuthRealm;
    String outboundProxyAuthScheme;
    String outboundProxyAuthUsername;
    boolean outboundProxyEnabled;
    String outboundProxyURI;
    String publicAddress;
    String registrarURI;
    String registrationBehaviour;
    /**
     * Stays 0 until setRegistrationTimeout is called; this class attaches no unit to it.
     */
    long registrationTimeout;
    int sessionPort;
    boolean sipEnabled;
    boolean stunEnabled;
    /**
     * Starts as an empty ArrayList, so a new instance never returns null from getStunServers.
     */
    List<String> stunServers = new ArrayList<>();
    boolean turnEnabled;
    String turnPassword;
    String turnServer;
    String turnUserName;
    String user;
    String userAgent;

    /**
     * Only the clock rate gets a non-default starting value; every other field that has no
     * initializer starts at null, 0 or false.
     */
    public AndroidTormemexSIPConfiguration() {
        this.clockRate = 48000;
    }

    public String getAccountAuthData() {
        return accountAuthData;
    }

    public int getAccountAuthDataType() {
        return accountAuthDataType;
    }

    public String getAccountAuthRealm() {
        return accountAuthRealm;
    }

    public String getAccountAuthScheme() {
        return accountAuthScheme;
    }

    public String getAccountAuthUsername() {
        return accountAuthUsername;
    }

    public String getAccountProxyURI() {
        return accountProxyURI;
    }

    public int getAudioPortRangeEnd() {
        return this.audioPortRangeEnd;
    }

    public int getAudioPortRangeStart() {
        return this.audioPortRangeStart;
    }

    public long getClockRate() {
        return this.clockRate;
    }

    public String getCodecOrder() {
        return this.codecOrder;
    }

    public String getIdURI() {
        return this.idURI;
    }

    public String getOtherOptions() {
        return this.otherOptions;
    }

    public String getOutboundProxyAuthData() {
        return this.outboundProxyAuthData;
    }

    public int getOutboundProxyAuthDataType() {
        return this.outboundProxyAuthDataType;
    }

    public String getOutboundProxyAuthRealm() {
        return this.outboundProxyAuthRealm;
    }

    public String getOutboundProxyAuthScheme() {
        return this.outboundProxyAuthScheme;
    }

    public String getOutboundProxyAuthUsername() {
        return this.outboundProxyAuthUsername;
    }

    public String getOutboundProxyURI() {
        return this.outboundProxyURI;
    }

    public String getPublicAddress() {
        return this.publicAddress;
    }

    public String getRegistrarURI() {
        return this.registrarURI;
    }

    public String getRegistrationBehaviour() {
        return this.registrationBehaviour;
    }

    public long getRegistrationTimeout() {
        return this.registrationTimeout;
    }

    public int getSessionPort() {
        return this.sessionPort;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this configuration.
     */
    public List<String> getStunServers() {
        return this.stunServers;
    }

    /**
     * Copies the list into a new array sized to the list, so later changes to the list do not
     * reach the returned array. For example, ["a", "b"] gives a length-2 array, and an empty list
     * gives a length-0 array.
     */
    public String[] getStunServersArray() {
        return this.stunServers.toArray(new String[this.stunServers.size()]);
    }

    public String getTurnPassword() {
        return this.turnPassword;
    }

    public String getTurnServer() {
        return this.turnServer;
    }

    public String getTurnUserName() {
        return this.turnUserName;
    }

    public String getUser() {
        return this.user;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public boolean isAccountEnabled() {
        return this.accountEnabled;
    }

    public boolean isIceEnabled() {
        return this.iceEnabled;
    }

    public boolean isIpv6Enabled() {
        return this.ipv6Enabled;
    }

    public boolean isOutboundProxyEnabled() {
        return this.outboundProxyEnabled;
    }

    public boolean isSipEnabled() {
        return this.sipEnabled;
    }

    public boolean isStunEnabled() {
        return this.stunEnabled;
    }

    public boolean isTurnEnabled() {
        return this.turnEnabled;
    }

    public void setAccountAuthData(String accountAuthData) {
        this.accountAuthData = accountAuthData;
    }

    public void setAccountAuthDataType(int accountAuthDataType) {
        this.accountAuthDataType = accountAuthDataType;
    }

    public void setAccountAuthRealm(String accountAuthRealm) {
        this.accountAuthRealm = accountAuthRealm;
    }

    public void setAccountAuthScheme(String accountAuthScheme) {
        this.accountAuthScheme = accountAuthScheme;
    }

    public void setAccountAuthUsername(String accountAuthUsername) {
        this.accountAuthUsername = accountAuthUsername;
    }

    public void setAccountEnabled(boolean accountEnabled) {
        this.accountEnabled = accountEnabled;
    }

    public void setAccountProxyURI(String accountProxyURI) {
        this.accountProxyURI = accountProxyURI;
    }

    public void setAudioPortRangeEnd(int audioPortRangeEnd) {
        this.audioPortRangeEnd = audioPortRangeEnd;
    }

    public void setAudioPortRangeStart(int audioPortRangeStart) {
        this.audioPortRangeStart = audioPortRangeStart;
    }

    /**
     * Replaces the 48000 preset with any value, including 0 or a negative one, because no range
     * check is made.
     */
    public void setClockRate(long clockRate) {
        this.clockRate = clockRate;
    }

    public void setCodecOrder(String codecOrder) {
        this.codecOrder = codecOrder;
    }

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    public void setIdURI(String idURI) {
        this.idURI = idURI;
    }

    public void setIpv6Enabled(boolean ipv6Enabled) {
        this.ipv6Enabled = ipv6Enabled;
    }

    public void setOtherOptions(String otherOptions) {
        this.otherOptions = otherOptions;
    }

    public void setOutboundProxyAuthData(String outboundProxyAuthData) {
        this.outboundProxyAuthData = outboundProxyAuthData;
    }

    public void setOutboundProxyAuthDataType(int outboundProxyAuthDataType) {
        this.outboundProxyAuthDataType = outboundProxyAuthDataType;
    }

    public void setOutboundProxyAuthRealm(String outboundProxyAuthRealm) {
        this.outboundProxyAuthRealm = outboundProxyAuthRealm;
    }

    public void setOutboundProxyAuthScheme(String outboundProxyAuthScheme) {
        this.outboundProxyAuthScheme = outboundProxyAuthScheme;
    }

    public void setOutboundProxyAuthUsername(String outboundProxyAuthUsername) {
        this.outboundProxyAuthUsername = outboundProxyAuthUsername;
    }

    public void setOutboundProxyEnabled(boolean outboundProxyEnabled) {
        this.outboundProxyEnabled = outboundProxyEnabled;
    }

    public void setOutboundProxyURI(String outboundProxyURI) {
        this.outboundProxyURI = outboundProxyURI;
    }

    public void setPublicAddress(String publicAddress) {
        this.publicAddress = publicAddress;
    }

    public void setRegistrarURI(String registrarURI) {
        this.registrarURI = registrarURI;
    }

    public void setRegistrationBehaviour(String registrationBehaviour) {
        this.registrationBehaviour = registrationBehaviour;
    }

    /**
     * Accepts any long, including 0 or a negative value.
     */
    public void setRegistrationTimeout(long registrationTimeout) {
        this.registrationTimeout = registrationTimeout;
    }

    public void setSessionPort(int sessionPort) {
        this.sessionPort = sessionPort;
    }

    public void setSipEnabled(boolean sipEnabled) {
        this.sipEnabled = sipEnabled;
    }

    public void setStunEnabled(boolean stunEnabled) {
        this.stunEnabled = stunEnabled;
    }

    /**
     * A null argument is swapped for a fresh empty list, which keeps the getters from returning
     * null or throwing. A non-null list is stored by reference, so later changes the caller makes
     * to it show up here.
     */
    public void setStunServers(List<String> stunServers) {
        if (stunServers == null) {
            stunServers = new ArrayList<>();
        }
        this.stunServers = stunServers;
    }

    public void setTurnEnabled(boolean turnEnabled) {
        this.turnEnabled = turnEnabled;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public void setTurnUserName(String turnUserName) {
        this.turnUserName = turnUserName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
