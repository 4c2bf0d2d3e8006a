package codec;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.jni.data.AndroidTormemexSIPConfiguration;
import com.tormemex.jni.data.ConnectionParams;
import com.tormemex.jni.data.SIPRegistrationStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import host.ShadowDetachableParcelFileDescriptor;

/**
 * Stand-in for the native codec library (libnative-audio-jni with libMusicShared, libOpus and
 * libc++_shared): the phone's audio engine and the codec link, a device and engine that is not
 * rebuilt. Robolectric answers TormemexCodecAPI's native methods from here.
 * <p>
 * Like the native engine, it works on its own thread and reports through TormemexCodecAPI's static
 * callbacks: a connect reports connecting (1) then connected (3), then link quality every second;
 * going idle reports disconnecting (4) and disconnected (0); a link that drops reports
 * disconnecting, then the remote disconnect or the error; a refused session reports the reject
 * reason; renegotiation reports the new bitrate; a SIP configuration change reports a registration
 * status; relays echo back. Its audio is a 1 kHz tone at -20 dBFS: the send, receive and playback
 * levels are that tone through the gains and mutes set, a recording writes it as 16-bit mono WAV to
 * the descriptor it is given, and playback plays a WAV file's length.
 * <p>
 * The far end is simulated: the {@code farEnd...} methods make it call in, hang up, reject calls or
 * change a relay, and {@link #linkFails()} drops the link, as a test asks.
 */
@Implements(TormemexCodecAPI.class)
public class ShadowTormemexCodecAPI {
    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 3;
    public static final int DISCONNECTING = 4;

    /** Connecting to connected, as a codec peer takes to answer. */
    static final long ANSWER_DELAY_MS = 100;
    static final float TONE_DB = -20f;
    static final float SILENCE_DB = -96f;
    private static final int[][] BITRATE_CODES = {
            {13, 14400}, {19, 16800}, {37, 24000}, {49, 28800}, {100, 33600}, {202, 64000}};

    private static ShadowTormemexCodecAPI last;

    private ScheduledExecutorService engine = newEngine();

    // Audio graph
    private volatile boolean graphRunning;
    private int sampleRate = 48000;
    private volatile float sendGain;
    private volatile float receiveGain;
    private volatile float playBackGain;
    private volatile boolean sendMute;
    private volatile boolean receiveMute;
    private final float[] audioMix = new float[3];
    private boolean crosstalkCancellation;

    // Link
    private ConnectionParams endpoint;
    private volatile int linkState = IDLE;
    private volatile boolean receiving;
    private volatile int bitrate;
    private long linkUpAt;
    private long bytesBefore;
    private int link;
    private ScheduledFuture<?> linkQualityReports;
    private int rejectReason;
    /** The stand-in's link loses nothing: its quality is full. */
    private static final int LINK_QUALITY = 100;
    private int[] gpoSubscriptions = new int[0];
    private final Map<Integer, Boolean> gpo = new ConcurrentHashMap<>();

    // Incoming calls and SIP
    private int nextCall = 1;
    private int ringingCall;
    private String ringingCaller;
    private SIPRegistrationStatus registration = status("REGISTRATION_STATE_IDLE");
    private volatile int registrations;

    // Recording
    private RandomAccessFile recording;
    private long recordingStartedAt;
    private long samplesWritten;
    private ScheduledFuture<?> recordingWrites;

    // Playback
    private RandomAccessFile playbackFile;
    private int playbackLengthMs;
    private boolean playing;
    private long playbackMark;
    private int playbackBaseMs;

    public ShadowTormemexCodecAPI() {
        last = this;
    }

    /** The stand-in behind TormemexCodecAPI.getApi(). */
    public static ShadowTormemexCodecAPI get() {
        return Shadow.extract(TormemexCodecAPI.getApi());
    }

    private static ScheduledExecutorService newEngine() {
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "codec-engine");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * A new run starts with a fresh engine, as a new process would (Robolectric keeps the API's
     * instance between tests; the host calls this as it starts a run).
     */
    public static void reset() {
        if (last != null) {
            last.engine.shutdownNow();
            last.closeRecording();
            last.stopPlayback();
            last.engine = newEngine();
            last.graphRunning = false;
            last.sendGain = last.receiveGain = last.playBackGain = 0;
            last.sendMute = last.receiveMute = false;
            last.endpoint = null;
            last.linkState = IDLE;
            last.link++;
            last.linkQualityReports = null;
            last.bitrate = 0;
            last.rejectReason = 0;
            last.gpo.clear();
            last.gpoSubscriptions = new int[0];
            last.ringingCaller = null;
            last.registration = status("REGISTRATION_STATE_IDLE");
            last.registrations = 0;
        }
        TormemexCodecAPI.mIsRunning = false;
    }

    private void post(Runnable r) {
        engine.execute(r);
    }

    private void postLater(long delayMs, Runnable r) {
        engine.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- audio graph

    @Implementation
    protected void init(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Implementation
    protected boolean startAudioGraph(int minimumBufferSize, int enqueuedBuffers, int audioOutputStream,
                                      int recordingPreset, boolean hasMicrophone) {
        graphRunning = true;
        return true;
    }

    @Implementation
    protected void stopAudioGraph() {
        graphRunning = false;
        post(this::finishRecording);
    }

    @Implementation
    protected void setAudioMix(int channel, float value) {
        audioMix[channel] = value;
    }

    @Implementation
    protected void setCrosstalkCancellation(boolean on) {
        crosstalkCancellation = on;
    }

    @Implementation
    protected void setSendMute(boolean muted) {
        sendMute = muted;
    }

    @Implementation
    protected void setReceiveMute(boolean muted) {
        receiveMute = muted;
    }

    @Implementation
    protected void setSendGain(float gain) {
        sendGain = gain;
    }

    @Implementation
    protected float getSendGain() {
        return sendGain;
    }

    @Implementation
    protected void setReceiveGain(float gain) {
        receiveGain = gain;
    }

    @Implementation
    protected float getReceiveGain() {
        return receiveGain;
    }

    @Implementation
    protected void setPlayBackGain(float gain) {
        playBackGain = gain;
    }

    @Implementation
    protected float getPlayBackGain() {
        return playBackGain;
    }

    private float sendDb() {
        return graphRunning && !sendMute ? Math.min(0f, TONE_DB + sendGain) : SILENCE_DB;
    }

    private float receiveDb() {
        return graphRunning && linkState == CONNECTED && receiving && !receiveMute
                ? Math.min(0f, TONE_DB + receiveGain) : SILENCE_DB;
    }

    private float playBackDb() {
        return graphRunning && playing && getPosition() < playbackLengthMs
                ? Math.min(0f, TONE_DB + playBackGain) : SILENCE_DB;
    }

    /** A sine's peak is 3 dB over its average power. */
    private static float peak(float db) {
        return db <= SILENCE_DB ? db : Math.min(0f, db + 3f);
    }

    @Implementation
    protected float getSendAvgPower() {
        return sendDb();
    }

    @Implementation
    protected float getSendPeakPower() {
        return peak(sendDb());
    }

    @Implementation
    protected float getReceiveAvgPower() {
        return receiveDb();
    }

    @Implementation
    protected float getReceivePeakPower() {
        return peak(receiveDb());
    }

    @Implementation
    protected float getPlayBackAvgPower() {
        return playBackDb();
    }

    @Implementation
    protected float getPlayBackPeakPower() {
        return peak(playBackDb());
    }

    // ---------------------------------------------------------------- the link

    @Implementation
    protected void setRemoteEndpoint(ConnectionParams params) {
        endpoint = params;
    }

    @Implementation
    protected void setSessionParameterEncoding(int encoding) {
        // The stand-in's session carries the same tone in either encoding.
    }

    @Implementation
    protected void setGpoSubscriptions(int[] gpos) {
        post(() -> gpoSubscriptions = gpos.clone());
    }

    @Implementation
    protected void setLiveMode() {
        post(() -> dial(endpoint != null && (endpoint.getDirection() & 2) != 0));
    }

    @Implementation
    protected void reconnect() {
        setLiveMode();
    }

    /**
     * The far end takes the session (and the link starts connecting) or refuses it, after
     * ANSWER_DELAY_MS; a refused session never reports connecting.
     */
    private void dial(boolean receive) {
        if (endpoint == null || endpoint.getHostName() == null || endpoint.getHostName().isEmpty()) {
            TormemexCodecAPI.cxnError();
            return;
        }
        int thisLink = ++link;
        if (rejectReason != 0) {
            int reason = rejectReason;
            postLater(ANSWER_DELAY_MS, () -> {
                if (link == thisLink) {
                    TormemexCodecAPI.onSessionReject(reason);
                }
            });
            return;
        }
        linkState = CONNECTING;
        TormemexCodecAPI.cxnStateUpdate(CONNECTING);
        postLater(ANSWER_DELAY_MS, () -> {
            if (link == thisLink) {
                linkUp(receive, bitrateOf(endpoint.getInitialBitrate()));
            }
        });
    }

    private void linkUp(boolean receive, int bps) {
        receiving = receive;
        bitrate = bps;
        bytesBefore = 0;
        linkUpAt = System.currentTimeMillis();
        linkState = CONNECTED;
        TormemexCodecAPI.cxnStateUpdate(CONNECTED);
        linkQualityReports = engine.scheduleAtFixedRate(() -> TormemexCodecAPI.lqUpdate(LINK_QUALITY),
                1000, 1000, TimeUnit.MILLISECONDS);
    }

    /** A MusicBitrate code gives its rate; anything else is taken as bits per second. */
    private static int bitrateOf(int codeOrBps) {
        for (int[] entry : BITRATE_CODES) {
            if (entry[0] == codeOrBps) {
                return entry[1];
            }
        }
        return codeOrBps > 0 ? codeOrBps : 64000;
    }

    private void dropLink() {
        link++;
        if (linkQualityReports != null) {
            linkQualityReports.cancel(false);
            linkQualityReports = null;
        }
        bytesBefore = 0;
        linkState = IDLE;
    }

    @Implementation
    protected void setIdleMode() {
        post(() -> {
            if (linkState != IDLE) {
                TormemexCodecAPI.cxnStateUpdate(DISCONNECTING);
            }
            dropLink();
            TormemexCodecAPI.cxnStateUpdate(IDLE);
        });
    }

    @Implementation
    protected void close() {
        setIdleMode();
    }

    @Implementation
    protected void addressChanged() {
    }

    @Implementation
    protected int getState() {
        return linkState;
    }

    @Implementation
    protected void renegotiate(int code) {
        post(() -> {
            if (linkState == CONNECTED) {
                bytesBefore = bytesSent();
                linkUpAt = System.currentTimeMillis();
                bitrate = bitrateOf(code);
                TormemexCodecAPI.setBitrate(bitrate);
            }
        });
    }

    private int bytesSent() {
        if (linkState != CONNECTED) {
            return 0;
        }
        return (int) (bytesBefore + (System.currentTimeMillis() - linkUpAt) * bitrate / 8000);
    }

    private int bytesReceived() {
        return receiving ? bytesSent() : 0;
    }

    @Implementation
    protected int getTotalBytesTX() {
        return bytesSent();
    }

    @Implementation
    protected int getTotalBytesRX() {
        return bytesReceived();
    }

    @Implementation
    protected int getTotalBytesTXRX() {
        return bytesSent() + bytesReceived();
    }

    @Implementation
    protected int getLocalLinkQuality() {
        return linkState == CONNECTED && receiving ? LINK_QUALITY : 0;
    }

    @Implementation
    protected int getRemoteLinkQuality() {
        return linkState == CONNECTED ? LINK_QUALITY : 0;
    }

    @Implementation
    protected int getRedundantLocalLinkQuality() {
        return endpoint != null && endpoint.isRedundant() ? getLocalLinkQuality() : 0;
    }

    @Implementation
    protected int getRedundantRemoteLinkQuality() {
        return endpoint != null && endpoint.isRedundant() ? getRemoteLinkQuality() : 0;
    }

    @Implementation
    protected int getJitterDelayMS() {
        return linkState == CONNECTED && endpoint != null ? endpoint.getJitterDepth() : 0;
    }

    /** The stand-in's statistics: bytes sent, bytes received and link quality. */
    private int fillStats(int[] stats) {
        int[] values = {getTotalBytesTX(), getTotalBytesRX(), getRemoteLinkQuality()};
        int n = Math.min(stats.length, values.length);
        System.arraycopy(values, 0, stats, 0, n);
        return n;
    }

    @Implementation
    protected int getOneMinStats(int[] stats) {
        return fillStats(stats);
    }

    @Implementation
    protected int getTenMinStats(int[] stats) {
        return fillStats(stats);
    }

    @Implementation
    protected int getTotalStats(int[] stats) {
        return fillStats(stats);
    }

    // ---------------------------------------------------------------- relays

    @Implementation
    protected void setGPO(int number, boolean state) {
        post(() -> {
            gpo.put(number, state);
            TormemexCodecAPI.onGPOutChange(number, state);
        });
    }

    @Implementation
    protected void subscribeForGPO(int number) {
    }

    @Implementation
    protected void unsubscribeForGPO(int number) {
    }

    @Implementation
    protected void subscribeForGPI(int number) {
    }

    @Implementation
    protected void unsubscribeForGPI(int number) {
    }

    // ---------------------------------------------------------------- incoming calls and SIP

    @Implementation
    protected void answer(boolean receive) {
        post(() -> {
            if (ringingCaller == null) {
                return;
            }
            String caller = ringingCaller;
            TormemexCodecAPI.stopRinging(ringingCall);
            ringingCaller = null;
            TormemexCodecAPI.answeredCall(caller);
            dropLink();
            linkState = CONNECTING;
            TormemexCodecAPI.cxnStateUpdate(CONNECTING);
            linkUp(receive, 64000);
        });
    }

    @Implementation
    protected void decline() {
        post(() -> {
            if (ringingCaller != null) {
                ringingCaller = null;
                TormemexCodecAPI.stopRinging(ringingCall);
            } else if (linkState == CONNECTING) {
                dropLink();
                TormemexCodecAPI.cxnStateUpdate(IDLE);
            }
        });
    }

    private static SIPRegistrationStatus status(String state) {
        return new SIPRegistrationStatus(state, null);
    }

    @Implementation
    protected void sipConfigurationChanged() {
        post(this::register);
    }

    @Implementation
    protected void renewRegistration() {
        post(this::register);
    }

    /** Registers when SIP and its account are enabled and a registrar is named; else stays idle. */
    private void register() {
        registrations++;
        AndroidTormemexSIPConfiguration config = TormemexCodecAPI.getSIPConfigurationParameters();
        if (config.isSipEnabled() && config.isAccountEnabled()
                && config.getRegistrarURI() != null && !config.getRegistrarURI().isEmpty()) {
            report(status("REGISTRATION_STATE_REGISTERING"));
            report(status("REGISTRATION_STATE_REGISTERED"));
            TormemexCodecAPI.startSIPUpdateTimer();
        } else {
            report(status("REGISTRATION_STATE_IDLE"));
        }
    }

    private void report(SIPRegistrationStatus status) {
        registration = status;
        TormemexCodecAPI.registrationStateUpdate(status);
    }

    @Implementation
    protected void cancelRegistration() {
        post(() -> {
            TormemexCodecAPI.stopSIPUpdateTimer();
            report(status("REGISTRATION_STATE_UNREGISTERING"));
            report(status("REGISTRATION_STATE_UNREGISTERED"));
        });
    }

    @Implementation
    protected void sendSipUpdate() {
        // The stand-in registrar needs no keep-alive.
    }

    @Implementation
    protected SIPRegistrationStatus getRegistrationState() {
        return registration;
    }

    // ---------------------------------------------------------------- recording

    @Implementation
    protected void startRecording(int fd) {
        post(() -> {
            finishRecording();
            openRecording(fd);
        });
    }

    @Implementation
    protected void stopRecording() {
        post(this::finishRecording);
    }

    /** Rolls the recording over to the next file, as the engine does when a file is full. */
    public void rotateRecording() {
        post(() -> {
            if (recording != null) {
                finishRecording();
                openRecording(TormemexCodecAPI.getNextRecording());
            }
        });
    }

    private void openRecording(int fd) {
        recording = ShadowDetachableParcelFileDescriptor.adopt(fd);
        if (recording == null) {
            TormemexCodecAPI.logMessage("startRecording: bad descriptor " + fd);
            return;
        }
        try {
            recording.setLength(0);
            recording.write(wavHeader(0));
        } catch (IOException e) {
            TormemexCodecAPI.logMessage("startRecording: " + e);
            closeRecording();
            return;
        }
        recordingStartedAt = System.nanoTime();
        samplesWritten = 0;
        recordingWrites = engine.scheduleAtFixedRate(this::writeDueSamples, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** Writes the tone as the microphone sends it, up to now. */
    private void writeDueSamples() {
        long due = (System.nanoTime() - recordingStartedAt) * sampleRate / 1_000_000_000L;
        int count = (int) (due - samplesWritten);
        if (recording == null || count <= 0) {
            return;
        }
        double amplitude = sendDb() <= SILENCE_DB ? 0 : Math.pow(10, sendDb() / 20) * Math.sqrt(2) * 32767;
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            long n = samplesWritten + i;
            int s = (int) Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * n / sampleRate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        try {
            recording.write(pcm);
            samplesWritten += count;
        } catch (IOException e) {
            TormemexCodecAPI.logMessage("recording: " + e);
            closeRecording();
        }
    }

    private void finishRecording() {
        if (recording == null) {
            return;
        }
        writeDueSamples();
        try {
            recording.seek(0);
            recording.write(wavHeader((int) samplesWritten * 2));
        } catch (IOException e) {
            TormemexCodecAPI.logMessage("recording: " + e);
        }
        closeRecording();
    }

    private void closeRecording() {
        if (recordingWrites != null) {
            recordingWrites.cancel(false);
            recordingWrites = null;
        }
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException ignored) {
            }
            recording = null;
        }
    }

    private byte[] wavHeader(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    // ---------------------------------------------------------------- playback

    /** Opens a WAV file, given by its detached descriptor, for playback; false if it is not one. */
    @Implementation
    protected boolean open(int fd) {
        stopPlayback();
        RandomAccessFile file = ShadowDetachableParcelFileDescriptor.adopt(fd);
        if (file == null) {
            return false;
        }
        try {
            byte[] header = new byte[44];
            file.readFully(header);
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            int bytesPerSecond = b.getInt(28);
            long dataBytes = file.length() - 44;
            if (!"RIFF".equals(new String(header, 0, 4)) || bytesPerSecond <= 0) {
                file.close();
                return false;
            }
            playbackFile = file;
            playbackLengthMs = (int) (dataBytes * 1000 / bytesPerSecond);
            playbackBaseMs = 0;
            return true;
        } catch (IOException e) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    @Implementation
    protected void start() {
        if (playbackFile != null && !playing) {
            playbackMark = System.currentTimeMillis();
            playing = true;
        }
    }

    @Implementation
    protected void stop() {
        if (playing) {
            playbackBaseMs = getPosition();
            playing = false;
        }
    }

    @Implementation
    protected int getPosition() {
        long position = playbackBaseMs + (playing ? System.currentTimeMillis() - playbackMark : 0);
        return (int) Math.min(position, playbackLengthMs);
    }

    @Implementation
    protected void seek(int positionMs) {
        playbackBaseMs = Math.max(0, Math.min(positionMs, playbackLengthMs));
        playbackMark = System.currentTimeMillis();
    }

    private void stopPlayback() {
        playing = false;
        if (playbackFile != null) {
            try {
                playbackFile.close();
            } catch (IOException ignored) {
            }
            playbackFile = null;
        }
        playbackLengthMs = 0;
    }

    // ---------------------------------------------------------------- the far end

    /** The far end calls this phone over SIP; it rings when the app accepts incoming calls. */
    public void farEndCalls(String callerId) {
        post(() -> {
            if (TormemexCodecAPI.canAcceptIncomingCall(callerId)) {
                ringingCall = nextCall++;
                ringingCaller = callerId;
                TormemexCodecAPI.startRinging(ringingCall, callerId);
            }
        });
    }

    /** The far end gives up calling before an answer. */
    public void farEndStopsCalling() {
        post(() -> {
            if (ringingCaller != null) {
                ringingCaller = null;
                TormemexCodecAPI.stopRinging(ringingCall);
            }
        });
    }

    /** The far end hangs up the call: the link goes down (disconnecting), then the engine says why. */
    public void farEndHangsUp() {
        post(() -> {
            if (linkState != IDLE) {
                dropLink();
                TormemexCodecAPI.cxnStateUpdate(DISCONNECTING);
                TormemexCodecAPI.remoteDisconnect();
            }
        });
    }

    /** The link fails: it goes down (disconnecting), then the engine reports the error. */
    public void linkFails() {
        post(() -> {
            if (linkState != IDLE) {
                dropLink();
                TormemexCodecAPI.cxnStateUpdate(DISCONNECTING);
                TormemexCodecAPI.cxnError();
            }
        });
    }

    /** Calls are rejected with this reason (1, 2 error, 3 codec reject, 4 busy), or accepted with 0. */
    public void farEndRejects(int reason) {
        post(() -> rejectReason = reason);
    }

    /** A relay input at the far end changes. */
    public void farEndGpi(int number, boolean state) {
        post(() -> TormemexCodecAPI.onGPInChange(number, state));
    }

    /** A relay output at the far end is switched there; the app hears of it when it subscribed to it. */
    public void farEndGpo(int number, boolean state) {
        post(() -> {
            gpo.put(number, state);
            for (int subscribed : gpoSubscriptions) {
                if (subscribed == number) {
                    TormemexCodecAPI.onGPOutChange(number, state);
                }
            }
        });
    }

    // ---------------------------------------------------------------- what the engine was told

    public ConnectionParams getEndpoint() {
        return endpoint;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isGraphRunning() {
        return graphRunning;
    }

    public float getAudioMix(int channel) {
        return audioMix[channel];
    }

    public boolean isCrosstalkCancellation() {
        return crosstalkCancellation;
    }

    /** How often the engine has registered (or tried to) with the SIP registrar. */
    public int getRegistrations() {
        return registrations;
    }

    /** The relay output as the far end has it. */
    public boolean isGpoOn(int number) {
        return Boolean.TRUE.equals(gpo.get(number));
    }

    public boolean isRecording() {
        return recording != null;
    }
}
