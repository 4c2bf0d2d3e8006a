/*
 * Models one SIP client configuration: its account, port ranges, codec order, NAT traversal
 * switches, TURN credentials, and lists of outbound proxies, proxy credentials and STUN servers.
 * The constructor fills defaults, and parse builds a fresh instance from a ConfigNode. parse
 * overrides a default only where the node has the matching property, and it hands nested nodes to
 * SipAccount, SipAuthCredentials, SipProxy and StunServer. The encrypted TURN password is
 * decrypted during parsing, and instances compare by id when one is set.
 */
package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.json.ConfigNode;
import app.json.JsonEntry;

public class SipConfiguration implements Serializable {
	
	/**
	 * Every feature switch defaults to false, because each constant is chained from the one before
	 * it; changing defaultIpv6Enabled changes the other four as well.
	 */
	public static final Boolean defaultIpv6Enabled = false;
	public static final Boolean defaultStunEnabled = defaultIpv6Enabled;
	public static final Boolean defaultIceEnabled = defaultStunEnabled;
	public static final Boolean defaultTurnEnabled = defaultIceEnabled;
	public static final Boolean defaultOutboundProxyEnabled = defaultTurnEnabled;

	/**
	 * The ID of the configuration.
	 */
	private Integer id;
	
	/**
	 * The SIP account of this configuration
	 */
	private SipAccount account;

	/**
	 * The lowest port to be used for the RTP audio stream
	 */
	private Integer audioPortRangeStart;

	/**
	 * The highest port to be used for the RTP audio stream
	 */
	private Integer audioPortRangeEnd;

	/**
	 * The audio codecs in order of most precedence
	 */
	private String codecOrder;

	/**
	 * whether to enable interactive connectivity establishment methods for NAT
	 * traversal
	 */
	private Boolean iceEnabled;

	/**
	 * whether to enable IPV6
	 */
	private Boolean ipv6Enabled;

	/**
	 * A string containing extra configuration options not 
	 * covered by explicit configuration fields
	 */
	private String otherOptions;
	
	/**
	 * whether to enable outbound proxy server
	 */
	private Boolean outboundProxyEnabled;
	
	/**
	 * The public address of the endpoint
	 */
	private String publicAddress;
	
	/**
	 * The port to be used for the SIP session
	 */
	private Integer sessionPort;

	/**
	 * whether to enable STUN for NAT traversal
	 */
	private Boolean stunEnabled;

	/**
	 * whether to enable TURN for NAT traversal
	 */
	private Boolean turnEnabled;
	
	/**
	 * The password used to authenticate with the TURN server
	 */
	private String turnPassword;
	
	/**
	 * The turn server to use for NAT traversal
	 */
	private String turnServer;
	
	/**
	 * The user name used to authenticate with the TURN server
	 */
	private String turnUserName;
	
	/**
	 * A list of outbound proxy servers used by the client to send SIP requests
	 * to an intermediary server.
	 */
	private List<SipProxy> outboundProxies;

	/**
	 * A list of credentials used for authentication to intermediate proxies.
	 */
	private List<SipAuthCredentials> proxyAuthCreds;

	/**
	 * A list of stun servers used to fix NAT problems
	 */
	private List<StunServer> stunServers;

	/**
	 * Sets an empty SipAccount, zero ports, the default codec order and all switches off; parse
	 * keeps this SipAccount when the node has no account property.
	 */
	public SipConfiguration() {
		setAccount(new SipAccount());
		
		setSessionPort(0);
		setAudioPortRangeStart(0);
		setAudioPortRangeEnd(0);
		
		setCodecOrder("opus,G722,PCMU,PCMA");
		
		setIpv6Enabled(defaultIpv6Enabled);
		setStunEnabled(defaultStunEnabled);
		setIceEnabled(defaultIceEnabled);
		setTurnEnabled(defaultTurnEnabled);
		setOutboundProxyEnabled(defaultOutboundProxyEnabled);
	}

	/**
	 * Returns null for a null node. Scalar properties are read as strings and converted with
	 * Integer.parseInt or Boolean.parseBoolean, so a non-numeric port throws
	 * NumberFormatException, while any boolean text other than "true" (ignoring case) becomes
	 * false.
	 */
	public static SipConfiguration parse(ConfigNode configurationNode) {
		SipConfiguration config = null;
		if (configurationNode != null) {
			config = new SipConfiguration();

			config.id = ConfigReader.getInt(configurationNode, "id");
			
			// Absent port properties, here and for sessionPort below, give 0, the same value the
			// constructor sets.
			config.audioPortRangeStart = configurationNode.hasProperty("audioPortRangeStart") 
						? Integer.parseInt(configurationNode.getPropertyAsString("audioPortRangeStart")) 
					:
						0;
			
			config.audioPortRangeEnd = configurationNode.hasProperty("audioPortRangeEnd") 
						? Integer.parseInt(configurationNode.getPropertyAsString("audioPortRangeEnd")) 
					:
						0;
			
			// Without a codecOrder property, the same default list the constructor uses is kept.
			config.codecOrder = configurationNode.hasProperty("codecOrder") ? ConfigReader.getString(configurationNode, "codecOrder") : "opus,G722,PCMU,PCMA";
			
			config.iceEnabled = configurationNode.hasProperty("iceEnabled") 
						? Boolean.parseBoolean(configurationNode.getPropertyAsString("iceEnabled")) 
					:
						defaultIceEnabled;
						
			config.ipv6Enabled = configurationNode.hasProperty("ipv6Enabled") 
						? Boolean.parseBoolean(configurationNode.getPropertyAsString("ipv6Enabled")) 
					:
						defaultIpv6Enabled;
			
			config.otherOptions = configurationNode.hasProperty("otherOptions") ? ConfigReader.getString(configurationNode, "otherOptions") : null;
			
			// The outbound proxy switch is read from the key "outbountProxyEnabled", spelled
			// exactly as here; a node that uses any other spelling leaves the switch at its
			// default of false.
			config.outboundProxyEnabled = configurationNode.hasProperty("outbountProxyEnabled") 
						? Boolean.parseBoolean(configurationNode.getPropertyAsString("outbountProxyEnabled")) 
					:
						defaultOutboundProxyEnabled;
						
			config.publicAddress = configurationNode.hasProperty("publicAddress") ? ConfigReader.getString(configurationNode, "publicAddress") : null;
			
			config.sessionPort = configurationNode.hasProperty("sessionPort") 
						? Integer.parseInt(configurationNode.getPropertyAsString("sessionPort")) 
					:
						0;
						
			config.stunEnabled = configurationNode.hasProperty("stunEnabled") 
						? Boolean.parseBoolean(configurationNode.getPropertyAsString("stunEnabled")) 
					:
						defaultStunEnabled;
						
			config.turnEnabled = configurationNode.hasProperty("turnEnabled") 
						? Boolean.parseBoolean(configurationNode.getPropertyAsString("turnEnabled")) 
					:
						defaultTurnEnabled;
						
			// The TURN password is stored under encryptedTurnPassword as Base64 text, which
			// PasswordDecryptor decodes and decrypts before the value is kept.
			String encryptedPassword = configurationNode.hasProperty("encryptedTurnPassword") ? ConfigReader.getString(configurationNode, "encryptedTurnPassword") : null;
			try
			{
				// A decryption failure is caught and printed, which leaves turnPassword null while
				// the rest of the configuration still parses.
				config.turnPassword = (encryptedPassword != null) ? PasswordDecryptor.decryptPassword(encryptedPassword) : null;
			}
			catch (Exception e)
            {
                e.printStackTrace();
            }
			config.turnServer = configurationNode.hasProperty("turnServer") ? ConfigReader.getString(configurationNode, "turnServer") : null;
			config.turnUserName = configurationNode.hasProperty("turnUserName") ? ConfigReader.getString(configurationNode, "turnUserName") : null;
			
			// Only a present account property replaces the constructor's SipAccount; a value that
			// is not a ConfigNode throws ClassCastException.
			if (configurationNode.hasProperty("account")) {
				config.account = SipAccount.parse((ConfigNode) configurationNode.getProperty("account")) ;
			}

			// Each of the three lists is created fresh even when its property is absent, so a
			// parsed configuration never holds a null list.
			config.proxyAuthCreds = new ArrayList<SipAuthCredentials>();
			if (configurationNode.hasProperty("proxyAuthCreds")) {
				// Walks every property by index and keeps each one named proxyAuthCreds, so a node
				// with repeated keys yields one credential object per occurrence, in node order.
				for (int i = 0; i < configurationNode.getPropertyCount(); i++) {
					JsonEntry jsonEntry = new JsonEntry();
					configurationNode.getPropertyInfo(i, jsonEntry);
					if (jsonEntry.name.equals("proxyAuthCreds")) {
						config.proxyAuthCreds.add(SipAuthCredentials.parse((ConfigNode) configurationNode.getProperty(i)));
					}
				}
			}
			
			// Outbound proxies are collected the same way; unlike SipAccount.parse, no default
			// SipProxy is added when none are found, so this list may be empty.
			config.outboundProxies = new ArrayList<SipProxy>();
			if (configurationNode.hasProperty("outboundProxies")) {
				for (int i = 0; i < configurationNode.getPropertyCount(); i++) {
					JsonEntry jsonEntry = new JsonEntry();
					configurationNode.getPropertyInfo(i, jsonEntry);
					if (jsonEntry.name.equals("outboundProxies")) {
						config.outboundProxies.add(SipProxy.fromMap((ConfigNode) configurationNode.getProperty(i)));
					}
				}
			}
			
			// STUN servers use the same scan, and StunServer.fromMap converts each matching node.
			config.stunServers = new ArrayList<StunServer>();
			if (configurationNode.hasProperty("stunServers")) {
				for (int i = 0; i < configurationNode.getPropertyCount(); i++) {
					JsonEntry jsonEntry = new JsonEntry();
					configurationNode.getPropertyInfo(i, jsonEntry);
					if (jsonEntry.name.equals("stunServers")) {
						config.stunServers.add(StunServer.fromMap((ConfigNode) configurationNode.getProperty(i)));
					}
				}
			}
		}
		
		return config;
	}
	
	/**
	 * Identical references are equal; otherwise two configurations match only when this one has a
	 * non-null id equal to the other's, so instances without ids equal only themselves.
	 */
	@Override
    public boolean equals(Object obj)
	{
	    boolean result = super.equals(obj);
		if ( !result && (getId() != null))
		{
			result = (obj != null) && (obj instanceof SipConfiguration) 
			            && getId().equals(((SipConfiguration) obj).getId());
        }
		return result;
	}	

	/**
	 * Hashes by id when one is present, consistent with equals; without an id it uses the identity
	 * hash.
	 */
	@Override
	public int hashCode() 
	{
		if (id == null) {
			return super.hashCode();
		}
		
		return getId().hashCode();
	}
	
	/**
	 * Creates the list on first use so callers can add to it even on an instance built by the
	 * constructor, which leaves all three lists null.
	 */
	public List<SipProxy> getOutboundProxies()
	{
		if ( this.outboundProxies == null ) 
		{
			this.outboundProxies = new ArrayList <SipProxy> ();
		}

		return this.outboundProxies;
	}
	
	public List<SipAuthCredentials> getProxyAuthCreds()
	{
		if ( this.proxyAuthCreds == null ) 
		{
			this.proxyAuthCreds = new ArrayList <SipAuthCredentials> ();
		}

		return this.proxyAuthCreds;
	}
	
	public List<StunServer> getStunServers()
	{
		if ( this.stunServers == null ) 
		{
			this.stunServers = new ArrayList <StunServer> ();
		}

		return this.stunServers;
	}
	
    @Override
    public String toString()
    {
    	// The TURN password is replaced by a fixed run of asterisks, so the decrypted secret does
    	// not appear in the output.
    	return "SIPConfiguration" +
    			"[id=" + this.id + 
    			", audioPortRangeStart=" + this.audioPortRangeStart + 
    			", audioPortRangeEnd=" + this.audioPortRangeEnd +
    			", codecOrder=" + this.codecOrder +
    			", iceEnabled=" + this.iceEnabled +
    			", ipv6Enabled=" + this.ipv6Enabled +
    			", otherOptions=" + this.otherOptions +
    			", outbountProxyEnabled=" + this.outboundProxyEnabled +
    			", publicAddress=" + this.publicAddress +
    			", sessionPort=" + this.sessionPort +
    			", stunEnabled=" + this.stunEnabled + 
    			", turnEnabled=" + this.turnEnabled + 
    			", turnPassword=*****************" + 
    			", turnServer=" + this.turnServer + 
    			", turnUserName=" + this.turnUserName + 
    			", account=" + this.account + 
    			", outboundProxies=" + this.outboundProxies + 
    			", proxyAuthCreds=" + this.proxyAuthCreds + 
    			", stunServers" + this.stunServers +
    			"]"; 
    }

	public void setOutboundProxyEnabled(Boolean outboundProxyEnabled) {
		this.outboundProxyEnabled = outboundProxyEnabled;
	}

	public void setSessionPort(Integer sessionPort) {
		this.sessionPort = sessionPort;
	}

	public void setStunEnabled(Boolean stunEnabled) {
		this.stunEnabled = stunEnabled;
	}

	public void setTurnEnabled(Boolean turnEnabled) {
		this.turnEnabled = turnEnabled;
	}

	public SipAccount getAccount() {
		return account;
	}

	public Integer getAudioPortRangeEnd() {
		return audioPortRangeEnd;
	}

	public Integer getAudioPortRangeStart() {
		return audioPortRangeStart;
	}

	public String getCodecOrder() {
		return codecOrder;
	}

	public Boolean getIceEnabled() {
		return iceEnabled;
	}

	public Integer getId() {
		return id;
	}

	public Boolean getIpv6Enabled() {
		return ipv6Enabled;
	}

	public String getOtherOptions() {
		return otherOptions;
	}

	public Boolean getOutboundProxyEnabled() {
		return outboundProxyEnabled;
	}

	public String getPublicAddress() {
		return publicAddress;
	}

	/**
	 * Returns 0 when sessionPort was set to null, so callers always get a number.
	 */
	public Integer getSessionPort() {
		return (sessionPort == null) ? 0 : sessionPort;
	}

	public Boolean getStunEnabled() {
		return stunEnabled;
	}

	public Boolean getTurnEnabled() {
		return turnEnabled;
	}

	public String getTurnPassword() {
		return turnPassword;
	}

	public String getTurnServer() {
		return turnServer;
	}

	public String getTurnUserName() {
		return turnUserName;
	}

	public void setAccount(SipAccount account) {
		this.account = account;
	}

	public void setAudioPortRangeEnd(Integer audioPortRangeEnd) {
		this.audioPortRangeEnd = audioPortRangeEnd;
	}

	public void setAudioPortRangeStart(Integer audioPortRangeStart) {
		this.audioPortRangeStart = audioPortRangeStart;
	}

	public void setCodecOrder(String codecOrder) {
		this.codecOrder = codecOrder;
	}

	public void setIceEnabled(Boolean iceEnabled) {
		this.iceEnabled = iceEnabled;
	}

	public void setIpv6Enabled(Boolean ipv6Enabled) {
		this.ipv6Enabled = ipv6Enabled;
	}
}
