/*
 * Works out which network path (ViaMode) the selected host endpoint should use and whether that
 * path is usable now. Account settings override the endpoint's own mode unless they hold the
 * codec-setting value, which defers to the endpoint. getNetworkError combines those modes with
 * isWifiAvailable and isMobileDataEnabled to pick an error string resource, and getDnsServers
 * gathers DNS addresses across all networks.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;

import app.config.IxdeTixContact;
import app.config.IxdeTixContactEndPoint;
import app.config.IxdeTixSettings;
import app.config.ViaMode;
import app.context.AppContext;

import logging.AppLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;

public class NetworkUtils {

    /**
     * The account value wins unless it is VIA_CODEC_PLUS_SETTING; with no account settings the
     * endpoint's value is used, so the endpoint must be non-null on that path.
     */
    public static ViaMode resolveRedundantVia(IxdeTixContactEndPoint endpoint) {
        ViaMode resolvedMode = null;
        IxdeTixSettings settings = Application.getInstance().getAccountSettings();
        if (settings != null && settings.getRedundantVia() != ViaMode.VIA_CODEC_PLUS_SETTING) {
            resolvedMode = settings.getRedundantVia();
        } else {
            resolvedMode = endpoint.getRedundantVia();
        }
        return resolvedMode;
    }

    /**
     * Same rule as resolveRedundantVia, but VIA_CODEC_SETTING is the value that defers to the
     * endpoint.
     */
    public static ViaMode resolveVia(IxdeTixContactEndPoint endpoint) {
        ViaMode resolvedMode = null;
        IxdeTixSettings settings = Application.getInstance().getAccountSettings();
        if (settings != null && settings.getVia() != ViaMode.VIA_CODEC_SETTING) {
            resolvedMode = settings.getVia();

        } else {
            resolvedMode = endpoint.getVia();
        }
        return resolvedMode;
    }

    public static Set<String> getDnsServers() {
        // A set, so a server reported by several networks appears once; it stays empty when there
        // is no connectivity manager.
        Set<String> dnsList = new HashSet<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                LinkProperties props = connectivityManager.getLinkProperties(network);
                if (props != null) {
                    for (InetAddress dns : props.getDnsServers()) {
                        String address = dns.getHostAddress();
                        if (address != null && !"".equals(address)) {
                            dnsList.add(address);
                        }
                    }
                }
            }
        }
        return dnsList;
    }

    /**
     * Returns null when nothing is selected, when there are no account settings, or when the
     * chosen path looks usable.
     */
    public static Integer getNetworkError() {
        Integer errId = null;

        Application app = Application.getInstance();
        IxdeTixContact selectedHost = app.getSelectedHost();
        Integer epId = app.getSelectedContactId();
        if (selectedHost != null && epId != null) {
            IxdeTixContactEndPoint endpoint = selectedHost.getEndpoint(epId);

            IxdeTixSettings accountSettings = app.getAccountSettings();
            if (accountSettings == null) {
                return errId;
            }
            ViaMode via = resolveVia(endpoint);
            ViaMode redundantVia = resolveRedundantVia(endpoint);

            // The Wi-Fi error needs a Wi-Fi-only primary path, with redundancy off or with the
            // redundant path also Wi-Fi-only, and no available Wi-Fi; the cellular branch has the
            // same shape. For example, a Wi-Fi-only primary with a cellular-only redundant path
            // yields no error. Because of short-circuiting, Wi-Fi is probed only when the mode
            // test passes.
            if (((via == ViaMode.VIA_WIFI_ONLY && !endpoint.getRedundantEnabled()) || (via == ViaMode.VIA_WIFI_ONLY && endpoint.getRedundantEnabled() && redundantVia == ViaMode.VIA_WIFI_ONLY)) &&
                    !isWifiAvailable()) {
                errId = R.string.error_via_wifi_required;
            } else if (((via == ViaMode.VIA_CELLULAR_ONLY && !endpoint.getRedundantEnabled()) || (via == ViaMode.VIA_CELLULAR_ONLY && endpoint.getRedundantEnabled() && redundantVia == ViaMode.VIA_CELLULAR_ONLY)) &&
                    !isMobileDataEnabled()) {
                errId = R.string.error_via_cellular_required;
            }
        }

        return errId;
    }

    public static Integer checkNetworkState() {
        Application app = Application.getInstance();
        IxdeTixContact contact = app.getSelectedHost();
        Integer epId = app.getSelectedContactId();
        if (contact != null && epId != null) {
            IxdeTixContactEndPoint endPoint = contact.getEndpoint(epId);
            boolean redundantEnabled = endPoint.getRedundantEnabled();

            ViaMode via = resolveVia(endPoint);
            ViaMode redundantVia = resolveRedundantVia(endPoint);

        }
        return null;
    }

    /**
     * Tries four checks in turn and returns true at the first that reports mobile data on; an
     * exception in one check is logged and the next check still runs.
     */
    public static boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // A missing "mobile_data" key defaults to 1, so an absent Global setting counts as
            // enabled and ends the method here.
            if(Settings.Global.getInt(AppContext.getApplication().getContentResolver(), "mobile_data", 1) == 1)
                mobileDataEnabled = true;
        }
        catch(Exception ex) { AppLog.warn("Unable to check if mobile data is on for check 1."); }
        AppLog.verbose("Mobile data enabled check 1: %s", mobileDataEnabled);

        if(mobileDataEnabled)
            return true;

        try {
            if(Settings.Secure.getInt(AppContext.getApplication().getContentResolver(), "mobile_data", 1) == 1)
                mobileDataEnabled = true;
        }
        catch(Exception ex) { AppLog.warn("Unable to check if mobile data is on for check 2."); }
        AppLog.verbose("Mobile data enabled check 2: %s", mobileDataEnabled);

        if(mobileDataEnabled)
            return true;

        try {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reflective call to a ConnectivityManager method looked up by name; a missing method
            // or a failed invoke is caught like the other checks.
            Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            mobileDataEnabled = (Boolean) method.invoke(cm);
        }
        catch(Exception ex) { AppLog.warn("Unable to check if mobile data is on for check 3."); }
        AppLog.verbose("Mobile data enabled check 3: %s", mobileDataEnabled);

        if(mobileDataEnabled)
            return true;

        // Last resort: SIM is ready and mobile data is not disconnected.
        try {
            // Counts as enabled when the SIM is ready and the data state is anything other than
            // disconnected, such as connecting or suspended.
            if (((TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (((TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getDataState() != TelephonyManager.DATA_DISCONNECTED) {
                    mobileDataEnabled = true;
                }
            }
        }
        catch(Exception ex) { AppLog.warn("Unable to check if mobile data is on for check 4."); }
        AppLog.verbose("Mobile data enabled check 4: %s", mobileDataEnabled);

        return mobileDataEnabled;
    }

    /**
     * Checks all networks known to the connectivity manager for an available Wi-Fi network.
     * @return True if Wifi Networks are Available
     */
    private static boolean isWifiAvailable() {
        boolean wifiEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network[] networks = cm.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = cm.getNetworkInfo(mNetwork);
                // Legacy NetworkInfo type test; isAvailable means a connection is possible, not
                // that one is up, and the loop stops at the first such Wi-Fi network.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (networkInfo.isAvailable()) {
                        wifiEnabled = true;
                        break;
                    }
                }
            }
        } else {
            // Without a connectivity manager the method reports Wi-Fi as unavailable.
            AppLog.warn("Connection manager is null! Can not check isWifiAvailable()");
        }
        return wifiEnabled;
    }


}
