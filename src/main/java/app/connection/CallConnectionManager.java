/*
 * Runs the life of one audio call, outgoing or answered, against the native codec API. connect()
 * picks a SIP contact or a contact endpoint. prepareConnection resets counters and moves to
 * USER_DIALING, the matching builder fills ConnectionParams, and scheduleConnect hands a
 * ConnectTask to a single-thread executor. Native callbacks (state codes, errors, remote
 * disconnects, rejections) become CallEvents, and the synchronized handleEvent turns them into
 * ConnectionState changes. Timers poll stats, delay connects until 2 s after the last disconnect,
 * retry after 5 s, force IDLE 5 s after a user disconnect and send SIP updates every 30 s. Changes
 * are broadcast to PropertyChangeListeners under named properties, and the class also answers the
 * native stack's SIP configuration and incoming-call questions.
 */
package app.connection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tormemex.jni.TormemexCodecAPI;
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
import com.tormemex.jni.data.ConnectionStats;
import com.tormemex.jni.data.SIPRegistrationStatus;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;

import app.config.AnswerMode;
import app.config.CodecType;
import app.config.GpioButton;
import app.config.IxdeTixContact;
import app.config.IxdeTixContactEndPoint;
import app.config.IxdeTixSettings;
import app.config.ViaMode;
import security.PermissionCodes;
import app.device.NetworkUtils;
import logging.AppLog;
import permissions.PermissionInfo;
import permissions.PermissionUtils;
import app.task.BackgroundTask;
import sip.config.SipAccount;
import sip.config.SipAuthCredentials;
import sip.config.SipConfiguration;
import sip.config.SipContact;
import sip.config.SipProxy;
import sip.config.StunServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is the business logic for a call.
 */

public class CallConnectionManager implements LinkQualityCallback, BitrateHandler, ConnectionAnswerCallback, SIPCallback,
        PropertyChangeListener, ConnectionStateCallback, ConnectionErrorCallback, RemoteDisconnectHandler,
        SessionRejectHandler, GpioHandler
{
    /**
     * Why the last event ended or failed the call. handleEvent resets it to NO_ERROR on every pass
     * before any handler sets it, and canReconnect refuses to retry while it is
     * ERROR_NETWORK_UNAVAILABLE.
     */
    public enum ConnectionError
    {
        NO_ERROR,
        ERROR_FAILED,
        ERROR_BUSY,
        ERROR_REJECTED,
        ERROR_NETWORK_UNAVAILABLE
    }

    /**
     * Broadcast as "cxnStateUpdate" on each change. isBusy counts every value except IDLE and
     * USER_DISCONNECTING as busy.
     */
    public enum ConnectionState
    {
        /** Nothing happening, start dialling */
        IDLE,
        /** Callback address issued, waiting for answer */
        CONNECTING,
        /** We have a live link */
        CONNECTED,
        /** Everything killed except the stack */
        DISCONNECTING,
        /** Waiting to start a successive retry */
        RECONNECTING,
        /** User waiting for delay before active connection */
        USER_DIALING,
        /** User disconnected, waiting for active disconnection */
        USER_DISCONNECTING
    }


    /** Used for changing bitrate */
    private static final MusicBitrate[] MUSIC_BITRATES =
            {MusicBitrate.MUSIC_14_4_KBS, MusicBitrate.MUSIC_16_8_KBS, MusicBitrate.MUSIC_24_0_KBS,
                    MusicBitrate.MUSIC_28_8_KBS, MusicBitrate.MUSIC_33_6_KBS, MusicBitrate.MUSIC_64_0_KBS };
    /**
     * Ordered from lowest to highest, so stepBitrate moves one place by index. When the current
     * bitrate is not in this list, indexOf gives -1 and stepping does nothing.
     */
    private static final LinkedList<MusicBitrate> BITRATE_STEPS = new LinkedList<MusicBitrate>(Arrays.asList(MUSIC_BITRATES));


    // These are not final or readonly, but manually set to null after use in calls
    private Timer statsTimer;

    /**
     * Non-null only while a delayed connect is pending. scheduleConnect checks this so only one
     * delayed connect exists at a time, and userDisconnect cancels it.
     */
    private Timer delayedConnectTimer;

    /**
     * Holds a single ReconnectTask due 5 s after scheduling. Each scheduleReconnect replaces any
     * pending one, and userDisconnect cancels it.
     */
    private Timer reconnectTimer;

    /**
     * Runs SipUpdateTask every 30 s between startSIPUpdateTimer and stopSIPUpdateTimer.
     */
    private Timer sipUpdateTimer;

    // Set once, then only used to schedule the force idle task
    private final Timer forceIdleTimer;

    // For easier access
    private final Application app = Application.getInstance();

    /**
     * Every callback interface this class implements is registered on this API in the constructor,
     * and all outgoing call control goes through it.
     */
    private final TormemexCodecAPI api = TormemexCodecAPI.getApi();

    /**
     * Fires cxnStateUpdate, bitrateUpdate, lqUpdate, statsUpdate, ringingUpdate,
     * answeredCallUpdate, sipStatusUpdate, GPI_STATE_UPDATE and GPO_STATE_UPDATE.
     * PropertyChangeSupport skips an event whose old and new values are equal and non-null.
     */
    private final PropertyChangeSupport listeners;

    /**
     * One thread, so cellular wake-up, connect, idle and renegotiate calls to the native stack run
     * one at a time in the order submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // There's a load of state here to manage
    private volatile long lastDisconnectTime = 0;

    /**
     * The pending forced-idle check from the last userDisconnect. resetToIdle and startDialing
     * cancel it once it is no longer wanted.
     */
    private TimerTask forceIdleTask;

    /**
     * Changed only through setConnectionState, so each change is logged and broadcast along with
     * the previous value.
     */
    private ConnectionState connectionState;

    /** Rolls over as the session continues */
    private ConnectionStats currentStats;

    /** So both can be passed to GUI */
    private ConnectionStats previousStats;

    /** Used for update broadcasts */
    private int linkQuality = -1;

    /**
     * Human-readable caller id while ringing in manual answer mode; stopRinging sets it back to
     * null.
     */
    private String ringingCaller;

    /**
     * Last SIP registration status from the native stack; registrationStateUpdate broadcasts the
     * old and new values.
     */
    private SIPRegistrationStatus registrationStatus;

    /**
     * Set when dialling or answering; getCallDurationSeconds measures from it.
     */
    private Date callStartTime;

    /**
     * Current music bitrate. It is seeded from the account's initial bitrate in prepareConnection
     * and moved by stepBitrate.
     */
    private MusicBitrate bitrate;

    /**
     * The contact of an endpoint call. SIP calls and answered calls set it to null, so the music
     * fallback in handleEvent applies only to endpoint calls.
     */
    private IxdeTixContact activeContact;

    // Kept separate from contact and endpoint to keep a record
    private ConnectionParams connectionParams;

    /**
     * Read by canReconnect and by the UI through getConnectionError.
     */
    private ConnectionError connectionError = ConnectionError.NO_ERROR;

    /**
     * Holds the state before the most recent setConnectionState call; it is the old value in the
     * broadcast.
     */
    private ConnectionState previousState;

    /**
     * Bytes counted before the native byte counter last restarted at zero. StatsTask adds
     * lastTotalBytes to it for the reported total.
     */
    private int accumulatedBytes = 0;

    /**
     * The native byte count from the last stats poll. It is folded into accumulatedBytes when the
     * counter reads zero.
     */
    private int lastTotalBytes = 0;

    /**
     * True from answerCall until a disconnect or error clears it. While true, canReconnect returns
     * false.
     */
    private boolean answering = false;

    /**
     * Set by userDisconnect and cleared when dialling starts. While true, delayed connects,
     * retries and the remote-disconnect handling in handleEvent are skipped.
     */
    private boolean userDisconnected = false;

    /**
     * True between startRinging in manual mode and stopRinging; isRinging reports it.
     */
    private boolean ringing = false;

    // Default to empty maps instead
    Map<Integer, Boolean> gpioInputStates = new HashMap<>();

    /**
     * Keyed by GPO number. connect replaces both maps with empty ones, so pin states from an
     * earlier call are not reported.
     */
    Map<Integer, Boolean> gpioOutputStates = new HashMap<>();

    /**
     * Address of the call being answered, or null. Only the main-looper runnable in answeredCall
     * writes it.
     */
    private String answeredCaller = null;

    /** Used when first setting up the class */
    public CallConnectionManager()
    {
        // Setup fields
        connectionState = ConnectionState.IDLE;
        // Both states start at IDLE, so the first broadcast carries IDLE as its old value.
        previousState = ConnectionState.IDLE;
        // Created before any callback is registered, because every callback handler fires events
        // through it.
        listeners = new PropertyChangeSupport(this);

        // Connection
        api.registerConnectionStateCallback(this);
        // From here on the native stack may invoke any of this object's handlers, so all fields
        // they touch are set above.
        api.registerLQCallback(this);
        api.registerCxnErrCallback(this);
        api.registerRemoteDisconnectHandler(this);
        api.registerSetBitrateHandler(this);
        api.registerSessionRejectCallback(this);
        api.registerGpioCallback(this);
        api.setSIPCallback(this);
        api.setConnectionAnswerCallback(this);

        // One timer for the object's whole life; each userDisconnect schedules a fresh forced-idle
        // task on it.
        forceIdleTimer = new Timer();

        // Network changes arrive in propertyChange, which asks the native stack to rebind its
        // addresses.
        app.getNetworkMonitor().addListener(this);
    }

    /**
     * Shared setup for every outgoing call. It returns before touching any state when there are no
     * account settings. Otherwise it clears per-call flags and byte counters, starts the call
     * clock, requests missing permissions, enters USER_DIALING and broadcasts the initial bitrate.
     */
    private synchronized void prepareConnection()
    {
        IxdeTixSettings settings = app.getAccountSettings();

        if (settings == null)
        {
            AppLog.error("Connection Attempt made with no current settings");
            return;
        }

        // Clear any flags from last session

        userDisconnected = false;
        answering = false;
        // The call clock starts at dialling, so getCallDurationSeconds includes the time spent
        // connecting.
        callStartTime = new Date();

        // Zeroing both counters makes the first stats total of the new call start from 0.
        lastTotalBytes = 0;
        accumulatedBytes = 0;

        // Permissions - ensure we have what we need to run the call

        if (!Application.keepSession)
        {
            // All missing permissions are gathered here and requested in a single request below.
            List<PermissionInfo> missingPerms = new ArrayList<>();
            // Audio is requested only while Application.alertShown is false; setting the flag
            // stops this path from asking again.
            if (!Application.alertShown && !PermissionUtils.isGranted(PermissionCodes.AUDIO))
            {
                missingPerms.add(PermissionCodes.AUDIO);
                Application.alertShown = true;
            }
            // Recording on connect needs both audio and storage. Application.retryPending gates
            // that request in the same one-shot way.
            if (!Application.retryPending && settings.isRecordOnConnect() && !PermissionUtils.areAllGranted(PermissionCodes.AUDIO, PermissionCodes.STORAGE))
            {
                missingPerms.add(PermissionCodes.AUDIO);
                missingPerms.add(PermissionCodes.STORAGE);
                Application.retryPending = true;
            }

            // Uses the current activity and request code 0, and is skipped when nothing was found
            // missing.
            if (missingPerms.size() > 0)
            {
                PermissionInfo[] permCodes = missingPerms.toArray(new PermissionInfo[0]);
                PermissionUtils.requestPermissions(Application.getInstance().getCurrentActivity(), 0, permCodes);
            }
        }

        // Start dialing
        startDialing();

        // Sync the UI with the current settings

        bitrate = MusicBitrate.fromCode(settings.getInitialAudioBitrate());
        // The old value is null, so PropertyChangeSupport fires this even when the bitrate has not
        // changed.
        listeners.firePropertyChange("bitrateUpdate", null, bitrate);
    }

    /** Always logged */
    private synchronized void setConnectionState(ConnectionState newState)
    {
        // Logs every transition, including one to the same state, before the fields change.
        AppLog.debug("State Change ( " + connectionState.name() + " -> " + newState.name() + " )");

        // previousState has to be captured before connectionState is overwritten, or the broadcast
        // below would carry the new state twice.
        previousState = connectionState;
        connectionState = newState;
        // Stats are dropped on each state change; StatsTask fills them again on its next
        // one-second poll.
        currentStats = null;

        // Setting the state it already has updates the fields but fires nothing, because the old
        // and new values are equal.
        listeners.firePropertyChange("cxnStateUpdate", previousState, newState);
    }

    /**
     * Checks if the connection attempt is within 2 seconds of the last disconnect, then schedules
     * as necessary
     */
    private void scheduleConnect()
    {
        // A connect within 2 s of the last disconnect is put off until that window ends. For
        // example, a disconnect at 10,000 ms and a request at 11,200 ms gives an 800 ms delay.
        final long nowTimeMs = System.currentTimeMillis();

        // lastDisconnectTime is set by resetToIdle and userDisconnect.
        if (lastDisconnectTime + 2000L > nowTimeMs)
        {
            // A second request inside the window is dropped when a delayed connect is already
            // pending. A user disconnect stops a new one from being scheduled.
            if (delayedConnectTimer == null && !userDisconnected)
            {
                delayedConnectTimer = new Timer();
                TimerTask connectTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                       // Checked again when the timer fires, because the user may have
                       // disconnected during the delay.
                       if (!userDisconnected)
                       {
                           // Reads connectionParams when the timer fires, so parameters replaced
                           // during the delay are the ones used.
                           executor.execute(new ConnectTask(connectionParams));
                       }

                       // Clearing the field lets the next scheduleConnect set up another delayed
                       // connect.
                       delayedConnectTimer = null;
                    }
                };

                // The delay is what remains of the 2 s window: disconnect time plus 2000 minus
                // now.
                delayedConnectTimer.schedule(connectTask, (lastDisconnectTime + 2000L) - nowTimeMs);
            }
        }
        else if (!userDisconnected)
        {
            // Outside the window the connect is queued on the executor at once.
            executor.execute(new ConnectTask(connectionParams));
        }
    }

    /**
     * Make a call to an endpoint in a contact
     *
     * @param contact The contact to call (not the selected one necessarily)
     * @param contactId The selected endpoint of the contact to call
     * @param override Whether audio is received as well as sent
     */
    private void connectToEndpoint(IxdeTixContact contact, Integer contactId, boolean override)
    {
        // First, set-up all the common work
        prepareConnection();

        // Set the active contact for use in future
        activeContact = contact;

        // contactId may name any endpoint of the contact, not only the one selected in the UI.
        AppLog.debug("Connecting to endpoint %s of contact %s", contactId, contact);
        final IxdeTixContactEndPoint endpoint = contact.getEndpoint(contactId);

        // The cellular interface is brought up first when either the primary path or an enabled
        // redundant path must go over cellular only.
        if ((NetworkUtils.resolveVia(endpoint) == ViaMode.VIA_CELLULAR_ONLY) ||
                (endpoint.getRedundantEnabled() && NetworkUtils.resolveRedundantVia(endpoint) == ViaMode.VIA_CELLULAR_ONLY))
        {
            // We're waking up connection, so run this too!
            executor.execute(new BackgroundTask<Void>()
            {
                @Override
                public void doInBackground()
                {
                    // Both calls run on the executor thread, so the cellular interface is
                    // initialised before startConnection builds and schedules the connection.
                    api.handleInitCellularInterface();
                    startConnection(contact, contactId, override);
                }
            });
        }
        else
        {
            // Forced Wi-Fi or all Wi-Fi
            startConnection(contact, contactId, override);
        }
    }

    /**
     * Builds parameters for a SIP URI call. It reuses the FEC and jitter settings of endpoint
     * calls, sets no ports, route, profile or redundancy, and always asks for voice encoding.
     */
    private synchronized void connectToSipContact(SipContact contact, boolean override)
    {
        prepareConnection();

        // Clear the active contact so no other references are mismatched
        activeContact = null;

        // A fresh object on each call, so a ConnectTask already queued keeps the parameters it was
        // given.
        ConnectionParams newParams = new ConnectionParams();

        IxdeTixSettings settings = app.getAccountSettings();

        // FEC and jitter buffer values come straight from the account settings, the same as for
        // endpoint calls.
        newParams.setFecAmount(settings.getTxFecRatio().code);
        newParams.setJitterMode(settings.getRxJitterBufferType().code);
        newParams.setJitterDepth(settings.getRxJitterDepth());
        newParams.setMaxJitterDepth(settings.getRxMaxJitterDepth());

        // The SIP URI goes in as the host name.
        newParams.setHostName(contact.getSipUri());
        newParams.setInitialBitrate(settings.getInitialAudioBitrate());

        // With monitor override the call both sends and receives audio; without it the call only
        // sends.
        CodecMode direction = override ? CodecMode.BOTH : CodecMode.ENCODE;
        newParams.setDirection(direction.getValue());

        // Voice encoding (0 = music, 1 = voice)
        newParams.setEncoding(1);

        // Stored in the field as well, so a reconnect and the music fallback in handleEvent can
        // reuse these parameters.
        connectionParams = newParams;
        scheduleConnect();
    }

    /**
     * Set-up the API to make a call to the specified endpoint using the correct settings
     */
    private void startConnection(IxdeTixContact contact, Integer contactId, boolean override)
    {
        // Can run on the caller's thread or on the executor after the cellular wake-up (see
        // connectToEndpoint).
        IxdeTixContactEndPoint endpoint = contact.getEndpoint(contactId);

        // Remote endpoint
        ConnectionParams newParams = new ConnectionParams();

        IxdeTixSettings settings = app.getAccountSettings();

        // Read again because this may run later on the executor, after the account has logged out.
        if (settings == null)
        {
            AppLog.warn("No longer logged in when attempting connection");
            return;
        }

        // Transmit FEC and receive jitter buffer settings are per account, not per endpoint.
        newParams.setFecAmount(settings.getTxFecRatio().code);
        newParams.setJitterMode(settings.getRxJitterBufferType().code);
        newParams.setJitterDepth(settings.getRxJitterDepth());
        newParams.setMaxJitterDepth(settings.getRxMaxJitterDepth());

        // The endpoint's codec address is the primary destination.
        newParams.setHostName(endpoint.getCodecAddress());
        newParams.setInitialBitrate(settings.getInitialAudioBitrate());

        // -2 means the endpoint's own audio route is used
        final int audioRoute = (settings.getAudioRoute() == -2) ?
                endpoint.getAudioRoute() : settings.getAudioRoute();
        // The account route wins unless it is -2. For example, an account route of -2 with an
        // endpoint route of 3 gives 3, and an account route of 1 gives 1 whatever the endpoint
        // holds.
        newParams.setAudioRoute(audioRoute);

        // The channel mask always comes from the endpoint.
        newParams.setChannelMask(endpoint.getChannelMask());

        // Only non-legacy codec platforms take the endpoint's profile number; legacy platforms
        // always get profile 0.
        if (!contact.getCodec().isLegacyPlatform())
        {
            newParams.setProfile(endpoint.getProfileNumber());
        }
        else
        {
            newParams.setProfile(0);
        }

        // Same direction rule as for SIP calls: BOTH with monitor override, otherwise ENCODE only.
        CodecMode direction = override ? CodecMode.BOTH : CodecMode.ENCODE;
        newParams.setDirection(direction.getValue());

        // RTCP uses the endpoint's TCP session port and RTP its UDP audio port.
        newParams.setRtcpPort(endpoint.getTcpSessionPort());
        newParams.setRtpPort(endpoint.getUdpAudioPort());

        // Music (0) unless voice is selected and the contact type doesn't use profiles, then voice (1)
        final int encoding;

        // Non-legacy platforms always get music (0), and so does a MUSIC setting on any platform.
        // Only a legacy platform with a non-music setting gets voice (1).
        if (settings.getEncodingType() == CodecType.MUSIC ||
                !contact.getCodec().isLegacyPlatform())
        {
            encoding = 0;
        }
        else
        {
            encoding = 1;
        }

        newParams.setEncoding(encoding);

        // Which network the call goes out on
        ViaMode via = NetworkUtils.resolveVia(endpoint);
        // The wake-up flag is set only when the primary path resolves to cellular only.
        newParams.setIsWakeUpCellular(via == ViaMode.VIA_CELLULAR_ONLY);
        newParams.setVia(via.getName());

        // Redundant only
        newParams.setRedundant(endpoint.getRedundantEnabled());

        // Each redundant value falls back to the primary one when the endpoint leaves it empty.
        if (endpoint.getRedundantEnabled())
        {
            // A null or empty redundant address reuses the primary host name set above.
            if (endpoint.getRedundantCodecAddress() != null && !endpoint.getRedundantCodecAddress().isEmpty())
            {
                newParams.setRedundantAddress(endpoint.getRedundantCodecAddress());
            }
            else
            {
                newParams.setRedundantAddress(newParams.getHostName());
            }

            Integer redRtcpPort = endpoint.getRedundantTcpSessionPort();

            // A null or non-positive redundant RTCP port reuses the primary RTCP port.
            if (redRtcpPort != null && redRtcpPort > 0)
            {
                newParams.setRedundantRtcpPort(redRtcpPort);
            }
            else
            {
                newParams.setRedundantRtcpPort(newParams.getRtcpPort());
            }

            // Assume the redundant RTP port is the one following the primary RTP port
            newParams.setRedundantRtpPort(endpoint.getUdpAudioPort() + 1);

            // The redundant path resolves its network separately and gets its own wake-up flag.
            ViaMode redundantVia = NetworkUtils.resolveRedundantVia(endpoint);
            newParams.setRedundantIsWakeUpCellular(redundantVia == ViaMode.VIA_CELLULAR_ONLY);
            newParams.setRedundantVia(redundantVia.getName());
        }

        // Sent as the caller id; the account name falls back to a fixed product name when it is
        // null.
        newParams.setCallerId(app.getAccountName());

        if (newParams.getCallerId() == null)
        {
            // No account name available
            newParams.setCallerId("Report-IT");
        }

        // Replaces the stored parameters before scheduleConnect, whose tasks read this field.
        connectionParams = newParams;
        scheduleConnect();
    }

    /**
     * Internal event set. Native state codes, errors, rejections and user actions are all mapped
     * to one of these before handleEvent acts on them.
     */
    private enum CallEvent
    {
        RTP_DISCONNECTED,
        RTP_CONNECTING,
        RTP_CONNECTED,
        RTP_DISCONNECTING,
        RTP_ERROR,
        RTP_REMOTE_DISCONNECT,

        NETWORK_UNAVAILABLE,
        USER_DIAL,
        USER_DISCONNECT,

        IDLE,
    }

    /**
     * Central dispatcher, synchronized so events from native callbacks, timers and user calls are
     * applied one at a time. info carries an optional reason code, used only by
     * RTP_REMOTE_DISCONNECT.
     */
    private synchronized void handleEvent(CallEvent evt, int... info)
    {
        // The reason codes are added to the log line only when present.
        AppLog.debug("handleEvent evt : " + evt.name() + (info.length > 0 ? " info: " + Arrays.toString(info) : ""));

        // Reset the error for each pass in to start clean and be set by error handlers
        connectionError = ConnectionError.NO_ERROR;

        // The chosen case decides the next state and whether a retry is scheduled.
        switch (evt)
        {
            // The state changes here, but the native idle call itself comes from userDisconnect.
            case USER_DISCONNECT:
                setConnectionState(ConnectionState.USER_DISCONNECTING);
                break;
            // handleConnectionError decides between a retry in RECONNECTING and IDLE.
            case RTP_ERROR:
            {
                // Connection error
                AppLog.debug("Connection Error.");

                connectionError = ConnectionError.ERROR_FAILED;
                handleConnectionError();
                break;
            }
            // info[0] comes only from onSessionReject codes 3 and 4. Without a code (from
            // onRemoteDisconnect or native state 6) the case falls through to the generic failed
            // path below.
            case RTP_REMOTE_DISCONNECT:
            {
                // Reason 3 can trigger one retry in music when the contact's codec is the TLB5100
                // platform and voice was requested.
                if (!userDisconnected && info.length > 0 && info[0] == 3)
                {
                    // Codec Disconnect
                    // Was the endpoint a Bridge-IT and did we pass in voice encoding?
                    // If so, try again with music

                    if (activeContact != null && activeContact.getCodec().isPlatformTlb5100()
                            && connectionParams.getEncoding() == 1)
                    {
                        // The retry happens only while the encoding is 1. Switching it to 0 below
                        // means the same parameters cannot trigger it a second time.
                        AppLog.debug("Trying to connect to Bridge-IT with music instead.");

                        // Changed in both the native session and the stored parameters, so the
                        // ConnectTask that scheduleConnect queues asks for music.
                        TormemexCodecAPI.getApi().setSessionParameterEncoding(0);
                        connectionParams.setEncoding(0);
                        // Queued on the single-thread executor ahead of the ConnectTask that
                        // scheduleConnect submits, so the stack is idled before the new attempt.
                        executor.execute(new BackgroundTask<Void>()
                        {
                            @Override
                            public void doInBackground()
                            {
                                if (api.isRunning())
                                {
                                    api.setIdleMode();
                                }
                            }
                        });

                        // This goes through the 2 s window check like any other connect.
                        scheduleConnect();

                        // The state is set after scheduling, and the break skips the busy and
                        // failure handling below.
                        setConnectionState(ConnectionState.RECONNECTING);
                        break;
                    }
                }

                // After a user disconnect the event is ignored and the state stays as it is.
                if (!userDisconnected)
                {
                    // Reason 4 is treated as busy: retry in 5 s when allowed, otherwise IDLE.
                    if (info.length > 0 && info[0] == 4)
                    {
                        // Codec busy
                        AppLog.debug("Codec busy.");
                        connectionError = ConnectionError.ERROR_BUSY;
                        // ERROR_BUSY does not block canReconnect, so whether to retry depends on
                        // auto reconnect, the state and the flags.
                        if (canReconnect())
                        {
                            // This will reconnect in a few seconds, setting the connection state
                            // to reconnecting
                            scheduleReconnect();
                            // The reconnect task checks canReconnect again when it fires 5 s
                            // later.
                            setConnectionState(ConnectionState.RECONNECTING);
                        }
                        else
                        {
                            // Set this in one place
                            resetToIdle();
                        }
                    }
                    else
                    {
                        // Any other reason, or none, is treated as a failed connection.
                        AppLog.debug("RTP_REMOTE_DISCONNECT reason: " + (info.length > 0 ? info[0] : ""));

                        connectionError = ConnectionError.ERROR_FAILED;
                        handleConnectionError();
                    }
                }

                break;
            }
            // Native state 0, handled by handleRemoteDisconnect.
            case RTP_DISCONNECTED:
                handleRemoteDisconnect();
                break;
            // Native state 1. startStatsTimer also moves the state to CONNECTING.
            case RTP_CONNECTING:
                startStatsTimer();
                break;
            // Native state 3. Reaching CONNECTED makes canReconnect false until the state changes.
            case RTP_CONNECTED:
            {
                setConnectionState(ConnectionState.CONNECTED);
                break;
            }
            // Native state 4. The user-initiated state is kept, so the UI can still tell who ended
            // the call.
            case RTP_DISCONNECTING:
            {
                if (connectionState != ConnectionState.USER_DISCONNECTING)
                {
                    setConnectionState(ConnectionState.DISCONNECTING);
                }
                break;
            }
            // Marks the error so canReconnect refuses to retry, and handleConnectionError then
            // goes to IDLE.
            case NETWORK_UNAVAILABLE:
            {
                connectionError = ConnectionError.ERROR_NETWORK_UNAVAILABLE;
                handleConnectionError();
                break;
            }
            case IDLE:
            {
                resetToIdle();
                break;
            }
            // Raised by startDialing at the start of each outgoing call.
            case USER_DIAL:
            {
                // User dial is transitional
                setConnectionState(ConnectionState.USER_DIALING);
                break;
            }
        }
    }



    /**
     * For diagnostics only. It logs link properties, interface addresses and NetworkInfo for every
     * network in three passes, and catches any Throwable so logging cannot stop the ConnectTask
     * that calls it.
     */
    private static void logNetworkInterfaces()
    {
        try
        {
            AppLog.debug("Logging all interfaces");

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            // Android's own view of the networks; the raw Java interface list is logged separately
            // below.
            Network[] networks = connectivityManager.getAllNetworks();

            for (Network network : networks)
            {
                // Link properties can be null for a network; such networks still get their
                // NetworkInfo logged.
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

                if (linkProperties != null)
                {
                    AppLog.debug("LinkProperties from getAllNetworks() %s", linkProperties);

                    String interfaceName = linkProperties.getInterfaceName();
                    if (interfaceName == null)
                    {
                        AppLog.debug("Note - Interface name is null");
                    }
                    else
                    {
                        // Maps the Android interface name to the Java NetworkInterface so its
                        // addresses can be logged.
                        NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
                        if (networkInterface != null)
                        {
                            for (InterfaceAddress ia : networkInterface.getInterfaceAddresses())
                            {
                                AppLog.debug("InterfaceAddress from LinkProperties. Name: %s. isUp: %s. Address: %s. isLinkLocal: %s. isSiteLocalAddress: %s, isLoopbackAddress: %s",
                                        networkInterface.getName(),
                                        networkInterface.isUp(),
                                        ia.getAddress(),
                                        ia.getAddress().isLinkLocalAddress(),
                                        ia.getAddress().isSiteLocalAddress(),
                                        ia.getAddress().isLoopbackAddress());
                            }
                        }
                    }
                }

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                AppLog.debug("NetworkInfo from LinkProperties %s", networkInfo);
            }

            // A second pass that logs only NetworkInfo, skipping networks that have none.
            for (Network network : networks)
            {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null)
                {
                    AppLog.debug("NetworkInfo from getAllNetworks() %s", networkInfo);
                }
            }

            // The third pass covers NetworkInfo not tied to the networks listed above.
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : allNetworkInfo)
            {
                AppLog.debug("NetworkInfo from getAllNetworkInfo() %s", networkInfo);
            }

            // Has its own try, so a failure listing raw interfaces keeps the Android-side output
            // already logged.
            try
            {
                Enumeration<NetworkInterface> interfaceList = NetworkInterface.getNetworkInterfaces();
                while (interfaceList.hasMoreElements())
                {
                    NetworkInterface networkInterface = interfaceList.nextElement();

                    if (networkInterface != null)
                    {
                        for (InterfaceAddress ia : networkInterface.getInterfaceAddresses())
                        {
                            AppLog.debug("InterfaceAddress from getNetworkInterfaces(). Name: %s. isUp: %s. Address: %s. isLinkLocal: %s. isSiteLocalAddress: %s, isLoopbackAddress: %s",
                                    networkInterface.getName(),
                                    networkInterface.isUp(),
                                    ia.getAddress(),
                                    ia.getAddress().isLinkLocalAddress(),
                                    ia.getAddress().isSiteLocalAddress(),
                                    ia.getAddress().isLoopbackAddress());
                        }
                    }
                }

            } catch (SocketException | NullPointerException e) {
                AppLog.warn("Unable to get network interfaces");
            }

        }
        catch (Throwable t)
        {
            // Swallow it, don't allow to crash
            AppLog.warn(t, "Failed to log network interfaces");
        }
    }

    /**
     * Map ViaMode (App) to connection Interfaces.
     *
     * @param via The desired network type
     *
     * @return A set of interface names; empty for a null or any via, guessed names when nothing
     * is found
     */
    public static LinkedHashSet<String> mapViaToInterfaces(ViaMode via)
    {
        // Insertion ordered, so interfaces are returned in the order found, with duplicates
        // dropped.
        LinkedHashSet<String> interfaceSet = new LinkedHashSet<>();

        // Forced via or any do not need further resolution
        if (via == null || via == ViaMode.VIA_ANY)
        {
            // An empty set means no interface restriction.
            return interfaceSet;
        }

        // We have a selected Wi-Fi / Cellular
        if (!(via == ViaMode.VIA_WIFI_ONLY || via == ViaMode.VIA_CELLULAR_ONLY))
        {
            // Other via values also yield an empty set.
            AppLog.warn("Expecting one of ANY, CELLULAR_ONLY or WIFI_ONLY");
            return interfaceSet;
        }

        AppLog.verbose("Mapping via type %s", via);

        // Matching interfaces that are not up. They are returned only when no active interface is
        // found.
        LinkedHashSet<String> backupInterfaces = new LinkedHashSet<>();

        ConnectivityManager connectivityManager;

        // A failure here leaves connectivityManager null, and only the raw interface scan below
        // runs.
        try
        {
            connectivityManager = (ConnectivityManager) Application.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Throwable t)
        {
            AppLog.error(t, "Unexpected problem getting connectivity manager");
            connectivityManager = null;
        }

        try
        {
            if (connectivityManager != null)
            {
                Network[] networks = connectivityManager.getAllNetworks();
                // First pass: match Android networks by type and map them to interface names.
                for (Network network : networks)
                {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                    NetworkInterface networkInterface = null;

                    if (linkProperties != null)
                    {
                        String netIfName = linkProperties.getInterfaceName();
                        if (netIfName != null)
                        {
                            networkInterface = NetworkInterface.getByName(netIfName);
                        }
                    }

                    // Only networks with link properties, NetworkInfo and a resolvable interface
                    // are considered.
                    if (linkProperties != null && networkInfo != null && networkInterface != null)
                    {
                        final String ifName = networkInterface.getName();

                        // Wi-Fi matches TYPE_WIFI only.
                        final boolean matchWiFiActive = (via == ViaMode.VIA_WIFI_ONLY) &&
                                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

                        // Cellular matches the mobile, WiMAX and mobile high-priority types.
                        final boolean matchCellActive = (via == ViaMode.VIA_CELLULAR_ONLY) &&
                                (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                                        networkInfo.getType() == ConnectivityManager.TYPE_WIMAX ||
                                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI);

                        if (matchWiFiActive)
                        {
                            // Wi-Fi interfaces go into the backup list whatever their state.
                            backupInterfaces.add(ifName);
                        }

                        // An interface counts as active when its network is connected or
                        // connecting, or the interface itself is up.
                        if (matchWiFiActive && (networkInfo.isConnectedOrConnecting() || networkInterface.isUp()))
                        {
                            AppLog.debug("Mapped Wi-Fi via to %s", ifName);
                            interfaceSet.add(ifName);
                        }


                        // Cellular needs an address that is neither link-local nor loopback. The
                        // check runs per address, and the set keeps only one copy of the name.
                        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
                        {
                            if (!interfaceAddress.getAddress().isLinkLocalAddress() && !interfaceAddress.getAddress().isLoopbackAddress())
                            {
                                if (matchCellActive)
                                {
                                    backupInterfaces.add(ifName);
                                }

                                if (matchCellActive && (networkInfo.isConnectedOrConnecting() || networkInterface.isUp()))
                                {
                                    AppLog.debug("Mapped cellular via to %s", ifName);
                                    interfaceSet.add(ifName);
                                }
                            }
                        }
                    }
                }
            }

            // Fall-through for any failures and always add active interfaces
            for (NetworkInterface interfaceEntry : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                // Second pass by name: any interface whose name starts with "wlan" is a Wi-Fi
                // candidate and is active when up.
                if (via == ViaMode.VIA_WIFI_ONLY && interfaceEntry.getName().startsWith("wlan"))
                {
                    final String name = interfaceEntry.getName();
                    backupInterfaces.add(name);

                    if (interfaceEntry.isUp())
                    {
                        AppLog.debug("Backup mapped Wi-Fi via to %s", name);
                        interfaceSet.add(name);
                    }
                }

                // Names containing "rmnet" or "ccmni" are cellular candidates, but only with a
                // usable address, as in the first pass.
                if (via == ViaMode.VIA_CELLULAR_ONLY &&
                        (interfaceEntry.getName().contains("rmnet") || interfaceEntry.getName().contains("ccmni")))
                {
                    for (InterfaceAddress interfaceAddress : interfaceEntry.getInterfaceAddresses())
                    {
                        if (!interfaceAddress.getAddress().isLinkLocalAddress() &&
                                !interfaceAddress.getAddress().isLoopbackAddress())
                        {
                            final String name = interfaceEntry.getName();
                            backupInterfaces.add(name);

                            if (interfaceEntry.isUp())
                            {
                                AppLog.debug("Backup mapped cellular via to %s", name);
                                interfaceSet.add(name);
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            // Names gathered before the failure are kept and returned below.
            AppLog.warn("Unable to get network interfaces");
        }
        catch (Throwable t)
        {
            AppLog.error(t, "Unexpected problem in mapViaToIf");
        }

        // Short-circuit back out if we are ok
        if (interfaceSet.size() > 0)
        {
            // Active interfaces are returned as soon as any exist.
            return interfaceSet;
        }
        else if (via == ViaMode.VIA_WIFI_ONLY)
        {
            // No active Wi-Fi. For example, wlan0 present but down gives {wlan0} from the backups,
            // and no candidates at all gives the guessed {wlan0}.
            if (backupInterfaces.size() == 0)
            {
                AppLog.warn("No Wi-Fi available. Guessing a name of wlan0");
                interfaceSet.add("wlan0");
            }
            else
            {
                AppLog.debug("No Wi-Fi available. Passing all unavailable Wi-Fi interfaces.");

                return backupInterfaces;
            }
        }
        else
        {
            // The cellular case works the same way and guesses rmnet_data0 when there is nothing
            // to fall back on.
            if (backupInterfaces.size() == 0)
            {
                AppLog.warn("No cellular available. Guessing a name of rmnet_data0");
                interfaceSet.add("rmnet_data0");
            }
            else
            {
                AppLog.debug("No Cellular available. Passing all unavailable cellular interfaces.");

                return backupInterfaces;
            }
        }

        // Reached only when a guessed name was added.
        return interfaceSet;
    }

    /** Restarts the stats timer and moves to CONNECTING */
    private synchronized void startStatsTimer()
    {
        // Any previous timer is cancelled, so only one StatsTask polls at a time.
        if (statsTimer != null)
        {
            statsTimer.cancel();
            statsTimer.purge();
            statsTimer = null;
        }

        statsTimer = new Timer();
        // First poll after 1 s, then every 1 s until resetToIdle cancels the timer.
        statsTimer.schedule(new StatsTask(), 1000, 1000);
        // CONNECTING is entered here, not in handleEvent.
        setConnectionState(ConnectionState.CONNECTING);
    }

    /**
     * Remote disconnect which dropped us to IDLE and cleared the answering flag
     */
    private void handleRemoteDisconnect()
    {
        // Clears the answered caller on the main thread.
        answeredCall(null);

        // answering is cleared before canReconnect runs, so an answered call that drops here may
        // still be retried. handleConnectionError clears it only after deciding.
        answering = false;

        // canReconnect is false while the state is still CONNECTED or CONNECTING, so a disconnect
        // straight from those states goes to IDLE. After DISCONNECTING it may retry.
        if (canReconnect())
        {
            scheduleReconnect();
            setConnectionState(ConnectionState.RECONNECTING);
        }
        else
        {
            resetToIdle();
        }
    }

    /**
     * Shared by errors, failed remote disconnects and network loss. It either retries in 5 s or
     * goes to IDLE, then clears the answered caller.
     */
    private void handleConnectionError()
    {
        // Having no network overrides the error, and that makes canReconnect false, so the call
        // goes to IDLE.
        if (!app.getNetworkMonitor().isNetworkAvailable())
        {
            connectionError = ConnectionError.ERROR_NETWORK_UNAVAILABLE;
        }

        // answering is still set at this point, so an error during an answered call never
        // schedules a retry.
        if (canReconnect())
        {
            setConnectionState(ConnectionState.RECONNECTING);
            scheduleReconnect();
        }
        else
        {
            resetToIdle();
        }

        // The answered caller is cleared whichever branch ran.
        answeredCall(null);
        answering = false;
    }

    /**
     * When we're ready to go to idle and start new ones
     */
    private synchronized void resetToIdle()
    {
        // Stats polling stops here, so no statsUpdate follows the move to IDLE.
        if (statsTimer != null)
        {
            statsTimer.cancel();
            statsTimer = null;
        }

        // Reaching IDLE makes the forced idle from userDisconnect unnecessary.
        if (forceIdleTask != null)
        {
            // Cancel - we succeeded
            forceIdleTask.cancel();
            forceIdleTask = null;
        }

        // Starts the 2 s window in which scheduleConnect delays new connects.
        lastDisconnectTime = System.currentTimeMillis();
        setConnectionState(ConnectionState.IDLE);
    }

    private void scheduleReconnect()
    {
        // Replaces any pending retry, so only the latest one fires.
        if (reconnectTimer != null)
        {
            reconnectTimer.cancel();
            reconnectTimer.purge();
            reconnectTimer = null;
        }

        reconnectTimer = new Timer();
        // The task fires once after 5 s and checks canReconnect again before reconnecting.
        reconnectTimer.schedule(new ReconnectTask(), 5000L);
    }

    /**
     * When the user presses call for connection
     */
    private synchronized void startDialing()
    {
        // Cleared first so the connect scheduled after this is not suppressed.
        userDisconnected = false;

        handleEvent(CallEvent.USER_DIAL);

        // Cancels a forced idle left over from a recent userDisconnect, so it cannot reset this
        // new call to IDLE 5 s after the disconnect.
        if (forceIdleTask != null)
        {
            // Double-click?
            forceIdleTask.cancel();
            forceIdleTask = null;
        }
    }

    /**
     * Answers the ringing SIP call. It resets the counters and call clock like prepareConnection,
     * receives audio only when monitor override is allowed, and always returns true.
     */
    public synchronized boolean answerCall()
    {
        answering = true;
        // Answered calls have no contact, so the music fallback in handleEvent cannot apply.
        activeContact = null;

        callStartTime = new Date();
        lastTotalBytes = 0;
        accumulatedBytes = 0;

        // isSendOnly is true only with settings present and override off. With no settings the
        // call is answered with receive enabled.
        api.answer(!isSendOnly());
        return true;
    }

    /**
     * Entry point for a user's call. It does nothing without account settings. A selected SIP
     * contact takes priority over a selected host endpoint, and with neither a toast is shown.
     */
    public synchronized void connect()
    {
        // Session history counters restart for each call.
        app.getSessionHistory().setDataSentRecv(0);
        app.getSessionHistory().setPreviousSessionLength(0L);
        // Fresh maps, so GPIO states from an earlier call are not reported.
        gpioInputStates = new HashMap<>();
        gpioOutputStates = new HashMap<>();
        if (app.getAccountSettings() != null)
        {
            if (app.getSelectedContactInfo() != null)
            {
                // Monitor override decides whether the call also receives audio.
                connectToSipContact(app.getSelectedContactInfo(), app.getAccountSettings().isAllowMonitorOverride());
            }
            else if (app.getSelectedHost() != null && app.getSelectedContactId() != null)
            {
                // Both the host and an endpoint id must be selected for this path.
                connectToEndpoint(app.getSelectedHost(), app.getSelectedContactId(), app.getAccountSettings().isAllowMonitorOverride());
            }
            else
            {
                Toast.makeText(app, R.string.no_contact_selected, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Whole seconds since the call clock started, with the remainder dropped. For example, 125,900
     * ms gives 125, and with no call clock it gives 0.
     */
    public int getCallDurationSeconds()
    {
        // Doesn't rely on stats being enabled
        long duration = (callStartTime != null ?
                (System.currentTimeMillis() - callStartTime.getTime()) : 0);
        return (int) (duration / 1000);
    }

    @Override
    public void OnSetBitrate(int bitrate)
    {
        // Only logged; the bitrate field and listeners are left as they are.
        AppLog.debug("OnBitrateSet %d", bitrate);
    }

    /**
     * Reads the UI selection, not the active call. It uses the selected endpoint, or the default
     * one when no id is selected, and is false when no host is selected.
     */
    public boolean isEndpointRedundant()
    {
        IxdeTixContactEndPoint endPoint = null;

        final IxdeTixContact contact = app.getSelectedHost();
        final Integer id = app.getSelectedContactId();

        if (contact != null)
        {
            if (id == null)
            {
                endPoint = contact.getDefaultEndpoint();
            }
            else
            {
                endPoint = contact.getEndpoint(id);
            }
        }

        return endPoint != null && endPoint.getRedundantEnabled();
    }

    /**
     * A pin that has never been reported reads as low.
     */
    public boolean isGpioInputHigh(int i)
    {
        Boolean highLowInput = gpioInputStates.get(i);
        return highLowInput != null && highLowInput;
    }
    /**
     * Posted to the main looper, so answeredCaller is written and listeners are notified on the UI
     * thread whichever thread calls. An empty address is stored as null.
     */
    @Override
    public void answeredCall(final String address)
    {
        AppLog.debug("Answered call: " + address);
        Handler handler = new Handler (Looper.getMainLooper());
        handler.post( new Runnable()
        {
            public void run() {
                final String oldAnsweredAddress = answeredCaller;
                answeredCaller = (address == null || address.isEmpty()) ? null : address;
                listeners.firePropertyChange("answeredCallUpdate", oldAnsweredAddress, answeredCaller);
            }
        });
    }

    /**
     * A GPO that has never been set or reported reads as low.
     */
    public boolean isGpoOutputHigh(int i)
    {
        Boolean highLowOutput = gpioOutputStates.get(i);
        return highLowOutput != null && highLowOutput;
    }

    /**
     * Checks run in order: busy, current activity, live fragment, settings, answer mode,
     * whitelist, blacklist. The first failing check rejects the call, and a caller matching
     * neither list is accepted.
     */
    @Override
    public boolean canAcceptIncomingCall(String sipCallerId)
    {
        if (isBusy())
        {
            AppLog.debug("Rejecting incoming SIP call, currently busy.");
            return false;
        }

        // With no current activity the call is rejected.
        AppCompatActivity currentActivity = Application.getInstance().getCurrentActivity();

        // Don't answer Auto from eg a SIP Contacts page
        if (currentActivity == null)
        {
            AppLog.debug("Rejecting incoming SIP call, activity is null.");
            return false;
        }

        // Incoming calls are accepted only while the live audio screen is showing.
        if (!(currentActivity instanceof LiveAudioActivity))
        {
            AppLog.debug("Rejecting incoming SIP call, not in the LiveAudioActivity.");
            return false;
        }

        LiveAudioActivity activity = (LiveAudioActivity) currentActivity;

        // The live audio fragment must be the selected one in that activity.
        if (!activity.isLiveFragmentSelected())
        {
            AppLog.debug("Rejecting incoming SIP call, AudioControlFragment is not showing.");
            return false;
        }

        IxdeTixSettings settings = (app != null ? app.getAccountSettings() : null);

        if (settings == null)
        {
            AppLog.debug("Rejecting incoming SIP call, user settings are null.");
            return false;
        }

        // Only manual and automatic answer modes can take calls.
        if (settings.getAnswerMode() != AnswerMode.ANSWER_MODE_MANUAL &&
                settings.getAnswerMode() != AnswerMode.ANSWER_MODE_AUTO)
        {
            AppLog.debug("Rejecting incoming SIP call, answer mode must be automatic or manual.");
            return false;
        }

        // Whitelist and blacklist entries are regular expressions, one per line
        boolean whitelisted = false;
        String matchedWhitelistItem = "";
        // Each line is a regular expression that String.matches applies to the whole caller id.
        // For example, "1234.*" matches "12345" but not "012345".
        final String[] whitelistEntries = settings.getAnswerWhitelist().split("\n");

        // Stops at the first match; the matched entry is kept for the log line.
        for (int i = 0; i < whitelistEntries.length && !whitelisted; ++i)
        {
            matchedWhitelistItem = whitelistEntries[i];
            // A null caller id never matches any entry.
            whitelisted = (sipCallerId != null && sipCallerId.matches(whitelistEntries[i]));
        }

        if (whitelisted)
        {
            // We have a whitelist match, so accept the call
            AppLog.info("Accepting call, matching whitelist item: " + matchedWhitelistItem);
            return true;
        }

        boolean blacklisted = false;
        String matchedBlacklistItem = "";
        // Blacklist entries are checked only when no whitelist entry matched.
        final String[] blacklistEntries = settings.getAnswerBlacklist().split("\n");

        for (int i = 0; i < blacklistEntries.length && !blacklisted; ++i)
        {
            matchedBlacklistItem = blacklistEntries[i];
            blacklisted = (sipCallerId != null && sipCallerId.matches(blacklistEntries[i]));
        }

        // The whitelist wins, so an id in both lists is accepted.
        if (blacklisted)
        {
            // Whitelist accept failed, blacklist match, so reject
            AppLog.debug("Rejecting incoming SIP call, matched black list item: " + matchedBlacklistItem);
            return false;
        }

        // Reached when the caller matches neither list.
        AppLog.info("Accepting incoming call. All checks passed.");

        return true;
    }

    /**
     * Grab the parameters necessary for starting an engine
     */
    @Override
    public AndroidTormemexSIPConfiguration getSIPConfigurationParameters()
    {
        // Without settings, a configuration with only default fields is returned.
        AndroidTormemexSIPConfiguration result = new AndroidTormemexSIPConfiguration();

        IxdeTixSettings settings = (app != null ? app.getAccountSettings() : null);
        if (settings != null)
        {
            // SIP is enabled to match the account's answer-only setting.
            result.setSipEnabled(settings.isAnswerOnly());
            SipConfiguration sipConfig = settings.getSipConfiguration();
            if (sipConfig != null)
            {
                SipAccount sipAccount = sipConfig.getAccount();
                // Account fields are copied only when the account and its enabled flag exist;
                // otherwise the account is sent as disabled.
                if (sipAccount != null && sipAccount.getAccountEnabled() != null)
                {
                    result.setAccountEnabled(sipAccount.getAccountEnabled());
                    result.setIdURI(sipAccount.getEffectiveUri());
                    result.setUser(sipAccount.getUser());
                    result.setRegistrarURI(sipAccount.getRegistrarUri());
                    result.setRegistrationTimeout(sipAccount.getRegistrationTimeoutMS());
                    SipAuthCredentials authCreds = null;
                    // Only the first credential entry is used.
                    if (!sipAccount.getAuthCreds().isEmpty())
                    {
                        authCreds = sipAccount.getAuthCreds().get(0);
                    }
                    if (authCreds != null)
                    {
                        result.setAccountAuthScheme(authCreds.getScheme());
                        result.setAccountAuthRealm(authCreds.getRealm());
                        result.setAccountAuthUsername(authCreds.getUsername());
                        result.setAccountAuthDataType(authCreds.getDataType());
                        result.setAccountAuthData(authCreds.getDecryptedData());
                    }

                    SipProxy proxy = null;
                    // Only the first account proxy is used.
                    if (sipAccount.getProxies() != null && !sipAccount.getProxies().isEmpty())
                    {
                        proxy = sipAccount.getProxies().get(0);
                    }
                    if (proxy != null)
                    {
                        result.setAccountProxyURI(proxy.getProxyUri());
                    }
                } else
                {
                    // Disable
                    result.setAccountEnabled(false);
                }

                // STUN servers are sent as host, or host:port for any port other than 3478.
                result.setStunEnabled(sipConfig.getStunEnabled());
                if (!sipConfig.getStunServers().isEmpty())
                {
                    // Needs to be a list of url with port attached unless it is the default 3478
                    ArrayList<String> stunServers = new ArrayList<>();
                    for (StunServer stunServer : sipConfig.getStunServers())
                    {
                        String stunUrl = stunServer.getHost();
                        final Integer stunPort = stunServer.getPort();

                        // For example, port 3478 gives the host alone, and port 5349 gives
                        // host:5349.
                        if (stunPort.intValue() != 3478)
                        {
                            stunUrl = stunUrl + ":" + stunPort.toString();
                        }
                        stunServers.add(stunUrl);
                    }
                    result.setStunServers(stunServers);
                }

                result.setOutboundProxyEnabled(sipConfig.getOutboundProxyEnabled());
                SipProxy proxy = null;
                // Only the first outbound proxy and the first proxy credential entry are used.
                if (!sipConfig.getOutboundProxies().isEmpty())
                {
                    proxy = sipConfig.getOutboundProxies().get(0);
                }
                if (proxy != null)
                {
                    result.setOutboundProxyURI(proxy.getProxyUri());
                }
                SipAuthCredentials proxyAuthCreds = null;
                if (!sipConfig.getProxyAuthCreds().isEmpty())
                {
                    proxyAuthCreds = sipConfig.getProxyAuthCreds().get(0);
                }
                if (proxyAuthCreds != null)
                {
                    result.setOutboundProxyAuthScheme(proxyAuthCreds.getScheme());
                    result.setOutboundProxyAuthRealm(proxyAuthCreds.getRealm());
                    result.setOutboundProxyAuthUsername(proxyAuthCreds.getUsername());
                    result.setOutboundProxyAuthDataType(proxyAuthCreds.getDataType());
                    result.setOutboundProxyAuthData(proxyAuthCreds.getDecryptedData());
                }

                // IPv6, the session port and the audio port range are copied as stored.
                result.setIpv6Enabled(sipConfig.getIpv6Enabled());
                result.setSessionPort(sipConfig.getSessionPort());
                result.setAudioPortRangeStart(sipConfig.getAudioPortRangeStart());
                result.setAudioPortRangeEnd(sipConfig.getAudioPortRangeEnd());

                result.setIceEnabled(sipConfig.getIceEnabled());
                result.setOtherOptions(sipConfig.getOtherOptions());
                result.setTurnEnabled(sipConfig.getTurnEnabled());

                result.setTurnServer(sipConfig.getTurnServer());
                result.setTurnUserName(sipConfig.getTurnUserName());
                result.setTurnPassword(sipConfig.getTurnPassword());
                result.setPublicAddress(sipConfig.getPublicAddress());

                result.setCodecOrder(sipConfig.getCodecOrder());
            }

            // Package info supplies the version for the user agent string.
            PackageInfo pi = null;
            try
            {
                pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            // Builds a fixed product name followed by "(versionName_versionCode)", with "Unknown"
            // for each part when the lookup failed.
            result.setUserAgent("Acme Report-IT EE (" + ((pi != null ? pi.versionName : "Unknown") + "_" + (pi != null ? String.valueOf(pi.versionCode) : "Unknown")) + ")");

            // The clock rate follows the native sample rate, or 48000 when it reports none.
            Integer sampleRate = api.getSampleRate();
            long clockRate = (sampleRate != null ? sampleRate : 48000L);
            result.setClockRate(clockRate);
        }

        return result;
    }

    /**
     * Native error callback, mapped to RTP_ERROR.
     */
    @Override
    public final synchronized void handleCxnError()
    {
        AppLog.warn("Connection Error");
        handleEvent(CallEvent.RTP_ERROR);
    }

    /**
     * Maps native state codes: 0 disconnected, 1 connecting, 3 connected, 4 disconnecting, 5
     * error, 6 remote disconnect. Any other code, 2 included, is logged and ignored.
     */
    @Override
    public final synchronized void handleCxnStateUpdate(int state)
    {
        CallEvent evt = null;

        // Translate
        switch (state)
        {
            case 0:
                evt = CallEvent.RTP_DISCONNECTED;
                break;

            case 3:
                evt = CallEvent.RTP_CONNECTED;
                break;

            case 4:
                evt = CallEvent.RTP_DISCONNECTING;
                break;

            case 6:
                evt = CallEvent.RTP_REMOTE_DISCONNECT;
                break;

            case 5:
                evt = CallEvent.RTP_ERROR;
                break;

            case 1:
                evt = CallEvent.RTP_CONNECTING;
                break;

            default:
                AppLog.warn("Ignoring Unknown RTP State : %d", state);
                break;
        }

        // Only mapped codes reach handleEvent; none of them carries a reason code.
        if (evt != null)
        {
            handleEvent(evt);
        }
    }

    /**
     * Fires the old and new values, then stores the new one. Repeating the same value fires
     * nothing.
     */
    @Override
    public void handleLQUpdate(int qm)
    {
        AppLog.debug("LQUpdate : %d", qm);

        listeners.firePropertyChange("lqUpdate", linkQuality, qm);
        linkQuality = qm;
    }


    /** Will push out the new bitrate */
    public void stepBitrate(int step)
    {
        // Any step other than 1 steps down. For example, from 24.0 kb/s (index 2) a step of 1
        // gives 28.8 and a step of -1 gives 16.8.
        int index = BITRATE_STEPS.indexOf(bitrate);
        if (index == -1)
        {
            // A bitrate outside the table, or none at all, leaves everything as it is.
            return;
        }

        if (step == 1)
        {
            // At 64.0 kb/s a step up returns without renegotiating or broadcasting.
            if (index + 1 < BITRATE_STEPS.size())
            {
                bitrate = BITRATE_STEPS.get(index + 1);
            }
            else
            {
                return;
            }
        }
        else
        {
            // At 14.4 kb/s a step down returns the same way.
            if (index != 0)
            {
                bitrate = BITRATE_STEPS.get(index - 1);
            }
            else
            {
                return;
            }
        }

        // Pushes the value out via JNI
        applyBitrate(bitrate);

        // Notify the world
        listeners.firePropertyChange("bitrateUpdate", null, bitrate);
    }

    /**
     * The event carries only the old and new values, not the pin number, so listeners re-read pins
     * with isGpioInputHigh. The first report for a pin has a null old value and always fires.
     */
    @Override
    public final synchronized void onGPInChange(int gpiNumber, boolean newState)
    {
        Boolean oldState = gpioInputStates.get(gpiNumber);

        gpioInputStates.put(gpiNumber, newState);

        listeners.firePropertyChange("GPI_STATE_UPDATE", oldState, Boolean.valueOf(newState));
    }

    /**
     * Same rule for outputs, read back with isGpoOutputHigh.
     */
    @Override
    public final synchronized void onGPOutChange(int gpoNumber, boolean newState)
    {
        Boolean oldState = gpioOutputStates.get(gpoNumber);

        gpioOutputStates.put(gpoNumber, newState);

        listeners.firePropertyChange("GPO_STATE_UPDATE", oldState, Boolean.valueOf(newState));
    }

    /**
     * Native remote disconnect with no reason code, so handleEvent takes the generic failed path.
     */
    @Override
    public final synchronized void onRemoteDisconnect()
    {
        AppLog.warn("Remote Disconnect");
        handleEvent(CallEvent.RTP_REMOTE_DISCONNECT);
    }

    /**
     * Codes 1 and 2 are errors, while 3 and 4 go to remote disconnect with the code as info, where
     * 3 may retry in music and 4 is busy. Any other code is an error.
     */
    @Override
    public final synchronized void onSessionReject(int rejectionCode)
    {
        AppLog.warn("Session Rejected Reason: %d", rejectionCode);

        // Send calls through remote disconnect to reuse the existing handle logic
        switch (rejectionCode)
        {
            case 1:
                handleEvent(CallEvent.RTP_ERROR);
                return;
            case 2:
                handleEvent(CallEvent.RTP_ERROR);
                return;
            case 3:
            case 4:
                handleEvent(CallEvent.RTP_REMOTE_DISCONNECT, rejectionCode);
                return;
        }

        handleEvent(CallEvent.RTP_ERROR);
    }

    /**
     * The local map is updated before the native call, and the null old value means the event
     * always fires.
     */
    public synchronized void setGpo(int gpoNumber, boolean gpoValue)
    {
        gpioOutputStates.put(gpoNumber, gpoValue);
        TormemexCodecAPI api = TormemexCodecAPI.getApi();
        api.setGPO(gpoNumber, gpoValue);

        // This always applies as we've just picked it now
        listeners.firePropertyChange("GPO_STATE_UPDATE", null, Boolean.valueOf(gpoValue));
    }

    /**
     * Either network event asks the native stack to rebind, whatever the call state.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if ("networkConnectivityChanged".equals(event.getPropertyName()) ||
                "networkTypeUpdate".equals(event.getPropertyName()))
        {
            // Request the codec stack to adjust its bindings
            api.addressChanged();
        }
    }

    /**
     * True only when all of these hold: settings exist, auto reconnect is on, the state is neither
     * CONNECTED nor CONNECTING, the user has not disconnected, the network is available and no
     * call is being answered.
     */
    public boolean canReconnect()
    {
        // Only with auto reconnect enabled, when not connected and not ended by the user
        return app.getAccountSettings() != null && app.getAccountSettings().isAutoReconnect() &&
                !(connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.CONNECTING) &&
                !userDisconnected && connectionError != ConnectionError.ERROR_NETWORK_UNAVAILABLE &&
                !answering;
    }

    /**
     * Not synchronized. The value is stored before the broadcast, so listeners reading
     * getRegistrationStatus see the new status.
     */
    @Override
    public void registrationStateUpdate(SIPRegistrationStatus newStatus)
    {
        SIPRegistrationStatus oldStatus = registrationStatus;

        // Store
        registrationStatus = newStatus;

        // Broadcast
        listeners.firePropertyChange("sipStatusUpdate", oldStatus, newStatus);
    }

    /**
     * This remains a public access level call from nav flow requests
     */
    public synchronized void userDisconnect()
    {
        // Public entry for ending a call from navigation and from stopAll.
        AppLog.info("Entering userDisconnect()");

        // Set first so pending connects, retries and remote-disconnect handling see it.
        userDisconnected = true;

        // Starts the 2 s window that delays the next connect.
        lastDisconnectTime = System.currentTimeMillis();

        // Push the *DRIVER SIDE* disconnect.
        executor.execute(new IdleTask());

        // The native idle is queued above but runs later. The state changes now, so the UI reacts
        // at once.
        setConnectionState(ConnectionState.USER_DISCONNECTING);

        // Cancel any scheduled tasks (even if they aren't pending)
        if (delayedConnectTimer != null)
        {
            // A delayed connect still in its 2 s window is cancelled.
            delayedConnectTimer.cancel();
            delayedConnectTimer = null;
        }

        // A pending 5 s retry is cancelled as well.
        if (reconnectTimer != null)
        {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

        // The previous forced-idle task is cancelled before a new one replaces it.
        if (forceIdleTask != null)
        {
            AppLog.warn("Expecting previous force idle task to already be cancelled.");
            forceIdleTask.cancel();
        }

        // Runs on forceIdleTimer's thread 5 s later. If the native stack has not reported idle by
        // then, resetToIdle moves to IDLE anyway, and it in turn cancels stats polling.
        forceIdleTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // If the codec stack has not reported idle by now, force it
                if (getConnectionState() != ConnectionState.IDLE)
                {
                    AppLog.warn("IDLE State not achieved, forcing");
                    resetToIdle();
                }
            }
        };

        // Starts forcing 5 seconds after this disconnect attempt
        forceIdleTimer.schedule(forceIdleTask, 5000);
    }

    // Ringing
    @Override
    public void startRinging(int call, String callerIdHumanReadable)
    {
        // Accept from settings agreed to
        IxdeTixSettings settings = (app != null ? app.getAccountSettings() : null);
        // Without settings the call is declined. Automatic mode answers at once, and any other
        // mode rings until the user acts.
        if (settings == null)
        {
            AppLog.warn("Declining call, settings were null");
            declineCall();
        }
        else if (settings.getAnswerMode() == AnswerMode.ANSWER_MODE_AUTO)
        {
            answerCall();
        }
        else
        {
            ringing = true;
            ringingCaller = callerIdHumanReadable;
            // Fires false to true, so the event is never suppressed as unchanged.
            listeners.firePropertyChange("ringingUpdate", false, true);
        }
    }

    /**
     * Restarts the timer: the first update comes after 30 s, then every 30 s.
     */
    @Override
    public synchronized void startSIPUpdateTimer()
    {
        if (sipUpdateTimer != null)
        {
            sipUpdateTimer.cancel();
            sipUpdateTimer.purge();
            sipUpdateTimer = null;
        }

        sipUpdateTimer = new Timer();
        sipUpdateTimer.schedule(new SipUpdateTask(), 30000, 30000);
    }

    /**
     * Safe to call when not ringing: with ringingCaller already null the old and new values match
     * and nothing fires.
     */
    @Override
    public void stopRinging(int call)
    {
        // A noop when not ringing
        ringing = false;

        String oldCaller = ringingCaller;
        ringingCaller = null;
        listeners.firePropertyChange("ringingUpdate", oldCaller, null);
    }

    /**
     * Cancels and clears the timer; calling it with no timer does nothing.
     */
    @Override
    public synchronized void stopSIPUpdateTimer()
    {
        if (sipUpdateTimer != null)
        {
            sipUpdateTimer.cancel();
            sipUpdateTimer.purge();
            sipUpdateTimer = null;
        }
    }

    /**
     * Renegotiation runs on the executor, after any connect or idle work already queued.
     */
    private void applyBitrate(MusicBitrate bitrate)
    {
        executor.execute(new RenegotiateTask(bitrate.code));
    }

    /**
     * Done in background
     */
    private static class ConnectTask extends BackgroundTask<Void>
    {
        // Just assign down
        ConnectionParams connectionParams;

        /**
         * Keeps the parameters object passed in; later changes to the manager's field do not reach
         * this task.
         */
        public ConnectTask(ConnectionParams connectionParams)
        {
            this.connectionParams = connectionParams;
        }

        @Override
        public void doInBackground()
        {
            // Settings are checked again here because the task may run after a delay or after
            // logout.
            IxdeTixSettings settings = Application.getInstance().getAccountSettings();

            if (settings == null)
            {
                AppLog.warn("Connection attempt made with no current settings");
                return;
            }

            // Interfaces are logged before each connect attempt as a diagnostic.
            CallConnectionManager.logNetworkInterfaces();

            List<Integer> gpioButtons= new ArrayList();
            // Only enabled relay buttons contribute their GPIO numbers, converted to an int array
            // for the native call.
            List<GpioButton> buttonList = settings.getRelayConfigurations();

            for(GpioButton button : buttonList)
            {
                if (button.isEnabled())
                {
                    gpioButtons.add(button.getRelayGpio());
                }
            }
            int[] gpioList = new int[gpioButtons.size()];
            for (int i=0; i < gpioList.length; i++)
            {
                gpioList[i] = gpioButtons.get(i);
            }
            // Subscriptions and the remote endpoint are set before setLiveMode, which starts the
            // connection attempt.
            TormemexCodecAPI.getApi().setGpoSubscriptions(gpioList);
            TormemexCodecAPI.getApi().setRemoteEndpoint(connectionParams);

            // On success or fail, we remain in CONNECTING until events fire off
            TormemexCodecAPI.getApi().setLiveMode();
        }
    }

    // Executed on a background thread
    private static class RenegotiateTask extends BackgroundTask<Void>
    {
        /**
         * Native bitrate code taken from MusicBitrate.code.
         */
        int bitrateCode;

        public RenegotiateTask(int bitrateCode)
        {
            super();
            this.bitrateCode = bitrateCode;
        }

        @Override
        public void doInBackground()
        {
            // Runs on the executor thread, never on the caller's.
            TormemexCodecAPI.getApi().renegotiate(bitrateCode);
        }
    }

    /**
     * Idles the native stack only when it is running, so a user disconnect before any connect
     * makes no native call.
     */
    private static class IdleTask extends BackgroundTask<Void>
    {
        @Override
        public void doInBackground()
        {
            if (TormemexCodecAPI.getApi().isRunning())
            {
                TormemexCodecAPI.getApi().setIdleMode();
            }
        }
    }

    /**
     * Polls the native counters once a second while connecting or connected, and broadcasts the
     * old and new stats.
     */
    private class StatsTask extends TimerTask
    {
        @Override
        public void run()
        {
            // For example, reads of 5000 then 0 then 300 give totals of 5000, 5000 and 5300,
            // because the 5000 is moved into accumulatedBytes when the counter restarts.
            int tmpTotalBytes = api.getTotalBytesTXRX();

            // A zero count means the counter restarted, so keep what was counted so far
            if (tmpTotalBytes == 0)
            {
                accumulatedBytes += lastTotalBytes;
            }

            lastTotalBytes = tmpTotalBytes;

            // The stats from the last poll become the previous value.
            previousStats = currentStats;

            // The new object carries return, send and redundant link quality from the native API
            // along with the byte total.
            ConnectionStats newStats = new ConnectionStats();
            newStats.setReturnLQ(api.getLocalLinkQuality());
            newStats.setTotalBytes(accumulatedBytes + lastTotalBytes);
            newStats.setSendLQ(api.getRemoteLinkQuality());
            newStats.setRedundantReturnLQ(api.getRedundantLocalLinkQuality());
            newStats.setRedundantSendLQ(api.getRedundantRemoteLinkQuality());
            currentStats = newStats;

            // Push out
            listeners.firePropertyChange("statsUpdate", previousStats, currentStats);
        }
    }

    /**
     * Static, so it reaches the manager through Application and asks canReconnect again when it
     * fires, 5 s after scheduling.
     */
    private static class ReconnectTask extends TimerTask
    {
        @Override
        public void run()
        {
            boolean allowed = Application.getInstance().getCallManager().canReconnect();

            if (allowed)
            {
                // Only the native reconnect is called; the state stays RECONNECTING until native
                // state callbacks change it.
                TormemexCodecAPI.getApi().reconnect();
            }
        }
    }

    /**
     * Declines the ringing call in the native stack without changing the state or the ringing flag
     * here.
     */
    public void declineCall()
    {
        api.decline();
    }

    //region Getters and Listeners

    public String getRingingCaller()
    {
        return ringingCaller;
    }

    public String getAnsweredCaller()
    {
        return answeredCaller;
    }

    public MusicBitrate getBitrate()
    {
        return bitrate;
    }

    public final ConnectionState getConnectionState()
    {
        return connectionState;
    }

    public ConnectionStats getCurrentStats()
    {
        return currentStats;
    }

    public ConnectionError getConnectionError()
    {
        return connectionError;
    }

    public ConnectionStats getPreviousStats()
    {
        return previousStats;
    }

    public SIPRegistrationStatus getRegistrationStatus()
    {
        return registrationStatus;
    }

    /**
     * USER_DISCONNECTING counts as not busy, so an incoming call can be accepted while a user
     * disconnect finishes.
     */
    public boolean isBusy()
    {
        return connectionState != ConnectionState.IDLE && connectionState != ConnectionState.USER_DISCONNECTING;
    }

    public boolean isConnected()
    {
        return connectionState == ConnectionState.CONNECTED;
    }

    public boolean isReconnecting()
    {
        return connectionState == ConnectionState.RECONNECTING;
    }

    /**
     * The bitrate can be renegotiated while connected, when the account allows it.
     */
    public boolean isRenegAvailable()
    {
        // Needs a CONNECTED call and an account that allows renegotiation.
        return isConnected() && app.getAccountSettings() != null && app.getAccountSettings().isCanRenegCxn();
    }

    /**
     * The name of the codec that a connect calls: the selected contact's, or null when none is
     * selected.
     */
    public String getCodecName()
    {
        // An empty selected contact name is returned as null.
        String name = app.getSelectedContactName();
        return name.isEmpty() ? null : name;
    }

    /**
     * Ends any call and stops the SIP registration updates, as the app shuts down.
     */
    public void stopAll()
    {
        // Ends any call first, then stops the periodic SIP updates.
        userDisconnect();
        stopSIPUpdateTimer();
    }

    public boolean isRinging()
    {
        return ringing;
    }

    @Override
    public boolean isSendOnly()
    {
        // True only when settings exist and monitor override is off; with no settings it is false.
        return (app.getAccountSettings() != null && !app.getAccountSettings().isAllowMonitorOverride());
    }

    public void removeListener(PropertyChangeListener listener)
    {
        listeners.removePropertyChangeListener(listener);
    }

    public void removeListener(String property, PropertyChangeListener listener)
    {
        listeners.removePropertyChangeListener(property, listener);
    }

    /**
     * Both registration calls pass straight to the native API.
     */
    public void renewRegistration()
    {
        api.renewRegistration();
    }

    public void cancelRegistration()
    {
        api.cancelRegistration();
    }

    /**
     * Listeners receive every property named on the listeners field; the overload below filters to
     * one property name.
     */
    public void addListener(PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(listener);
    }

    public void addListener(String property, PropertyChangeListener listener)
    {
        listeners.addPropertyChangeListener(property, listener);
    }
    //endregion

    private class SipUpdateTask extends TimerTask
    {
        /**
         * Runs every 30 s while the SIP update timer is active.
         */
        @Override
        public void run()
        {
            api.sendSipUpdate();
        }
    }
}
