package com.tormemex.jni;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.audio.SampleRates;
import app.audio.SampleRates.SampleRate;
import app.audio.VolumeScale;
import app.config.CodecType;
import app.config.IxdeTixSettings;
import app.config.ViaMode;
import app.connection.CallConnectionManager;
import app.context.AppContext;
import app.device.NetworkUtils;

import com.tormemex.jni.callbacks.BitrateHandler;
import com.tormemex.jni.callbacks.ConnectionAnswerCallback;
import com.tormemex.jni.callbacks.ConnectionErrorCallback;
import com.tormemex.jni.callbacks.ConnectionStateCallback;
import com.tormemex.jni.callbacks.GpioHandler;
import com.tormemex.jni.callbacks.LinkQualityCallback;
import com.tormemex.jni.callbacks.RemoteDisconnectHandler;
import com.tormemex.jni.callbacks.SIPCallback;
import com.tormemex.jni.callbacks.SessionRejectHandler;
import com.tormemex.jni.data.AndroidTormemexSIPConfiguration;
import com.tormemex.jni.data.ConnectionParams;
import com.tormemex.jni.data.SIPRegistrationStatus;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.AudioService;
import com.tormemex.reportit.R;

import logging.AppLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.AbstractCollection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import permissions.PermissionUtils;

public class TormemexCodecAPI {

    public static final String IS_AUDIO_GRAPH_RUNNING = "IS_AUDIO_GRAPH_RUNNING";

    public static final int RETURN_CHANNEL_STREAM = 0;

    public static final int PLAYBACK_CHANNEL_STREAM = 1;

    public static final int MONITOR_STREAM = 2;

    private final VolumeScale scaler;

    private ConnectionStateCallback mCxnStateCallback;

    private ConnectionErrorCallback mCxnErrCallback;

    private GpioHandler mGpioCallback;

    private LinkQualityCallback mLQCallback;

    private SessionRejectHandler mSessionRejectCallback;

    private BitrateHandler mBitrateHandler;

    private RemoteDisconnectHandler mRemoteDisconnectCallback;

    private SIPCallback mSIPCallback;

    private ConnectionAnswerCallback mConnectionAnswerCallback;

    private PropertyChangeSupport mPcs = new PropertyChangeSupport(this);

    private static TormemexCodecAPI mApi;

    /**
     * Volatile because initialize and release write it on the AppContext.executeSingle worker,
     * while isRunning and initializeUsingService read it from other threads.
     */
    public static volatile boolean mIsRunning = false;

    private static NetworkRequest requestCellularNetworkTemp;

    /**
     * The callback of the last successful cellular request, which keeps the cellular network up.
     */
    private static ConnectivityManager.NetworkCallback cellularNetworkCallback;

    /**
     * Loads the shared C++ runtime first, then the two native libraries; this happens once, on the
     * first getApi call.
     */
    TormemexCodecAPI() {

        System.loadLibrary("c++_shared");
        System.loadLibrary("MusicShared");
        System.loadLibrary("native-audio-jni");

        scaler = new VolumeScale();
    }

    /**
     * Store a listener for a property (like state changes).
     * This is only used for IS_AUDIO_GRAPH_RUNNING at the moment.
     *
     * @param propertyName the name of the property (IS_AUDIO_GRAPH_RUNNING)
     * @param listener The listener that will be notified
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        mPcs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Getter for audioOutputStream
     *
     * @return audioOutputStream
     */
    public int getVolumeStreamType() {
        // The preference is stored as a string and parsed as an int. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        final String outputStreamType = PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getString("returnOutputStream", null);
        return (outputStreamType == null)
                ? AppContext.getIntegerResource(R.integer.output_stream_default) : Integer.parseInt(outputStreamType);
    }

    /**
     * Called by host. Only used internally by the connection manager
     * @param state Connection State
     */
    private void handleCxnStateUpdate(int state) {
        // Notify the listener of a state change.
        if (null != mCxnStateCallback) {
            mCxnStateCallback.handleCxnStateUpdate(state);
        }
    }

    /**
     * Called by the host. Only used internally by the connection manager.
     */
    private void handleCxnErr() {
        // Notify the listener of a connection error.
        if (null != mCxnErrCallback) {
            mCxnErrCallback.handleCxnError();
        }
    }

    /** Called by the host. Only used internally by the connection manager
     */
    private void handleRemoteDisconnect() {
        if (null != mRemoteDisconnectCallback) {
            // Notify the listener that the remote endpoint initiated a disconnect.
            mRemoteDisconnectCallback.onRemoteDisconnect();
        }
    }

    /** Called by the host. Only used internally by the connection manager
     * @param linkQuality
     */
    private void handleLQUpdate(int linkQuality) {
        // Notify the listener of link quality update
        if (null != mLQCallback) {
            mLQCallback.handleLQUpdate(linkQuality);
        }
    }

    /**
     * Called by the host. Only used internally by the connection manager
     * @param reason
     */
    private void handleSessionReject(int reason) {
        // If the connection was rejected, notify the listener.
        if (null != mSessionRejectCallback) {
            mSessionRejectCallback.onSessionReject(reason);
        }
    }

    /** Native JNI method, Called by the host.
     * @param bitRate if set to 0 then uses the max bitrate allowed for that profile.
     */
    public static void setBitrate(int bitRate) {
        // Reads mApi directly instead of going through getApi. The host must therefore call this
        // only after the instance exists, or it throws a NullPointerException.
        mApi.onSetBitrate(bitRate);
    }

    /** Only used internally by the connection manager.
     * @param bitRate if set to 0 then uses the max bitrate allowed for that profile.
     */
    private void onSetBitrate(int bitRate) {
        if (null != mBitrateHandler) {
            mBitrateHandler.OnSetBitrate(bitRate);
        }
    }

    /** Called by the host. Only used internally by the connection manager
     * @param gpo number of the GPO
     * @param state GPO state
     */
    private void handleGPOutChange(int gpo, boolean state) {
        // When a GPO changes state, notifies the listeners.
        if (null != mGpioCallback) {
            mGpioCallback.onGPOutChange(gpo, state);
        }
    }

    /** Called by the host. Only used internally by the connection manager
     * @param gpi number of the GPI
     * @param state GPI state
     */
    private void handleGPInChange(int gpi, boolean state) {
        if (null != mGpioCallback) {
            // When a GPI changes state, notifies the listeners.
            mGpioCallback.onGPInChange(gpi, state);
        }
    }

    /**
     * This method calls the stored SIP callback to handle the SIP configuration parameters.
     *
     * @return An AndroidTormemexSIPConfiguration instance containing the SIP configuration parameters.
     */
    private AndroidTormemexSIPConfiguration handleGetSIPConfigurationParameters() {
        AndroidTormemexSIPConfiguration configParams = new AndroidTormemexSIPConfiguration();
        // When no SIP callback is set, a default-constructed configuration is returned.
        if (null != getApi().mSIPCallback) {
            configParams = getApi().mSIPCallback.getSIPConfigurationParameters();
        }
        return configParams;
    }

    /**
     * This method calls the stored SIP callback to start the SIP update timer.
     */
    public static void startSIPUpdateTimer(){
        if (null != getApi().mSIPCallback) {
            getApi().mSIPCallback.startSIPUpdateTimer();
        }
    }

    /**
     * This method calls the stored SIP callback to stop the SIP update timer.
     */
    public static void stopSIPUpdateTimer(){
        if (null != getApi().mSIPCallback) {
            getApi().mSIPCallback.stopSIPUpdateTimer();
        }
    }

    private static class InitParams {
        private int audioOutputStream;
        private int enqueuedBuffers;
        private int inputSampleRate;
        private int minimumBufferSize;
        private int recordingPreset;
        private boolean hasMicrophone;
    }

    /**
     * This method returns an instance of the TormemexCodecAPI.
     * If the instance doesn't exist, it creates a new one.
     *
     * @return The TormemexCodecAPI instance.
     */
    public synchronized static TormemexCodecAPI getApi() {
        // Lazy singleton creation. The method is synchronized so that concurrent first callers
        // cannot build two instances, which would also load the native libraries twice.
        if (null == mApi) {
            mApi = new TormemexCodecAPI();
        }
        return mApi;
    }

    /**
     * Called by the host. Called when an "Answer" event is generated.
     * @param callID the call ID
     */
    public static void answeredCall(String callID) {
        ConnectionAnswerCallback connectionAnswerCallback = getApi().mConnectionAnswerCallback;
        if (null != connectionAnswerCallback) {
            // Notifies the listeners when a call is answered.
            connectionAnswerCallback.answeredCall(callID);
        }
    }

    /** Called by host. Only used internally by the connection manager
     * @param duration
     * @param callID
     */
    public static void startRinging(int duration, String callID) {
        ConnectionAnswerCallback connectionAnswerCallback = getApi().mConnectionAnswerCallback;
        if (null != connectionAnswerCallback) {
            // Notifies the listeners when the phone starts ringing.
            connectionAnswerCallback.startRinging(duration, callID);
        }
    }

    /**
     * Stops the phone from ringing.
     *
     * @param callID The identifier of the call.
     */
    public static void stopRinging(int callID) {
        ConnectionAnswerCallback connectionAnswerCallback = getApi().mConnectionAnswerCallback;
        if (null != connectionAnswerCallback) {
            // Notifies the listeners when the phone stops ringing.
            connectionAnswerCallback.stopRinging(callID);
        }
    }

    /**
     * Checks if a call with the provided callID can be accepted.
     *
     * @param callID The  identifier of the call.
     * @return true if the call can be accepted, false otherwise.
     */
    public static boolean canAcceptIncomingCall(String callID) {
        // Without a registered answer callback, incoming calls are never accepted.
        boolean retField = false;
        ConnectionAnswerCallback connectionAnswerCallback = getApi().mConnectionAnswerCallback;
        if (null != connectionAnswerCallback) {
            // Listeners notified of whether or not the call can be accepted.
            retField = connectionAnswerCallback.canAcceptIncomingCall(callID);
        }
        return retField;
    }

    /**
     * This method calls the stored SIP callback to check if the device is in send-only mode.
     *
     * @return true if the device is in send-only mode, false otherwise.
     */
    public static boolean isSendOnly() {
        // Without a SIP callback, the device is reported as not send-only.
        boolean retField = false;
        if (null != getApi().mSIPCallback) {
            retField = getApi().mSIPCallback.isSendOnly();
        }
        return retField;
    }

    /**
     * Native JNI method, Called by the host.
     * @param messageString
     */
    public static void logMessage(String messageString) {
        AppLog.debug(messageString);
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static void logToTimber(int priority,String messageString) {
        AppLog.log(priority, messageString);
    }

    /**
     * Native JNI method, Called by the host.
     * @param addr string address
     * @param port port number
     */
    public static String resolveHostName(String addr, String port)  {
        return getApi().handleResolveHostName(addr, port);
    }

    public static int getNextRecording() {
        return Application.getInstance().getRecordingManager().rotateFile();
    }

    /** Native JNI method, Called by the host.
     * @return SIPConfigurationParameters
     */
    public static AndroidTormemexSIPConfiguration getSIPConfigurationParameters()
    {
        return getApi().handleGetSIPConfigurationParameters();
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static void remoteDisconnect() {
        // Also reads mApi directly, so it depends on getApi having already created the instance.
        TormemexCodecAPI.mApi.handleRemoteDisconnect();
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static String retrieveCurrentDNSServers() {
        return getApi().handleRetrieveCurrentDNSServers();
    }

    /**
     * Native JNI method, Called by the host.
     * @param status connection state
     */
    public static void cxnStateUpdate(int status) {
        getApi().handleCxnStateUpdate(status);
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static void cxnError() {
        getApi().handleCxnErr();
    }

    /**
     * Native JNI method, Called by the host.
     * @param linkquality Link quality updates
     */
    public static void lqUpdate(int linkquality) {
        getApi().handleLQUpdate(linkquality);
    }

    /**
     * Native JNI method, Called by the host.
     * @param sessionRejectCode Session reject code
     */
    public static void onSessionReject(int sessionRejectCode) {
        getApi().handleSessionReject(sessionRejectCode);
    }

    /**
     * Native JNI method, Called by the host.
     * Used by live registration/SIP Title Modes
     * @param registrationStatus the registration result  code
     */
    public static void registrationStateUpdate(SIPRegistrationStatus registrationStatus) {
        SIPCallback sipCallback = getApi().mSIPCallback;
        if (null != sipCallback) {
            // Updates the registration state.
            sipCallback.registrationStateUpdate(registrationStatus);
        }
    }

    /**
     * Native JNI method, Called by the host.
     * @param gpi gpinumber
     * @param gpiState  GPI status
     */
    public static void onGPInChange(int gpi, boolean gpiState) {
        getApi().handleGPInChange(gpi, gpiState);
    }

    /**
     * Native JNI method, Called by the host.
     * @param gpo gpo number
     * @param gpoState GPO status
     */
    public static void onGPOutChange(int gpo, boolean gpoState) {
        getApi().handleGPOutChange(gpo, gpoState);
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static int initCellularInterface() {
        return getApi().handleInitCellularInterface();
    }

    /**
     * Native JNI method, Called by the host.
     */
    public static boolean isInterfacesAvailable() {
        // Any exception thrown while listing the interfaces is reported as "no interfaces
        // available". The list itself is ignored.
        try {
            NetworkInterface.getNetworkInterfaces();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Native JNI method, Called by the host.
     * @param socketFileDescriptor: C int type socket descriptor
     */
    @SuppressLint("NewApi")
    public static int bindSocket(int socketFileDescriptor) {
        return getApi().handleBindSocket(socketFileDescriptor);
    }

    /**
     * This method handles the process of binding a socket to a cellular network.
     * It tries to bind the socket to the cellular network using the ConnectivityManager class.
     * The method uses a CountDownLatch to wait for the network to become available.
     * If the socket is bound within 15 seconds, the method returns a success code.
     * Otherwise, it returns an error code.
     *
     * @param socketFileDescriptor The file descriptor of the socket to be bound.
     * @return 1 if the socket was successfully bound to the cellular network, -1 otherwise.
     */
    private int handleBindSocket(int socketFileDescriptor) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                try {
                    // The count is 0 after a successful bind, or after the waiting thread timed
                    // out or was interrupted. Later onAvailable calls then do nothing, so the
                    // socket is bound at most once and never after the caller has returned -1.
                    if (countDownLatch.getCount() > 0) {
                        AppLog.debug("Attempting to bind cellular socket: %d", socketFileDescriptor);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // Wrap the raw descriptor in a FileDescriptor through its hidden setter.
                            FileDescriptor fileDescriptor = new FileDescriptor();
                            // On O and later, the int descriptor is placed into a FileDescriptor
                            // through the hidden "setInt$" method found by reflection.
                            // Network.bindSocket then takes that object.
                            Method setInt = FileDescriptor.class.getMethod("setInt$", int.class);
                            setInt.invoke(fileDescriptor, socketFileDescriptor);
                            network.bindSocket(fileDescriptor);
                        } else {
                            // Bind through the hidden NetworkUtils API using the network id.
                            Field fieldNetId = Network.class.getField("netId");
                            Integer fdNetId = (Integer) fieldNetId.get(network);
                            Class<?> networkUtils = Class.forName("android.net.NetworkUtils");
                            Method bindSocket = networkUtils.getMethod("bindSocketToNetwork", int.class, int.class);
                            bindSocket.invoke(null, socketFileDescriptor, fdNetId);
                        }
                        AppLog.debug("Socket bound successfully!");
                        countDownLatch.countDown();
                    }
                } catch (ClassNotFoundException e) {
                    AppLog.errorWithCause(e, "Class not found. Implementation might have changed!");
                } catch (NoSuchMethodException e) {
                    AppLog.errorWithCause(e, "Method not found. Implementation might have changed!");
                } catch (NoSuchFieldException e) {
                    AppLog.errorWithCause(e, "Field not found. Implementation might have changed!");
                } catch (IllegalAccessException e) {
                    AppLog.errorWithCause(e, "Can't access method. Implementation might have changed!");
                } catch (InvocationTargetException e) {
                    AppLog.errorWithCause(e, "Implementation must have changed!");
                } catch (SocketException e) {
                    // A SocketException whose message contains this permission-denied text is only
                    // logged as a warning. Any other SocketException is logged as an error.
                    if (e.getMessage() != null && e.getMessage().contains("Binding socket to network 156 failed: EPERM")) {
                        AppLog.warnWithCause(e, "Check network permissions.");
                    } else {
                        AppLog.errorWithCause(e, "SocketException while trying to bind SS+ socket!");
                    }
                } catch (IOException e) {
                    AppLog.errorWithCause(e, "Error while trying to bind SS+ socket!");
                }
            }
        };
        try {
            // If requestNetwork throws, no callback is registered, so -1 is returned at once
            // without waiting.
            cm.requestNetwork(builder.build(), networkCallback);
        } catch (Exception e) {
            AppLog.warnWithCause(e, "Could not request network");
            return -1;
        }

        try {
            // Blocks the calling host thread for up to 15 seconds while the cellular network comes
            // up and the bind runs.
            boolean res = countDownLatch.await(15, TimeUnit.SECONDS);
            if (!res) {
                AppLog.warn("Bind socket took too long");

                // Drains the latch before unregistering, so that a late onAvailable sees a count
                // of 0 and skips the bind.
                countDownLatch.countDown();
                cm.unregisterNetworkCallback(networkCallback);
                return -1;
            }
        } catch (InterruptedException e1) {
            AppLog.warn("Bind socket interrupted");
            countDownLatch.countDown();
            cm.unregisterNetworkCallback(networkCallback);
            return -1;
        }
        // On success the callback stays registered, so the cellular network request remains active
        // after this returns; it replaces the one kept before.
        keepCellularNetworkCallback(cm, networkCallback);
        return 1;
    }

    /**
     * Keeps one cellular request registered: the newest successful one, which releases the one
     * before it.
     */
    private static synchronized void keepCellularNetworkCallback(ConnectivityManager cm, ConnectivityManager.NetworkCallback networkCallback) {
        if (cellularNetworkCallback != null) {
            cm.unregisterNetworkCallback(cellularNetworkCallback);
        }
        cellularNetworkCallback = networkCallback;
    }

    /**
     * This method handles the process of initializing a cellular interface for SmartStream+ to work.
     * It checks if the mobile data is enabled. If not, the method returns an error code.
     * After obtaining the ConnectivityManager instance, it checks if an initialization process is already in progress.
     * If no initialization process is in progress, it starts a new one.
     * The method uses a CountDownLatch to wait for the network to become available.
     * If the network becomes available within 15 seconds, the method returns a success code.
     * Otherwise, it returns an error code.
     *
     * @return 1 if the cellular interface was successfully initialized, -1 otherwise.
     */
    public int handleInitCellularInterface() {
        // Cellular setup is skipped when mobile data is off, because the request would never be
        // satisfied.
        boolean isMobileDataEnabled = NetworkUtils.isMobileDataEnabled();

        if (!isMobileDataEnabled) {
            AppLog.warn("SmartStream+ over cellular will not work if data is not enabled.");
            return -1;
        }

        ConnectivityManager cm = (ConnectivityManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // This static request doubles as the "in progress" marker. While it is non-null, a second
        // caller gets -1 instead of issuing another request. Every exit path below sets it back to
        // null.
        if (null != requestCellularNetworkTemp) {
            AppLog.warn("Cellular network is already initialising.");
            return -1;
        }

        AppLog.info("Starting cellular interface for SmartStream+ to work");

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        requestCellularNetworkTemp = builder.build();

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                // Only waits for the network to come up; no socket is bound here.
                countDownLatch.countDown();
            }
        };
        // Two catch blocks follow. IllegalArgumentException is handled the same way as every other
        // exception.
        try {
            cm.requestNetwork(requestCellularNetworkTemp, networkCallback);
        } catch (IllegalArgumentException e) {
            AppLog.warnWithCause(e, "Failed to initialise cellular interface for SS+ or cellular only profile.");
            try {
                // The callback was never registered, so nothing counts the latch down and this
                // always waits the full 15 seconds. It spaces out repeated failing requestNetwork
                // calls, as the log message says.
                countDownLatch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                AppLog.warnWithCause(e, "Interrupted while throttling requestNetwork calls.");
            }
            // Clears the in-progress marker so that a later call can try again.
            requestCellularNetworkTemp = null;
            return -1;
        } catch (Exception e) {
            AppLog.warnWithCause(e, "Failed to initialise cellular interface for SS+ or cellular only profile.");
            try {
                countDownLatch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
                AppLog.warnWithCause(e, "Interrupted while throttling requestNetwork calls.");
            }
            requestCellularNetworkTemp = null;
            return -1;
        }
        try {
            boolean res = countDownLatch.await(15, TimeUnit.SECONDS);
            // On success the callback is left registered, which keeps the cellular network
            // requested; it replaces the one kept before.
            if (res) {
                AppLog.info("Cellular interface started successfully");
                keepCellularNetworkCallback(cm, networkCallback);
                return 1;
            } else {
                AppLog.warn("Starting cellular interface took too long");

                // Counts down before unregistering so that a late onAvailable has no effect.
                countDownLatch.countDown();
                cm.unregisterNetworkCallback(networkCallback);
            }
        } catch (InterruptedException e1) {
            AppLog.warn("Starting cellular interface interrupted");

            countDownLatch.countDown();
            cm.unregisterNetworkCallback(networkCallback);
        } finally  {
            // Runs on success, timeout and interrupt alike, so the in-progress marker is always
            // cleared.
            requestCellularNetworkTemp = null;
        }
        return -1;
    }

    /**
     * This method returns the DNS servers currently used by the system.
     * The list of DNS servers is obtained from NetworkUtils and
     * joined into a single string with commas as delimiters.
     *
     * @return A string containing the joined DNS servers.
     */
    private String handleRetrieveCurrentDNSServers() {
        Set<String> dnsServersList = NetworkUtils.getDnsServers();
        return TextUtils.join(",", dnsServersList);
    }

    /**
     * this method helps to resolve the host name.
     * It returns the resolved address. If resolving fails, it will return the original addr
     *
     * @param addr
     * @param port
     */
    private String handleResolveHostName(String addr, String port) {
        String resolvedString;
        try {
            // This may perform a blocking DNS lookup on the calling host thread. A literal IP
            // address is returned as it is. The port argument is not used.
            InetAddress inetAddress = InetAddress.getByName(addr);
            resolvedString = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            // On lookup failure the host receives the original text unchanged.
            resolvedString = addr;
        }

        return resolvedString;
    }

    /**
     * Checks if the App is running on a device that has microphone(s).
     *
     * @return true if the App is running on a device that has microphone(s)
     */
    private boolean hasMicrophoneAvailable() {
        // The Lollipop x86 emulator image is treated as having no microphone.
        return !(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && "sdk_phone_x86".equals(Build.PRODUCT));
    }

    private InitParams getInitParams() {
        final Application app = Application.getInstance();
        final List<SampleRate> supportedRates = SampleRates.getSupportedRates();
        final IxdeTixSettings ixdeTixSettings = Application.getInstance().getAccountSettings();
        Integer newSampleRate = null;
        // When the account settings are null, the AAC order is used. OPUS prefers 48 kHz and then
        // 32 kHz; the other codecs prefer 32 kHz and then 48 kHz.
        if (null != ixdeTixSettings && Application.getInstance().getAccountSettings().getEncodingType() == CodecType.OPUS) {
            // OPUS
            if (supportedRates.contains(SampleRate.KHZ_48)) {
                newSampleRate = 48000;
            } else if (supportedRates.contains(SampleRate.KHZ_32)) {
                newSampleRate = 32000;
            }
        } else {
            // AAC
            if (supportedRates.contains(SampleRate.KHZ_32)) {
                newSampleRate = 32000;
            } else if (supportedRates.contains(SampleRate.KHZ_48)) {
                newSampleRate = 48000;
            }
        }

        // 44.1 kHz is the last fallback for every codec.
        if (newSampleRate == null && supportedRates.contains(SampleRate.KHZ_44_1)) {
            newSampleRate = 44100;
        }

        // With no usable rate, a dialog is shown on the current activity, from the main thread, and
        // null is returned; with no activity by then, there is no screen to show it on. Callers
        // must treat null as "do not start the audio graph".
        if (null == newSampleRate) {
            // Shows a message to the user if there are no minimum requirements to input of audio:
            // the phone supports none of 48k, 32k or 44.1k.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (app.getCurrentActivity() == null) {
                    return;
                }
                AlertDialog dialog = new AlertDialog
                        .Builder(app.getCurrentActivity()
                ).setTitle(
                            R.string.exception_message_handset_not_minimum_requirements_title
                        ).setMessage(app.getString(
                                R.string.exception_message_handset_not_minimum_requirements_message,
                                supportedRates
                            )
                ).create();

                dialog.show();
            });

            return null;
        }

        // Show logging info
        AppLog.info("Phone supports input Bit rates %s", supportedRates);
        AppLog.info("Board : %s", Build.BOARD);

        // Frames in 20 ms of audio at the chosen sample rate
        int minimumBufferSize = 0;
        // Each buffer holds 20 ms of frames at the sample rate: 48000 × 0.02 = 960, 32000 × 0.02 =
        // 640, and 44100 × 0.02 = 882. Only these three rates can reach this point.
        switch (newSampleRate) {
            case 48000:
                minimumBufferSize = 960;
                break;
            case 32000:
                minimumBufferSize = 640;
                break;
            case 44100:
                minimumBufferSize = 882;
                break;
        }

        final String recordingPreset = PreferenceManager.
                getDefaultSharedPreferences(AppContext.getApplication()).
                getString("recordingPresetPreference", null);
        // Same string-to-int preference rule as the output stream. A non-numeric value throws
        // NumberFormatException.
        final int recordingPresetValue = recordingPreset != null
                ? Integer.parseInt(recordingPreset)
                : Application.getInstance().getResources().
                        getInteger(R.integer.recording_preset_default);
        boolean hasMicrophone = hasMicrophoneAvailable();
        if (!hasMicrophone) {
            AppLog.warn("Missing FEATURE_MICROPHONE. Will not be able to record audio.");
        }

        InitParams initParams = new InitParams();
        initParams.audioOutputStream = getVolumeStreamType();
        // Four buffers are queued to the native audio graph.
        initParams.enqueuedBuffers = 4;
        initParams.inputSampleRate = newSampleRate.intValue();
        initParams.minimumBufferSize = minimumBufferSize;
        initParams.recordingPreset = recordingPresetValue;
        initParams.hasMicrophone = hasMicrophone;
        return initParams;
    }

    /**
     * Returns the input sample rate that would be used for the audio graph.
     *
     * @return the sample rate, or null if none of the needed rates is supported
     */
    public synchronized Integer getSampleRate() {
        // This goes through getInitParams, so on a device without a usable rate it also shows the
        // requirements dialog.
        InitParams initParams = getInitParams();
        return initParams == null ? null : Integer.valueOf(initParams.inputSampleRate);
    }

    /**
     * Called by the native audio subsystem via JNI.
     * Returns the comma-separated names of the network interfaces for the given via mode.
     *
     * @param viaModeName name of the via mode
     */
    public static String getInterfaceNamesForVia(String viaModeName) {
        // Converts the name given by the native side into a ViaMode before looking up its
        // interfaces.
        ViaMode viaMode = ViaMode.fromName(viaModeName);
        final AbstractCollection<String> interfaceNames = CallConnectionManager.mapViaToInterfaces(viaMode);

        StringBuilder networkNames = new StringBuilder();
        for (String networkName : interfaceNames) {
            networkNames.append(networkName).append(",");
        }

        // Removes the trailing comma, turning "wlan0,rmnet0," into "wlan0,rmnet0". An empty
        // collection gives an empty string.
        if (networkNames.length() > 0) {
            networkNames.deleteCharAt(networkNames.length() - 1);
        }

        return networkNames.toString();
    }

    /**
     * Starts the native audio graph.
     */
    public synchronized void initialize() {

        // Without RECORD_AUDIO, nothing is queued and the graph state does not change.
        if (!PermissionUtils.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            AppLog.debug("Missing permission in initialize(), exiting method.");
            return;
        }

        // Runs on the single-task executor, so start and release requests are handled one after
        // another.
        AppContext.executeSingle(() -> {
            // The running check is made inside the task, so a start already queued behind another
            // start does nothing.
            if (!mIsRunning) {

                final InitParams initParams = getInitParams();
                if (initParams != null) {
                    Application.getInstance().getBluetoothSco().startSco();

                    // init must receive the sample rate before startAudioGraph builds the graph.
                    init(initParams.inputSampleRate);
                    // The graph reports whether it started, and that result is stored in
                    // mIsRunning.
                    mIsRunning = startAudioGraph(
                            initParams.minimumBufferSize,
                            initParams.enqueuedBuffers,
                            initParams.audioOutputStream,
                            initParams.recordingPreset, initParams.hasMicrophone);

                    // Sets the Microphone(input) gain after initializing the audio graph.
                    setSendGainPercent(Application.getInstance().getCallSettings().getMicMixValue());
                    // Sets the receive (output) gain.
                    setReceiveGainPercent(Application.getInstance().getCallSettings().getReturnMixValue());

                    Application.getInstance().updateMonitorMode();
                    AppLog.info("Started audio graph");

                    // The event is fired even if startAudioGraph returned false.
                    mPcs.firePropertyChange(IS_AUDIO_GRAPH_RUNNING, false, true);
                }
            }
        });
    }

    /**
     * Initializes the native audio graph using the service class rather than doing it on the UI thread.
     */
    public void initializeUsingService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && !PermissionUtils.hasPermission(android.Manifest.permission.FOREGROUND_SERVICE)) {
            AppLog.error("Attempted to start service with no permission.");
            return;
        }

        // The service start is refused while the app is in the background.
        if(!Application.getInstance().isInForeground()) {
            AppLog.warn("Attempted to start service while app is in the background.");
            return;
        }


        // Nothing to request if the audio graph is already running.
        if (mIsRunning) {
            return;
        }

        AppLog.info("Requesting audio service.");
        final Intent serviceIntent = new Intent(AppContext.getApplication(), AudioService.class);
        serviceIntent.setAction("ACTION_START");
        AppContext.getApplication().startService(serviceIntent);
    }

    /**
     * Promoting the running audio service to the foreground
     * @return true if the intent to start the foreground service was sent
     */
    public synchronized boolean promoteServiceToForeground() {
        // Application.canPromoteToForeground gates this method. When it is false, the call is treated as a
        // repeat promotion and refused.
        if (!Application.canPromoteToForeground) {
            AppLog.info("Attempted to promote to foreground service twice.");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && !PermissionUtils.hasPermission(android.Manifest.permission.FOREGROUND_SERVICE)) {
            AppLog.error("Attempted to promote to foreground service with no permission.");
            return false;
        }

        if(!Application.getInstance().isInForeground()) {
            AppLog.info("Attempted to promote to foreground service while app is in the background.");
            return false;
        }

        // On O and later this sets the flag to false, so further promotions are refused until
        // releaseUsingService sets it again.
        Application.canPromoteToForeground = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

        final Intent serviceIntent = new Intent(AppContext.getApplication(), AudioService.class);
        serviceIntent.setAction("ACTION_START_FOREGROUND");

        AppLog.info("Sending intent to start foreground service.");
        // On O and later the service is started with startForegroundService. Older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppContext.getApplication().startForegroundService(serviceIntent);
        } else {
            AppContext.getApplication().startService(serviceIntent);
        }
        return true;
    }

    /**
     * Stops the native audio graph.
     */
    public synchronized void release() {

        if (!PermissionUtils.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            AppLog.debug("Missing permission in release(), exiting method.");
            return;
        }

        AppContext.executeSingle(() -> {
            // Unlike initialize, this does not check mIsRunning first. stopAudioGraph runs and the
            // event fires even if the graph is already stopped.
            stopAudioGraph();
            mIsRunning = false;
            AppLog.info("Stopped audio graph");
            // PropertyChangeSupport does not notify listeners when the old and new values are
            // equal.
            mPcs.firePropertyChange(IS_AUDIO_GRAPH_RUNNING, true, false);
        });

    }

    /**
     * Demotes the Audio Service from a Foreground Service.
     */
    public synchronized void releaseUsingService() {
        // Sets the promotion flag back, so the next promoteServiceToForeground call can proceed.
        Application.canPromoteToForeground = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

        final Intent serviceIntent = new Intent(AppContext.getApplication(), AudioService.class);
        serviceIntent.setAction("ACTION_STOP");
        AppContext.getApplication().stopService(serviceIntent);
    }

    /**
     * Restarts the AudioService.
     */
    public void restartUsingService() {
        final Intent serviceIntent = new Intent(AppContext.getApplication(), AudioService.class);
        serviceIntent.setAction("ACTION_RESTART");
        AppContext.getApplication().startService(serviceIntent);
    }

    public void setReceiveGainPercent(int progress) {
        if (!PermissionUtils.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            AppLog.verbose("Permissions missing for setReceiveGainPercent(int), exiting method.");
            return;
        }

        // At 0% the gain is -48 dB.
        final double gain = (progress / 100d  * VolumeScale.RANGE) + -48.0;
        AppLog.verbose("Input slider: %d - Gain: %s dB", progress, gain);

        getApi().setReceiveGain((float) gain);
    }

    public void setSendGainPercent(int progress) {

        if (!PermissionUtils.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            AppLog.verbose("Permissions missing for setSendGainPercent(int), exiting method.");
            return;
        }

        // At 0% the gain is -48 dB.
        final double gain = (progress / 100d  * VolumeScale.RANGE) + -48.0;
        AppLog.verbose("Input slider: %d - Gain: %s dB", progress, gain);

        getApi().setSendGain((float) gain);

        // Disables the audio input based on the progress value
        getApi().setSendMute(progress == 0);
    }

    /**
     * Native method to start the native audio engine.
     * @param sampleRate
     */
    private native void init(int sampleRate);

    public native boolean startAudioGraph(int minimumBufferSize,
                                          int enqueuedBuffers,
                                          int audioOutputStream,
                                          int recordingPreset,
                                          boolean hasMicrophone);

    /**
     * Stops the audio graph.
     */
    private native void stopAudioGraph();

    /**
     * this method is called when the IP address has changed
     */
    public native void addressChanged();

    /**
     * Note the calling thread is blocked until complete
     *
     * @param port
     * @return true if successful
     */
    public native boolean open(int port);

    /**
     * Answers the incoming call
     * @param shouldSpeakTitle apply title/clip mode
     */
    public native void answer(boolean shouldSpeakTitle);

    /**
     * cancels the outbound call attempt
     */
    public native void decline();

    /**
     * Closes the call
     */
    public native void close();

    /**
     * Renegotiate audio stream parameters
     * @param audioStreamInfo
     */
    public native void renegotiate(int audioStreamInfo);

    /**
     * Starts the audio work
     */
    public native void start();

    /**
     * Stops the audio work
     */
    public native void stop();

    /**
     * Sets gains for mixing.
     * @param channel to alter gain
     * @param value gain to apply
     */
    public native void setAudioMix(int channel, float value);

    /**
     * Sets if cross talk cancellation should be used or not.
     * @param shouldSetCrosstalkCancellation
     */
    public native void setCrosstalkCancellation(boolean shouldSetCrosstalkCancellation);

    /**
     * When set to true, the audio from the send channel will be muted.
     *
     * @param muted true if set to true send channel is muted
     */
    public native void setSendMute(boolean muted);

    /**
     * Gain value to be set
     * @param gain value.
     */
    public native void setSendGain(float gain);

    /**
     * Gain value for send channel
     * @return send gain
     */
    public native float getSendGain();

    /**
     * Returns the state of the connection.
     *
     * @return The state of the connection.
     */
    public native int getState();

    /**
     * Fills the given array with the one-minute statistics.
     *
     * @param stats an int array filled with the stats
     */
    public native int getOneMinStats(int[] stats);

    /**
     * Fills the given array with the ten-minute statistics.
     *
     * @param stats an int array filled with the stats
     */
    public native int getTenMinStats(int[] stats);

    /**
     * Fills the given array with the total statistics.
     *
     * @param stats an int array filled with the stats
     */
    public native int getTotalStats(int[] stats);

    /**
     * Return the total bytes received
     *
     * @deprecated
     */
    @Deprecated
    public native int getTotalBytesRX();

    /**
     * Return the total bytes transmitted
     *
     * @deprecated
     */
    @Deprecated
    public native int getTotalBytesTX();

    /**
     * returns the total amount of RX plus TX bytes summed together.
     */
    public native int getTotalBytesTXRX();

    /**
     * Returns the local link quality
     */
    public native int getLocalLinkQuality();

    /**
     * Returns the redundant local link quality
     *
     * @return int
     */
    public native int getRedundantLocalLinkQuality();

    /**
     * Returns the remote link quality
     *
     * @return int
     */
    public native int getRemoteLinkQuality();

    /**
     * Returns the redundant remote link quality
     *
     * @return int
     */
    public native int getRedundantRemoteLinkQuality();

    /**
     * Returns the average audio level (power) of sent audio in dB
     *
     * @return float
     */
    public native float getSendAvgPower();

    /**
     * Returns the peak audio level (power) of sent audio in dB
     *
     * @return float
     */
    public native float getSendPeakPower();

    /**
     * Returns the average audio level (power) of received audio in dB
     *
     * @return float
     */
    public native float getReceiveAvgPower();

    /**
     * Returns the peak audio level (power) of received audio in dB
     *
     * @return float
     */
    public native float getReceivePeakPower();

    /**
     * Returns the average audio level (power) of Playback channel in dB
     *
     * @return float
     */
    public native float getPlayBackAvgPower();

    /**
     * Returns the peak audio level (power) of the Playback channel audio in dB
     *
     * @return float
     */
    public native float getPlayBackPeakPower();

    /**
     * Returns the average audio level (power) of sent audio as a percentage
     *
     * @return int
     */
    public int getSendAvgPercentage() {
        // The scaler converts a dB level to a percentage, and the cast to int drops the fraction.
        return (int) scaler.scale(getSendAvgPower());
    }

    /**
     * Returns the peak audio level (power) of sent audio as a percentage
     *
     * @return int
     */
    public int getSendPeakPercentage() {
        return (int) scaler.scale(getSendPeakPower());
    }

    /**
     * Returns the average audio level (power) of received audio as a percentage
     *
     * @return int
     */
    public int getReceiveAvgPercentage() {
        return (int) scaler.scale(getReceiveAvgPower());
    }

    /**
     * Returns the peak audio level (power) of received audio as a percentage
     *
     * @return int
     */
    public int getReceivePeakPercentage() {
        return (int) scaler.scale(getReceivePeakPower());
    }

    /**
     * Returns the average audio level (power) of playback channel audio as a percentage
     *
     * @return int
     */
    public int getPlaybackAvgPercentage() {
        return (int) scaler.scale(getPlayBackAvgPower());
    }

    /**
     * Returns the current time into file at location
     *
     * @return integer
     */
    public native int getPosition();

    /**
     * Seeks to position
     *
     * @param position
     */
    public native void seek(int position);

    /**
     * Reconnect to the peer
     */
    public native void reconnect();

    /**
     * Register SIP configuration changed
     */
    public native void sipConfigurationChanged();
    /**
     * @return registrationState
     */
    public native SIPRegistrationStatus getRegistrationState();

    /**
     * Stops any automated sending of registration again
     */
    public native void cancelRegistration();

    /**
     * Re-registers to the provided registrar
     */
    public native void renewRegistration();

    /**
     * Starts the recording
     *
     * @param mode
     */
    public native void startRecording(int mode);

    /**
     * Stops the recording
     */
    public native void stopRecording();

    /**
     * Sets the remote endpoint
     *
     * @param connectionParams
     */
    public native void setRemoteEndpoint(ConnectionParams connectionParams);

    /**
     * Sets the session parameter encoding
     *
     * @param codecParam
     */
    public native void setSessionParameterEncoding(int codecParam);

    /**
     * Sets live mode
     */
    public native void setLiveMode();

    /**
     * Sets idle mode
     */
    public native void setIdleMode();

    /**
     * Set the given gpo to the state
     * @param gpo
     * @param gpoState
     */
    public native void setGPO(int gpo, boolean gpoState);

    /**
     * Subscribe for the given gpo to the state
     * @param gpo
     */
    public native void subscribeForGPO(int gpo);

    /**
     * UnSubscribe for the given gpo to the state
     * @param gpo
     */
    public native void unsubscribeForGPO(int gpo);

    /**
     * Set gpo subscriptions
     * @param gpos
     */
    public native void setGpoSubscriptions(int[] gpos);

    /**
     * Subscribe for the given gpi to the state
     * @param gpi
     */
    public native void subscribeForGPI(int gpi);

    /**
     * UnSubscribe for the given gpi to the state
     * @param gpi
     */
    public native void unsubscribeForGPI(int gpi);

    /**
     * Gets the PlayBackGain
     *
     * @return PlayBackGain
     */
    public native float getPlayBackGain();

    /**
     * Sets the PlayBack gain.
     *
     * @param  gain The gain value in dB to be set for the playback channel.
     */
    public native void setPlayBackGain(float gain);

    /**
     * Get the gain for return audio
     * @return float receive gain
     */
    public native float getReceiveGain();

    /**
     * Get the current average jitter in milliseconds
     */
    public native int getJitterDelayMS();

    /**
     * Set gain for return audio
     * @param value float
     */
    public native void setReceiveGain(float value);

    /**
     * When set to true, the audio received on the receive channel will be muted.
     *
     * @param muted true if set to true receive channel is muted
     */
    public native void setReceiveMute(boolean muted);

    /**
     * Gets if the audio graph is currently running.
     *
     * @return true if the audio graph is currently running.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * registers a ConnectionState callback
     */

    public void registerConnectionStateCallback(ConnectionStateCallback cb) {
        // The callback setters replace any earlier callback. Passing null stops the matching
        // notifications.
        mCxnStateCallback = cb;
    }

    /**
     * registers a ConnectionError callback
     */

    public void registerCxnErrCallback(ConnectionErrorCallback cb) {
        mCxnErrCallback = cb;
    }

    /**
     * Registers a GPIO callback object.
     */

    public void registerGpioCallback(GpioHandler cb) {
        mGpioCallback = cb;
    }

    /** Registers a LQ callback object.
     */

    public void registerLQCallback(LinkQualityCallback cb) {
        mLQCallback = cb;
    }

    /** Registers a session reject callback object.
     */

    public void registerSessionRejectCallback(SessionRejectHandler cb) {
        mSessionRejectCallback = cb;
    }

    /** Registers a callback object invoked when the remote endpoint disconnects.
     */

    public void registerRemoteDisconnectHandler(RemoteDisconnectHandler cb) {
        mRemoteDisconnectCallback = cb;
    }

    /** Registers a callback object invoked when the bitrate is set.
     */

    public void registerSetBitrateHandler(BitrateHandler cb) {
        mBitrateHandler = cb;
    }

    /** Registers a callback object for incoming connections.
     */

    public void setConnectionAnswerCallback(ConnectionAnswerCallback cb) {
        mConnectionAnswerCallback = cb;
    }

    /** Registers a callback when the SIP state changes
     */

    public void setSIPCallback(SIPCallback cb) {
        mSIPCallback = cb;
    }

    /**
     * Send SIP update
     */
    public native void sendSipUpdate();


    /**
     * Remove any listener stored for a property name.
     * @param propertyName the name of the property (IS_AUDIO_GRAPH_RUNNING).
     * @param listener the listener to be remove.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        mPcs.removePropertyChangeListener(propertyName, listener);
    }

}
