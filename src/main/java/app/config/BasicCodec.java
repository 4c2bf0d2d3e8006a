/*
 * Holds the description of one codec device: identity, owner, network contact, presence, hardware
 * platform and access policy. fromConfig builds an instance from a ConfigNode, starting from the
 * constructor's defaults and overwriting them key by key. Each of the two platform enums is read
 * first from its typed key and, if that gives UNKNOWN, from a plain string key through the enum's
 * own fromString. The platform checks then sort the result into legacy, primary and secondary
 * ranges, and toString dumps the fields for logging.
 */
package app.config;

import java.io.Serializable;
import java.util.TimeZone;

import app.json.ConfigNode;

public class BasicCodec implements Serializable {

    private Integer id;
    private String serialNumber;
    private CodecUser user;
    private String alias;
    private String name;
    private String contactAddress;

    private Integer contactPort;

    private PresenceState status;

    private String presenceData;

    private NatType natType;

    public enum CodecPlatform {
        TLB5100, TLR5200, TLR6200, TLF5300, TLF300, TLR300, TLR350, TLM600, CS500, CS550, CS400, CS350, UNKNOWN;

        /**
         * Matches the exact constant name, case-sensitive: "TLR6200" gives TLR6200, while
         * "tlr6200", any other text or null gives UNKNOWN, since name().equals(null) is false.
         */
        public static CodecPlatform fromString(String str) {
            CodecPlatform[] e = CodecPlatform.values();
            for (int i = 0; i < e.length; i++) {
                if (e[i].name().equals(str)) {
                    return e[i];
                }
            }

            return UNKNOWN;
        }
    }

    public enum CodecSubPlatform {
        UNKNOWN, MERLIN, MERLIN_GATEWAY, STL, GATEWAY, DISTRIBUTION,
        MERLIN_WNET, MERLIN_GATEWAY_WNET, STL_WNET, GATEWAY_WNET, DISTRIBUTION_WNET,
        VIA, GATEWAY_2, GATEWAY_4, GATEWAY_6, GATEWAY_8, GATEWAY_10, GATEWAY_12, GATEWAY_14, GATEWAY_16;

        /**
         * Unlike CodecPlatform.fromString, the input is upper-cased before matching, so
         * "merlin_wnet" gives MERLIN_WNET; null skips the loop and leaves UNKNOWN.
         */
        public static CodecSubPlatform fromString(String str) {
            CodecSubPlatform ret = UNKNOWN;
            if (str != null) {
                String toUpper = str.toUpperCase();
                CodecSubPlatform[] e = values();
                for (int i = 0; i < e.length; i++) {
                    if (e[i].name().equals(toUpper)) {
                        ret = e[i];
                        break;
                    }
                }
            }
            return ret;
        }
    }

    private CodecPlatform platform;
    private CodecSubPlatform subPlatform;

    private String hardwareRevision;
    private String softwareRevision;

    private EnableState access;
    private DirectoryVisibility visibility;
    private AuthorizationPolicy authorizationMode;

    private String uniqueCodecId;
    private String macAddress;

    private CodecUser currentCodecUser;

    private TimeZone localTimeZone;

    private String signalStrength;
    private String localAddress;

    /**
     * fromConfig starts from this object and overwrites each field set here with a
     * ConfigReader.getEnum result. The last argument of each call matches the value set here,
     * except for status, where ONLINE is passed instead of OFFLINE.
     */
    public BasicCodec() {
        status = PresenceState.OFFLINE;
        natType = NatType.UNKNOWN;

        platform = CodecPlatform.UNKNOWN;
        subPlatform = CodecSubPlatform.UNKNOWN;

        access = EnableState.ENABLED;
        visibility = DirectoryVisibility.DOMAIN;
        authorizationMode = AuthorizationPolicy.AUTHORIZATION_REQUIRED;
    }

    public static BasicCodec fromConfig(ConfigNode node) {

        BasicCodec basicCodec = new BasicCodec();

        basicCodec.id = ConfigReader.getInteger(node, "id");

        basicCodec.serialNumber = ConfigReader.getString(node, "serialNumber");

        // The cast throws ClassCastException if the user property holds something other than a
        // ConfigNode; a null value passes the cast unchanged to CodecUser.fromConfig.
        basicCodec.user = CodecUser.fromConfig((ConfigNode) node.getProperty("user"));

        basicCodec.alias = ConfigReader.getString(node, "alias");
        basicCodec.name = ConfigReader.getString(node, "name");
        basicCodec.contactPort = ConfigReader.getInteger(node, "contactPort");
        basicCodec.status = ConfigReader.getEnum(node, "status", PresenceState.ONLINE);

        basicCodec.natType = ConfigReader.getEnum(node, "natType", NatType.UNKNOWN);

        // When the typed key gives UNKNOWN, the "platformString" key gets a second chance through
        // the case-sensitive CodecPlatform.fromString; if that also fails, platform stays UNKNOWN.
        basicCodec.platform = ConfigReader.getEnum(node, "platform", CodecPlatform.UNKNOWN);
        if (basicCodec.platform == CodecPlatform.UNKNOWN) {
            basicCodec.platform = CodecPlatform.fromString(ConfigReader.getString(node, "platformString"));
        }

        basicCodec.softwareRevision = ConfigReader.getString(node, "softwareRevision");
        basicCodec.uniqueCodecId = ConfigReader.getString(node, "uniqueCodecId");
        basicCodec.macAddress = ConfigReader.getString(node, "macAddress");

        basicCodec.access = ConfigReader.getEnum(node, "access", EnableState.ENABLED);
        basicCodec.visibility = ConfigReader.getEnum(node, "visibility", DirectoryVisibility.DOMAIN);
        basicCodec.authorizationMode =
                ConfigReader.getEnum(node, "authorizationMode", AuthorizationPolicy.AUTHORIZATION_REQUIRED);

        // Same two-step lookup as for platform, but here the string key is matched regardless of
        // case.
        basicCodec.subPlatform = ConfigReader.getEnum(node, "subPlatform", CodecSubPlatform.UNKNOWN);
        if (basicCodec.subPlatform == CodecSubPlatform.UNKNOWN) {
            basicCodec.subPlatform = CodecSubPlatform.fromString(ConfigReader.getString(node, "subPlatformString"));
        }

        // presenceData, hardwareRevision, currentCodecUser, localTimeZone, signalStrength and
        // localAddress are not read from the node, so they are still null here.
        return basicCodec;
    }

    public String getAlias() {
        return alias;
    }

    public CodecSubPlatform getSubPlatform() {
        return subPlatform;
    }

    public boolean isPlatformTlb5100() {
        return (platform == CodecPlatform.TLB5100);
    }

    /**
     * UNKNOWN counts as legacy, so a codec whose platform could not be resolved is treated like
     * the old range by every check built on this method.
     */
    public boolean isLegacyPlatform() {
        return (platform == CodecPlatform.TLR350 || platform == CodecPlatform.TLR300
                || platform == CodecPlatform.TLM600 || platform == CodecPlatform.TLF300
                || platform == CodecPlatform.UNKNOWN);
    }

    public boolean isPlatformTlr6200() {
        return (platform == CodecPlatform.TLR6200);
    }

    public boolean isPlatformTlr5200() {
        return (platform == CodecPlatform.TLR5200);
    }

    public boolean isPlatformTlf5300() {
        return (platform == CodecPlatform.TLF5300);
    }

    /**
     * A platform of the current range, which takes calls on the codec's own address.
     */
    public boolean isPrimaryCodecPlatform() {
        // Because UNKNOWN is legacy, an unresolved platform is never primary; every value outside
        // the legacy set, for example CS500, is.
        return !isLegacyPlatform();
    }

    /**
     * A known platform of the legacy range.
     */
    public boolean isSecondaryCodecPlatform() {
        // Excluding UNKNOWN leaves an unresolved platform neither primary nor secondary: TLR300 is
        // secondary, TLB5100 is primary, UNKNOWN is neither.
        return isLegacyPlatform() && platform != CodecPlatform.UNKNOWN;
    }

    /**
     * Stores the host in contactAddress; no other shown code assigns that field, and fromConfig
     * leaves it null.
     */
    public void setHost(String host) {
        this.contactAddress = host;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPlatform(CodecPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "BasicCodec [" +
                "id=" + id +
                ", serialNumber=" + serialNumber +
                ", user=" + user +
                ", alias=" + alias +
                ", name=" + name +
                ", contactAddress=" + contactAddress +
                ", contactPort=" + contactPort +
                ", status=" + status +
                ", presenceData=" + presenceData +
                ", natType=" + natType +
                ", platform=" + platform +
                ", hardwareRevision=" + hardwareRevision +
                ", softwareRevision=" + softwareRevision +
                ", uniqueCodecId=" + uniqueCodecId +
                ", macAddress=" + macAddress +
                ", currentCodecUser=" + currentCodecUser +
                ", access=" + access +
                ", visibility=" + visibility +
                ", authorizationMode=" + authorizationMode +
                ", localTimeZone=" + localTimeZone +
                ", signalStrength=" + signalStrength +
                ", localAddress=" + localAddress + "]";
    }
}
