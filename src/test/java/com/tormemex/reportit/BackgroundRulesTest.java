package com.tormemex.reportit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import app.config.AinaButton;
import app.config.AudioSettings;
import app.config.BluetoothAction;
import app.config.IxdetixAccountType;
import app.context.AppContext;
import app.ixdetix.service.HubUrls;
import app.ixdetix.service.IxdeTixServiceClient;
import app.ixdetix.service.ServerType;
import app.json.ConfigNode;
import app.recording.Reports;
import codec.ShadowTormemexCodecAPI;
import playback.StreamController;

/**
 * The rules beneath the background jobs: how the Bluetooth button's state byte is read, what a
 * headset plug does, how deep links are parsed, and when the idle logout runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    /**
     * These statics outlive a test in the same sandbox. Each test starts with no kept session, no
     * permission request made and the codec marked as stopped.
     */
    @Before
    public void freshRun() {
        Application.keepSession = false;
        Application.permissionsRequested = false;
        TormemexCodecAPI.mIsRunning = false;
    }

    /**
     * The server type, the development hub property and the stream player are process-wide. Left
     * set, they would change the next test's hub URLs or playback.
     */
    @After
    public void resetShared() {
        HubUrls.setServerType(ServerType.PRODUCTION);
        System.clearProperty("reportit.hub.development");
        StreamController.getInstance().release();
    }

    /**
     * Delivers a raw button state byte as the headset would. The cast keeps only the low eight
     * bits, so states must lie in 0x00 to 0xFF.
     */
    private void buttonState(int state) {
        app.propertyChange(new PropertyChangeEvent(app.getBluetoothSco(), "GATT_CHARACTERISTIC_CHANGED", null, (byte) state));
    }

    /**
     * Bit 0x01 is PTT1, 0x02 EMERGENCY and 0x04 PTT2. A direction bit with 0x01 presses PTT1_ANY
     * and that direction but not PTT1_CENTER: 0x09 = 0x01 | 0x08 gives PTT1_DOWN.
     */
    @Test
    public void eachBitPressesItsButtonAndTheCentreOnlyWithoutADirection() {
        app.onLogin(BackgroundJobsTest.account(new ConfigNode()));
        Map<AinaButton, List<BluetoothAction>> mappings = app.getAccountSettings().getGpioButtons().getMappings();
        AudioSettings audio = app.getCallSettings();
        Object[][] cases = {
                {0x01, EnumSet.of(AinaButton.PTT1_ANY, AinaButton.PTT1_CENTER)},
                {0x02, EnumSet.of(AinaButton.EMERGENCY)},
                {0x04, EnumSet.of(AinaButton.PTT2)},
                {0x09, EnumSet.of(AinaButton.PTT1_ANY, AinaButton.PTT1_DOWN)},
                {0x11, EnumSet.of(AinaButton.PTT1_ANY, AinaButton.PTT1_UP)},
                {0x21, EnumSet.of(AinaButton.PTT1_ANY, AinaButton.PTT1_LEFT)},
                {0x41, EnumSet.of(AinaButton.PTT1_ANY, AinaButton.PTT1_RIGHT)},
        };
        for (Object[] pressed : cases) {
            for (AinaButton button : AinaButton.values()) {
                // Only one button is mapped per round, so any unmute can come from that button
                // alone.
                mappings.clear();
                mappings.put(button, Collections.singletonList(BluetoothAction.PUSH_TO_TALK));
                // Push-to-talk shows as an unmute, so each round starts muted.
                audio.setSendMute(true);
                buttonState((Integer) pressed[0]);
                assertEquals(button + " at " + pressed[0], ((EnumSet<?>) pressed[1]).contains(button), !audio.isSendMuted());
                // Releasing everything must mute again, because push-to-talk holds only while its
                // bit is set.
                buttonState(0);
                assertTrue(audio.isSendMuted());
            }
        }
    }

    @Test
    public void togglesActOnThePressAndPushActionsHoldUntilTheRelease() {
        // The account's default mapping: the centre of PTT1 toggles the mute.
        app.onLogin(BackgroundJobsTest.account(new ConfigNode()));
        app.getAccountSettings().getGpioButtons().getMappings()
                .put(AinaButton.EMERGENCY, Collections.singletonList(BluetoothAction.PUSH_TO_MUTE));
        AudioSettings audio = app.getCallSettings();
        audio.setSendMute(false);
        // A toggle acts on the press: the centre's first 0x01 mutes.
        buttonState(0x01);
        assertTrue(audio.isSendMuted());
        // Repeating the same state is no new press, and the release toggles nothing, so the mute
        // stays.
        buttonState(0x01);
        buttonState(0x00);
        assertTrue(audio.isSendMuted());
        // A fresh press toggles back to unmuted.
        buttonState(0x01);
        assertFalse(audio.isSendMuted());

        // 0x03 keeps the centre held and adds EMERGENCY, which is mapped to push-to-mute. It mutes
        // while held, and the still-held centre does not toggle.
        buttonState(0x03);
        assertTrue(audio.isSendMuted());
        // Letting go of EMERGENCY alone lifts its mute.
        buttonState(0x01);
        assertFalse(audio.isSendMuted());
    }

    /**
     * Plugged and microphone are 1 or 0. Idling the main looper runs the app's receiver before the
     * caller asserts.
     */
    private void headset(int plugged, int microphone) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged).putExtra("microphone", microphone));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void automaticCrosstalkCancellationIsOnOnlyWithAHeadsetAndMicrophone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("crosstalkCancellation", "2").apply();
        // The plug events are sent only once the codec is running.
        TormemexCodecAPI.getApi().initialize();
        BackgroundJobsTest.await(() -> TormemexCodecAPI.getApi().isRunning());
        headset(1, 1);
        assertTrue(ShadowTormemexCodecAPI.get().isCrosstalkCancellation());
        headset(1, 0);
        assertFalse(ShadowTormemexCodecAPI.get().isCrosstalkCancellation());
        // Plugged in with a microphone again first, so the unplug below is what turns it off.
        headset(1, 1);
        headset(0, 0);
        assertFalse(ShadowTormemexCodecAPI.get().isCrosstalkCancellation());
    }

    /**
     * Only create() is run, since the link is handled while the splash screen is created.
     */
    private void openLink(String link) {
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
    }

    /**
     * A login link needs the reportitee scheme or the https host, the L segment, and exactly a
     * user and a password. Any other shape stores nothing.
     */
    @Test
    public void loginLinksStoreCredentialsOnlyWhenNoneAreStored() {
        String[][] links = {
                {"reportitee://host/L/anna/secret1", "anna"},
                {"https://reportit.example/L/anna/secret1", "anna"},
                {"reportitee://host/L/anna", null},
                {"reportitee://host/L/anna/secret1/extra", null},
                {"reportitee://host/X/anna/secret1", null},
                {"tiephonee://host/L/anna/secret1", null},
        };
        for (String[] link : links) {
            // Cleared each round, because a link never replaces stored credentials.
            AppContext.getServiceClient().setCredentials(null, null);
            openLink(link[0]);
            assertEquals(link[0], link[1], AppContext.getServiceClient().getUserName());
        }
        // With credentials already stored, a valid login link is ignored.
        AppContext.getServiceClient().setCredentials("bob", "hunter22");
        openLink("reportitee://host/L/anna/secret1");
        assertEquals("bob", AppContext.getServiceClient().getUserName());
    }

    /** A server link moves the hub and the account service that logs on to that server type. */
    @Test
    public void serverLinksSwitchTheServerType() {
        // The development hub is set here and cleared after each test.
        System.setProperty("reportit.hub.development", "ws://127.0.0.1:9");
        String productionService = "http://127.0.0.1:8080/service";
        String developmentService = "http://127.0.0.1:9/service";
        AppContext.setServiceClient(new IxdeTixServiceClient("com.tormemex.reportitee", productionService, developmentService));
        String production = "ws://127.0.0.1:8090/hub";
        String development = "ws://127.0.0.1:9/hub";
        String[][] links = {
                {"tiephonee://host/mode;appScheme=development", development},
                {"tiephonee://host/mode;appScheme=", production},
                {"tiephonee://host/mode;appScheme=DEVELOPMENT", development},
                {"tiephonee://host/mode;appScheme=unknown", production},
                {"tiephonee://host/DEVELOPMENT", null},
                {"tiephonee://host/mode;appScheme=development/more", null},
        };
        // A null expectation means the link is ignored and the previous server type holds. The
        // ignored links follow a production one, so reading them as development would fail.
        String expected = production;
        for (String[] link : links) {
            openLink(link[0]);
            expected = link[1] == null ? expected : link[1];
            assertEquals(link[0], expected, HubUrls.getPrimaryControlUrl());
            // The account service follows the hub: the development hub goes with the development
            // service URL.
            assertEquals(link[0], expected.equals(development) ? developmentService : productionService,
                    AppContext.getServiceClient().getServerUrl());
        }
    }

    /**
     * Reads a private field declared on Application itself; superclass fields are not found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = Application.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void leavingTheAppSchedulesTheLogoutAfter15sAndComingBackCancelsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<LiveAudioActivity> main = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        main.pause().stop();
        // Scheduled time minus now. The 1000 ms tolerance covers the time between stop() and this
        // read.
        long delay = ((TimerTask) field(app, "logoutTask")).scheduledExecutionTime() - Instant.now().toEpochMilli();
        assertEquals(15000, delay, 1000);
        main.start().resume();
        // Coming back cancels the logout and clears the field.
        assertNull(field(app, "logoutTask"));

        // The system's pairing dialog covers the app: a pairing request keeps it counted as shown.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST));
        ShadowLooper.idleMainLooper();
        // A pause after a pairing request schedules no logout.
        main.pause();
        assertNull(field(app, "logoutTask"));
    }

    /** Shows the main screen and swipes the app away; returns whether the idle logout logged off and shut down. */
    private List<Boolean> swipeAway() throws InterruptedException {
        app.onLogin(BackgroundJobsTest.account(new ConfigNode()));
        // The lifecycle ends in destroy, as when the app is swiped away. The 600 ms sleep lets the
        // logout that follows run.
        Robolectric.buildActivity(LiveAudioActivity.class).setup().pause().stop().destroy();
        Thread.sleep(600);
        boolean shutDown = false;
        // Drains every stopped service so that a later call sees only its own. Any AudioService
        // stop counts as a shutdown.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            shutDown |= stopped.getComponent().getClassName().equals(AudioService.class.getName());
        }
        // The first element is whether the user is logged off (account type back to unknown), the
        // second whether AudioService was stopped.
        return Arrays.asList(app.getAccountType() == IxdetixAccountType.UNKNOWN_IXDETIX_ACCOUNT, shutDown);
    }

    @Test
    public void idleLogoutKeepsAKeptSessionSparesPlaybackAndWaitsForACall() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A kept session: shut down without logging off.
        Application.keepSession = true;
        assertEquals(Arrays.asList(false, true), swipeAway());
        // Reset before the next case, or that case would keep the session too.
        Application.keepSession = false;

        // A report is playing: logged off, but the app keeps running.
        Recording report = new Recording();
        report.setUri(Uri.fromFile(Reports.wav(app.getFilesDir(), "report1.wav", 8000, 60000)).toString());
        StreamController.getInstance().setPlaylist(Collections.singletonList(report));
        StreamController.getInstance().setTrack(0, false);
        StreamController.getInstance().play();
        assertEquals(Arrays.asList(true, false), swipeAway());
        // Stopped before the last case, so playback does not spare the app there.
        StreamController.getInstance().release();

        // A call is up: nothing happens.
        app.getCallManager().handleCxnStateUpdate(3);
        assertEquals(Arrays.asList(false, false), swipeAway());
    }
}
