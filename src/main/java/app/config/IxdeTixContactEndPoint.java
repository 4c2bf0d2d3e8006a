/*
 * Describes one end point of a contact: the codec address and ports of a primary path, an optional
 * redundant path with its own address, ports and via mode, and routing values such as profile,
 * channel mask, weight and audio route. fromConfig reads these from a ConfigNode, then fills unset
 * redundant values from the primary path and turns missing via modes into VIA_ANY. The setters
 * likewise keep via and redundantVia non-null. clone, equals and hashCode let callers copy and
 * compare end points. equals and hashCode cover the same fields and leave out proxyHost,
 * proxyPort, localPort, videoPort, unitId and callerId.
 */
package app.config;

import java.io.Serializable;

import app.json.ConfigNode;

public class IxdeTixContactEndPoint implements Cloneable, Serializable {

    /**
     * Both defaults are VIA_ANY, while IxdeTixSettings falls back to different via modes, so the
     * two classes do not share a default.
     */
    private static final ViaMode defaultVia = ViaMode.VIA_ANY;
    private static final ViaMode defaultRedundantVia = defaultVia;

    private Integer id;
    private String codecAddress;
    private Integer udpAudioPort;
    private Integer tcpSessionPort;
    private Integer profileNumber;
    private Integer channelMask;
    private String endPointName;
    private Integer weight;
    private Integer audioRoute;

    /**
     * Starts at the default, and every shown assignment keeps it non-null: fromConfig and setVia
     * both turn null into defaultVia.
     */
    private ViaMode via = defaultVia;
    /**
     * A Boolean rather than a boolean; the initializer and fromConfig give false, but
     * setRedundantEnabled accepts null.
     */
    private Boolean redundantEnabled = Boolean.FALSE;
    private String redundantCodecAddress;
    private Integer redundantUdpAudioPort;
    private Integer redundantTcpSessionPort;
    private ViaMode redundantVia = defaultRedundantVia;
    // Carried over from a hub contact; the call itself does not use them.
    private String proxyHost;
    private Integer proxyPort;
    private Integer localPort;
    private Integer videoPort;
    private Integer unitId;
    private String callerId;

    /**
     * endPointName, weight and audioRoute are read only when present, so a missing endPointName or
     * weight stays null. The order of the final steps matters: the redundant fallbacks run first
     * and may copy a null via into redundantVia, and only afterwards are both via fields
     * defaulted.
     */
    public static IxdeTixContactEndPoint fromConfig(ConfigNode node) {
        IxdeTixContactEndPoint endPoint = new IxdeTixContactEndPoint();

        endPoint.channelMask = ConfigReader.getInteger(node, "channelMask");
        endPoint.codecAddress = ConfigReader.getString(node, "codecAddress");
        if (node.hasProperty("endPointName")) {
            endPoint.endPointName = ConfigReader.getString(node, "endPointName");
        }
        endPoint.id = ConfigReader.getInteger(node, "id");
        endPoint.profileNumber = ConfigReader.getInteger(node, "profileNumber");

        endPoint.redundantEnabled = ConfigReader.getBoolean(node, "redundantEnabled", false);
        endPoint.redundantCodecAddress = ConfigReader.getString(node, "redundantCodecAddress");
        endPoint.redundantUdpAudioPort = ConfigReader.getInteger(node, "redundantUdpAudioPort");
        endPoint.redundantTcpSessionPort = ConfigReader.getInteger(node, "redundantTcpSessionPort");
        // ViaMode.fromName can yield null, which the checks before the return assume; those checks
        // turn a null here into VIA_ANY.
        endPoint.redundantVia = ViaMode.fromName(ConfigReader.getString(node, "redundantVia"));

        endPoint.tcpSessionPort = ConfigReader.getInteger(node, "tcpSessionPort");
        endPoint.udpAudioPort = ConfigReader.getInteger(node, "udpAudioPort");
        endPoint.via = ViaMode.fromName(ConfigReader.getString(node, "via"));
        if (node.hasProperty("weight")) {
            endPoint.weight = ConfigReader.getInteger(node, "weight");
        }

        if (node.hasProperty("audioRoute")) {
            endPoint.audioRoute = ConfigReader.getInteger(node, "audioRoute");
        }
        else {
            // -1 marks that no audio route was configured. IxdeTixSettings uses the same value as
            // its default.
            endPoint.audioRoute = -1;
        }

        // Unset redundant values fall back to the primary end point's values
        if (endPoint.redundantEnabled) {
            // Only an empty string counts as unset for the address, so a null
            // redundantCodecAddress is kept, and only 0 counts as unset for the ports. Example:
            // udpAudioPort 5004 with redundantUdpAudioPort 0 leaves both at 5004.
            if ("".equals(endPoint.redundantCodecAddress))
                endPoint.redundantCodecAddress = endPoint.codecAddress;
            if (endPoint.redundantUdpAudioPort == 0)
                endPoint.redundantUdpAudioPort = endPoint.udpAudioPort;
            if (endPoint.redundantTcpSessionPort == 0)
                endPoint.redundantTcpSessionPort = endPoint.tcpSessionPort;
            // Tests for the key, not the value. With redundancy enabled and no redundantVia key,
            // redundantVia copies via, even a null via, which the next step then replaces.
            if (!node.hasProperty("redundantVia"))
                endPoint.redundantVia = endPoint.via;
        }

        // Runs after the redundant copy, so both fields end up non-null whatever fromName
        // returned.
        if (endPoint.via == null)
            endPoint.via = defaultVia;
        if (endPoint.redundantVia == null)
            endPoint.redundantVia = defaultRedundantVia;

        return endPoint;
    }

    /**
     * Builds a new object and copies every field, including the six that equals leaves out,
     * instead of calling super.clone. The String, Integer and Boolean fields are immutable, so the
     * copy and the original cannot change each other through them.
     */
    @Override
    public IxdeTixContactEndPoint clone() {
        IxdeTixContactEndPoint clone = new IxdeTixContactEndPoint();
        clone.id = id;
        clone.channelMask = channelMask;
        clone.codecAddress = codecAddress;
        clone.endPointName = endPointName;
        clone.profileNumber = profileNumber;
        clone.redundantEnabled = redundantEnabled;
        clone.redundantCodecAddress = redundantCodecAddress;
        clone.redundantUdpAudioPort = redundantUdpAudioPort;
        clone.redundantTcpSessionPort = redundantTcpSessionPort;
        clone.redundantVia = redundantVia;
        clone.tcpSessionPort = tcpSessionPort;
        clone.udpAudioPort = udpAudioPort;
        clone.via = via;
        clone.weight = weight;
        clone.audioRoute = audioRoute;
        clone.proxyHost = proxyHost;
        clone.proxyPort = proxyPort;
        clone.localPort = localPort;
        clone.videoPort = videoPort;
        clone.unitId = unitId;
        clone.callerId = callerId;
        return clone;
    }

    /**
     * The getClass() comparison means an instance of a subclass never equals a plain
     * IxdeTixContactEndPoint. Each field is compared null-aware, so two nulls match and a null
     * never matches a value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IxdeTixContactEndPoint that = (IxdeTixContactEndPoint) o;

        if (weight != null ? !weight.equals(that.weight) : that.weight != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (codecAddress != null ? !codecAddress.equals(that.codecAddress) : that.codecAddress != null)
            return false;
        if (udpAudioPort != null ? !udpAudioPort.equals(that.udpAudioPort) : that.udpAudioPort != null)
            return false;
        if (tcpSessionPort != null ? !tcpSessionPort.equals(that.tcpSessionPort) : that.tcpSessionPort != null)
            return false;
        if (profileNumber != null ? !profileNumber.equals(that.profileNumber) : that.profileNumber != null)
            return false;
        if (channelMask != null ? !channelMask.equals(that.channelMask) : that.channelMask != null)
            return false;
        if (endPointName != null ? !endPointName.equals(that.endPointName) : that.endPointName != null)
            return false;
        if (via != null ? !via.equals(that.via) : that.via != null) return false;
        if (redundantEnabled != null ? !redundantEnabled.equals(that.redundantEnabled) : that.redundantEnabled != null)
            return false;
        if (redundantCodecAddress != null ? !redundantCodecAddress.equals(that.redundantCodecAddress) : that.redundantCodecAddress != null)
            return false;
        if (redundantUdpAudioPort != null ? !redundantUdpAudioPort.equals(that.redundantUdpAudioPort) : that.redundantUdpAudioPort != null)
            return false;
        if (redundantTcpSessionPort != null ? !redundantTcpSessionPort.equals(that.redundantTcpSessionPort) : that.redundantTcpSessionPort != null)
            return false;

        if (audioRoute != null ? !audioRoute.equals(that.audioRoute) : that.audioRoute != null)
            return false;

        return redundantVia != null ? redundantVia.equals(that.redundantVia) : that.redundantVia == null;
    }

    /**
     * Folds the same fields that equals compares, each null counting as 0, with the usual
     * multiply-by-31 step. A field added to equals must be added here too, or equal objects could
     * hash differently.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (codecAddress != null ? codecAddress.hashCode() : 0);
        result = 31 * result + (udpAudioPort != null ? udpAudioPort.hashCode() : 0);
        result = 31 * result + (tcpSessionPort != null ? tcpSessionPort.hashCode() : 0);
        result = 31 * result + (profileNumber != null ? profileNumber.hashCode() : 0);
        result = 31 * result + (channelMask != null ? channelMask.hashCode() : 0);
        result = 31 * result + (endPointName != null ? endPointName.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (via != null ? via.hashCode() : 0);
        result = 31 * result + (redundantEnabled != null ? redundantEnabled.hashCode() : 0);
        result = 31 * result + (redundantCodecAddress != null ? redundantCodecAddress.hashCode() : 0);
        result = 31 * result + (redundantUdpAudioPort != null ? redundantUdpAudioPort.hashCode() : 0);
        result = 31 * result + (redundantTcpSessionPort != null ? redundantTcpSessionPort.hashCode() : 0);
        result = 31 * result + (audioRoute != null ? audioRoute.hashCode() : 0);
        result = 31 * result + (redundantVia != null ? redundantVia.hashCode() : 0);
        return result;
    }

    /**
     * Accepts null, unlike setVia and setRedundantVia, so getRedundantEnabled can return null
     * after this call.
     */
    public void setRedundantEnabled(Boolean enabled) {
        redundantEnabled = enabled;
    }

    public void setRedundantTcpSessionPort(Integer redundantTcpSessionPort) {
        this.redundantTcpSessionPort = redundantTcpSessionPort;
    }

    public void setRedundantUdpAudioPort(Integer redundantUdpAudioPort) {
        this.redundantUdpAudioPort = redundantUdpAudioPort;
    }

    /**
     * A null value selects VIA_ANY, keeping redundantVia non-null.
     */
    public void setRedundantVia(ViaMode value) {
        redundantVia = (value == null) ? defaultRedundantVia : value;
    }

    public void setTcpSessionPort(Integer tcpSessionPort) {
        this.tcpSessionPort = tcpSessionPort;
    }

    public void setUdpAudioPort(Integer udpAudioPort) {
        this.udpAudioPort = udpAudioPort;
    }

    public void setVia(ViaMode via) {
        this.via = (via == null) ? defaultVia : via;
    }

    /**
     * Takes a primitive int and boxes it, so this setter can never make weight null; only
     * fromConfig without a weight key leaves it null.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Returns -1 when fromConfig found no audioRoute key; an instance not built by fromConfig
     * returns null until setAudioRoute is called.
     */
    public Integer getAudioRoute() {
        return audioRoute;
    }

    public Integer getChannelMask() {
        return channelMask;
    }

    public String getCodecAddress() {
        return codecAddress;
    }

    public String getEndPointName() {
        return endPointName;
    }

    public Integer getId() {
        return id;
    }

    public Integer getProfileNumber() {
        return profileNumber;
    }

    public String getRedundantCodecAddress() {
        return redundantCodecAddress;
    }

    public Boolean getRedundantEnabled() {
        return redundantEnabled;
    }

    public Integer getRedundantTcpSessionPort() {
        return redundantTcpSessionPort;
    }

    public ViaMode getRedundantVia() {
        return redundantVia;
    }

    public Integer getTcpSessionPort() {
        return tcpSessionPort;
    }

    public Integer getUdpAudioPort() {
        return udpAudioPort;
    }

    public ViaMode getVia() {
        return via;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }

    /**
     * Prints only the fields that equals compares, so the six hub-related values never appear in
     * this text.
     */
    @Override
    public String toString() {
        return
                "IxdeTixContactEndPoint [" +
                        "id=" + id +
                        ", channelMask=" + channelMask +
                        ", codecAddress=" + codecAddress +
                        ", endPointName=" + endPointName +
                        ", profileNumber=" + profileNumber +
                        ", redundantEnabled=" + redundantEnabled +
                        ", redundantCodecAddress=" + redundantCodecAddress +
                        ", redundantUdpAudioPort=" + redundantUdpAudioPort +
                        ", redundantTcpSessionPort=" + redundantTcpSessionPort +
                        ", redundantVia=" + redundantVia +
                        ", tcpSessionPort=" + tcpSessionPort +
                        ", udpAudioPort=" + udpAudioPort +
                        ", via=" + via +
                        ", weight=" + weight +
                        ", audioRoute=" + audioRoute + "]";
    }

    public void setChannelMask(Integer channelMask) {
        this.channelMask = channelMask;
    }

    public void setCodecAddress(String codecAddress) {
        this.codecAddress = codecAddress;
    }

    public void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setProfileNumber(Integer profileNumber) {
        this.profileNumber = profileNumber;
    }

    public void setRedundantCodecAddress(String redundantCodecAddress) {
        this.redundantCodecAddress = redundantCodecAddress;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public void setVideoPort(Integer videoPort) {
        this.videoPort = videoPort;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }
}
