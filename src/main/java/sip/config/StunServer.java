package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;

import app.json.ConfigNode;

/**
 * Defines a STUN server profile for a SIP account/profile.
 */
public class StunServer implements Serializable {
    private Integer stunId;
    private String host;
    private Integer port;

    /**
     * Starts on the default STUN port 3478.
     */
    public StunServer() {
        this.setPort(Integer.valueOf(3478));
    }

    /**
     * Generates a STUN server profile object based on the parsed config file.
     *
     * @param map Config object populated from parsed config file.
     * @return StunServer with configuration details or {@code null} if map is null.
     */
    public static StunServer fromMap(ConfigNode map) {
        StunServer stunServer = null;

        if (map != null) {
            stunServer = new StunServer();
            stunServer.stunId = map.hasProperty("id") ? ConfigReader.getInt(map, "id") : null;
            stunServer.host = map.hasProperty("host") ? ConfigReader.getString(map, "host") : null;
            // Integer.parseInt throws NumberFormatException if the value is not a decimal integer.
            stunServer.port = map.hasProperty("port") ? Integer.parseInt(map.getPropertyAsString("port")) : Integer.valueOf(3478);
        }

        return stunServer;
    }

    /**
     * Identity, or a non-null stunId equal to the other's. Server entries without IDs never match
     * each other.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);

        if (!result && (this.getStunId() != null)) {
            if (obj instanceof StunServer) {
                result = this.getStunId().equals(((StunServer) obj).getStunId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        /* Return the base object's hashCode, or the stunId. */
        return ((this.stunId == null) ? super.hashCode() : this.getStunId().hashCode());
    }

    @Override
    public String toString() {
        return "SIPStunServer[id=" + this.stunId + ", host=" + this.host +
                ", port=" + this.port + "]";
    }

    /**
     * Returns the value of the host property. This property defines the
     * host computer on which the STUN server listens.
     *
     * @return The STUN host.
     */
    public String getHost() {
        return this.host;
    }

    /**
     * Returns the value of the stunId property. This property defines an
     * identifier number for the STUN server.
     *
     * @return The STUN server profile ID number.
     */
    public Integer getStunId() {
        return this.stunId;
    }

    /**
     * Returns the value of the port property. This property defines the
     * host port that the STUN server listens on for requests.
     *
     * @return The STUN host port.
     */
    public Integer getPort() {
        return this.port;
    }

    /**
     * Sets the value of the port property. This property defines the host port
     * that the STUN server listens on for requests.
     *
     * @param port The STUN host port.
     */
    public void setPort(Integer port) {
        this.port = (port == null) ? Integer.valueOf(3478) : port;
    }

}
