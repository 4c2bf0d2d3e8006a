package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.viewpager.widget.ViewPager;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import accountservice.AccountService;
import app.config.IxdeTixSettings;
import app.connection.CallConnectionManager.ConnectionError;
import app.connection.CallConnectionManager.ConnectionState;
import app.context.AppContext;
import app.ixdetix.service.IxdeTixServiceClient;
import app.json.ConfigNode;
import codec.ShadowTormemexCodecAPI;

@RunWith(RobolectricTestRunner.class)
public class CallConnectionManagerTest {
    private AccountService service;
    private Application app;
    private CallConnectionManager calls;
    private ShadowTormemexCodecAPI codec;
    private ActivityController<LiveAudioActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Each test is a new run of the app: its static state starts as a new process's.
        Application.keepSession = false;
        Application.permissionsRequested = false;
        Application.retryPending = false;
        Application.alertShown = false;
        Application.canPromoteToForeground = true;
        ShadowTormemexCodecAPI.reset();
        app = Application.getInstance();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = new AccountService(new File("stubs/accountservice/accounts.json"));
        // Port 0 lets the stub service take any free port.
        IxdeTixServiceClient client = new IxdeTixServiceClient("com.tormemex.reportitee", service.start(0), null);
        client.setCredentials("reporter1", "report-pass");
        AppContext.setServiceClient(client);
        // The login callback is ignored. The tests rely on the waits that follow.
        client.login(app, app, event -> { });
        TormemexCodecAPI.getApi().initialize();
        // initialize starts the codec asynchronously, so tests begin only once it reports running.
        waitFor(() -> TormemexCodecAPI.getApi().isRunning());
        calls = app.getCallManager();
        codec = ShadowTormemexCodecAPI.get();
        // Every test starts from the default settings. Tests that need others call settings again.
        settings();
    }

    @After
    public void tearDown() throws InterruptedException {
        app.shutdownApp(true);
        if (screen != null) {
            // Leaving the screen starts the idle logout 100 ms later: it runs within this test.
            screen.close();
            // 500 ms leaves margin over the 100 ms delay, so the logout finishes before the
            // service stops.
            Thread.sleep(500);
        }
        service.stop();
        ShadowTormemexCodecAPI.reset();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round runs pending main-looper tasks
        // so posted work moves on.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Asserts again so a condition that never held fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** The account's settings: these entries (name, value, ...) on a 64 kb/s account of its own. */
    private void settings(String... entries) {
        ConfigNode node = new ConfigNode().addProperty("id", "5").addProperty("initialAudioBitrate", "202");
        // entries must come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i += 2) {
            node.addProperty(entries[i], entries[i + 1]);
        }
        // Each call starts from a fresh node, so entries from an earlier call are not kept.
        app.setAccountSettings(IxdeTixSettings.fromConfig(node));
    }

    private void connected() throws InterruptedException {
        calls.connect();
        waitFor(calls::isConnected);
    }

    @Test
    public void connectReachesConnectedThroughTheSipPathAndHangUpReturnsToIdle() throws Exception {
        List<Object> states = new ArrayList<>();
        // Records every state change in order, for the exact sequence check below.
        calls.addListener("cxnStateUpdate", event -> states.add(event.getNewValue()));

        connected();
        assertEquals("sip:desk@127.0.0.1", codec.getEndpoint().getHostName());
        assertEquals(1, codec.getEndpoint().getEncoding());
        calls.userDisconnect();
        waitFor(() -> calls.getConnectionState() == ConnectionState.IDLE);

        assertEquals(Arrays.asList(ConnectionState.USER_DIALING, ConnectionState.CONNECTING, ConnectionState.CONNECTED,
                ConnectionState.USER_DISCONNECTING, ConnectionState.IDLE), states);
    }

    @Test
    public void droppedCallReconnectsWhenTheAccountSaysSo() throws Exception {
        settings("autoReconnect", "true");
        connected();
        codec.farEndHangsUp();
        // While the reconnect is pending, a far-end hangup reports ERROR_FAILED.
        waitFor(() -> calls.isReconnecting() && calls.getConnectionError() == ConnectionError.ERROR_FAILED);
        // The retry comes after five seconds.
        waitFor(calls::isConnected);
    }

    @Test
    public void withoutAutoReconnectRemoteDisconnectAndErrorsEndIdleWithFailure() throws Exception {
        connected();
        codec.farEndHangsUp();
        waitFor(() -> calls.getConnectionState() == ConnectionState.IDLE);
        assertEquals(ConnectionError.ERROR_FAILED, calls.getConnectionError());

        connected();
        // A link failure ends the same way as a far-end hangup.
        codec.linkFails();
        waitFor(() -> calls.getConnectionState() == ConnectionState.IDLE);
        assertEquals(ConnectionError.ERROR_FAILED, calls.getConnectionError());
    }

    @Test
    public void busyFarEndEndsIdleOrRetriesWithAutoReconnect() throws Exception {
        // The rejection with code 4 is expected to surface as ERROR_BUSY.
        codec.farEndRejects(4);
        calls.connect();
        waitFor(() -> calls.getConnectionError() == ConnectionError.ERROR_BUSY
                && calls.getConnectionState() == ConnectionState.IDLE);

        // With autoReconnect on, the same rejection leaves the manager reconnecting instead of
        // idle.
        settings("autoReconnect", "true");
        calls.connect();
        waitFor(() -> calls.isReconnecting() && calls.getConnectionError() == ConnectionError.ERROR_BUSY);
    }

    @Test
    public void incomingCallsAreAcceptedOnlyAsTheAnswerModeAndListsSay() throws Exception {
        screen = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        LiveAudioActivity main = screen.get();
        ShadowLooper.idleMainLooper();
        // The blacklist holds two patterns split by a newline. The whitelisted caller is accepted
        // although it also matches sip:.*.
        settings("answerMode", "ANSWER_MODE_MANUAL", "answerWhitelist", "sip:boss@.*", "answerBlacklist", "sip:.*\nsip:x");
        assertTrue(calls.canAcceptIncomingCall("sip:boss@127.0.0.1"));
        assertFalse(calls.canAcceptIncomingCall("sip:caller@127.0.0.1"));
        // A caller that is not SIP matches neither list and is accepted in manual mode.
        assertTrue(calls.canAcceptIncomingCall("tel:123"));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // On page 2 the same whitelisted caller is refused.
        ShadowLooper.idleMainLooper();
        assertFalse(calls.canAcceptIncomingCall("sip:boss@127.0.0.1"));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Returns to page 0 so the later checks run on the normal page.
        ShadowLooper.idleMainLooper();

        settings("answerMode", "ANSWER_MODE_NONE");
        // ANSWER_MODE_NONE refuses even whitelisted callers.
        assertFalse(calls.canAcceptIncomingCall("sip:boss@127.0.0.1"));

        settings("answerMode", "ANSWER_MODE_AUTO");
        codec.farEndCalls("sip:boss@127.0.0.1");
        waitFor(calls::isConnected);
        // Once connected, a further incoming call is refused.
        assertFalse(calls.canAcceptIncomingCall("sip:boss@127.0.0.1"));
    }

    /** Each cellular start the codec asks for keeps the network requested, with one request in all. */
    @Test
    public void cellularInterfaceStartsKeepOneNetworkRequest() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>(Shadows.shadowOf(network).getNetworkCallbacks());
        // Callbacks registered before the test are left out of the final count.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(answered);
        // initCellularInterface blocks until the network answers, so it runs off the test thread
        // while the test answers it.
        ExecutorService host = Executors.newSingleThreadExecutor();
        try {
            for (int i = 0; i < 2; i++) {
                Future<Integer> started = host.submit(TormemexCodecAPI::initCellularInterface);
                // Each start must register a callback not yet answered.
                waitFor(() -> !answered.containsAll(Shadows.shadowOf(network).getNetworkCallbacks()));
                for (ConnectivityManager.NetworkCallback callback : new HashSet<>(Shadows.shadowOf(network).getNetworkCallbacks())) {
                    if (answered.add(callback)) {
                        // Answering each new callback once lets the blocked start return.
                        callback.onAvailable(ShadowNetwork.newInstance(100));
                    }
                }
                // The start returns 1 once the network is available.
                assertEquals(Integer.valueOf(1), started.get(20, TimeUnit.SECONDS));
            }
        } finally {
            host.shutdown();
        }
        Set<ConnectivityManager.NetworkCallback> kept = new HashSet<>(Shadows.shadowOf(network).getNetworkCallbacks());
        kept.removeAll(before);
        // After two starts only one request remains, so the first was released.
        assertEquals(1, kept.size());
    }

    @Test
    public void bitrateStepsStopAtBothEnds() throws Exception {
        connected();
        // A step up leaves the bitrate at MUSIC_64_0_KBS, the top step.
        calls.stepBitrate(1);
        assertEquals(MusicBitrate.MUSIC_64_0_KBS, calls.getBitrate());
        // Six steps down run past the bottom and stop at MUSIC_14_4_KBS.
        for (int i = 0; i < 6; i++) {
            calls.stepBitrate(-1);
        }
        assertEquals(MusicBitrate.MUSIC_14_4_KBS, calls.getBitrate());
        // The codec receives bits per second, so 14.4 kb/s is 14400.
        waitFor(() -> codec.getBitrate() == 14400);
        calls.stepBitrate(1);
        // One step up from the bottom is 16.8 kb/s.
        waitFor(() -> codec.getBitrate() == 16800);
    }
}
