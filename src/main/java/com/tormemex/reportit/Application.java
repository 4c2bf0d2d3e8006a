/*
 * Holds the app-wide state for the process and ties it to Android lifecycle events. The
 * constructor loads the native libraries and prepares the logout timer. onCreate then registers
 * the service client, the lifecycle observers, the managers, the Wi-Fi lock, the preference
 * listener and the broadcast receiver. Resumed and paused activities move appActivityCount, and
 * when it drops to zero a LogoutTask is scheduled that can stop calls, recording and audio and log
 * the user off. Login results arrive through onLogin, which stores the account, picks a default
 * contact and may start a hub call controller. Other code reads state through the getters and
 * subscribes by property name to the events fired through changeSupport.
 */
package com.tormemex.reportit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.recording.RecordingManager;

import app.config.SessionHistory;
import app.config.AinaButton;
import app.config.AudioSettings;
import app.config.BluetoothAction;
import app.config.FtpSettings;
import app.config.GuiState;
import app.config.LoginResult;
import app.config.SettingsHolder;
import app.config.SortKey;
import app.config.IxdeTixContact;
import app.config.IxdeTixSettings;
import app.config.IxdetixAccountType;
import app.connection.CallConnectionManager;
import app.connection.NotificationHelper;
import app.context.AppContext;
import app.device.BluetoothSco;
import app.ixdetix.HubCallController;
import logging.AppLog;
import logging.CrashlyticsTree;
import logging.FileLoggingTree;
import logging.MinPriorityTree;
import network.NetworkMonitor;
import permissions.PermissionUtils;
import playback.StreamController;
import security.PermissionCodes;
import sip.config.SipContact;
import app.task.BackgroundTask;
import app.ixdetix.service.HubUrls;
import app.ixdetix.service.IxdeTixServiceClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The singleton App class maintains the state of this app. This allows other parts of the app to
 * interact with Android-provided objects such as audio and settings managers.
 * <p>
 * See also AppContext for application-wide objects.
 */
public class Application extends android.app.Application implements IxdeTixServiceClient.LoginListener,
    IxdeTixServiceClient.LogoListener, PropertyChangeListener {

    /**
     * Held weakly and set first in the constructor, so getInstance works for every method that
     * runs after construction; get() returns null once the object has been collected.
     */
    private static WeakReference<Application> instance;

    public static boolean canPromoteToForeground = true;

    /**
     * Sends named events to listeners added through addChangeListener: permissionChangeStorage,
     * permissionChangeAudio, permissionChangeLocation, permissionChangeNotification,
     * currentLocationChanged, LogoAvailable and selectedContactChanged.
     */
    private final PropertyChangeSupport changeSupport;
    /**
     * Created on first use by getSettingsHolder; every settings getter goes through that method.
     */
    private SettingsHolder settingsStore;

    /**
     * The current login result. It is null before login and after logOff, which passes null to
     * onLogin. The account getters return null or a default value while it is null.
     */
    private LoginResult account;
    private FtpSettings ftpSettings;

    /**
     * The contact used for calls. Every onLogin rebuilds it from the account defaults, and
     * setSelectedContact replaces it.
     */
    private SortKey selectedContact;
    private String locationName;
    /**
     * Cleared on every onLogin and set by onLogo.
     */
    private Bitmap offlineLogo;

    private CallConnectionManager callManager;
    private RecordingManager recordingManager;

    /**
     * Set true one second after the process starts if audio permission is granted, and set false
     * when the process stops; starting or promoting the location service requires it.
     */
    private boolean inForeground = false;
    private NetworkMonitor networkMonitor;
    /**
     * Created by onLogin or restartCodecSession when codec lounge is enabled; stopped in logOff.
     */
    private HubCallController codecSession;
    public static boolean idleReset;
    // If this is set to true, the user is not logged off when the logout task runs
    public static boolean keepSession;
    // Set once the audio permission has been asked for, so it is asked only once a run.
    public static boolean permissionsRequested;
    private FirebaseApp crashReporter;
    private FileLoggingTree fileLogger;

    /**
     * Created in onCreate and switched only through setWifiLockHeld, which runs WifiLockTask in
     * the background.
     */
    private WifiManager.WifiLock wifiLock;
    private BluetoothSco bluetoothSco;
    private NotificationHelper notificationHelper;

    /**
     * Replaced on each process start and cancelled on stop, so at most one pending audio start
     * exists after a stop.
     */
    private Timer foregroundTimer;
    private Location lastLocation;

    /**
     * Number of currently resumed activities. ActivityTracker changes it, and so do the Bluetooth
     * pairing receiver and the increment and decrement methods. LogoutTask acts only while it is
     * below one.
     */
    private int appActivityCount = 0;

    private Timer logoutTimer;

    @SuppressWarnings("deprecation")
    public Application() {
        // Assigned before anything else runs, so code reached from later setup can already call
        // getInstance.
        instance = new WeakReference<>(this);

        // The native libraries load in this fixed order before any native call; a missing library
        // throws UnsatisfiedLinkError and construction fails.
        System.loadLibrary("c++_shared");
        System.loadLibrary("Opus");
        System.loadLibrary("MusicShared");
        System.loadLibrary("native-audio-jni");

        changeSupport = new PropertyChangeSupport(this);

        appActivityCount = 0;

        // The Timer thread runs each LogoutTask. The task created here is never scheduled, because
        // scheduleLogout replaces it before scheduling.
        logoutTimer = new Timer();
        logoutTask = new LogoutTask();
    }

    /** Returns The singleton instance of this application object */
    public static synchronized Application getInstance() {
        return instance.get();
    }

    /**
     * Runs on the timer thread after the last activity pauses or is destroyed. With no activity
     * resumed, it clears the idle, retry and alert flags. If, in addition, no recording is active
     * or starting and no call is busy, it logs off unless keepSession is set and sets the monitor
     * mix to 0. When no stream is playing it also calls shutdownApp, which logs out again unless
     * keepSession is set.
     */
    private class LogoutTask extends TimerTask {
        @Override
        public void run() {
            if (appActivityCount < 1) {
                idleReset = false;
                retryPending = false;
                alertShown = false;
            }

            if (!recordingManager.isActiveOrStarting() && !callManager.isBusy() && appActivityCount < 1) {
                if (!keepSession) {
                    logOff();
                }
                // Setting the mix needs audio permission and a running codec. Level 0 is the value
                // updateMonitorMode uses when input monitoring is off.
                if (PermissionUtils.isGranted(PermissionCodes.AUDIO) && (TormemexCodecAPI.getApi().isRunning())) {
                    TormemexCodecAPI.getApi().setAudioMix(TormemexCodecAPI.MONITOR_STREAM, 0f);
                }
                if (!StreamController.getInstance().isPlaying()) {
                    shutdownApp(!keepSession);
                }
            }
        }
    }

    private TimerTask logoutTask;

    /**
     * Cancels any pending task first, because a cancelled TimerTask cannot be scheduled again,
     * then schedules a fresh one. The delay is in milliseconds: 15000 after the last pause and 100
     * after a destroy while the count is zero.
     */
    private void scheduleLogout(int delay) {
        if (logoutTask != null) {
            logoutTask.cancel();
        }
        logoutTask = new LogoutTask();
        logoutTimer.schedule(logoutTask, delay);
    }

    /**
     * purge removes cancelled tasks from the timer queue. Nulling logoutTask lets the next
     * scheduleLogout skip its cancel.
     */
    private void cancelLogout() {
        if (logoutTask != null) {
            logoutTask.cancel();
            logoutTimer.purge();
            logoutTask = null;
        }
    }

    /**
     * Returns UNKNOWN_IXDETIX_ACCOUNT rather than null while nobody is logged in.
     */
    public IxdetixAccountType getAccountType() {
        if (account == null) {
            return IxdetixAccountType.UNKNOWN_IXDETIX_ACCOUNT;
        }

        return account.getAccountType();
    }

    /**
     * Stops all active features. If logout is true, the user is logged out.
     *
     * @param logout Whether the user should be logged out when finished.
     */
    public void shutdownApp(boolean logout) {
        // Calls and recording are stopped before the codec service is released and notifications
        // are cleared. Audio focus is abandoned next, and logOff runs after that when requested.
        // Releasing the Wi-Fi lock is queued last as a background task, so it may finish after
        // this method returns.
        AppLog.d("Shutting down app. Logout: %s", logout);
        // Stop all the services
        callManager.stopAll();
        recordingManager.requestStop(false);
        TormemexCodecAPI.getApi().releaseUsingService();
        notificationHelper.cancelAll();
        // Release the audio focus
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }

        if (logout) {
            logOff();
        }

        // Release the Wi-Fi lock
        setWifiLockHeld(false);

    }

    /**
     * Synchronized so that concurrent first calls create only one SettingsHolder; the credentials,
     * call-settings and history getters below all share that one holder.
     */
    private synchronized SettingsHolder getSettingsHolder() {
        if (settingsStore == null) {

            settingsStore = new SettingsHolder();
        }
        return settingsStore;
    }

    public GuiState getCredentialsStore() {
        return getSettingsHolder().getGuiState();
    }

    public AudioSettings getCallSettings() {
        return getSettingsHolder().getAudioSettings();
    }

    public SessionHistory getSessionHistory() {
        return getSettingsHolder().getSessionHistory();
    }

    /**
     * Returns the caller ID of the logged-in account, or null when no account is set.
     */
    public String getAccountName() {
        if (account == null)
            return null;
        return account.getCallerId();
    }

    /**
     * Starts the audio service and applies the crosstalk cancellation setting.
     */
    public synchronized void startAudioService() {
        // The codec is started before crosstalk is applied, because updateCrosstalkCancellation
        // returns early while the codec is not running.
        TormemexCodecAPI.getApi().initializeUsingService();
        applyCrosstalkSetting();
    }

    /**
     * Returns false without touching LocationManager when fine location is not granted. Otherwise
     * it returns true if either the GPS provider or the network provider is enabled.
     */
    public boolean isLocationEnabled() {
        if (PermissionUtils.isGranted(PermissionCodes.LOCATION_FINE)) {
            LocationManager lm = (LocationManager) getSystemService(LocationService.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gpsEnabled || networkEnabled;
        }
        return false;
    }

    public void updateMonitorMode() {
        // Without audio permission nothing is changed and the current mix stays.
        if (!PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
            AppLog.verbose("Missing permission in setMonitorMode(), exiting method.");
            return;
        }

        if (TormemexCodecAPI.getApi().isRunning()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // The device preference defaults to off when the key has never been saved.
            boolean monitorSetting = sharedPref.getBoolean("monitorInput", false);

            boolean accountSetting = false;
            if (getAccountSettings() != null) {
                accountSetting = getAccountSettings().isMonitorInput();
            }

            boolean allowOverride = false;
            if (getAccountSettings() != null) {
                allowOverride = getAccountSettings().isAllowMonitorOverride();
            }

            // The level comes from three inputs. Logged in with override allowed, the monitorInput
            // preference wins. Logged in without override, the account's isMonitorInput wins.
            // Logged out, the preference is used again. Example: logged in, override false,
            // account true and preference false gives level 1.0.
            boolean allowInput = true;
            if (AppContext.getServiceClient().isLoggedIn() && allowOverride) {
                allowInput = monitorSetting;
            } else if (AppContext.getServiceClient().isLoggedIn()) {
                allowInput = accountSetting;
            } else if (!AppContext.getServiceClient().isLoggedIn()) {
                allowInput = monitorSetting;
            }

            // Only two levels are used: 1.0 when input is allowed and 0.0 when it is not.
            float level = allowInput ? 1.0f : 0.0f;

            AppLog.d("Setting monitor input level to %f", level);
            TormemexCodecAPI.getApi().setAudioMix(TormemexCodecAPI.MONITOR_STREAM, level);
        }
    }

    public IxdeTixContact getSelectedHost() {
        // Copies the field to a local first, so a concurrent setSelectedContact cannot turn it
        // null between the check and the call; the two getters below do the same.
        SortKey pick = selectedContact;
        if (pick == null)
            return null;
        return pick.getSource();
    }

    public Integer getSelectedContactId() {
        SortKey pick = selectedContact;
        if (pick == null) {
            return null;
        }

        return pick.getSourceIndex();
    }

    public SipContact getSelectedContactInfo() {
        SortKey pick = selectedContact;
        if (pick == null) {
            return null;
        }
        return pick.getEntry();
    }


    /**
     * Clears the stored password in the GUI state before logging off. It reads settingsStore
     * directly, so a settings getter must have created it earlier.
     */
    public void resetSession() {
        settingsStore.getGuiState().setLastPassword("");
        logOff();
    }

    /**
     * Without fine location permission, the name is overwritten with the localized unknown string.
     * With permission, a name set by onLocationUpdate is kept and only a null name becomes the
     * unknown string.
     */
    public String getLocationName() {
        if (PermissionUtils.isGranted(PermissionCodes.LOCATION_FINE)) {
            if (locationName == null) {
                locationName = getString(R.string.unknown);
            }
        } else {
            AppLog.verbose("Permission missing to get location.");
            locationName = getString(R.string.unknown);
        }

        return locationName;
    }

    /**
     * Prefers the hub contact and endpoint index when both are set, using that endpoint's display
     * name. Otherwise it falls back to the SIP contact's name. An empty string replaces null, so
     * the result is never null.
     */
    public String getSelectedContactName() {

        IxdeTixContact bh = getSelectedHost();
        Integer bhi = getSelectedContactId();

        String result = null;

        if (bh != null && bhi != null) {
            result = bh.getDisplayName(bhi);
        } else {
            SipContact ci = getSelectedContactInfo();
            if (ci != null) {
                result = ci.getContactName();
            }
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Falls back to the account's default FTP settings on first read. While no account is set this
     * stays null, and the next call tries again.
     */
    public FtpSettings getFtpSettings() {
        if (ftpSettings == null) {
            ftpSettings = getDefaultFtpSettings();
        }
        return ftpSettings;
    }

    public void setFtpSettings(FtpSettings config) {
        ftpSettings = config;
    }

    /**
     * Returns the endpoint display name plus " (+)" only when the selected endpoint has redundancy
     * enabled. A redundant endpoint named Studio A gives "Studio A (+)". Any other case gives "".
     */
    public String getSelectedContactLabel() {

        IxdeTixContact bh = getSelectedHost();
        Integer bhi = getSelectedContactId();

        String result = null;

        if (bh != null && bhi != null && bh.getEndpoint(bhi).getRedundantEnabled()) {
            result = bh.getDisplayName(bhi);
        }
        if (result == null) {
            return "";
        }
        return result + " (+)";
    }

    /**
     * Returns null when no account is set.
     */
    public FtpSettings getDefaultFtpSettings() {
        if (account == null) {
            return null;
        }

        return  account.getDefaultFtpSettings();
    }

    /**
     * Replaces the account's settings; a login passes null first, so nothing reads the last
     * account's settings while it runs.
     */
    public void setAccountSettings(IxdeTixSettings settings) {
        // Ignored while no account is set, so settings cannot be stored before a login result
        // arrives.
        if (account != null) {
            account.setSettings(settings);
        }
    }

    public IxdeTixSettings getAccountSettings() {
        if (account == null) {
            return null;
        }
        return account.getSettings();
    }

    /**
     * lastLocation is kept even without permission, but it is returned only while fine location is
     * granted.
     */
    public Location getLastLocation() {
        if (PermissionUtils.isGranted(PermissionCodes.LOCATION_FINE)) {
            return lastLocation;
        } else {
            AppLog.verbose("Permission missing to get location.");
            return null;
        }
    }

    public String getAccountUserId() {
        if (account == null) {
            return null;
        }
        return account.getUserTag();
    }

    public Bitmap getOfflineLogo() {
        return offlineLogo;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public NotificationHelper getNotificationHelper() {
        return notificationHelper;
    }

    public CallConnectionManager getCallManager() {
        return callManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Need to be careful about using context before this method is called
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // AppContext.init must come before updateLogCapture, which reads the files directory
        // through AppContext.getApplication().
        super.onCreate();
        AppContext.init(this);
        updateLogCapture();

        // The service client must be registered before anything calls AppContext.getServiceClient(), for
        // example in onLogin or logOff.
        IxdeTixServiceClient serviceClient = new IxdeTixServiceClient("com.tormemex.reportitee", HubUrls.getProdBackendUrl(), HubUrls.getDevBackendUrl());
        AppContext.setServiceClient(serviceClient);

        // ActivityTracker counts resumed activities for the logout timer. The process-wide
        // observer tracks foreground state and starts audio.
        this.registerActivityLifecycleCallbacks(new ActivityTracker());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycleObserver());

        // The managers are created here, not in the constructor, so LogoutTask, shutdownApp and
        // the button handling assume onCreate has run.
        networkMonitor = new NetworkMonitor();
        callManager = new CallConnectionManager();
        recordingManager = new RecordingManager();
        bluetoothSco = new BluetoothSco();
        // The push-to-talk button's state byte, from BluetoothSco's GATT notifications.
        bluetoothSco.addListener("GATT_CHARACTERISTIC_CHANGED", this);
        notificationHelper = new NotificationHelper();

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Report-It WifiLock Full High-Performance");
        // Reference counted, so each acquire needs a matching release before the lock is freed.
        // WifiLockTask checks isHeld, so it acquires at most once while the lock is held.
        wifiLock.setReferenceCounted(true);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // SharedPreferences keeps change listeners only weakly, so the listener is stored in a
        // field of this long-lived object to stay registered.
        sharedPref.registerOnSharedPreferenceChangeListener(prefChangeListener);

        // Jetty's logger reads these system properties when it initializes, so they affect only
        // logging set up after this point.
        System.setProperty("org.eclipse.jetty.LEVEL", "INFO");
        System.setProperty("org.eclipse.jetty.util.log.class",
                "org.eclipse.jetty.util.log.IxdeTixClientJettyLogger");

        AppLog.verbose("Registering bluetooth intents");

        // The same receiver is registered three times, once per action; onReceive tells the
        // actions apart.
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
        registerReceiver(bluetoothReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Handles permission results for request code 0 only; other codes are ignored. For each
     * permission group it fires a permissionChange event from false to true once the group is
     * granted. It fires FALSE when the group was part of this request and is still not granted.
     * Granting audio also starts the audio service, granting location starts the location service,
     * and granting notifications reposts the connection notification while a call is busy.
     */
    public void onPermissionsResult(int code, String[] permissions) {
        switch(code) {
            case 0: {
                // Resets keepSession, so a later idle LogoutTask logs the user off again.
                keepSession = false;
                List<String> permissionNames = Arrays.asList(permissions);

                // Storage permissions
                if (PermissionUtils.isAnyDenied(PermissionCodes.STORAGE)
                        || !PermissionUtils.isGranted(PermissionCodes.STORAGE)) {
                    // FALSE is fired only when storage was among the names just requested, so
                    // groups that were not part of this request stay silent.
                    if (permissionNames.contains(PermissionCodes.STORAGE.getName())
                            && !PermissionUtils.isGranted(PermissionCodes.STORAGE)) {
                        // Because the old value is null and differs from the new value,
                        // PropertyChangeSupport always delivers this event.
                        changeSupport.firePropertyChange("permissionChangeStorage", null, Boolean.FALSE);
                    }
                } else {
                    // Going from false to true counts as a change, so listeners receive this each
                    // time the group is found granted.
                    changeSupport.firePropertyChange("permissionChangeStorage", false, true);
                }

                // Audio permissions
                if (PermissionUtils.isAnyDenied(PermissionCodes.AUDIO)
                        || !PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
                    if (permissionNames.contains(PermissionCodes.AUDIO.getName())
                            && !PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
                        changeSupport.firePropertyChange("permissionChangeAudio", null, Boolean.FALSE);
                    }
                } else {
                    startAudioService();
                    changeSupport.firePropertyChange("permissionChangeAudio", false, true);
                }

                // Location permissions
                if (PermissionUtils.isAnyDenied(PermissionCodes.LOCATION_FINE)
                        || !PermissionUtils.isGranted(PermissionCodes.LOCATION_FINE)) {
                    // Location counts as granted when either fine or coarse is granted. Actually
                    // starting the service still needs both, and startLocationService returns
                    // early otherwise.
                    if (PermissionUtils.isAnyDenied(PermissionCodes.LOCATION_COARSE)
                            || !PermissionUtils.isGranted(PermissionCodes.LOCATION_COARSE)) {
                        if (permissionNames.contains(PermissionCodes.LOCATION_FINE.getName())
                                && !PermissionUtils.isGranted(PermissionCodes.LOCATION_FINE)) {
                            changeSupport.firePropertyChange("permissionChangeLocation", null, Boolean.FALSE);
                        }
                    } else {
                        Application.getInstance().startLocationService();
                        changeSupport.firePropertyChange("permissionChangeLocation", false, true);
                    }
                } else {
                    Application.getInstance().startLocationService();
                    changeSupport.firePropertyChange("permissionChangeLocation", false, true);
                }

                // Notification permissions
                if (PermissionUtils.isAnyDenied(PermissionCodes.NOTIFICATION)
                        || !PermissionUtils.isGranted(PermissionCodes.NOTIFICATION)) {
                    if (permissionNames.contains(PermissionCodes.NOTIFICATION.getName())
                            && !PermissionUtils.isGranted(PermissionCodes.NOTIFICATION)) {
                        changeSupport.firePropertyChange("permissionChangeNotification", null, Boolean.FALSE);
                    }
                } else {

                    // Only an ongoing call gets its notification reposted, with id 200, now that
                    // notifications are allowed.
                    if (getCallManager().isBusy()) {
                        Notification not = getInstance().getNotificationHelper().buildConnectionNotification();
                        NotificationManager notificationManager = (NotificationManager) getInstance().getSystemService(NOTIFICATION_SERVICE);
                        if (notificationManager == null) {
                            AppLog.warn("NotificationManager was null, not sending notification");
                        } else {
                            notificationManager.notify(200, not);
                        }
                    }

                    changeSupport.firePropertyChange("permissionChangeNotification", false, true);
                }
            }
        }
    }

    /**
     * Runs the lock acquire or release through AppContext.executeCached instead of on the calling
     * thread. The isHeld checks keep the reference count at one at most, and release errors are
     * logged rather than thrown.
     */
    public class WifiLockTask extends BackgroundTask<Void> {
        private final Boolean enabled;

        public WifiLockTask(Boolean value) {
            this.enabled = value;
        }

        @Override
        public void doInBackground() {
            if (enabled) {
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } else {
                if (wifiLock.isHeld()) {
                    try {
                        wifiLock.release();
                    } catch (RuntimeException re) {
                        AppLog.exception(re, "Failed to release Wi-Fi lock");
                    }
                }
            }
        }
    }

    /** Returns true if the app is currently in focus */
    public boolean isInForeground() {
        return inForeground;
    }

     /**
      * True only when account settings exist and mark the account as answer-only; false when
      * logged out.
      */
     public boolean isAnswerOnly() {
        return getAccountSettings() != null && getAccountSettings().isAnswerOnly();
     }

    public BluetoothSco getBluetoothSco() {
        return bluetoothSco;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only the GATT change event is handled. Each button mapping in the account settings runs
        // each of its actions against the previous and the new state byte. The byte is then stored
        // as the previous state for the next event, even when there are no account settings.
        if (pce.getPropertyName().equals("GATT_CHARACTERISTIC_CHANGED")) {
            // The cast needs the event value to be a Byte; any other boxed type throws
            // ClassCastException.
            byte data = (byte) pce.getNewValue();

            IxdeTixSettings settings = getAccountSettings();

            if (settings != null) {
                for (Map.Entry<AinaButton, List<BluetoothAction>> mapping : settings.getGpioButtons().getMappings().entrySet()) {
                    AinaButton button = mapping.getKey();

                    for (BluetoothAction action : mapping.getValue()) {
                        handleBluetoothButton(button, action, data);
                    }
                }
            }

            lastButtonState = data;
        }
    }

    /**
     * Starts the location service as a foreground service.
     * <p>
     * If we don't have adequate permissions to create a foreground service, we do NOT start the service.
     * <p>
     * Returns true if the service was successfully promoted, false otherwise. */
    public boolean promoteLocationService() {
        // Checks three things in order: the foreground service permission on API 28 and up, the
        // foreground state, and both location permissions. On any failure it fires
        // currentLocationChanged with null old and new values, which PropertyChangeSupport still
        // delivers, and returns false.
        if (Build.VERSION.SDK_INT >= 28
                && !PermissionUtils.isGrantedByName(android.Manifest.permission.FOREGROUND_SERVICE)) {
            AppLog.warn("Attempted to promote location service with no permission.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return false;
        }

        if (!isInForeground()) {
            AppLog.warn("Attempted to promote location service while app is in the background.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return false;
        }

        if (!PermissionUtils.areAllGranted(PermissionCodes.LOCATION_FINE, PermissionCodes.LOCATION_COARSE)) {
            AppLog.warn("Attempted to promote location service but no permissions granted.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return false;
        }

        AppLog.d("Sending intent to promote location foreground service.");
        Intent intent = new Intent(AppContext.getApplication(), LocationService.class);
        intent.setAction("ACTION_START_FOREGROUND");
        // Since API 26, startForegroundService is used to start a service that will run in the
        // foreground; older versions use plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppContext.getApplication().startForegroundService(intent);
        } else {
            AppContext.getApplication().startService(intent);
        }
        return true;
    }

    /**
     * Button byte from the previous GATT event, starting at 0 with no bits set. It is compared
     * with the new byte to find presses and releases.
     */
    private byte lastButtonState = 0;

    /**
     * TOGGLE_RECORDING, START_RECORDING, STOP_RECORDING and TOGGLE_MUTE act only on a press, when
     * the button's bit goes from clear to set. For toggle recording, updateForActivity is called
     * when recording is active or starting, and requestStart otherwise. PUSH_TO_MUTE and
     * PUSH_TO_TALK act on the level instead: while the button is held they force send mute on or
     * off, and on release they set the opposite. With the button idle in both bytes, nothing
     * changes.
     */
    private void handleBluetoothButton(AinaButton button, BluetoothAction action, byte buttonState) {
        boolean wasPressed = isButtonPressed(lastButtonState, button);
        boolean isPressed = isButtonPressed(buttonState, button);

        switch (action) {
            case TOGGLE_RECORDING:
                if (isPressed && !wasPressed) {
                    if (recordingManager.isActiveOrStarting()) {
                        recordingManager.updateForActivity();
                    } else {
                        recordingManager.requestStart();
                    }
                }
                break;
            case START_RECORDING:
                if (isPressed && !wasPressed) {
                    recordingManager.requestStart();
                }
                break;
            case STOP_RECORDING:
                if (isPressed && !wasPressed) {
                    recordingManager.updateForActivity();
                }
                break;
            case TOGGLE_MUTE:
                if (isPressed && !wasPressed) {
                    boolean sendMuted = getCallSettings().isSendMuted();
                    getCallSettings().setSendMute(!sendMuted);
                }
                break;
            case PUSH_TO_MUTE:
                if (isPressed) {
                    getCallSettings().setSendMute(true);
                } else if (wasPressed) {
                    getCallSettings().setSendMute(false);
                }
                break;
            case PUSH_TO_TALK:
                if (isPressed) {
                    getCallSettings().setSendMute(false);
                } else if (wasPressed) {
                    getCallSettings().setSendMute(true);
                }
                break;
        }
    }

    /**
     * Most buttons read one bit at the position getValue gives. For a value of 2 and the byte
     * 0b00000100, (4 >> 2) & 1 is 1, so the button counts as pressed. Sign extension of a negative
     * byte leaves bits 0 to 7 unchanged, so the test holds for those positions. Center has no bit
     * of its own: it counts as pressed when the any-direction bit is set and none of the four
     * direction bits are.
     */
    private boolean isButtonPressed(byte buttonStatus, AinaButton button) {
        switch (button) {
            case EMERGENCY:
            case PTT2:
            case PTT1_ANY:
            case PTT1_LEFT:
            case PTT1_RIGHT:
            case PTT1_UP:
            case PTT1_DOWN:
                return ((buttonStatus >> button.getValue()) & 1) == 1;
            case PTT1_CENTER:
                return ((buttonStatus >> AinaButton.PTT1_ANY.getValue()) & 1) == 1
                        && (!(((buttonStatus >> AinaButton.PTT1_DOWN.getValue()) & 1) == 1))
                        && (!(((buttonStatus >> AinaButton.PTT1_LEFT.getValue()) & 1) == 1))
                        && (!(((buttonStatus >> AinaButton.PTT1_RIGHT.getValue()) & 1) == 1))
                        && (!(((buttonStatus >> AinaButton.PTT1_UP.getValue()) & 1) == 1));
            default:
                AppLog.error("Missing bluetooth button mapping");
                return false;
        }
    }

    /**
     * Handles one preference key at a time. Monitor input updates the mix level. Return output and
     * Bluetooth input restart the codec, but only if it is running. Crosstalk cancellation passes
     * the newly stored value on, and log capture adds or removes logging trees.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {

                    if ("monitorInput".equals(key)) {
                        updateMonitorMode();
                    } else if ("returnOutputStream".equals(key)) {
                        if (TormemexCodecAPI.getApi().isRunning()) {
                            AppLog.d("Return output stream setting changed, restarting the audio service");
                            TormemexCodecAPI.getApi().restartUsingService();
                        }
                    } else if ("crosstalkCancellation".equals(key)) {
                        // Stored as a string and parsed to an integer mode later; a missing value
                        // counts as "0".
                        String crosstalkSetting = sharedPreferences.getString("crosstalkCancellation", String.valueOf(0));
                        updateCrosstalkCancellation(crosstalkSetting);
                    } else if ("BluetoothInput".equals(key)) {
                        if (TormemexCodecAPI.getApi().isRunning()) {
                            AppLog.d("Bluetooth input setting changed, restarting the audio service");
                            TormemexCodecAPI.getApi().restartUsingService();
                        }
                    } else if ("allowLogCapture".equals(key)) {
                        updateLogCapture();
                    }
                }
            };

    /**
     * Passing null makes updateCrosstalkCancellation read the stored preference itself; this path
     * is used when the audio service starts and on headset plug events.
     */
    private void applyCrosstalkSetting() {
        updateCrosstalkCancellation(null);
    }

    /**
     * Returns early unless the codec is running and audio permission is granted. The mode comes
     * from the argument when one is given, otherwise from the stored preference, and
     * parseCrosstalkMode turns it into on or off.
     */
    private void updateCrosstalkCancellation(String crosstalkSetting) {
        if (!TormemexCodecAPI.getApi().isRunning()) {
            AppLog.verbose("Not setting crosstalkCancellation as audio is not initialised");
            return;
        }

        if (!PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
            AppLog.verbose("Missing permission in updateCrosstalkCancellation(), exiting method.");
            return;
        }

        Boolean crosstalkSettingBool;

        if (crosstalkSetting == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            Integer crosstalkMode = Integer.valueOf(sharedPref.getString("crosstalkCancellation", String.valueOf(0)));
            crosstalkSettingBool = parseCrosstalkMode(crosstalkMode);
        } else {
            crosstalkSettingBool = parseCrosstalkMode(Integer.valueOf(crosstalkSetting));
        }

        TormemexCodecAPI.getApi().setCrosstalkCancellation(crosstalkSettingBool);
    }

    /**
     * Mode 0 is off and mode 1 is on. Mode 2 is on only while the last headset-plug broadcast
     * reported both headphones and a microphone. Any other value is off. Because mode 2 depends on
     * what is plugged in, the receiver reapplies the setting on each plug event.
     */
    private Boolean parseCrosstalkMode(int crosstalkModeInt) {
        switch (crosstalkModeInt) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return headphonesPlugged && microphonePlugged;
            default:
                return false;
        }
    }

    /**
     * Updated only by headset-plug broadcasts; both stay false until the first one arrives.
     */
    private boolean headphonesPlugged = false;
    private boolean microphonePlugged = false;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A pairing request counts as app activity, so an idle logout does not act during
            // pairing. incrementActivityCount only adds when the count is already above zero.
            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                AppLog.d("Pairing request received");
                incrementActivityCount();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The matching decrement runs only while the count is above one, so this path
                // never takes the count to zero.
                if (appActivityCount > 1) {
                    decrementActivityCount();
                }
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.ERROR);
                int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);

                AppLog.d("Bluetooth state change. Previous: %s. New: %s", prevState, state);
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    AppLog.d("Bluetooth device paired");
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED){
                    AppLog.d("Bluetooth device unpaired");
                }

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The state and microphone extras are 1 when connected; missing extras read as -1
                // and count as unplugged.
                int headsetState = intent.getIntExtra("state", -1);
                int micState = intent.getIntExtra("microphone", -1);
                headphonesPlugged = headsetState == 1;
                microphonePlugged = micState == 1;
                AppLog.verbose("Headphone state set to: %d", headsetState);
                AppLog.verbose("Microphone state set to: %d", micState);
                applyCrosstalkSetting();

            }
        }
    };

    /**
     * Follows the whole process rather than single activities. On start, if audio permission is
     * granted, a timer marks the app as foreground and starts the audio service one second later.
     * On stop, the foreground flag is cleared and any pending start is cancelled. Without audio
     * permission inForeground stays false, which also blocks the location service from starting.
     */
    private class ApplicationLifecycleObserver implements DefaultLifecycleObserver {
        @Override
        public void onStart(LifecycleOwner owner) {
            // Start the audio service
            DefaultLifecycleObserver.super.onStart(owner);
            if (PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
                // A new Timer is created on each start. onStop cancels it, so if the process stops
                // within the second, the task never runs.
                foregroundTimer = new Timer();
                foregroundTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        inForeground = true;
                        Application.getInstance().startAudioService();
                    }
                }, 1000);
            }
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            inForeground = false;
            if (foregroundTimer != null) foregroundTimer.cancel();
            DefaultLifecycleObserver.super.onStop(owner);
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onCreate(owner);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onDestroy(owner);
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onPause(owner);
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
        }
    }

    /**
     * Runs the same three checks as promoteLocationService, with the same null event on failure.
     * It then sends ACTION_START through plain startService without foreground promotion and
     * returns nothing.
     */
    public void startLocationService() {
        if (Build.VERSION.SDK_INT >= 28
                && !PermissionUtils.isGrantedByName(android.Manifest.permission.FOREGROUND_SERVICE)) {
            AppLog.error("Attempted to start location service with no permission.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return;
        }

        if (!Application.getInstance().isInForeground()) {
            AppLog.warn("Attempted to start location service while app is in the background.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return;
        }

        if (!PermissionUtils.areAllGranted(PermissionCodes.LOCATION_FINE, PermissionCodes.LOCATION_COARSE)) {
            AppLog.warn("Attempted to start foreground service but no location permissions granted.");
            changeSupport.firePropertyChange("currentLocationChanged", null, null);
            return;
        }

        AppLog.d("Sending intent to start location service.");
        Intent intent = new Intent(AppContext.getApplication(), LocationService.class);
        intent.setAction("ACTION_START");
        AppContext.getApplication().startService(intent);
    }

    public RecordingManager getRecordingManager() {
        return recordingManager;
    }

    /**
     * Returns the directory chosen by the user for recordings, or the default directory if the
     * user selection is missing or unusable.
     */
    public DocumentFile getRecordingDirectory() {
        String directory = PreferenceManager.getDefaultSharedPreferences(this).getString("RecordingDirectory", null);
        if (directory != null) {
            try {
                Uri uri = Uri.parse(directory);
                if (directory.startsWith("content://")) {
                    DocumentFile tree = DocumentFile.fromTreeUri(getInstance().getApplicationContext(), uri);
                    if (tree != null) {
                        if (tree.canRead()) {
                            if (!tree.canWrite()) {
                                AppLog.warn("Can not write to user selected directory: %s", directory);
                            }
                            return tree;
                        }
                        AppLog.warn("Can not read user selected directory: %s. Will use the internal space.", directory);
                    }
                } else if (directory.startsWith("file://")) {
                    String path = uri.getPath();
                    if (path != null) {
                        return DocumentFile.fromFile(new File(path));
                    }
                    AppLog.warn("Can not get path to selected directory: %s", directory);
                }
            } catch (Exception e) {
                AppLog.exception(e, "Can not use user selected recording directory: %s", directory);
            }
        }
        return DocumentFile.fromFile(getDefaultRecordingDirectory());
    }

    /**
     * Prefers the app-specific external Music directory when it exists and is writable, otherwise
     * the internal files directory.
     */
    private File getDefaultRecordingDirectory() {
        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (externalFilesDir != null && externalFilesDir.canWrite()) {
            return externalFilesDir;
        }
        AppLog.warn("Can not write default external file: "
                + (externalFilesDir == null ? "null" : externalFilesDir.getAbsolutePath()));
        return getFilesDir();
    }

    /**
     * Only resume, pause and destroy do anything here. Resuming raises the count and cancels any
     * pending logout. Pausing the last resumed activity schedules logout after 15 seconds.
     * Destroying an activity while the count is zero reschedules it after 100 ms, replacing the
     * 15-second task.
     */
    private class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            appActivityCount++;
            cancelLogout();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            appActivityCount--;

            if (appActivityCount == 0 ) {
                scheduleLogout(15000);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (appActivityCount == 0) {
                AppLog.d("Starting log out task from swipe close");
                scheduleLogout(100);
            }
        }
    }

    /**
     * Changes the count only while it is positive, so outside callers cannot make an idle app look
     * active.
     */
    public void incrementActivityCount() {
        if (appActivityCount > 0) {
            appActivityCount++;
        }
    }

    /**
     * Decrements only while the count is positive, so it never goes below zero.
     */
    public void decrementActivityCount() {
        if (appActivityCount > 0) {
            appActivityCount--;
        }
    }

    /**
     * Invoked when the callback from IxdeTixServiceClient has finished. loginResult is null
     * if the user was logged out.
     */
    @Override
    public void onLogin(LoginResult loginResult) {
        // Stores the account first. For a real login it writes the recording prefix and logo
        // byline into preferences, and unmutes receive audio when the account does not mute return
        // audio. In every case it drops the cached logo, rebuilds the selected contact and tells
        // the codec the SIP configuration changed. It starts a hub call controller when codec
        // lounge is enabled and a hub login ID exists.
        this.account = loginResult;

        if (loginResult != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.offline_default_rec_prefix_pref),
                            loginResult.getSettings().getRecordingPrefix())
                    .putString(getString(R.string.offline_logo_byline_pref),
                            loginResult.getSettings().getLogoByline()).apply();

            // Handle return audio allowed by settings:
            if (loginResult.getSettings() != null && !loginResult.getSettings().isReturnMuted()
                    && getCallSettings().isReceiveMuted()) {
                getCallSettings().setReceiveMute(false);
            }
        }

        offlineLogo = null;

        // buildSelectedContact reads this.account, so the assignment at the top must come first.
        selectedContact = buildSelectedContact();

        TormemexCodecAPI.getApi().sipConfigurationChanged();

        if (loginResult != null && loginResult.isCodecLoungeEnabled() && loginResult.getHubLoginId() != null) {
            codecSession = new HubCallController(loginResult.getHubLoginId());
            codecSession.startClient();
        }
    }

    /**
     * Returns null while logged out or without an account. A default SIP contact wins. Otherwise
     * the default hub contact and endpoint ID form the key, even if either of them is null.
     */
    private SortKey buildSelectedContact() {
        SortKey pick = null;

        if (AppContext.getServiceClient().isLoggedIn() && account != null) {
            SipContact ci = this.account.getDefaultSipContact();

            if (ci != null) {
                pick = new SortKey(ci);
            } else {
                IxdeTixContact bh = this.account.getDefaultIxdeTixContact();
                Integer bhi = this.account.getDefaultIxdeTixContactEndPointId();
                pick = new SortKey(bh, bhi);
            }
        }

        return pick;
    }

    /**
     * Stops the hub controller, logs out the service client and disconnects calls. It then calls
     * onLogin(null), which clears the account, so buildSelectedContact returns null whatever state
     * the client reports.
     */
    private void logOff() {
        if (codecSession != null) {
            AppLog.d("Logging off from Codec lounge");
            codecSession.stopClient();
        }

        AppLog.d("Logging off from Tieserver");
        AppContext.getServiceClient().logOut();
        getCallManager().userDisconnect();
        onLogin(null);

    }

    /**
     * Replaces any running controller with a new one for the account's hub login ID. It does
     * nothing unless an account exists with codec lounge enabled and a hub login ID.
     */
    public void restartCodecSession() {
        if (account != null && account.isCodecLoungeEnabled() && account.getHubLoginId() != null) {
            if (codecSession != null) {
                codecSession.stopClient();
            }
            codecSession = new HubCallController(account.getHubLoginId());
            codecSession.startClient();
        }
    }

    @Override
    public void onLogo(Bitmap logo) {
        offlineLogo = logo;

        // The logo is written to offlineImg.jpg only while logged in, as a JPEG at quality 100.
        // MODE_PRIVATE makes the file private to the app. The listener event fires whether or not the
        // write succeeded.
        if (AppContext.getServiceClient().isLoggedIn() && getInstance().getOfflineLogo() != null) {
            // The stream is closed in finally, so a compress failure does not leave the file open.
            FileOutputStream out = null;

            try {
                out = openFileOutput("offlineImg.jpg", MODE_PRIVATE);
                logo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                AppLog.exception(e, "Unable to store file for offline use");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        AppLog.exception(e, "Unable to close output stream");
                    }
                }
            }
        }

        changeSupport.firePropertyChange("LogoAvailable", null, null);
    }

    /**
     * Points to the file that onLogo writes; it may not exist yet.
     */
    public File getOfflineImageFile() {
        return new File(getInstance().getFilesDir(), "offlineImg.jpg");
    }

    public void addChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removeChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Fires selectedContactChanged with the old and new keys. If both are non-null and equal by
     * equals, PropertyChangeSupport sends no event.
     */
    public void setSelectedContact(SortKey selected) {
        SortKey previous = selectedContact;
        selectedContact = selected;

        changeSupport.firePropertyChange("selectedContactChanged", previous, selectedContact);
    }

    /**
     * Stores the fix and its name, notifies listeners, then stops the location service after every
     * update. A null location while an activity is resumed counts as a failure. The failure toast
     * shows only when the foreground service permission (on API 28 and up) and both location
     * permissions are granted, and it uses the current activity as its context.
     */
    public void onLocationUpdate(Location location, String name) {
        lastLocation = location;
        locationName = name;
        changeSupport.firePropertyChange("currentLocationChanged",
                null, location);
        Intent intent = new Intent(AppContext.getApplication(), LocationService.class);
        intent.setAction("ACTION_STOP");
        AppContext.getApplication().stopService(intent);

        boolean hasFailed = location == null && appActivityCount > 0;

        if (hasFailed) {
            if (Build.VERSION.SDK_INT < 28
                    || PermissionUtils.isGrantedByName(android.Manifest.permission.FOREGROUND_SERVICE)) {
                if (PermissionUtils.areAllGranted(PermissionCodes.LOCATION_FINE, PermissionCodes.LOCATION_COARSE)) {
                    Toast.makeText(getCurrentActivity(),
                            R.string.edit_city_locating_city_failed_null, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Set from outside; the failure toast in onLocationUpdate uses this activity.
     */
    public void setCurrentActivity(AppCompatActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Queues a WifiLockTask, so the lock state may change after this method returns.
     */
    public void setWifiLockHeld(boolean isEnabled) {
        AppContext.executeCached(new WifiLockTask(isEnabled));
    }

    public void setAudioWarningShown(boolean audioWarningShown) {
        this.audioWarningShown = audioWarningShown;
    }

    public boolean isAudioWarningShown() {
        return audioWarningShown;
    }

    /**
     * Read and written only through the two accessors above; nothing in this class sets it on its
     * own.
     */
    private boolean audioWarningShown = false;

    public static boolean alertShown;

    public static boolean retryPending;

    private AppCompatActivity currentActivity = null;

    public void updateLogCapture() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean logCapture = sharedPref.getBoolean("allowLogCapture", true);

        // Capture that is already on plants nothing more, so the trees are never doubled. Callers
        // reach this from onCreate and from changes to the "allowLogCapture" preference.
        if (logCapture) {
            if (fileLogger != null) {
                return;
            }
            // Turning capture on initializes Firebase and plants the crash, priority and file
            // logging trees. The file logger writes under the app files directory with the base
            // name fileLog.
            crashReporter = FirebaseApp.initializeApp(this);
            AppLog.plant(new CrashlyticsTree());
            AppLog.plant(new MinPriorityTree());
            String logPath = AppContext.getApplication().getFilesDir().getAbsolutePath();
            fileLogger = new FileLoggingTree(logPath, "fileLog", 307200,
                    3, Log.DEBUG);
            AppLog.plant(fileLogger);
        } else {
            // Turning capture off deletes the Firebase app and removes every planted tree. It also
            // clears the fileLog logs and the logs kept under the userVisibleFtpLog name.
            if (crashReporter != null) {
                crashReporter.delete();
            }

            AppLog.uprootAll();

            if (fileLogger != null) {
                fileLogger.clearLogs();
                fileLogger = null;
            }

            String logPath = AppContext.getApplication().getFilesDir().getAbsolutePath();
            FileLoggingTree ftpLogger = new FileLoggingTree(logPath, "userVisibleFtpLog",
                    307200, 3, Log.DEBUG);
            ftpLogger.clearLogs();
        }
    }
}
