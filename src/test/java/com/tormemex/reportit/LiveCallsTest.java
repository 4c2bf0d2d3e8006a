package com.tormemex.reportit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tormemex.hub.ixdetix.datamodel.ConnectedStatus;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixAddress;
import com.tormemex.hub.ixdetix.datamodel.IxdeTixInstance;
import com.tormemex.hub.ixdetix.datamodel.RecordingStatus;
import com.tormemex.hub.protocol.ixdetix.IxdeTixDataIxdeTixEEInstanceMessage;
import com.tormemex.hub.protocol.ixdetix.IxdeTixMessage;
import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import accountservice.AccountService;
import app.config.SortKey;
import app.connection.CallConnectionManager;
import app.connection.ContactSelectDialog;
import app.context.AppContext;
import codec.ShadowTormemexCodecAPI;
import contacts.ContactListTask;
import host.Host;
import hub.StandInHub;

/**
 * The Live and Status pages' jobs, run from the start as a user runs them: the app is launched by
 * the host against the stand-in sign-in service, hub and codec, and logged on through its dialog.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the extra instrumented package): the statics of earlier test classes, such as the
// audio engine and its executor, do not reach these runs.
@Config(instrumentedPackages = "app.connection")
@LazyApplication(LazyLoad.ON)
public class LiveCallsTest {
    private static final String[] TYPES = {"production", "development"};
    private AccountService accounts;
    private StandInHub hub;
    private Host host;
    private LiveAudioActivity main;
    private ShadowTormemexCodecAPI codec;
    private CallConnectionManager calls;

    @Before
    public void logOn() throws Exception {
        // Each test is a new run of the app: its static state starts as a new process's.
        Application.keepSession = false;
        Application.permissionsRequested = false;
        Application.retryPending = false;
        Application.alertShown = false;
        Application.canPromoteToForeground = true;
        accounts = new AccountService(new File("stubs/accountservice/accounts.json"));
        hub = new StandInHub(0);
        String backend = accounts.start(0);
        // Both types get a backend and a hub; quit() clears them so later test classes are
        // unaffected.
        for (String type : TYPES) {
            System.setProperty("reportit.backend." + type, backend);
            System.setProperty("reportit.hub." + type, hub.getUrl());
        }
        host = new Host();
        host.launch();
        // The launch runs asynchronously, and the Live screen must be on top before its views are
        // read.
        until(() -> host.top() instanceof LiveAudioActivity);
        main = (LiveAudioActivity) host.top();
        codec = ShadowTormemexCodecAPI.get();
        calls = Application.getInstance().getCallManager();

        // The logon dialog appears after launch, and the test logs on through it as a user would.
        until(() -> dialog("LogonFragment") != null && dialog("LogonFragment").isShowing());
        AlertDialog logon = (AlertDialog) dialog("LogonFragment");
        host.run(200); // the dialog's own OK action is set once it has shown
        ((EditText) logon.findViewById(R.id.username)).setText("live1");
        ((EditText) logon.findViewById(R.id.password)).setText("live-pass");
        logon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Every test starts logged on, with the codec graph running and the dialog gone.
        until(() -> AppContext.getServiceClient().isLoggedIn() && codec.isGraphRunning() && !logon.isShowing());
    }

    @After
    public void quit() throws Exception {
        Application.getInstance().shutdownApp(true);
        host.close();
        hub.close();
        accounts.stop();
        for (String type : TYPES) {
            System.clearProperty("reportit.backend." + type);
            System.clearProperty("reportit.hub." + type);
        }
    }

    private void until(BooleanSupplier condition) throws Exception {
        // Fails the test when the host's run of up to 20000 ends without the condition holding.
        assertTrue(host.runUntil(condition, 20000));
    }

    /** The host's controller of the Live screen. */
    private ActivityController<?> screen() {
        // Takes the last controller the host holds; callers use it while the Live screen is the
        // newest.
        List<ActivityController<?>> screens = ReflectionHelpers.getField(host, "activities");
        return screens.get(screens.size() - 1);
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Picks a contact in the contact dialog by the start of the name it shows; gives the names shown. */
    private List<String> choose(String name) throws Exception {
        view(R.id.codecSelectButton).performClick();
        until(() -> contactList() != null && contactList().getAdapter() != null);
        ListView list = contactList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortKey entry = (SortKey) list.getAdapter().getItem(i);
            // An entry without a contact shows its source's name at its index.
            names.add(entry.getEntry() != null ? entry.getEntry().getContactName()
                    : entry.getSource().getDisplayName(entry.getSourceIndex()));
        }
        // The first name starting with the prefix is clicked. With none, nothing is clicked and
        // the wait below times out.
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(name)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        // Choosing closes the dialog, and the wait lets the choice settle before the caller goes
        // on.
        until(() -> contactList() == null);
        return names;
    }

    private void connect() throws Exception {
        view(R.id.connectDisconnectButton).performClick();
        // Returns only once the status reads connected.
        until(() -> text(R.id.liveStatusMessage).equals(main.getString(R.string.status_connected)));
    }

    private static void touch(View view, int action) {
        touch(view, action, 0);
    }

    private static void touch(View view, int action, float dx) {
        // Touches the view's centre, shifted dx pixels to the right; down and event times are both
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f + dx, view.getHeight() / 2f, 0));
    }

    private static int drawable(ImageView view) {
        // Gives the resource id the current drawable was made from, so icons compare against
        // R.drawable ids.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null both when no fragment has the tag and when it has no dialog yet.
        return fragment == null ? null : fragment.getDialog();
    }

    private ListView contactList() {
        Dialog dialog = dialog("ContactSelectionDialog");
        return dialog == null ? null : dialog.findViewById(R.id.listView);
    }

    @Test
    public void chosenContactShowsAsTheCodecNameAndIsKept() throws Exception {
        // News desk is shown before any choice, and the list offers three contacts.
        assertEquals("News desk", text(R.id.codecName));
        List<String> shown = choose("Studio A");
        assertEquals(3, shown.size());
        assertTrue(shown.contains("News desk"));
        until(() -> text(R.id.codecName).startsWith("Studio A"));
        // The choice is kept on the application: Studio A's host id is 11, and the stored name is
        // the one shown.
        assertEquals(Integer.valueOf(11), app().getSelectedHost().getId());
        assertEquals(text(R.id.codecName), app().getSelectedContactName());
    }

    /** A contact list that fails to load after its dialog has gone only tells the user. */
    @Test
    public void contactListFailingAfterItsDialogHasGoneIsOnlyShown() throws Exception {
        view(R.id.codecSelectButton).performClick();
        until(() -> contactList() != null && contactList().getAdapter() != null);
        ContactSelectDialog picker = (ContactSelectDialog) main.getSupportFragmentManager().findFragmentByTag("ContactSelectionDialog");
        // Dismisses the dialog and waits until the fragment is detached, so the result below
        // arrives with no context.
        picker.dismiss();
        until(() -> picker.getContext() == null);
        // A task that never ran is delivered as the finished load; the only effect is the error
        // toast.
        picker.onTaskResult(new ContactListTask());
        assertEquals(main.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
    }

    /** The host lookup of an earlier contact that fails late leaves the chosen contact callable. */
    @Test
    public void earlierContactsLateFailedLookupLeavesTheChosenOneCallable() throws Exception {
        choose("Studio A");
        until(() -> view(R.id.connectDisconnectButton).isEnabled());
        Fragment live = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveAudioFragment).findFirst().get();
        // The lookup task is a private inner class, built by reflection for an empty name and run
        // on this thread.
        Constructor<?> lookup = Class.forName(LiveAudioFragment.class.getName() + "$HostLookupTask")
                .getDeclaredConstructor(LiveAudioFragment.class, String.class);
        lookup.setAccessible(true);
        ((Runnable) lookup.newInstance(live, "")).run();
        // Lets any UI update the failed lookup posts land before the checks.
        host.run(300);
        assertTrue(view(R.id.connectDisconnectButton).isEnabled());
        assertNotEquals(main.getString(R.string.status_invalid_codec), text(R.id.liveStatusMessage));
    }

    @Test
    public void connectCallsTheChosenEndpointAndHangUpReturnsToIdle() throws Exception {
        choose("Studio A");
        connect();
        assertEquals(main.getString(R.string.disconnect), text(R.id.connectDisconnectButtonLabel));
        // The status has room for its line above the END button.
        TextView status = view(R.id.liveStatusMessage);
        assertTrue(status.isShown() && status.getHeight() >= status.getLineHeight()
                && status.getBottom() <= view(R.id.connectDisconnectButton).getTop());
        assertEquals("127.0.0.1", codec.getEndpoint().getHostName());
        assertEquals(5004, codec.getEndpoint().getRtpPort());
        assertTrue(codec.getEndpoint().isRedundant());
        assertEquals(202, codec.getEndpoint().getInitialBitrate());

        // The same button now hangs up, and its label returns to connect once idle.
        view(R.id.connectDisconnectButton).performClick();
        until(() -> calls.getConnectionState() == CallConnectionManager.ConnectionState.IDLE
                && text(R.id.connectDisconnectButtonLabel).equals(main.getString(R.string.connect)));
    }

    @Test
    public void ringingCallShowsAnswerAndDeclineThatAnswerOrDeclineIt() throws Exception {
        // An incoming call hides the connect button in favour of answer and decline.
        codec.farEndCalls("sip:studio@127.0.0.1");
        until(() -> view(R.id.acceptButton).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.declineButtonMessage).getVisibility());
        assertEquals(View.GONE, view(R.id.connectDisconnectButton).getVisibility());
        view(R.id.declineButton).performClick();
        until(() -> view(R.id.acceptButton).getVisibility() == View.GONE);
        assertEquals(CallConnectionManager.ConnectionState.IDLE, calls.getConnectionState());

        // A second call from the same caller, this time answered.
        codec.farEndCalls("sip:studio@127.0.0.1");
        until(() -> view(R.id.acceptButton).getVisibility() == View.VISIBLE);
        view(R.id.acceptButton).performClick();
        until(() -> calls.isConnected() && "sip:studio@127.0.0.1".equals(calls.getAnsweredCaller()));
    }

    @Test
    public void slidersAndMutesSetTheCodecAndTheMetersShowItsLevels() throws Exception {
        connect();
        ((SeekBar) view(R.id.inputGainSlider)).setProgress(50);
        ((SeekBar) view(R.id.returnGainSlider)).setProgress(80);
        // The slider position is the mic mix value. 50 gives a send gain of -18 dB, and 80 on the
        // return slider gives 0 dB.
        assertEquals(50, app().getCallSettings().getMicMixValue());
        // With the codec's -20 dB tone, this -18 dB makes -38 dB sent, the 21 % asserted below.
        assertEquals(-18f, TormemexCodecAPI.getApi().getSendGain(), 0.01f);
        assertEquals(0f, TormemexCodecAPI.getApi().getReceiveGain(), 0.01f);
        // The codec's -20 dB tone: -38 dB sent is 21 %, -20 dB received 59 %.
        until(() -> meter(R.id.inputPPM) == 21 && meter(R.id.returnPPM) == 59);

        // Muting drops the meter to 0 as well as muting the send.
        view(R.id.inputMuteButton).performClick();
        until(() -> meter(R.id.inputPPM) == 0 && app().getCallSettings().isSendMuted());
        view(R.id.returnMuteButton).performClick();
        until(() -> meter(R.id.returnPPM) == 0);

        // While the user holds the slider, the hub's gain does not move it.
        touch(view(R.id.inputGainSlider), MotionEvent.ACTION_DOWN);
        touch(view(R.id.inputGainSlider), MotionEvent.ACTION_MOVE, 40);
        // A gain change arriving while the thumb is held leaves the slider where the user put it.
        app().getCallSettings().setSendGainPercent(10, false);
        assertNotEquals(10, app().getCallSettings().getMicMixValue());
        touch(view(R.id.inputGainSlider), MotionEvent.ACTION_UP, 40);
        // After the release, the same change moves the slider to 10.
        app().getCallSettings().setSendGainPercent(10, false);
        until(() -> ((SeekBar) view(R.id.inputGainSlider)).getProgress() == 10);
    }

    /** The upright meters are green from the bottom up to 45 % of their height, as the level bars are. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uprightMeterIsGreenOverItsLowerPart() throws Exception {
        View meter = view(R.id.inputPPM);
        assertTrue(meter.getHeight() > meter.getWidth());
        // Drawing once builds the meter's background bitmap; the wait covers it being built later.
        meter.draw(new Canvas(Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888)));
        until(() -> ReflectionHelpers.getField(meter, "backgroundDrawable") != null);
        Bitmap background = ((BitmapDrawable) ReflectionHelpers.getField(meter, "backgroundDrawable")).getBitmap();
        // Checks the bottom 40 % of the centre column, inside the 45 % green band. For a height of
        // 100, these are rows 99 down to 61, and none may have red.
        for (int y = background.getHeight() - 1; y > background.getHeight() * 0.6; y--) {
            assertEquals(0, Color.red(background.getPixel(background.getWidth() / 2, y)));
        }
    }

    @Test
    public void relayButtonsSwitchTheirRelaysAndShowTheirState() throws Exception {
        connect();
        ImageButton momentary = view(R.id.inputGpioButton);
        ImageButton latched = view(R.id.returnGpioButton);
        until(() -> momentary.getVisibility() == View.VISIBLE);
        assertEquals("Talkback 1", text(R.id.inputGpioButtonLabel));

        // The momentary relay is on only while it is held.
        touch(momentary, MotionEvent.ACTION_DOWN);
        until(() -> codec.isGpoOn(1) && drawable(momentary) == R.drawable.ic_gpio_on);
        touch(momentary, MotionEvent.ACTION_UP);
        until(() -> !codec.isGpoOn(1) && drawable(momentary) == R.drawable.ic_gpio_off);

        // The latched relay switches on at one press and release and stays on.
        touch(latched, MotionEvent.ACTION_DOWN);
        touch(latched, MotionEvent.ACTION_UP);
        until(() -> codec.isGpoOn(2) && drawable(latched) == R.drawable.ic_gpio_on);
        // The far end turning relay 2 off updates the icon without a touch.
        codec.farEndGpo(2, false);
        until(() -> drawable(latched) == R.drawable.ic_gpio_off);
    }

    @Test
    public void recordingLedStopsAndStartsTheRecordingThatConnectStarted() throws Exception {
        connect();
        ImageView led = view(R.id.recordingIndicatorLED);
        // Connecting starts the recording.
        until(() -> codec.isRecording() && drawable(led) == R.drawable.recording);
        led.performClick();
        until(() -> !codec.isRecording() && drawable(led) == R.drawable.not_recording);
        File[] wavs = new File(app().getRecordingDirectory().getUri().getPath()).listFiles();
        // The stop leaves exactly one recording file.
        assertEquals(1, wavs.length);
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(wavs[0])) {
            assertEquals(4, in.read(header));
        }
        assertEquals("RIFF", new String(header, StandardCharsets.US_ASCII));
        // A WAV header is 44 bytes, so a longer file holds audio.
        assertTrue(wavs[0].length() > 44);

        // A second press starts recording again.
        led.performClick();
        until(() -> codec.isRecording() && drawable(led) == R.drawable.recording);
    }

    @Test
    public void statusPageShowsTheCallAndChangesBitrateAndRenewsRegistration() throws Exception {
        choose("Studio A");
        connect();
        ((ViewPager) view(R.id.viewPager)).setCurrentItem(2);
        // Waits for the status page to show link quality and some data sent.
        until(() -> text(R.id.LinkQualityTextView).equals("S100 R100") && !text(R.id.TotalKBData).startsWith("0 "));
        assertEquals("S100 R100", text(R.id.RedundantLinkQualityTextView));
        assertEquals("64.0 Kbps", text(R.id.CurrentBitrate));
        // At 64 kbps only the step down is offered.
        assertTrue(!view(R.id.RenegUp).isEnabled() && view(R.id.RenegDown).isEnabled());
        view(R.id.RenegDown).performClick();
        // The step down renegotiates to 33600 bps, shown as 33.6 Kbps.
        until(() -> codec.getBitrate() == 33600 && text(R.id.CurrentBitrate).equals("33.6 Kbps"));

        assertEquals(main.getString(R.string.REGISTRATION_STATE_REGISTERED), text(R.id.sipStatus));
        int registrations = codec.getRegistrations();
        // Renewal registers once more, and the button comes back after it.
        view(R.id.sipRenewButton).performClick();
        until(() -> codec.getRegistrations() == registrations + 1 && view(R.id.sipRenewButton).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lockButtonAndProximityLockTheControls() throws Exception {
        view(R.id.lockButton).performClick();
        until(() -> !view(R.id.inputGainSlider).isEnabled() && !view(R.id.codecSelectButton).isEnabled());
        view(R.id.lockButton).performClick();
        until(() -> view(R.id.inputGainSlider).isEnabled());

        connect();
        // A reading of 0 locks the slider and the call button; 5 unlocks them.
        host.proximity(0f);
        until(() -> !view(R.id.inputGainSlider).isEnabled() && !view(R.id.connectDisconnectButton).isEnabled());
        host.proximity(5f);
        until(() -> view(R.id.connectDisconnectButton).isEnabled());
    }

    /** A pause without a stop, as under an overlay, leaves the proximity lock working. */
    @Test
    public void proximityLocksAfterThePageIsPausedAndResumed() throws Exception {
        connect();
        screen().pause().resume();
        host.proximity(0f);
        until(() -> !view(R.id.connectDisconnectButton).isEnabled());
    }

    /** When the screen comes back, the logo page is there as the account says, whatever the offline setting. */
    @Test
    public void logoPageFollowsTheAccountWhenTheScreenComesBack() throws Exception {
        // Four pages, including the account's logo page. Turning off the offline logo setting must
        // not drop it across a stop and restart.
        assertEquals(4, ((ViewPager) view(R.id.viewPager)).getAdapter().getCount());
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(main.getString(R.string.offline_display_logo_pref), false).apply();
        screen().pause().stop().restart().resume();
        assertEquals(4, ((ViewPager) view(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void hubSeesTheStatusAndItsCommandsActOnTheApp() throws Exception {
        IxdeTixInstance connect = new IxdeTixInstance();
        connect.setConnectionStatus(ConnectedStatus.CONNECTED);
        hub.sendDataValueChange(connect);
        until(() -> text(R.id.liveStatusMessage).equals(main.getString(R.string.status_connected)));
        // The app reports the connected status back to the hub and sends its levels as two bytes.
        assertTrue(hubHeard(ConnectedStatus.CONNECTED));
        byte[] levels = hub.levels.poll(5, TimeUnit.SECONDS);
        assertTrue(levels != null && levels.length == 2);

        IxdeTixInstance stop = new IxdeTixInstance();
        stop.setRecordingStatus(RecordingStatus.NOT_RECORDING);
        // The stop is sent only once the recording that connect starts is running, so there is
        // something to stop.
        until(() -> codec.isRecording());
        hub.sendDataValueChange(stop);
        until(() -> !codec.isRecording());

        IxdeTixInstance hangUp = new IxdeTixInstance();
        hangUp.setConnectionStatus(ConnectedStatus.DISCONNECTED);
        hub.sendDataValueChange(hangUp);
        until(() -> calls.getConnectionState() == CallConnectionManager.ConnectionState.IDLE);

        IxdeTixAddress contact = new IxdeTixAddress();
        contact.setHost("sip:desk2@127.0.0.1");
        contact.setPassword("SIP");
        // A SIP contact from the hub becomes the selected contact.
        hub.sendContactChange(contact);
        until(() -> app().getSelectedContactInfo() != null
                && "sip:desk2@127.0.0.1".equals(app().getSelectedContactInfo().getSipUri()));
    }

    /** A codec contact that the hub sends can be called: the hub's connect calls it at its host and port. */
    @Test
    public void hubCodecContactIsCalledWhenTheHubConnects() throws Exception {
        IxdeTixAddress contact = new IxdeTixAddress();
        contact.setDisplayName("TLR5200");
        contact.setHost("127.0.0.1");
        contact.setAudioPort(9004);
        contact.setChannelIndex(2);
        contact.setPhoneId(7);
        until(() -> !hub.received.isEmpty()); // the app's hub session is up
        hub.sendContactChange(contact);
        // The hub's codec contact becomes a TLR5200 host and enables connect without an invalid
        // codec status.
        until(() -> app().getSelectedHost() != null && app().getSelectedHost().getCodec().isPlatformTlr5200()
                && view(R.id.connectDisconnectButton).isEnabled()
                && !text(R.id.liveStatusMessage).equals(main.getString(R.string.status_invalid_codec)));

        IxdeTixInstance connect = new IxdeTixInstance();
        connect.setConnectionStatus(ConnectedStatus.CONNECTED);
        hub.sendDataValueChange(connect);
        until(() -> calls.isConnected());
        assertEquals("127.0.0.1", codec.getEndpoint().getHostName());
        assertEquals(9004, codec.getEndpoint().getRtpPort());
        // Channel index 2 appears in the endpoint as channel mask 2.
        assertEquals(2, codec.getEndpoint().getChannelMask());
    }

    /** The hub's connect brings the Live screen to the front from another screen. */
    @Test
    public void hubConnectOpensTheLiveScreenFromAnotherScreen() throws Exception {
        until(() -> !hub.received.isEmpty()); // the app's hub session is up
        // Leaves the Live screen for settings before the hub connects.
        main.startActivity(new Intent(main, SettingsActivity.class));
        until(() -> host.top() instanceof SettingsActivity);
        IxdeTixInstance connect = new IxdeTixInstance();
        connect.setConnectionStatus(ConnectedStatus.CONNECTED);
        hub.sendDataValueChange(connect);
        until(() -> host.top() instanceof LiveAudioActivity && calls.isConnected());
    }

    /** Whether the hub has been told this connection status since the last look. */
    private boolean hubHeard(ConnectedStatus status) throws InterruptedException {
        // Waits up to 5 s for each message and returns false only after 5 s with none. Every
        // message read is consumed, matching or not, so a later call sees only newer ones.
        for (IxdeTixMessage message; (message = hub.received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (message instanceof IxdeTixDataIxdeTixEEInstanceMessage
                    && ((IxdeTixDataIxdeTixEEInstanceMessage) message).getInstance().getConnectionStatus() == status) {
                return true;
            }
        }
        return false;
    }

    private int meter(int id) {
        // The meter's level in percent, read from its private field.
        return ReflectionHelpers.getField(view(id), "level");
    }

    private static Application app() {
        return Application.getInstance();
    }
}
