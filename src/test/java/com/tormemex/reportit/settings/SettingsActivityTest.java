package com.tormemex.reportit.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.es.preference.EditPasswordPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import accountservice.AccountService;
import codec.ShadowTormemexCodecAPI;
import app.config.AinaButton;
import app.config.BluetoothAction;
import app.context.AppContext;
import app.ixdetix.service.IxdeTixServiceClient;
import app.settings.fragments.AudioSettingsFragment;
import app.settings.fragments.BluetoothButtonSettingsFragment;
import app.settings.fragments.MainSettingsFragment;
import app.settings.fragments.OfflineSettingsFragment;
import app.settings.fragments.OnlineSettingsFragment;
import app.settings.fragments.SupportSettingsFragment;
import app.settings.fragments.ViewLogsFragment;
import app.task.Task;
import logging.AppLog;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Tag under which PreferenceFragmentCompat shows its preference dialogs; preferenceDialog()
     * finds the open dialog by it.
     */
    private static final String DIALOG = "androidx.preference.PreferenceFragment.DIALOG";
    private final Application app = Application.getInstance();
    private AccountService service;
    private SettingsActivity settings;
    private ActivityController<SettingsActivity> controller;

    @After
    public void tearDown() {
        // Only logOn() sets service, so tests that stay logged off have nothing to stop.
        if (service != null) {
            service.stop();
        }
        // Removes the log trees planted during a test, since the support test changes how many are
        // planted.
        AppLog.uprootAll();
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted work only when idled; the helpers idle
        // after each click so fragment changes and dialogs have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the app on to the stand-in sign-in service, as LoginTask does. */
    private void logOn() throws Exception {
        service = new AccountService(new File("stubs/accountservice/accounts.json"));
        String url = service.start(0);
        IxdeTixServiceClient client = new IxdeTixServiceClient("com.tormemex.reportitee", url, url);
        client.setCredentials("reporter1", "report-pass");
        AppContext.setServiceClient(client);
        // The application object serves as all three login callbacks.
        client.login(app, app, app);
    }

    /** The main screen's menu item Settings starts SettingsActivity. */
    private void openSettings() {
        LiveAudioActivity main = Robolectric.buildActivity(LiveAudioActivity.class).setup().get();
        // Goes through the main screen's menu rather than starting SettingsActivity directly, so
        // the intent the menu builds is checked too.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        settings = controller.get();
        idle();
    }

    private Fragment screen() {
        // The settings screens replace each other in android.R.id.content, so this returns
        // whichever screen is on top.
        return settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference preference(String key) {
        // Fails with ClassCastException if the current screen is not a preference fragment.
        return ((PreferenceFragmentCompat) screen()).findPreference(key);
    }

    private void click(String key) {
        // findPreference returns null for an unknown key, so a mistyped key fails here with
        // NullPointerException.
        preference(key).performClick();
        idle();
    }

    private androidx.appcompat.app.AlertDialog preferenceDialog() {
        // Throws NullPointerException when no preference dialog is open; click the preference
        // first.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(DIALOG);
        return (androidx.appcompat.app.AlertDialog) dialog.getDialog();
    }

    private void pressOk(androidx.appcompat.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void settingsOpensTheListAndEachEntryItsScreenAndBackReturns() {
        openSettings();
        assertTrue(screen() instanceof MainSettingsFragment);
        // Logged off, the online screen and the password change are hidden and the offline screen
        // is shown; the logged-on test checks the reverse.
        assertFalse(preference("onlineSettingsScreen").isVisible());
        assertTrue(preference("offlineSettingsScreen").isVisible());
        assertFalse(preference("changePasswordScreen").isVisible());

        // keys and screens are parallel arrays: the i-th key must open the i-th fragment class.
        String[] keys = {"audioScreen", "offlineSettingsScreen", "bluetoothButtonScreen", "supportScreen"};
        Class<?>[] screens = {AudioSettingsFragment.class, OfflineSettingsFragment.class,
                BluetoothButtonSettingsFragment.class, SupportSettingsFragment.class};
        for (int i = 0; i < keys.length; i++) {
            click(keys[i]);
            assertEquals(screens[i], screen().getClass());
            // Back must return to the main list each time, or the next key would be looked up on
            // the sub-screen.
            settings.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertTrue(screen() instanceof MainSettingsFragment);
        }
    }

    @Test
    public void audioSettingsChangeWhatTheCodecAndTheAudioServiceGet() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        TormemexCodecAPI.getApi().initialize();
        // Waits up to 500 x 10 ms = 5 s for the codec to run; the loop does not fail if it never
        // starts.
        for (int i = 0; i < 500 && !TormemexCodecAPI.getApi().isRunning(); i++) {
            Thread.sleep(10);
        }
        openSettings();
        click("audioScreen");
        ShadowTormemexCodecAPI codec = ShadowTormemexCodecAPI.get();

        // Logged off, the local monitor setting decides the monitor mix.
        click("monitorInput");
        // Turning the monitor on must set audio mix 2 to exactly 1; the tolerance is 0.
        assertEquals(1f, codec.getAudioMix(2), 0f);
        click("crosstalkCancellation");
        preferenceDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(codec.isCrosstalkCancellation());

        // Bluetooth input and the return output are taken up by restarting the audio service.
        shadowOf(app).clearStartedServices();
        click("BluetoothInput");
        assertEquals("ACTION_RESTART", shadowOf(app).getNextStartedService().getAction());
        click("returnOutputStream");
        preferenceDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("ACTION_RESTART", shadowOf(app).getNextStartedService().getAction());
        assertEquals(0, TormemexCodecAPI.getApi().getVolumeStreamType());
    }

    @Test
    public void offlineSettingsChangeTheLogoPageAndTheRecordingFolder() throws Exception {
        openSettings();
        click("offlineSettingsScreen");

        // Byline: the default button fills in the default, which is then edited and saved.
        click(app.getString(R.string.offline_logo_byline_pref));
        androidx.appcompat.app.AlertDialog dialog = preferenceDialog();
        // The default button must fill the edit field with the default byline before the text is
        // replaced.
        dialog.findViewById(R.id.defaultButton).performClick();
        TextView edit = dialog.findViewById(R.id.edit);
        assertEquals(app.getString(R.string.default_byline), edit.getText().toString());
        edit.setText("Live from the harbour");
        pressOk(dialog);

        // Prefix: editable once the default prefix is turned off.
        assertFalse(preference(app.getString(R.string.offline_default_rec_prefix_pref)).isEnabled());
        click(app.getString(R.string.offline_use_default_rec_prefix_pref));
        click(app.getString(R.string.offline_default_rec_prefix_pref));
        dialog = preferenceDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText("Harbour");
        pressOk(dialog);

        // Folder: a directory of this machine, typed into the folder dialog.
        File folder = new File(app.getFilesDir(), "chosen");
        // mkdirs returns false for a folder that already exists, so a leftover folder fails here.
        assertTrue(folder.mkdirs());
        click("RecordingDirectory");
        dialog = preferenceDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(Uri.fromFile(folder).toString());
        pressOk(dialog);

        assertEquals("Live from the harbour", prefs().getString(app.getString(R.string.offline_logo_byline_pref), null));
        assertEquals(folder.getPath(), app.getRecordingDirectory().getUri().getPath());
        // The Logo page shows the byline.
        LiveAudioActivity main = Robolectric.buildActivity(LiveAudioActivity.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        idle();
        assertEquals("Live from the harbour", ((TextView) main.findViewById(R.id.taglineTextView)).getText().toString());

        // Without the logo page the main screen has three pages.
        click(app.getString(R.string.offline_display_logo_pref));
        main = Robolectric.buildActivity(LiveAudioActivity.class).setup().get();
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void onlineSettingsChangeThePasswordOnTheSignInService() throws Exception {
        logOn();
        openSettings();
        assertTrue(preference("onlineSettingsScreen").isVisible());
        assertFalse(preference("offlineSettingsScreen").isVisible());
        click("onlineSettingsScreen");
        assertTrue(screen() instanceof OnlineSettingsFragment);
        // The stand-in account does not let the user override the monitor setting.
        assertFalse(preference("monitorInput").isVisible());
        settings.getOnBackPressedDispatcher().onBackPressed();
        idle();

        click("changePasswordScreen");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("ChangePasswordDialog"));
        TextView current = dialog.findViewById(R.id.currentPassword);
        TextView new1 = dialog.findViewById(R.id.newPassword1);
        TextView new2 = dialog.findViewById(R.id.newPassword2);
        TextInputLayout wrapper1 = dialog.findViewById(R.id.newPassword1Wrapper);
        TextInputLayout wrapper2 = dialog.findViewById(R.id.newPassword2Wrapper);

        current.setText("report-pass");
        new1.setText("fresh-pass");
        new2.setText("fresh-pazz");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Different new passwords flag the second field.
        assertEquals(app.getString(R.string.password_match_error), wrapper2.getError().toString());
        new1.setText("");
        new2.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Empty new passwords flag the first field as too short and clear the mismatch error on
        // the second.
        assertEquals(app.getString(R.string.password_too_short), wrapper1.getError().toString());
        assertNull(wrapper2.getError());

        new1.setText("fresh-pass");
        new2.setText("fresh-pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change runs off the main thread; polls up to 100 x 50 ms = 5 s, idling each time so
        // the dialog can close.
        for (int i = 0; i < 100 && settings.getSupportFragmentManager().findFragmentByTag("ChangePasswordDialog") != null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("ChangePasswordDialog"));

        // The next login needs the new password.
        IxdeTixServiceClient next = new IxdeTixServiceClient("com.tormemex.reportitee",
                AppContext.getServiceClient().getServerUrl(), null);
        next.setCredentials("reporter1", "fresh-pass");
        // The assertion right after relies on login having finished by the time it returns.
        next.login(result -> { }, logo -> { }, event -> { });
        assertTrue(next.isLoggedIn());
    }

    /** Opens the password change and submits a new password; returns the task that changes it. */
    private Task submitNewPassword(String password) {
        click("changePasswordScreen");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.currentPassword)).setText("report-pass");
        ((TextView) dialog.findViewById(R.id.newPassword1)).setText(password);
        ((TextView) dialog.findViewById(R.id.newPassword2)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Takes the activity's first task, the one started by this submit.
        return settings.getTasks().iterator().next();
    }

    /** Waits, without running the main thread, until the task has ended on its own thread. */
    private static void waitUntilDone(Task task) throws InterruptedException {
        // Sleeps without idling the main looper, so the task's results posted to the main thread
        // stay queued; waits up to 200 x 50 ms = 10 s.
        for (int i = 0; i < 200 && !task.getDone(); i++) {
            Thread.sleep(50);
        }
        assertTrue(task.getDone());
    }

    private static ProgressDialog showingProgressDialog() {
        // Searches every dialog shown so far for one still showing; null if none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void passwordChangeThatEndsAsTheScreenTurnsClosesTheNewScreensDialog() throws Exception {
        logOn();
        openSettings();
        waitUntilDone(submitNewPassword("fresh-pass"));
        // The task has ended but its posted result has not run yet; the recreated activity must
        // still end up without the password dialog.
        settings = controller.recreate().get();
        idle();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("ChangePasswordDialog"));
    }

    @Test
    public void progressDialogClosedWithBackStaysClosedAfterAPause() throws Exception {
        logOn();
        openSettings();
        Task task = submitNewPassword("fresh-pass");
        // The main thread runs until the progress dialog shows; then the user leaves the screen.
        for (int i = 0; i < 2000 && showingProgressDialog() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Bundle saved = new Bundle();
        // State is saved while the task is still running, so the bundle carries the showing
        // progress dialog.
        controller.pause().stop().saveInstanceState(saved);
        waitUntilDone(task);

        // The app was ended meanwhile: the screen comes back from its saved state with no task.
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup(saved);
        idle();
        // The restored progress dialog must be showing here, or this throws NullPointerException.
        showingProgressDialog().onBackPressed();
        idle();
        assertNull(showingProgressDialog());
        // A pause and resume must not bring back the dialog closed with back.
        again.pause().resume();
        idle();
        assertNull(showingProgressDialog());
    }

    @Test
    public void ainaButtonActionIsSavedAndUsedWhenTheButtonEventComes() throws Exception {
        logOn();
        openSettings();
        click("ainaButtonScreen");
        String key = app.getString(R.string.settingKeyAinaPtt2);
        // The account's map gives PTT2 its default action.
        assertEquals("TOGGLE_RECORDING", ((androidx.preference.ListPreference) preference(key)).getValue());

        click(key);
        androidx.appcompat.app.AlertDialog dialog = preferenceDialog();
        // Row 4 of the action list stores TOGGLE_MUTE, which must also reach the account's button
        // map.
        dialog.getListView().performItemClick(null, 4, 4);
        idle();
        assertEquals("TOGGLE_MUTE", prefs().getString(key, null));
        assertEquals(Collections.singletonList(BluetoothAction.TOGGLE_MUTE),
                app.getAccountSettings().getGpioButtons().getMappings().get(AinaButton.PTT2));

        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        boolean muted = app.getCallSettings().isSendMuted();
        // The event's new value is a byte with only the PTT2 bit set.
        app.propertyChange(new PropertyChangeEvent(this, "GATT_CHARACTERISTIC_CHANGED", null,
                (byte) (1 << AinaButton.PTT2.getValue())));
        // Compared with the state before the event, so the test does not depend on the starting
        // mute state.
        assertEquals(!muted, app.getCallSettings().isSendMuted());
    }

    @Test
    public void supportCapturesViewsAndSendsTheLogs() throws Exception {
        File ftpLog = new File(app.getFilesDir(), "userVisibleFtpLog1.log");
        try (FileWriter writer = new FileWriter(ftpLog)) {
            writer.write("10:00 [Info] Upload started\n10:01 [Warning] Retrying\n10:02 [Error] Upload failed\n");
        }
        openSettings();
        // Counted after the settings open, since opening them may already plant trees.
        int planted = Timber.treeCount();
        click("supportScreen");
        // Showing the switch stores its default, which is already in force: no tree is added.
        assertEquals(planted, Timber.treeCount());

        click("allowLogCapture");
        // The fallback is true, so false shows the click turned capture off.
        assertFalse(prefs().getBoolean("allowLogCapture", true));
        // Turning capture off removes every tree and deletes the FTP log, which is why the log is
        // written again below.
        assertEquals(0, Timber.treeCount());
        assertFalse(ftpLog.exists());
        click("allowLogCapture");
        assertEquals(3, Timber.treeCount());

        try (FileWriter writer = new FileWriter(ftpLog)) {
            writer.write("10:00 [Info] Upload started\n10:01 [Warning] Retrying\n10:02 [Error] Upload failed\n");
        }
        click("sendLogs");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> names = new ArrayList<>();
        for (Uri uri : files) {
            names.add(uri.getLastPathSegment());
        }
        assertTrue(names.contains("userVisibleFtpLog1.log"));
        Uri ftpUri = files.get(names.indexOf("userVisibleFtpLog1.log"));
        // The shared URI must resolve through the content resolver with the size of the file
        // written above.
        try (Cursor cursor = app.getContentResolver().query(ftpUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(ftpLog.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        click("viewLogs");
        assertTrue(screen() instanceof ViewLogsFragment);
        ViewGroup lines = settings.findViewById(R.id.logTextContainer);
        // One view per log line; the Warning and Error lines get their colours.
        assertEquals(3, lines.getChildCount());
        int plain = ((TextView) lines.getChildAt(0)).getCurrentTextColor();
        assertEquals(ContextCompat.getColor(app, R.color.text_color_warning), ((TextView) lines.getChildAt(1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.text_color_danger), ((TextView) lines.getChildAt(2)).getCurrentTextColor());
        // The Info line's colour is only required to differ from the Error colour.
        assertTrue(plain != ((TextView) lines.getChildAt(2)).getCurrentTextColor());
    }

    // The custom preferences' rules

    @Test
    public void passwordWithVerifyRefusesDifferentOrShortPasswordsAndSavesAMatch() {
        openSettings();
        click("audioScreen");
        // Built in code and added to the audio screen, so the custom dialog is tried on a key no
        // screen defines.
        EditPasswordPreference password = new EditPasswordPreference(settings, Robolectric.buildAttributeSet().build());
        password.setKey("testPassword");
        ((PreferenceFragmentCompat) screen()).getPreferenceScreen().addPreference(password);
        click("testPassword");
        androidx.appcompat.app.AlertDialog dialog = preferenceDialog();
        TextView edit = dialog.findViewById(R.id.edit);
        TextView verify = dialog.findViewById(R.id.verify);
        TextInputLayout editLayout = dialog.findViewById(R.id.editLayout);
        TextInputLayout verifyLayout = dialog.findViewById(R.id.verifyLayout);

        edit.setText("secret1");
        verify.setText("secret2");
        pressOk(dialog);
        assertEquals(app.getString(R.string.error_password_mismatch), verifyLayout.getError().toString());
        edit.setText("");
        verify.setText("");
        pressOk(dialog);
        assertNull(verifyLayout.getError());
        assertEquals(app.getString(R.string.password_too_short), editLayout.getError().toString());
        // A refused entry keeps the dialog open and stores nothing.
        assertTrue(dialog.isShowing());
        assertNull(prefs().getString("testPassword", null));

        edit.setText("secret1");
        verify.setText("secret1");
        pressOk(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("secret1", prefs().getString("testPassword", null));
    }

    @Test
    public void listWithHelpShowsItsHelpAndSavesTheChoice() {
        openSettings();
        click("audioScreen");
        PreferenceFragmentCompat audio = (PreferenceFragmentCompat) screen();
        Preference crosstalk = preference("crosstalkCancellation");
        // Finds the crosstalk row in the list so its help icon can be tapped.
        int position = ((PreferenceGroupAdapter) audio.getListView().getAdapter()).getPreferenceAdapterPosition(crosstalk);
        audio.getListView().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.preferenceWidgetLayoutHelp).performClick();
        assertEquals(app.getString(R.string.crosstalk_cancellation_help),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click("crosstalkCancellation");
        preferenceDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("1", prefs().getString("crosstalkCancellation", null));
    }

    @Test
    public void viewWithButtonsPicksAFolderOrTheDefault() {
        openSettings();
        click("offlineSettingsScreen");
        click("RecordingDirectory");
        androidx.appcompat.app.AlertDialog dialog = preferenceDialog();
        TextView fileName = dialog.findViewById(R.id.text);
        assertEquals(app.getString(R.string.audio_storage_location_internal_memory), fileName.getText().toString());

        // button1 starts the system folder picker.
        dialog.findViewById(R.id.button1).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AReports");
        // The picker result comes back and the dialog shows the tree's document id, with %3A
        // decoded to a colon.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(folder));
        idle();
        assertEquals("primary:Reports", fileName.getText().toString());
        pressOk(dialog);
        assertEquals(folder.toString(), prefs().getString("RecordingDirectory", null));

        click("RecordingDirectory");
        dialog = preferenceDialog();
        // button2 resets the choice to internal memory.
        dialog.findViewById(R.id.button2).performClick();
        assertEquals(app.getString(R.string.audio_storage_location_internal_memory),
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        pressOk(dialog);
        assertEquals("", prefs().getString("RecordingDirectory", null));
    }
}
