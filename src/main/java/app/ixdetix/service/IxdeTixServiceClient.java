package app.ixdetix.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tormemex.reportit.webservice.UnknownCredentialsException;
import com.tormemex.reportit.webservice.WebServiceException;
import com.tormemex.reportit.webservice.WebServiceUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import app.config.AppInfo;
import app.config.DeviceInfo;
import app.config.IxdeTixContact;
import app.config.LoginResult;
import app.context.AppContext;
import app.context.StringResources;
import app.json.ConfigNode;
import app.json.JsonEntry;
import logging.AppLog;
import sip.config.SipContact;

/**
 * The client of the account service: logs on and holds the account. Each call posts a JSON object
 * (the app id, the credentials and the call's values) to the service URL followed by the call's
 * name, and reads a JSON object back. A reply holding "error" names one of the service's error
 * codes, whose message is the string resource of the same name.
 */
public class IxdeTixServiceClient {

    public interface LoginListener {
        void onLogin(LoginResult loginResult);
    }

    public interface LogoListener {
        void onLogo(Bitmap logo);
    }

    /**
     * The connect and the read each wait up to 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    // The error codes that mean the user name or password is wrong.
    private static final List<String> CREDENTIAL_ERRORS =
            Arrays.asList("INCORRECT_USER_PASSWORD", "INCORRECT_DOMAIN_PASSWORD", "INVALID_USER_NAME");

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final String appId;
    private final String prodUrl;
    private final String devUrl;
    private String userName;
    private String password;
    private LoginResult account;
    private boolean vip;
    private boolean configMode;
    private boolean ttsSipEnabled;
    /**
     * Refilled on each login; getEnabledFeatures hands out this list itself.
     */
    private final List<String> enabledFeatures = new ArrayList<>();

    public IxdeTixServiceClient(String appId, String prodUrl, String devUrl) {
        this.appId = appId;
        this.prodUrl = prodUrl;
        this.devUrl = devUrl;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Both must be non-null and non-empty.
     */
    public boolean hasCredentials() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return getUserName();
    }

    public String getLogonName() {
        return getUserName();
    }

    /** The service of the server type that HubUrls has, as a server link sets it. */
    public String getServerUrl() {
        // Read on each call, so changing the server type moves the next call to the other service.
        return HubUrls.getServerType() == ServerType.DEVELOPMENT ? devUrl : prodUrl;
    }

    /**
     * Fetches the account with the held credentials. The listener gets the account first, then the
     * "loginUpdate" listeners and changeListener hear of it, then the logo, when the account names
     * one, goes to logoListener; a logo that cannot be had is only logged.
     */
    public void login(LoginListener loginListener, LogoListener logoListener, PropertyChangeListener changeListener)
            throws WebServiceException {
        // A failed call throws here, before enabledFeatures is cleared, so the prior account stays
        // in place.
        ConfigNode reply = ConfigNode.fromJson(call("login"));
        LoginResult result = LoginResult.fromElement(reply);
        enabledFeatures.clear();
        for (Object feature : values(reply, "enabledFeatures")) {
            // Each value must be a String.
            enabledFeatures.add((String) feature);
        }
        // parseBoolean is true only for "true" in any case; a missing value gives false.
        vip = Boolean.parseBoolean(reply.getPropertyAsString("vip"));
        configMode = Boolean.parseBoolean(reply.getPropertyAsString("configMode"));
        // Set after the reply is parsed, so isLoggedIn turns true only once the reply was read in
        // full.
        account = result;

        // The logo comes last, so a slow or failed logo fetch never delays or undoes the login.
        loginListener.onLogin(result);
        PropertyChangeEvent event = new PropertyChangeEvent(this, "loginUpdate", null, result);
        changeSupport.firePropertyChange(event);
        // Called directly as well; if it is also registered for "loginUpdate" it hears the event
        // twice.
        changeListener.propertyChange(event);

        String logoIdentifier = result.getSettings().getLogoIdentifier();
        if (logoIdentifier != null) {
            try {
                // A reply without "logo" raises JSONException and bad Base64 raises
                // IllegalArgumentException; both are caught below.
                byte[] data = Base64.decode(call("logo", "logoIdentifier", logoIdentifier).getString("logo"), Base64.DEFAULT);
                Bitmap logo = BitmapFactory.decodeByteArray(data, 0, data.length);
                // decodeByteArray gives null for data that is not an image; then the listener is
                // not called.
                if (logo != null) {
                    logoListener.onLogo(logo);
                }
            } catch (WebServiceException | JSONException | IllegalArgumentException e) {
                AppLog.warn(e, "Unable to fetch logo %s", logoIdentifier);
            }
        }
    }

    /**
     * The account is dropped here; the credentials stay for the next login.
     */
    public void logOut() {
        account = null;
        // Both values null still fires: PropertyChangeSupport only skips events whose old and new
        // values are equal and non-null.
        changeSupport.firePropertyChange("loginUpdate", null, null);
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public boolean isOnline() {
        // Online means logged in; no network check is made.
        return isLoggedIn();
    }

    /**
     * As the last login's account said; kept after logging out.
     */
    public boolean isVip() {
        return vip;
    }

    public boolean isConfigMode() {
        return configMode;
    }

    public Collection<String> getEnabledFeatures() {
        // The live list, not a copy; its contents change on the next login.
        return enabledFeatures;
    }

    public void setTtsSipEnabled(boolean ttsSipEnabled) {
        this.ttsSipEnabled = ttsSipEnabled;
    }

    /**
     * The held credentials' user changes from currentPassword to newPassword, which the client
     * then holds.
     */
    public void changePassword(String currentPassword, String newPassword) throws WebServiceException {
        // The held password goes out as "password" first, then this pair replaces it with
        // currentPassword. The held one changes only once the service accepts, so a failure keeps
        // it.
        call("changePassword", "password", currentPassword, "newPassword", newPassword);
        password = newPassword;
    }

    public List<IxdeTixContact> getContacts() throws WebServiceException {
        List<IxdeTixContact> contacts = new ArrayList<>();
        for (Object node : values(ConfigNode.fromJson(call("contacts")), "contacts")) {
            // One contact per "contacts" property, in reply order; each value must be a
            // ConfigNode.
            contacts.add(IxdeTixContact.parse((ConfigNode) node));
        }
        return contacts;
    }

    public List<SipContact> getSipContacts() throws WebServiceException {
        List<SipContact> contacts = new ArrayList<>();
        for (Object node : values(ConfigNode.fromJson(call("sipContacts")), "sipContacts")) {
            contacts.add(SipContact.fromMap((ConfigNode) node));
        }
        return contacts;
    }

    /**
     * The service's record of this app on this device, or null when it has none or cannot be
     * reached.
     */
    public AppInfo fetchApplication(Context context) {
        try {
            JSONObject application = call("fetchApplication", "udid", new DeviceInfo(context).getUdid())
                    .optJSONObject("application");
            // No "application" object means no record: null, not an error.
            return application == null ? null : AppInfo.parse(ConfigNode.fromJson(application));
        } catch (WebServiceException e) {
            AppLog.warn(e, "Unable to fetch the application record");
            return null;
        }
    }

    /**
     * Tells the service the installed build (versionCode) of this app on this device.
     */
    public void updateApplicationInfo(Context context) {
        try {
            // versionCode is the int build number, sent as a string.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            call("updateApplicationInfo", "udid", new DeviceInfo(context).getUdid(), "build", String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException | WebServiceException e) {
            AppLog.warn(e, "Unable to update the application record");
        }
    }

    /**
     * Registers this device's details with the service.
     */
    public void updateRegistration(Context context) {
        DeviceInfo device = new DeviceInfo(context);
        try {
            // The device details travel as one nested "device" object.
            call("updateRegistration", "device", new JSONObject().put("udid", device.getUdid())
                    .put("name", device.getDeviceName()).put("type", device.getDeviceType())
                    .put("model", device.getDeviceModel()).put("systemName", device.getSystemName())
                    .put("systemVersion", device.getSystemVersion()).put("locale", device.getLocale()));
        } catch (WebServiceException | JSONException e) {
            AppLog.warn(e, "Unable to update the device registration");
        }
    }

    public void addListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void addChangeListener(String propertyName, PropertyChangeListener listener) {
        addListener(propertyName, listener);
    }

    public void removeChangeListener(String propertyName, PropertyChangeListener listener) {
        removeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        addListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        removeListener(propertyName, listener);
    }

    /**
     * Posts the app id, the credentials and the given name/value pairs (which may replace them) to
     * the call's URL. A service that cannot be reached or gives no JSON object raises
     * WebServiceUnavailableException with unknown_server_error.
     */
    private JSONObject call(String operation, Object... namesAndValues) throws WebServiceException {
        try {
            JSONObject request = new JSONObject().put("appId", appId).put("user", userName).put("password", password);
            // Names sit at even indexes with their values after them; an odd count throws
            // ArrayIndexOutOfBoundsException. A later name replaces an earlier one, appId, user
            // and password included.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                request.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            URL url = new URL(Uri.withAppendedPath(Uri.parse(getServerUrl()), operation).toString());
            // A MalformedURLException from a bad setting is an IOException, so it too ends as
            // unknown_server_error.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Enabling output makes the request a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status but 200, 201 included, counts as the service being unreachable.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
                }
                JSONObject reply;
                try (InputStream in = connection.getInputStream()) {
                    // A body that is not a JSON object, such as an HTML page, throws
                    // JSONException, handled below.
                    reply = new JSONObject(read(in));
                }
                if (reply.has("error")) {
                    // An "error" key fails the call even on HTTP 200.
                    throw serviceError(reply.getString("error"));
                }
                return reply;
            } finally {
                // Runs after success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new WebServiceUnavailableException(StringResources.unknown_server_error, e);
        }
    }

    private static WebServiceException serviceError(String code) {
        Context context = AppContext.getApplication();
        // getIdentifier gives 0 when no string of that name exists.
        int resId = context.getResources().getIdentifier(code, "string", context.getPackageName());
        if (CREDENTIAL_ERRORS.contains(code)) {
            return new UnknownCredentialsException(resId);
        }
        // A code with no matching string falls back to unknown_server_error.
        return new WebServiceUnavailableException(resId == 0 ? StringResources.unknown_server_error : resId, null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is buffered before decoding, so a UTF-8 character split across two reads
        // stays intact.
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // The values of every property with this name, in order.
    private static List<Object> values(ConfigNode node, String name) {
        // A name the node lacks gives an empty list, not null.
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < node.getPropertyCount(); i++) {
            // A fresh entry per property, since getPropertyInfo fills the one it is given.
            JsonEntry entry = new JsonEntry();
            node.getPropertyInfo(i, entry);
            if (entry.name.equals(name)) {
                values.add(entry.value);
            }
        }
        return values;
    }
}
