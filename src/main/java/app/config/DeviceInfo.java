/*
 * Describes the device the app runs on. The constructor fills seven string fields from the Android
 * secure ID, Build constants and the default locale, while fromConfig rebuilds an instance from a
 * ConfigNode through a private no-arg constructor. equals and hashCode both cover all seven fields
 * null-safely, so an instance built on this device can be compared with one read back from
 * configuration. There are no setters.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;

import app.json.ConfigNode;
import logging.AppLog;

public class DeviceInfo implements Serializable {
    private String udid;
    private String deviceName;
    private String deviceModel;
    private String deviceType;
    private String systemVersion;
    private String systemName;
    private String locale;

    /**
     * Needs a Context that has a package manager and a content resolver. The name field holds a
     * label recording whether the low-latency audio feature is present, such as "Unknown
     * (LLA=YES)", not a real device name.
     */
    public DeviceInfo(Context context) {
        boolean hasLLA = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

        // ANDROID_ID from Settings.Secure serves as udid.
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceName = "Unknown (LLA=" + (hasLLA ? "YES" : "NO") + ")";
        deviceType = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        systemName = "Android";
        systemVersion = Build.VERSION.RELEASE;
        // getISO3Country throws MissingResourceException when the default locale's country has no
        // three-letter code. In that case locale falls back to an empty string, so construction
        // still succeeds.
        try {
            locale = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            AppLog.debug("No 3 letter locale code");
            locale = "";
        }

    }

    /**
     * Only udid is read unconditionally. Every other property is copied only when the node has it,
     * so absent ones stay null from the private constructor and count as null in equals.
     */
    public static DeviceInfo fromConfig(ConfigNode deviceInfoNode) {
        DeviceInfo res = new DeviceInfo();
        res.udid = deviceInfoNode.getPropertyAsString("udid");
        if (deviceInfoNode.hasProperty("name"))
            res.deviceName = deviceInfoNode.getPropertyAsString("name");
        if (deviceInfoNode.hasProperty("type"))
            res.deviceType = deviceInfoNode.getPropertyAsString("type");
        if (deviceInfoNode.hasProperty("model"))
            res.deviceModel = deviceInfoNode.getPropertyAsString("model");
        if (deviceInfoNode.hasProperty("systemName"))
            res.systemName = deviceInfoNode.getPropertyAsString("systemName");
        if (deviceInfoNode.hasProperty("systemVersion"))
            res.systemVersion = deviceInfoNode.getPropertyAsString("systemVersion");
        if (deviceInfoNode.hasProperty("locale"))
            res.locale = deviceInfoNode.getPropertyAsString("locale");
        return res;
    }

    /**
     * Equal only when the class matches and all seven fields match, with two nulls counting as a
     * match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeviceInfo other = (DeviceInfo) obj;
        if (deviceName == null) {
            if (other.deviceName != null)
                return false;
        } else if (!deviceName.equals(other.deviceName))
            return false;
        if (locale == null) {
            if (other.locale != null)
                return false;
        } else if (!locale.equals(other.locale))
            return false;
        if (deviceModel == null) {
            if (other.deviceModel != null)
                return false;
        } else if (!deviceModel.equals(other.deviceModel))
            return false;
        if (systemName == null) {
            if (other.systemName != null)
                return false;
        } else if (!systemName.equals(other.systemName))
            return false;
        if (systemVersion == null) {
            if (other.systemVersion != null)
                return false;
        } else if (!systemVersion.equals(other.systemVersion))
            return false;
        if (deviceType == null) {
            if (other.deviceType != null)
                return false;
        } else if (!deviceType.equals(other.deviceType))
            return false;
        if (udid == null) {
            if (other.udid != null)
                return false;
        } else if (!udid.equals(other.udid))
            return false;
        return true;
    }

    /**
     * Folds the same seven fields as equals with multiplier 31, and a null field adds 0. For
     * example, a deviceName of "a" (hash 97) gives 31*1+97 = 128 after the first step. Keep this
     * field list in step with equals so that equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((deviceName == null) ? 0 : deviceName.hashCode());
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        result = prime * result + ((deviceModel == null) ? 0 : deviceModel.hashCode());
        result = prime * result + ((systemName == null) ? 0 : systemName.hashCode());
        result = prime * result + ((systemVersion == null) ? 0 : systemVersion.hashCode());
        result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
        result = prime * result + ((udid == null) ? 0 : udid.hashCode());
        return result;
    }

    /**
     * Called only by fromConfig, which then sets each field it finds in the node.
     */
    private DeviceInfo() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUdid() {
        return udid;
    }

}
