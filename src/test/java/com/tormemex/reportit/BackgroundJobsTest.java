package com.tormemex.reportit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.tormemex.hub.protocol.ixdetix.IxdeTixControlLoginMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessage;
import com.tormemex.jni.TormemexCodecAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio.SampleRates;
import app.config.IxdetixAccountType;
import app.config.LoginResult;
import app.context.AppContext;
import app.ixdetix.service.HubUrls;
import app.ixdetix.service.ServerType;
import app.json.ConfigNode;
import hub.StandInHub;

/**
 * The background and device jobs of Application and its services, run as a user would: Robolectric's
 * shadows stand in for the device, and the services get the intents the app sent them.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the extra instrumented package): the statics of earlier test classes, such as the
// audio engine and its executor, do not reach these runs.
@Config(shadows = geocoder.StandInGeocoder.class, instrumentedPackages = "app.device")
public class BackgroundJobsTest {
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private ActivityController<LiveAudioActivity> main;

    /** Each test is a new run of the app: its static state starts as a new process's. */
    @Before
    public void freshRun() {
        Application.keepSession = false;
        Application.permissionsRequested = false;
        Application.canPromoteToForeground = true;
        // The codec's running flag is static as well. The sample-rate test asserts that it stays
        // false.
        TormemexCodecAPI.mIsRunning = false;
    }

    /**
     * The process lifecycle is one per test run: it is left stopped for the next test, and the
     * work that leaving starts (the idle logout, the audio engine's queue; they set statics such as
     * Application.canPromoteToForeground) is done before the next test starts.
     */
    @After
    public void leave() throws InterruptedException {
        // main is null in tests without a screen, or already destroyed when the test swiped the
        // app away. Destroying it twice is skipped.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Gives background work started by leaving time to finish, such as the idle logout that
        // runs 100 ms later.
        Thread.sleep(500);
        // The engine's single executor runs tasks in order. When this queued task runs, earlier
        // engine work is done. It must run within 5 s.
        CountDownLatch engineDone = new CountDownLatch(1);
        AppContext.executeSingle(engineDone::countDown);
        assertTrue(engineDone.await(5, TimeUnit.SECONDS));
    }

    /**
     * Checks once, then up to 750 more times at 20 ms each (about 15 s). Between checks it idles
     * the main looper so that posted callbacks can run.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 750 && !met; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * The main screen starts the process lifecycle; 1 s later Application's timer thread counts the
     * app in the foreground and then asks for the audio service.
     */
    ActivityController<LiveAudioActivity> foreground() throws InterruptedException {
        // A device installs the manifest's providers before the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<LiveAudioActivity> main = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        // Both conditions must hold: the app counts as foreground, and the start of the audio
        // service has been asked for.
        await(() -> app.isInForeground() && shadowOf(app).peekNextStartedService() != null);
        return main;
    }

    /** Delivers the start intents the app sent to a service, in order, as the system would. */
    <T extends Service> ServiceController<T> runService(Class<T> type) {
        ServiceController<T> service = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                service = service == null ? Robolectric.buildService(type, intent).create() : service.withIntent(intent);
                service.startCommand(0, 1);
            }
        }
        return service;
    }

    /** An account as the account service sends it, with the default Bluetooth button mapping. */
    static LoginResult account(ConfigNode extra) {
        return LoginResult.fromElement(extra.addProperty("sessionKeepAliveInterval", "30")
                .addProperty("accountType", "USER_IXDETIX_ACCOUNT")
                .addProperty("settings", new ConfigNode().addProperty("id", "5").addProperty("initialAudioBitrate", "64000")));
    }

    @Test
    public void audioServiceRunsInTheForegroundWithTheConnectionNotification() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE);
        main = foreground();

        ServiceController<AudioService> service = runService(AudioService.class);
        // Its type lets it use the microphone in the foreground.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                app.getPackageManager().getServiceInfo(new ComponentName(app, AudioService.class), 0).getForegroundServiceType());
        // The foreground notification uses id 200. The call-state updates below replace that same
        // notification, both its text and its channel.
        assertEquals(200, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("CONNECTION_STATE_CHANNEL", notification.getChannelId());
        assertEquals(app.getString(R.string.status_not_connected), notification.extras.getString(Notification.EXTRA_TEXT));

        // The codec reports the call's states: the notification follows them.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.getCallManager().handleCxnStateUpdate(3);
        assertEquals(app.getString(R.string.status_connected), shadowOf(notifications).getNotification(200).extras.getString(Notification.EXTRA_TEXT));
        app.getCallManager().handleCxnStateUpdate(5);
        assertEquals("ERROR_CHANNEL", shadowOf(notifications).getNotification(200).getChannelId());

        // Swiping the app away leaves it idle: the service is stopped.
        main.pause().stop().destroy();
        // getNextStoppedService consumes stop intents, so the loop keeps reading until
        // AudioService shows up.
        await(() -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && stopped.getComponent().getClassName().equals(AudioService.class.getName());
        });
    }

    /** On a phone that records at none of the engine's rates, starting the engine tells the user so. */
    @Test
    public void engineOnAPhoneWithoutItsSampleRatesTellsTheUser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE);
        // The static list is shared with other tests. It is saved here and put back in finally,
        // and an empty list means no supported rates.
        List<?> rates = ReflectionHelpers.getStaticField(SampleRates.class, "supportedRates");
        ReflectionHelpers.setStaticField(SampleRates.class, "supportedRates", new ArrayList<>());
        try {
            main = foreground();
            runService(AudioService.class);
            String title = app.getString(R.string.exception_message_handset_not_minimum_requirements_title);
            // The rate check runs off the main thread, so the dialog is awaited and found by its
            // title.
            await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                    && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))));
            assertFalse(TormemexCodecAPI.mIsRunning);

            // Once the screen has gone, the same check has nobody to tell and passes quietly.
            main.pause().stop().destroy();
            // The same check, run again after the screen is destroyed, must neither throw nor show
            // a dialog.
            TormemexCodecAPI.getApi().getSampleRate();
            ShadowLooper.idleMainLooper();
        } finally {
            ReflectionHelpers.setStaticField(SampleRates.class, "supportedRates", rates);
        }
    }

    @Test
    public void locationServiceNamesTheCityOfTheNextLocation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = foreground();
        // Drops the start intents from foreground(), so runService sees only those that follow the
        // permission result.
        shadowOf(app).clearStartedServices();

        // The user grants location: the permission result starts the location service.
        main.get().onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        ServiceController<LocationService> service = runService(LocationService.class);
        assertEquals("RECORDING_CHANNEL", shadowOf(service.get()).getLastForegroundNotification().getChannelId());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.171);
        here.setLongitude(24.941);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        await(() -> app.getLastLocation() != null);

        // What a new recording takes as its place.
        assertEquals("Helsinki", app.getLocationName());
        assertEquals(24.941, app.getLastLocation().getLongitude(), 1e-9);
        // After one fix the location service stops itself.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothButtonPressTogglesTheMicrophoneMute() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Turns Bluetooth input on. The button search that follows depends on it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BluetoothInput", true).apply();
        app.onLogin(account(new ConfigNode()));
        // The button advertises its service.
        UUID serviceUuid = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
        BluetoothDevice button = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // An advertising data structure in the BLE format. Byte 0 is the length (17 = 1 type byte
        // + 16 UUID bytes), and 0x07 marks a complete list of 128-bit service UUIDs.
        byte[] advertised = new byte[18];
        advertised[0] = 17;
        advertised[1] = 0x07;
        for (int i = 0; i < 8; i++) {
            // The UUID goes on the air little-endian: the least significant 8 bytes first, each
            // starting from its low byte.
            advertised[2 + i] = (byte) (serviceUuid.getLeastSignificantBits() >> (8 * i));
            advertised[10 + i] = (byte) (serviceUuid.getMostSignificantBits() >> (8 * i));
        }
        BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(button, ScanRecord.parseFromBytes(advertised), -50, 0));

        // The audio engine starts with Bluetooth input: with SCO, the button is found and connected.
        main = foreground();
        runService(AudioService.class);
        // The GATT connection is opened from a background path, so the test waits for it.
        await(() -> !shadowOf(button).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic state = new BluetoothGattCharacteristic(UUID.fromString("127FBEEF-CB21-11E5-93D0-0002A5D5C51B"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the client characteristic configuration descriptor. Notifications are turned
        // on by writing it, so it needs write permission.
        state.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(state);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(R.string.bluetooth_status_connected, app.getBluetoothSco().getStatusResId());

        // The centre of PTT1 is pressed: by default it toggles the microphone mute.
        boolean muted = app.getCallSettings().isSendMuted();
        // The value is also set on the characteristic, for handlers that read getValue() instead
        // of the array passed in.
        state.setValue(new byte[] {1});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, state, new byte[] {1});
        assertEquals(!muted, app.getCallSettings().isSendMuted());
    }

    /** The production hub has the session; a server link moves it to the development hub. */
    @Test
    public void serverLinkRestartsTheHubSessionOnThatServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The hub knows the device by its id, which the emulated device lacks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d4e6b708");
        // Both hubs close at the end of the try, after shutdownApp has ended the session.
        try (StandInHub production = new StandInHub(0); StandInHub development = new StandInHub(0)) {
            System.setProperty("reportit.hub.production", production.getUrl());
            System.setProperty("reportit.hub.development", development.getUrl());
            // With these properties the login starts a hub session, and 42 is the user id in its
            // login message.
            app.onLogin(account(new ConfigNode().addProperty("codecLoungeEnabled", "true").addProperty("domainUserAccountId", "42")));
            assertEquals(Integer.valueOf(42), nextLogin(production).getUserId());

            // create() is enough for the splash screen to handle the link and switch servers.
            Robolectric.buildActivity(SplashScreenActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("tiephonee://hub/mode;appScheme=development"))).create();
            assertEquals(Integer.valueOf(42), nextLogin(development).getUserId());
            app.shutdownApp(true);
        } finally {
            // The server type is static. It is reset so later tests do not start on the
            // development hub.
            HubUrls.setServerType(ServerType.PRODUCTION);
            System.clearProperty("reportit.hub.production");
            System.clearProperty("reportit.hub.development");
        }
    }

    private static IxdeTixControlLoginMessage nextLogin(StandInHub hub) throws InterruptedException {
        // Skips hello and data messages until a login. Each wait is up to 10 s, and a null result
        // ends in the AssertionError below.
        for (IxdeTixMessage message; (message = hub.received.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (message instanceof IxdeTixControlLoginMessage) {
                return (IxdeTixControlLoginMessage) message;
            }
        }
        throw new AssertionError("no login at " + hub.getUrl());
    }

    @Test
    public void firstRunAsksForAudioThenWarnsThenShowsTheUpgradeNoticeThenTheLogon() {
        // DatabaseHelper.onUpgrade leaves this after upgrading a version-1 database with reports.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showUpgradeWarningV1ToV2", true).apply();
        LiveAudioActivity activity = Robolectric.buildActivity(LiveAudioActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Only audio is asked for first, and the logon screen stays hidden.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(fragments.findFragmentByTag("LogonFragment"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {0});
        ShadowLooper.idleMainLooper();
        // The emulated device has no low-latency audio.
        DialogFragment warning = (DialogFragment) fragments.findFragmentByTag("AudioSupportWarningDialog");
        DialogFragment upgrade = (DialogFragment) fragments.findFragmentByTag("UpgradeDbV1ToV2Dialog");
        assertNull(fragments.findFragmentByTag("LogonFragment"));

        // Unchecking "show again" before confirming stores that the audio warning is not to be
        // shown again.
        AlertDialog warningDialog = (AlertDialog) warning.getDialog();
        ((CheckBox) warningDialog.findViewById(R.id.showDialogAgain)).setChecked(false);
        warningDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.getCredentialsStore().isShowAudioWarning());

        ((AlertDialog) upgrade.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(fragments.findFragmentByTag("LogonFragment"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("showUpgradeWarningV1ToV2"));
    }

    @Test
    public void idleAppLogsOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.onLogin(account(new ConfigNode()));
        main = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        // The user swipes the app away: with nothing resumed, the logout runs 100 ms later.
        main.pause().stop().destroy();
        // The account type returns to unknown once the logout has run.
        await(() -> app.getAccountType() == IxdetixAccountType.UNKNOWN_IXDETIX_ACCOUNT);
    }
}
