package sip.config;

import app.config.ConfigReader;

import java.io.Serializable;
import java.util.Comparator;

import app.json.ConfigNode;

/**
 * Defines a SIP Contact for calling.
 */
public class SipContact implements Serializable, Comparable<SipContact> {
    private Integer contactId;
    private String contactName;
    private String manufacturer;
    private String model;
    private String sipUri;
    private String proxyHost;

    /**
     * Each field goes through its setter, so none is null. setSipUri("") yields "sip:", not "",
     * because "" lacks the prefix.
     */
    public SipContact() {
        setContactName("");
        setSipUri("");
        setManufacturer("");
        setModel("");
    }

    /**
     * Generates a SipContact object based on the parsed config file.
     *
     * @param map Config object populated from parsed config file.
     * @return {@code SipContact} with configuration details or {@code null} if map is null.
     */
    public static SipContact fromMap(ConfigNode map) {
        SipContact sipContact = null;

        if (map != null) {
            sipContact = new SipContact();
            // ID stays null when the key is absent. equals and hashCode then fall back to object
            // identity.
            sipContact.contactId = map.hasProperty("id") ? ConfigReader.getInt(map, "id") : null;
            sipContact.contactName = ConfigReader.getString(map, "contactName");
            sipContact.setSipUri(ConfigReader.getString(map, "sipURI"));
            sipContact.manufacturer = ConfigReader.getString(map, "manufacturer");
            sipContact.model = ConfigReader.getString(map, "model");
        }

        return sipContact;
    }

    /**
     * Orders contacts by name, ignoring case, then by ID. Equal contacts short-circuit to 0 first.
     */
    @Override
    public int compareTo(SipContact obj) {
        if (this.equals(obj)) {
            return 0;
        }

        /* See if the names are the same. If so, then compare based on the ID. */
        int name = this.getContactName().toLowerCase().compareTo(obj.getContactName().toLowerCase());
        if (name != 0) {
            return name;
        }

        // Reached only when names match ignoring case, e.g. "Bob" and "bob".
        int id = Comparator.nullsFirst(Comparator.<Integer>naturalOrder()).compare(this.getContactId(), obj.getContactId());
        if (id != 0) {
            return id;
        }

        return 0;
    }


    /**
     * Same instance, or this ID is non-null and equals the other's. Two distinct contacts with
     * null IDs are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);

        if (!result && (this.getContactId() != null)) {
            if (obj instanceof SipContact) {
                result = this.getContactId().equals(((SipContact) obj).getContactId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        /* Return the base object's hashCode, or the contactId. */
        return ((contactId == null) ? super.hashCode() : this.getContactId().hashCode());
    }

    public void setContactName(String name) {
        this.contactName = (name == null) ? "" : name;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = (manufacturer == null) ? "" : manufacturer;
    }

    public void setModel(String model) {
        this.model = (model == null) ? "" : model;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * Adds the scheme only when it is missing: "user@host" becomes "sip:user@host". A value
     * already starting with "sip:" is kept as is.
     */
    public void setSipUri(String uri) {
        if (uri == null) {
            this.sipUri = "";
        } else if (uri.startsWith("sip:")) {
            this.sipUri = uri;
        } else {
            this.sipUri = "sip:" + uri;
        }
    }

    @Override
    public String toString() {
        return "SIPContact[id=" + this.contactId + ", contactName=" + this.contactName +
                ", sipURI=" + this.sipUri + ", manufacturer=" + this.manufacturer + ", model=" + this.model + "]";
    }

    /**
     * Returns the value of the contactName property. This property defines the user-readable
     * name that is associated with the contact entry.
     *
     * @return The contact name.
     */
    public String getContactName() {
        return this.contactName;
    }

    /**
     * Returns the value of the contactId property. This property defines an
     * identifier number for the contact.
     *
     * @return The contact ID number.
     */
    public Integer getContactId() {
        return this.contactId;
    }

    /**
     * Returns the value of the sipUri property. This property defines the actual SIP
     * address (URI) to use when accessing that contact.
     *
     * @return The SIP URI.
     */
    public String getSipUri() {
        return this.sipUri;
    }
}
