package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;

import app.json.ConfigNode;

public class SipProxy implements Serializable {
    /**
     * Standard SIP port.
     */
    public static final Integer DEFAULT_PORT = Integer.valueOf(5060);

    private Integer proxyId;
    private String proxyUri;

    /**
     * Returns null for a null map. A missing "id" or "proxyURI" leaves that field null, and the
     * URI is stored without any "sip:" prefixing.
     */
    public static SipProxy fromMap(ConfigNode map) {
        SipProxy sipProxy = null;

        if (map != null) {
            sipProxy = new SipProxy();
            sipProxy.proxyId = map.hasProperty("id") ? ConfigReader.getInt(map, "id") : null;
            sipProxy.proxyUri = map.hasProperty("proxyURI") ? ConfigReader.getString(map, "proxyURI") : null;
        }

        return sipProxy;
    }

    /**
     * Identity, or a non-null proxyId equal to the other's. Two proxies without IDs are equal only
     * to themselves.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);

        if (!result && (this.getProxyId() != null)) {
            if (obj instanceof SipProxy) {
                result = this.getProxyId().equals(((SipProxy) obj).getProxyId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        /* Return the base object's hashCode, or the proxyId. */
        return ((this.proxyId == null) ? super.hashCode() : this.getProxyId().hashCode());
    }

    @Override
    public String toString() {
        return "SIPProxy[id=" + this.proxyId + ", proxyURI=" + this.proxyUri + "]";
    }

    /**
     * Returns the value of the proxyId property. This property defines an
     * identifier number for the proxy.
     *
     * @return The proxy ID number.
     */
    public Integer getProxyId() {
        return this.proxyId;
    }

    /**
     * Returns the value of the proxyUri property. This property defines the actual SIP
     * proxy address (URI).
     *
     * @return The SIP Proxy URI.
     */
    public String getProxyUri() {
        return this.proxyUri;
    }

}
