package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.json.ConfigNode;
import app.json.JsonEntry;

/**
 * One SIP account parsed from a configuration node. Equality and hashing use id when it is set,
 * and identity otherwise.
 */
public class SipAccount implements Serializable {

	public static final Boolean defaultAccountEnabled = false;
	/**
	 * 5 * 60 * 1000 is 300000 ms. The cast to long happens before the multiplication.
	 */
	public static final Long defaultRegistrationTimeoutMS = (long) 5 * 60 * 1000; // 5 minutes
	public static final Integer defaultPort = 5060;

	/**
	 * The SIP account ID
	 */
	private Integer id;

	/**
	 * whether this SIP account is enabled
	 */
	private Boolean accountEnabled;

	/**
	 * The SIP ID URI of the account
	 */
	private String idUri;

	/**
	 * The SIP registrar URI
	 */
	private String registrarUri;

	/**
	 * In the case of multiple registrar servers, this specifies the scheme to be
	 * used for choosing between them
	 */
	private String registrationBehaviour;

	/**
	 * How often to re-register with the registrar.
	 * 
	 * Specified in milli-seconds.
	 */
	private Long registrationTimeoutMS;

	/**
	 * The SIP user
	 */
	private String user;

	/**
	 * A list of credentials used for authentication to PBX server.
	 */
	private List<SipAuthCredentials> authCreds;

	/**
	 * A list of outbound proxy servers used by the client to send SIP requests
	 * to an intermediary server.
	 * 
	 * If none are parsed, a default proxy is added.
	 */
	private List<SipProxy> proxies;

	/**
	 * Gives a directly constructed account the same enabled and timeout defaults that parse
	 * applies when those keys are absent.
	 */
	public SipAccount() {
		setAccountEnabled(defaultAccountEnabled);
		setRegistrationTimeoutMS(defaultRegistrationTimeoutMS);
	}

	/**
	 * Returns null for a null node. Parse errors from the Integer, Long and Boolean conversions
	 * are not caught here.
	 */
	public static SipAccount parse(ConfigNode accountNode) {
		SipAccount account = null;
		if (accountNode != null) {
			account = new SipAccount();

			// A missing id leaves id null, which makes equals and hashCode fall back to object
			// identity.
			account.id = accountNode.hasProperty("id") ? ConfigReader.getInt(accountNode, "id") : null;
			// Boolean.parseBoolean returns true only for "true" in any letter case; any other text
			// gives false.
			account.accountEnabled = accountNode.hasProperty("accountEnabled")
					? Boolean.parseBoolean(accountNode.getPropertyAsString("accountEnabled"))
					: defaultAccountEnabled;
			account.idUri = accountNode.hasProperty("idURI") ? ConfigReader.getString(accountNode, "idURI") : null;
			account.registrarUri = accountNode.hasProperty("registrarURI") ? ConfigReader.getString(accountNode, "registrarURI") : null;
			account.registrationBehaviour = accountNode.hasProperty("registrationBehaviour")
					? ConfigReader.getString(accountNode, "registrationBehaviour")
					: null;
			// A value that is not a number throws NumberFormatException out of parse.
			account.registrationTimeoutMS = accountNode.hasProperty("registrationTimeoutMS")
					? Long.parseLong(accountNode.getPropertyAsString("registrationTimeoutMS"))
					: defaultRegistrationTimeoutMS;
			account.user = accountNode.hasProperty("user") ? ConfigReader.getString(accountNode, "user") : null;

			account.authCreds = new ArrayList<SipAuthCredentials>();
			// A repeated key appears as several entries, so every property is scanned by index and
			// each one named authCreds adds one element, in node order.
			if (accountNode.hasProperty("authCreds")) {
				for (int i = 0; i < accountNode.getPropertyCount(); i++) {
					JsonEntry jsonEntry = new JsonEntry();
					accountNode.getPropertyInfo(i, jsonEntry);
					if (jsonEntry.name.equals("authCreds")) {
						account.authCreds.add(SipAuthCredentials.parse((ConfigNode) accountNode.getProperty(i)));
					}
				}
			}

			account.proxies = new ArrayList<SipProxy>();
			if (accountNode.hasProperty("proxies")) {
				for (int i = 0; i < accountNode.getPropertyCount(); i++) {
					JsonEntry jsonEntry = new JsonEntry();
					accountNode.getPropertyInfo(i, jsonEntry);
					if (jsonEntry.name.equals("proxies")) {
						account.proxies.add(SipProxy.fromMap((ConfigNode) accountNode.getProperty(i)));
					}
				}
			}
			// This guarantees a parsed account always has at least one proxy. A directly
			// constructed account has none until proxies are added.
			if (account.proxies.size() == 0) {
				// populate with default proxy
				account.proxies.add(new SipProxy());
			}
		}

		return account;
	}

	public List<SipAuthCredentials> getAuthCreds() {
		// Created lazily so callers never see null and can add to the returned list directly.
		if (authCreds == null) {
			authCreds = new ArrayList<SipAuthCredentials>();
		}

		return authCreds;
	}

        /**
        * Return the SIP user, or a fixed fallback URI when the account is disabled
        */
        public String getEffectiveUri()
        {
                // Unboxing throws NullPointerException if accountEnabled was set to null.
                if ( !this.getAccountEnabled() )
                {
                        return "sip:offline@vendor.example";
                }

                return this.user;
        }

        @Override
        public boolean equals(Object obj) {
                // Identity equality is tried first. Otherwise two accounts are equal when both
                // have the same non-null id.
                boolean result = super.equals(obj);
                if (!result && (getId() != null)) {
                        result = (obj != null) && (obj instanceof SipAccount) && getId().equals(((SipAccount) obj).getId());
                }
                return result;
        }

	public List<SipProxy> getProxies() {
		if (proxies == null) {	
			proxies = new ArrayList<SipProxy>();
		}

		return proxies;
	}

	@Override
	public int hashCode() {
		if (id == null) {
			return super.hashCode();
		}

		return getId().hashCode();
	}

	@Override
	public String toString() {
		return "SIPAccount" + 
				"[id=" + this.id + ", accountEnabled=" + this.accountEnabled + 
				", idURI=" + this.idUri + ", registrarURI=" + this.registrarUri +
				", registrationBehaviour=" + this.registrationBehaviour + 
				", registrationTimeoutMS=" + this.registrationTimeoutMS + 
				", authCreds=" + this.authCreds + 
				", proxies=" + this.proxies + 
				"]"; 
	}

	public Boolean getAccountEnabled() {
		return accountEnabled;
	}

	public Integer getId() {
		return id;
	}

	public String getRegistrarUri() {
		return registrarUri;
	}

	public Long getRegistrationTimeoutMS() {
		// A null timeout reads as the 5 minute default.
		return (registrationTimeoutMS == null) ? defaultRegistrationTimeoutMS : registrationTimeoutMS;
	}

	public String getUser() {
		return user;
	}

	public void setAccountEnabled(Boolean accountEnabled) {
		this.accountEnabled = accountEnabled;
	}

	public void setRegistrationTimeoutMS(Long registrationTimeoutMS) {
		this.registrationTimeoutMS = registrationTimeoutMS;
	}

}
