/*
 * Bridges the app's call, recording and device state to a remote hub through an
 * IxdeTixEnterpriseClient, in both directions. The constructor builds the client from three pairs
 * of hub URLs and registers this object as both its data source and its listener. startClient
 * queues a polling loop on a single background thread; the loop reads the getter methods, pushes
 * only values that changed since the last push, and ends when stopClient clears the running flag.
 * Hub-side changes arrive through the listener methods, which write them into the Application's
 * call settings, account settings, credentials store, selected contact and recording manager.
 */
package app.ixdetix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.tormemex.hub.ixdetix.client.IxdeTixEnterpriseClient;
import com.tormemex.hub.ixdetix.client.IxdeTixEnterpriseClientDataSource;
import com.tormemex.hub.ixdetix.client.IxdeTixEnterpriseClientListener;
import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.jni.data.ConnectionStats;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.recording.RecordReportActivity;
import com.tormemex.reportit.recording.RecordingManager;

import app.config.BasicCodec;
import app.config.DeviceInfo;
import app.config.SortKey;
import app.config.IxdeTixContact;
import app.config.IxdeTixContactEndPoint;
import app.config.ViaMode;
import app.connection.CallConnectionManager;
import app.connection.MusicBitrate;
import app.ixdetix.service.HubUrls;

import permissions.PermissionUtils;

import sip.config.SipContact;

import logging.AppLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as both the data source the client reads device state from and the listener it reports hub
 * changes to, so the same Application singletons are read by the loop and written by the
 * callbacks.
 */
public class HubCallController implements IxdeTixEnterpriseClientDataSource, IxdeTixEnterpriseClientListener {

    private final Application application = Application.getInstance();
    private final TormemexCodecAPI codecApi = TormemexCodecAPI.getApi();
    private final CallConnectionManager callManager = application.getCallManager();
    private final RecordingManager recordingManager = application.getRecordingManager();
    private IxdeTixEnterpriseClient enterpriseClient;
    /**
     * The single thread means at most one loop runs at a time; a loop queued by a later
     * startClient waits until the previous loop has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean running = false;
    /**
     * These three fields hold the last values pushed to the hub and are read and written only
     * inside runClientLoop, on the executor thread.
     */
    private ConnectedStatus connectedStatus = ConnectedStatus.DISCONNECTED;
    private RecordingStatus recordingStatus = RecordingStatus.NOT_RECORDING;
    private boolean sendingAudio = false;
    private final DeviceInfo deviceInfo = new DeviceInfo(Application.getInstance());

    /**
     * If any hub URL fails to parse, enterpriseClient stays null, the error is logged, and
     * startClient later refuses to run.
     */
    public HubCallController(Integer loginId) {
        try {
            URI primaryControlUrl = new URI(HubUrls.getPrimaryControlUrl());
            URI primaryPpmUrl = new URI(HubUrls.getPrimaryPpmUrl());
            URI secondaryControlUrl = new URI(HubUrls.getSecondaryControlUrl());
            URI secondaryPpmUrl = new URI(HubUrls.getSecondaryPpmUrl());
            URI tertiaryControlUrl = new URI(HubUrls.getTertiaryControlUrl());
            URI tertiaryPpmUrl = new URI(HubUrls.getTertiaryPpmUrl());

            this.enterpriseClient = new IxdeTixEnterpriseClient(
                    deviceInfo.getUdid(),
                    loginId,
                    this,
                    this,
                    HubClientContainer.create(),
                    new HubClientLoggerProvider(),
                    primaryControlUrl,
                    primaryPpmUrl,
                    secondaryControlUrl,
                    secondaryPpmUrl,
                    tertiaryControlUrl,
                    tertiaryPpmUrl
            );

        } catch (URISyntaxException use) {
            AppLog.error(use, "Invalid hub URL in config file");
        }
    }

    /**
     * Returns without starting when the RECORD_AUDIO permission is missing, when the constructor
     * could not build the client, or when a loop is already marked running.
     */
    public void startClient() {
        if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            AppLog.info("Missing permission in IxdeTixClientStub.start(), exiting method.");
            return;
        }

        if (enterpriseClient == null) {
            AppLog.warn("Enterprise client not started successfully");
            return;
        }

        if (running) {
            AppLog.warn("Enterprise client already started");
            return;
        }

        // Set on the caller's thread before the loop is queued, so a second call returns early.
        // The field is volatile, so the loop thread sees a later stopClient.
        this.running = true;
        // The loop starts the client itself on the executor thread, so start, every push and stop
        // all happen on that one thread.
        executor.execute(this::runClientLoop);
    }

    /**
     * Each pass sleeps about 20 ms, so with the counter reaching 5 the hub sees state roughly
     * every 100 ms plus the time the reads take. Every push is guarded by a comparison with the
     * last value sent, so an unchanged value is not resent.
     */
    private void runClientLoop() {
        enterpriseClient.start();

        int c = 0;
        byte codecSend = 0;
        byte codecReceive = 0;
        byte codecSendOld = 0;
        byte codecReceiveOld = 0;

        // Starting at -1 matches what getEeSlot returns for no selection, so nothing is sent until
        // a contact is selected; the byte and boolean baselines of 0 and false likewise suppress
        // an initial push of zero or false values.
        int contactIdOld = -1;
        byte returnQualityOld = 0, sendQualityOld = 0, redundantReturnQualityOld = 0, redundantSendQualityOld = 0;
        boolean amMutedOld = false, ptMutedOld = false, subsBypassOld = false;
        String contactLabelOld = "";

        int bitrate = 0;
        int bitrateOld = bitrate;
        byte volumeOut, volumeIn;
        byte volumeOutOld = 0, volumeInOld = 0;

        ConnectedStatus isConnected;

        // Only stopClient ends the loop; after it returns the client is stopped on this same
        // thread.
        while (running) {
            c++;
            try {
                // Keeps the highest level seen since the last push, so short peaks between pushes
                // are not lost. Example: send levels 10, 40, 25, 30, 15 over five passes give
                // codecSend 40, which is sent on the fifth pass.
                codecSend = (byte) Math.max(getPpmLeft(), codecSend);
                codecReceive = (byte) Math.max(getPpmRight(), codecReceive);

                // codec levels are peaked every pass, the state is pushed to the hub every fifth pass
                if (c >= 5) {
                    c = 0;
                    // A changed peak is pushed together with its partner channel, and both
                    // baselines move to the pushed values.
                    if (codecSendOld != codecSend || codecReceiveOld != codecReceive) {
                        enterpriseClient.sendPpmLevels(codecSend, codecReceive);
                        codecSendOld = codecSend;
                        codecReceiveOld = codecReceive;
                    }

                    //check volume levels
                    volumeOut = getOutputLevel();
                    if (volumeOutOld != volumeOut) {
                        enterpriseClient.sendOutputLevel(volumeOut);
                        volumeOutOld = volumeOut;
                    }

                    volumeIn = getInputLevel();
                    if (volumeInOld != volumeIn) {
                        enterpriseClient.sendInputLevel(volumeIn);
                        volumeInOld = volumeIn;
                    }

                    //check if connection status changed
                    isConnected = getConnectionStatus();
                    // The field keeps the status last pushed; with its DISCONNECTED start, a
                    // client that begins disconnected sends nothing until the status moves.
                    if (connectedStatus != isConnected) {
                        connectedStatus = isConnected;
                        enterpriseClient.sendDeviceStatus(connectedStatus);
                    }

                    //check if we're recording locally
                    RecordingStatus isRecording = getRecordingStatus();
                    if (recordingStatus != isRecording) {
                        recordingStatus = isRecording;
                        enterpriseClient.sendRecordingStatus(recordingStatus);
                    }

                    boolean sendAudio = getOnline();
                    if (sendingAudio != sendAudio) {
                        sendingAudio = sendAudio;
                        enterpriseClient.sendOnline(sendAudio);
                    }

                    boolean amMuted = getHold();
                    if (amMutedOld != amMuted) {
                        enterpriseClient.sendHold(amMuted);
                        amMutedOld = amMuted;
                    }

                    boolean ptMuted = getMuted();
                    if (ptMutedOld != ptMuted) {
                        enterpriseClient.sendMute(ptMuted);
                        ptMutedOld = ptMuted;
                    }

                    boolean subsBypass = getEchoCancel();
                    if (subsBypassOld != subsBypass) {
                        enterpriseClient.sendEchoCancel(subsBypass);
                        subsBypassOld = subsBypass;
                    }

                    //check if selected contact changed
                    int contactId = getEeSlot();
                    // Name and address are read only when the slot id changes, so a rename of the
                    // same contact is not pushed; the address is kept because it gates the
                    // redundant stats below.
                    if (contactIdOld != contactId) {
                        String contactName = getEeName();
                        contactLabelOld = getEeAddress();

                        enterpriseClient.sendEeInfo(contactId, contactName, contactLabelOld);
                        contactIdOld = contactId;
                    }

                    //make sure we are connected
                    if (isConnected == ConnectedStatus.CONNECTED) {

                        // Quality, battery and session values are read only while connected; their
                        // baselines survive a disconnect, so after reconnecting a value is pushed
                        // only if it differs from the last one sent.
                        byte returnQuality = getSignalLevel();
                        if (returnQualityOld != returnQuality) {
                            enterpriseClient.sendSignalLevel(returnQuality);
                            returnQualityOld = returnQuality;
                        }
                        byte sendQuality = getBatteryLevel();
                        if (sendQualityOld != sendQuality) {
                            enterpriseClient.sendBatteryLevel(sendQuality);
                            sendQualityOld = sendQuality;
                        }
                        bitrate = getSessionId();
                        if (bitrateOld != bitrate) {
                            enterpriseClient.sendSessionId(bitrate);
                            bitrateOld = bitrate;
                        }

                        // redundant link stats, only when a contact label is set
                        if (!contactLabelOld.equals("")) {
                            // Gated on the address stored at the last contact change, not on a
                            // fresh read, so these stats follow the contact that was last reported
                            // to the hub.
                            byte redundantReturnQuality = getVolume();
                            if (redundantReturnQualityOld != redundantReturnQuality) {
                                enterpriseClient.sendVolume(redundantReturnQuality);
                                redundantReturnQualityOld = redundantReturnQuality;
                            }
                            byte redundantSendQuality = getGain();
                            if (redundantSendQualityOld != redundantSendQuality) {
                                enterpriseClient.sendGain(redundantSendQuality);
                                redundantSendQualityOld = redundantSendQuality;
                            }
                        }
                    }

                    // Resetting the peaks after each push starts a new five-pass window; without
                    // it the maximum would only ever grow.
                    codecSend = 0;
                    codecReceive = 0;
                }

                // An interrupt during the sleep is logged and the loop carries on, so interrupting
                // the thread does not stop the client.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                AppLog.debug(e, "Interrupted");
            }
        }
        enterpriseClient.stop();
    }

    /**
     * Only clears the flag; the loop sees it on its next check, finishes the current pass, and
     * then stops the client, so the client is still running when this returns.
     */
    public void stopClient() {
        this.running = false;
    }

    /**
     * IDLE is split by the error value: IDLE with NO_ERROR gives DISCONNECTED, IDLE with any other
     * error gives ERROR. Dialing by the user counts as CONNECTING, and both disconnect states give
     * DISCONNECTING.
     */
    private static ConnectedStatus toConnectedStatus(CallConnectionManager.ConnectionState state, CallConnectionManager.ConnectionError error) {
        switch (state){
            case CONNECTED:
                return ConnectedStatus.CONNECTED;
            case IDLE:
                if (error != CallConnectionManager.ConnectionError.NO_ERROR)
                    return ConnectedStatus.ERROR;
                else
                    return ConnectedStatus.DISCONNECTED;
            case USER_DIALING:
            case CONNECTING:
                return ConnectedStatus.CONNECTING;
            case RECONNECTING:
                return ConnectedStatus.RECONNECTING;
            case USER_DISCONNECTING:
            case DISCONNECTING:
                return ConnectedStatus.DISCONNECTING;
            default:
                return ConnectedStatus.DISCONNECTED;
        }
    }

    // ****************** DataSource calls ***************************

    @Override
    public ConnectedStatus getConnectionStatus() {
        // State and error are read in two separate calls, so they can come from different moments
        // of a changing connection.
        return toConnectedStatus(callManager.getConnectionState(), callManager.getConnectionError());
    }

    @Override
    public RecordingStatus getRecordingStatus() {
        // Reports the recording manager's state, so a recording started locally or through
        // onRecordingStatusChanged is pushed on the next loop pass.
        return recordingManager.isRecording() ? RecordingStatus.RECORDING : RecordingStatus.NOT_RECORDING;
    }

    @Override
    public boolean getOnline() {
        return application.getCredentialsStore().isSendingAudio();
    }

    @Override
    public boolean getMuted() {
        return (application.getCallSettings().isSendMuted());
    }

    @Override
    public boolean getHold() {
        // Missing account settings give false, so hold is reported as off rather than throwing.
        return (application.getAccountSettings() != null && application.getAccountSettings().isReturnMuted());
    }

    @Override
    public boolean getEchoCancel() {
        return (application.getCallSettings().isSubsBypassed());
    }

    @Override
    public String getEeName() {
        return application.getSelectedContactName();
    }

    @Override
    public String getEeAddress() {
        return application.getSelectedContactLabel();
    }

    @Override
    public int getEeSlot() {
        // No selected contact maps to -1, the same value the loop's baseline starts with.
        return (application.getSelectedContactId() == null) ? -1 : application.getSelectedContactId();
    }

    @Override
    public byte getInputLevel() {
        // Integer.byteValue keeps only the low eight bits, so a value above 127 arrives as a
        // negative byte; 200, for example, becomes -56. The same narrowing applies to every byte
        // getter below.
        return Integer.valueOf(application.getCallSettings().getMicMixValue()).byteValue();
    }

    @Override
    public byte getOutputLevel() {
        return Integer.valueOf(application.getCallSettings().getReturnMixValue()).byteValue();
    }

    @Override
    public byte getPpmRight() {
        // The loop peaks this value with Math.max before sending, so it is not sent as read each
        // pass.
        return Integer.valueOf(codecApi.getReceiveAvgPercentage()).byteValue();
    }

    @Override
    public byte getPpmLeft() {
        return Integer.valueOf(codecApi.getSendAvgPercentage()).byteValue();
    }

    @Override
    public byte getSignalLevel() {
        ConnectionStats stats = application.getCallManager().getCurrentStats();
        // Without current stats -1 is returned, which differs from the loop's 0 baseline and is
        // therefore pushed once while connected.
        return stats == null ? -1 : Integer.valueOf(stats.getReturnLQ()).byteValue();
    }

    @Override
    public byte getBatteryLevel() {
        ConnectionStats stats = application.getCallManager().getCurrentStats();
        return stats == null ? -1 : Integer.valueOf(stats.getSendLQ()).byteValue();
    }

    @Override
    public byte getVolume() {
        ConnectionStats stats = application.getCallManager().getCurrentStats();
        return stats == null ? -1 : Integer.valueOf(stats.getRedundantReturnLQ()).byteValue();
    }

    @Override
    public byte getGain() {
        ConnectionStats stats = application.getCallManager().getCurrentStats();
        return stats == null ? -1 : Integer.valueOf(stats.getRedundantSendLQ()).byteValue();
    }

    @Override
    public int getSessionId() {
        MusicBitrate bitrate = application.getCallManager().getBitrate();
        // Returns 0 when no bitrate is set, equal to the loop's baseline, so that case is not
        // pushed at first.
        return bitrate == null ? 0 : bitrate.getBitrate();
    }

    @Override
    public String getName() {
        return deviceInfo.getSystemName();
    }

    @Override
    public String getSerialNumber() {
        // Returns the device type from DeviceInfo, not a separate serial value.
        return deviceInfo.getDeviceType();
    }

    @Override
    public String getHardwareVersion() {
        return deviceInfo.getDeviceModel();
    }

    @Override
    public String getFirmwareVersion() {
        return deviceInfo.getSystemVersion();
    }

    @Override
    public String getLabel() {
        PackageInfo pInfo;
        try {
            String packageName = Application.getInstance().getPackageName();

            // Flag 0 asks only for basic package info, which includes versionName.
            pInfo = Application.getInstance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            AppLog.warn("Unable to find package info");
            pInfo = null;
        }
        // When the package cannot be found the fixed fallback string is returned instead of a
        // version name.
        return pInfo == null ? "3.6.0" : pInfo.versionName;
    }

    // ******************   Listener calls **********************

    @Override
    public void onConnectedStatusChanged(ConnectedStatus status) {
        // Captured once, so both branches decide on the activity that was current when the
        // callback arrived.
        AppCompatActivity currentActivity = application.getCurrentActivity();
        switch (status) {
            case CONNECTED:
            case CONNECTING:
            case RECONNECTING:
                // Any connected or in-progress status from the hub makes the local call manager
                // connect, then brings LiveAudioActivity forward unless it is already the current
                // activity.
                callManager.connect();
                if (currentActivity != null && currentActivity.getClass().equals(LiveAudioActivity.class)) {
                } else {
                    Intent intent = new Intent(application, LiveAudioActivity.class);
                    // NEW_TASK is needed because the activity is started from the Application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
                break;
            case ERROR:
            case DISCONNECTED:
            case DISCONNECTING:
            case REMOTE_DISCONNECT:
                // Any ending status disconnects the local call and stops recording; the flag
                // passed to requestStop is true only when the current activity is
                // LiveAudioActivity or RecordReportActivity, and false when there is no current
                // activity.
                callManager.userDisconnect();
                boolean shouldUploadRecordings = ((currentActivity != null) &&
                        (currentActivity.getClass().equals(LiveAudioActivity.class) || currentActivity.getClass().equals(RecordReportActivity.class)));
                application.getRecordingManager().requestStop(shouldUploadRecordings);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordingStatusChanged(RecordingStatus currentlyRecording) {
        // Drives the local recorder from the hub; the loop's next pass then reads the resulting
        // state back through getRecordingStatus.
        switch (currentlyRecording) {
            case RECORDING:
                recordingManager.requestStart();
                break;
            case NOT_RECORDING:
                // A stop requested by the hub always passes false, unlike the disconnect path,
                // which may pass true.
                recordingManager.requestStop(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onContactChanged(IxdeTixAddress hubContact) {
        // A null hub contact leaves the current selection unchanged; any non-null contact always
        // produces a key.
        SortKey key = null;
        if (hubContact != null) {
            // The string "SIP" in the password field selects the SIP path, which keeps only the
            // host as the SIP URI and the proxy host.
            if ("SIP".equals(hubContact.getPassword())) {
                SipContact sip = new SipContact();
                sip.setSipUri(hubContact.getHost());
                sip.setProxyHost(hubContact.getProxyHost());
                key = new SortKey(sip);
            } else {
                // The contact is keyed by the hub's device index, and the codec platform is parsed
                // from the display name.
                IxdeTixContact clientContact = new IxdeTixContact(hubContact.getDeviceIndex());
                BasicCodec codec = new BasicCodec();
                codec.setPlatform(BasicCodec.CodecPlatform.fromString(hubContact.getDisplayName()));
                // For codec platforms the host goes on the codec too; the endpoint's codec address,
                // which the Live page's lookup and the connection read, is the host for every platform.
                boolean isCodecEndpoint = codec.isPrimaryCodecPlatform() || codec.isSecondaryCodecPlatform();
                codec.setHost(isCodecEndpoint ? hubContact.getHost() : "");
                clientContact.setCodec(codec);
                clientContact.setCodecEndpoint(isCodecEndpoint);

                IxdeTixContactEndPoint endPoint = new IxdeTixContactEndPoint();
                // A missing IP port becomes -1 on the endpoint.
                endPoint.setTcpSessionPort(hubContact.getIpPort() != null ? hubContact.getIpPort() : -1);
                endPoint.setId(hubContact.getPhoneId());
                endPoint.setProxyHost(hubContact.getProxyHost());
                endPoint.setCodecAddress(hubContact.getHost());
                // The hub's channel index is the endpoint's channel (-1 for none in both).
                endPoint.setChannelMask(hubContact.getChannelIndex());
                // The hub names no profile: 0, as the call gives contacts that use none.
                endPoint.setProfileNumber(0);
                endPoint.setUnitId(hubContact.getUnitId());
                endPoint.setCallerId(hubContact.getCallerId());
                endPoint.setRedundantEnabled(hubContact.getEnabled());
                endPoint.setVideoPort(hubContact.getVideoPort());
                endPoint.setUdpAudioPort(hubContact.getAudioPort());
                // Both via modes are looked up by name, the primary from the transport field and
                // the redundant one from the server address field.
                endPoint.setVia(ViaMode.fromName(hubContact.getTransport()));
                endPoint.setLocalPort(hubContact.getLocalPort());
                endPoint.setProxyPort(hubContact.getProxyPort());
                endPoint.setRedundantVia(ViaMode.fromName(hubContact.getServerAddress()));
                endPoint.setWeight(0);
                clientContact.setDefaultEndpoint(endPoint);

                // The key pairs the contact with the endpoint's phone id, so the same contact with
                // a different phone id is a different selection.
                key = new SortKey(clientContact, endPoint.getId());
            }
        }
        if (key != null) {
            application.setSelectedContact(key);
        }
    }

    @Override
    public void onMutedChanged(Boolean value) {
        // The loop reads this setting back through getMuted and, if it changed, pushes it to the
        // hub on its next pass.
        application.getCallSettings().setSendMute(value);
    }

    @Override
    public void onHoldChanged(Boolean value) {
        // Unlike getHold, this does not check for missing account settings.
        application.getAccountSettings().setReturnMuted(value);
    }

    @Override
    public void onEchoCancelChanged(Boolean value) {
        application.getCallSettings().setSubsBypassed(value);
    }

    @Override
    public void onOnlineChanged(Boolean value) {
        // The second argument is fixed to true for hub-driven changes; getOnline reads the same
        // store, so the loop reports the new value back.
        application.getCredentialsStore().setSendingAudio(value, true);
    }

    @Override
    public void onOutputLevelChanged(Byte value) {
        // Both level callbacks pass false as the second argument. The loop reports levels from the
        // return and mic mix values, not from these gain percentages.
        application.getCallSettings().setReceiveGainPercent(value, false);
    }

    @Override
    public void onInputLevelChanged(Byte value) {
        application.getCallSettings().setSendGainPercent(value, false);
    }
}
