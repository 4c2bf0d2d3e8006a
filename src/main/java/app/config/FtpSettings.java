/*
 * Holds one FTP upload destination: server, credentials, directory, audio encoding and encryption
 * mode, built from a ConfigNode by fromConfig. fromConfig splits a host value that may carry a
 * scheme and port, stores the password only in encoded encrypted form, and takes the port from the
 * encryption mode when none was given. equals and hashCode cover every field, toString leaves out
 * the password, and compareTo sorts by name and then by id.
 */
package app.config;

import android.net.Uri;

import java.io.Serializable;
import java.util.Objects;

import app.context.StringResources;
import app.json.ConfigNode;
import logging.AppLog;

public class FtpSettings implements Serializable, Comparable<FtpSettings> {
    private Integer settingsId;
    private String settingsName;
    private String host;
    /**
     * The default of 21 applies only to instances made with the no-arg constructor; fromConfig
     * always overwrites it.
     */
    private int port = EncryptionMode.NONE.defaultPort;

    public String getHost() {
        return host;
    }

    private String userName;
    private String directory;
    /**
     * The defaults of 44100 and AAC_LC likewise hold only until fromConfig replaces them with the
     * node's values.
     */
    private Float encodeSampleRate = Float.valueOf(44100.0F);
    private AudioEncodeFormat encodeFormat = AudioEncodeFormat.AAC_LC;
    private String password;
    private String extra1;
    private String extra2;
    private String extra3;
    private String type;
    private EncryptionMode encryption = EncryptionMode.NONE;
    private boolean disableEpasv = false;

    public static FtpSettings fromConfig(ConfigNode ftpSettingsNode) {
        FtpSettings spec = new FtpSettings();

        // ID is a string but always integer
        spec.settingsId = Integer.parseInt(ftpSettingsNode.getPropertyAsString("id"));
        spec.settingsName = ConfigReader.getString(ftpSettingsNode, "settingsName");
        // The value may be a full URI ftp://host:port - only the host is taken from it, otherwise the raw value is used
        Uri hostUri = Uri.parse(ConfigReader.getString(ftpSettingsNode, "host"));
        spec.host = hostUri.getHost();
        if (spec.host == null) {
            spec.host = ConfigReader.getString(ftpSettingsNode, "host");
        }

        // getPort returns -1 when the value carries no port. That marker is resolved at the end,
        // after encryption has been read.
        spec.port = hostUri.getPort();
        spec.userName = ConfigReader.getString(ftpSettingsNode, "userName");
        spec.directory = ConfigReader.getString(ftpSettingsNode, "directory");
        spec.encodeSampleRate = ConfigReader.getFloat(ftpSettingsNode, "encodeSampleRate");
        // fromTag throws for an unknown tag and maps tag 0 to WAVE.
        spec.encodeFormat = AudioEncodeFormat.fromTag(ConfigReader.getInt(ftpSettingsNode, "encodeFormat"));

        // A node without a type property is treated as plain "FTP".
        if (ftpSettingsNode.hasProperty("type")) {
            spec.type = ConfigReader.getString(ftpSettingsNode, "type");
        } else {
            spec.type = "FTP";
        }

        spec.extra1 = ConfigReader.getString(ftpSettingsNode, "f1");
        spec.extra2 = ConfigReader.getString(ftpSettingsNode, "f2");
        spec.extra3 = ConfigReader.getString(ftpSettingsNode, "f3");
        spec.encryption = ConfigReader.getEnum(ftpSettingsNode, "encryption", EncryptionMode.NONE);
        // An encryptedPassword value is stored as given. A plain password goes through
        // PasswordCrypto.encrypt first. With neither present, the field stays null.
        if (ftpSettingsNode.hasProperty("encryptedPassword")) {
            spec.password = ConfigReader.getString(ftpSettingsNode, "encryptedPassword");
        } else if (ftpSettingsNode.hasProperty("password")) {
            // If encryption throws, the password becomes an empty string and the remaining
            // settings still load.
            try {
                spec.password = PasswordCrypto.encrypt(ConfigReader.getString(ftpSettingsNode, "password"));
            } catch (Exception e) {
                AppLog.error(e, "Failed to decrypt password");
                spec.password = ""; // just set it to blank
            }
        }
        spec.disableEpasv = ConfigReader.getBoolean(ftpSettingsNode, "disableEPASV", false);
        // Must run after encryption is set. When the host value had no port, FTPS gets 990, and
        // both NONE and FTPES get 21.
        if (spec.port == -1)
            spec.port = spec.getEncryption() == FtpSettings.EncryptionMode.FTPS ? EncryptionMode.FTPS.defaultPort : EncryptionMode.NONE.defaultPort;
        return spec;
    }

    public String getDirectory() {
        return directory;
    }

    public AudioEncodeFormat getEncodeFormat() {
        return encodeFormat;
    }

    public Float getEncodeSampleRate() {
        return encodeSampleRate;
    }

    public String getPassword() {
        return password;
    }

    public EncryptionMode getEncryption() {
        return encryption;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public Integer getSettingsId() {
        return settingsId;
    }

    public int getPort() {
        return port;
    }

    public String getSettingsName() {
        return settingsName;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDisableEpasv() {
        return disableEpasv;
    }

    @Override
    public String toString() {
        return "FTPSettings [id=" + settingsId + ", settingsName=" + settingsName + ", host=" + host + ", userName=" + userName + ", directory=" + directory
                + ", encodeSampleRate=" + encodeSampleRate + ", encodeFormat=" + encodeFormat + ", f1=" + extra1 + ", f2=" + extra2 + ", f3=" + extra3
                + ", type=" + type + "]";
    }

    /**
     * Equal settings return 0. Otherwise the order is by settings name ignoring case, so "alpha"
     * comes before "Beta", then by id. Both objects need a non-null name and id, and two unequal
     * settings with the same name and id also return 0.
     */
    @Override
    public int compareTo(FtpSettings other) {
        if (this.equals(other)) {
            return 0;
        }
        int name = this.getSettingsName().toLowerCase().compareTo(other.getSettingsName().toLowerCase());
        if (name != 0) {
            return name;
        }
        return this.getSettingsId().compareTo(other.getSettingsId());
    }

    /**
     * Compares every field, including password, port, encryption mode and disableEpasv. The Float
     * sample rate is compared with Float.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        FtpSettings that = (FtpSettings) o;

        if (disableEpasv != that.disableEpasv)
            return false;
        if (port != that.port)
            return false;
        if (!Objects.equals(settingsId, that.settingsId))
            return false;
        if (!Objects.equals(settingsName, that.settingsName))
            return false;

        if (!Objects.equals(host, that.host))
            return false;
        if (!Objects.equals(userName, that.userName))
            return false;
        if (!Objects.equals(directory, that.directory))
            return false;
        if (!Objects.equals(password, that.password))
            return false;

        if (!Objects.equals(encodeSampleRate, that.encodeSampleRate))
            return false;
        if (encodeFormat != that.encodeFormat)
            return false;
        if (!Objects.equals(extra1, that.extra1))
            return false;
        if (!Objects.equals(extra2, that.extra2))
            return false;
        if (!Objects.equals(extra3, that.extra3))
            return false;
        if (!Objects.equals(type, that.type))
            return false;

        return encryption == that.encryption;
    }

    /**
     * Mixes the same fields as equals with multiplier 31: a null adds 0 and disableEpasv adds 1 or
     * 0, so equal settings hash alike.
     */
    @Override
    public int hashCode() {

        int result = (settingsId != null ? settingsId.hashCode() : 0);
        result = 31 * result + (settingsName != null ? settingsName.hashCode() : 0);
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (directory != null ? directory.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);

        result = 31 * result + (encodeSampleRate != null ? encodeSampleRate.hashCode() : 0);
        result = 31 * result + (encodeFormat != null ? encodeFormat.hashCode() : 0);
        result = 31 * result + (extra1 != null ? extra1.hashCode() : 0);
        result = 31 * result + (extra2 != null ? extra2.hashCode() : 0);
        result = 31 * result + (extra3 != null ? extra3.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (encryption != null ? encryption.hashCode() : 0);
        result = 31 * result + (disableEpasv ? 1 : 0);
        result = 31 * result + port;
        return result;
    }

    /**
     * Transport security choice. Each mode has a short label, the port used when the host value
     * has none, and a string resource id for its localized name.
     */
    public enum EncryptionMode {
        NONE("FTP", 21, StringResources.ftp_no_encryption), FTPS("FTPS", 990, StringResources.ftp_implicit_ftps), FTPES("FTPES", 21, StringResources.ftp_explicit_ftps);

        public final String label;
        public final int defaultPort;
        public final int labelResId;

        EncryptionMode(String label, int defaultPort, int labelResId) {
            this.label = label;
            this.defaultPort = defaultPort;
            this.labelResId = labelResId;
        }

    }

}
