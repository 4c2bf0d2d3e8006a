/*
 * Holds one set of SIP authentication credentials built from a configuration node. parse reads
 * each known property, falls back to the same defaults the constructor sets, and decrypts the
 * stored secret through PasswordDecryptor. equals and hashCode use the id when one is present.
 */
package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;

import app.json.ConfigNode;

public class SipAuthCredentials implements Serializable {

	/**
	 * The ID of the auth credentials
	 */
	private Integer id;

	/**
	 * The username to be used for the SIP registration
	 */
	private String username;

	/**
	 * The user credentials
	 */
	private String decryptedData;

	/**
	 * Specifies which type of encrypted data is being stored (defaults to 0)
	 */
	private Integer dataType;

	/**
	 * In what realm are these credentials valid (defaults to universal *)
	 */
	private String realm;

	/**
	 * What scheme to use for authenticating with the PBX (defaults to digest)
	 */
	private String scheme;

	public SipAuthCredentials() {
		setDataType(0);
		setScheme("digest");
		setRealm("*");
	}

	/**
	 * Returns null for a null node; otherwise each absent property keeps its default (dataType 0,
	 * realm "*", scheme "digest") or stays null.
	 */
	public static SipAuthCredentials parse(ConfigNode authNode) {
		SipAuthCredentials auth = null;
		if (authNode != null) {
			auth = new SipAuthCredentials();
			auth.id = authNode.hasProperty("id") ? ConfigReader.getInt(authNode, "id") : null;
			auth.username = authNode.hasProperty("username") ? ConfigReader.getString(authNode, "username") : null;

			// dataType is parsed from the property's string form, so non-numeric text throws
			// NumberFormatException out of parse.
			auth.dataType = authNode.hasProperty("dataType") ? Integer.parseInt(authNode.getPropertyAsString("dataType")) : 0;
			String encryptedData = authNode.hasProperty("encryptedData") ? ConfigReader.getString(authNode, "encryptedData") : null;
			// Any exception from decryption is caught and printed, which leaves decryptedData null
			// while parsing still returns the object.
			try {
				auth.decryptedData = encryptedData != null ? PasswordDecryptor.decryptPassword(encryptedData) : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Unlike setRealm, an empty realm string read here is stored as-is rather than
			// replaced by "*".
			auth.realm = authNode.hasProperty("realm") ? ConfigReader.getString(authNode, "realm") : "*";
			auth.scheme = authNode.hasProperty("scheme") ? ConfigReader.getString(authNode, "scheme") : "digest";
		}

		return auth;
	}

	@Override
	public boolean equals(Object obj) {
		// Falls back to comparing ids only when the references differ and this id is non-null, so
		// two instances without ids are equal only to themselves.
		boolean result = super.equals(obj);
		if (!result && (getId() != null)) {
			result = (obj != null) && (obj instanceof SipAuthCredentials) && getId().equals(((SipAuthCredentials) obj).getId());
		}
		return result;
	}

	@Override
	public int hashCode() {
		if (id == null) {
			return super.hashCode();
		}

		return getId().hashCode();
	}

	public void setRealm(String realm) {
		if ((realm == null) || "".equals(realm)) {
			realm = "*";
		}
		this.realm = realm;
	}

	@Override
	public String toString() {
		return "SIPAuthCredentials" + 
				"[id=" + this.id + ", username=" + this.username +
				", encryptedData=*****************" + ", dataType=" + this.dataType +
				", realm=" + this.realm + ", scheme=" + this.scheme + 
				"]";
	}

	public String getDecryptedData() {
		return decryptedData;
	}

	public Integer getDataType() {
		return dataType;
	}

	public Integer getId() {
		return id;
	}

	public String getRealm() {
		return realm;
	}

	public String getScheme() {
		return scheme;
	}

	public String getUsername() {
		return username;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

}
