package com.tormemex.reportit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.tormemex.reportit.webservice.WebServiceException;
import com.tormemex.reportit.webservice.WebServiceUnavailableException;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import accountservice.AccountService;
import app.context.AppContext;
import app.ixdetix.service.IxdeTixServiceClient;

/**
 * Each test starts its own account service in setUp and stops it in tearDown, so no test depends
 * on another's log-on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AccountService service;

    @Before
    public void setUp() throws Exception {
        service = new AccountService(new File("stubs/accountservice/accounts.json"));
        // Every later request in the test reaches the account service through the URL that start
        // returns.
        String url = service.start(0);
        // The app's backend setting points at the stand-in; the client was built before, so it
        // is given the same URL as a run's -Dreportit.backend.production gives it.
        AppContext.setServiceClient(new app.ixdetix.service.IxdeTixServiceClient("com.tormemex.reportitee", url, url));
        // Granted before any screen is built, so the screens created in these tests already hold
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Each pass moves the main looper's clock on by 100 ms and sleeps 20 ms of real time, so that
     * work on other threads can run. It gives up after 200 passes, which is about 20 s of looper
     * time and at least 4 s of wall time. The final assert fails the test if the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String codecName(LiveAudioActivity main) {
        return ((TextView) main.findViewById(R.id.codecName)).getText().toString();
    }

    /** Starts the app with this intent: the splash screen opens the main screen. */
    private static LiveAudioActivity start(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // The splash screen starts the main screen only when the main looper runs. Two seconds of
        // looper time must cover any delay it posts before doing so.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LiveAudioActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the splash screen sent, so whatever that intent carries reaches
        // the main screen as it would in a real start.
        LiveAudioActivity main = Robolectric.buildActivity(LiveAudioActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** Logged out, the logon dialog shows. */
    private static AlertDialog logon(LiveAudioActivity main) {
        // The tag must match the one the main screen shows the logon dialog under. A null here
        // means the dialog was never shown.
        DialogFragment logon = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LogonFragment");
        assertNotNull(logon);
        return (AlertDialog) logon.getDialog();
    }

    @Test
    public void startLogOnAndLogOff() throws Exception {
        LiveAudioActivity main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount() >= 3);

        AlertDialog dialog = logon(main);
        ((EditText) dialog.findViewById(R.id.username)).setText("reporter1");
        ((EditText) dialog.findViewById(R.id.password)).setText("report-pass");
        // The log-on finishes on another thread, so the result is awaited rather than checked at
        // once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The account's default contact (its SIP contact) becomes the selection and shows.
        waitFor(() -> AppContext.getServiceClient().isLoggedIn() && !codecName(main).isEmpty()
                && codecName(main).equals(Application.getInstance().getSelectedContactName()));
        // Kept so that the log-off check can see the label change away from it.
        String contact = codecName(main);

        // Logging off clears the account's contact.
        shadowOf(main).clickMenuItem(R.id.menuLogOff);
        waitFor(() -> !codecName(main).equals(contact));
        assertFalse(AppContext.getServiceClient().isLoggedIn());
    }

    /** A log-on link's user and password fill the logon dialog, whose OK logs on with them. */
    @Test
    public void logOnLinkLogsOnWithItsUserAndPassword() throws Exception {
        // In a log-on link, the path segments after L are the user name and then the password.
        AlertDialog dialog = logon(start(new Intent(Intent.ACTION_VIEW, Uri.parse("reportitee://open/L/reporter1/report-pass"))));
        assertEquals("reporter1", ((EditText) dialog.findViewById(R.id.username)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: the client is logged on and the dialog has been dismissed.
        waitFor(() -> AppContext.getServiceClient().isLoggedIn() && !dialog.isShowing());
        // The link's password is not written to the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log line itself is the failure message, so a failing run shows the line that
            // held the password.
            assertFalse(item.msg, item.msg.contains("report-pass"));
        }
    }

    /** Declining to remember the password after a log-on leaves no password for the next logon. */
    @Test
    public void declinedPasswordIsNotRemembered() throws Exception {
        LiveAudioActivity main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AlertDialog dialog = logon(main);
        ((EditText) dialog.findViewById(R.id.username)).setText("reporter1");
        ((EditText) dialog.findViewById(R.id.password)).setText("report-pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String remember = main.getString(R.string.remember_password);
        // After the log-on, a dialog titled with the remember-password text appears. The latest
        // dialog is matched by that title.
        waitFor(() -> remember.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the negative button's handler before the store is read.
        ShadowLooper.idleMainLooper();
        // The store is expected to hold an empty string, not null.
        assertEquals("", Application.getInstance().getCredentialsStore().getLastPassword());
    }

    /** A log-on tries a wrong password once, and a retry that succeeds reports no earlier error. */
    @Test
    public void loginTaskStopsAtWrongCredentialsAndForgetsAnEarlierError() throws Exception {
        // A one-element array lets the anonymous subclass below update a counter captured from
        // this method.
        int[] logins = {0};
        String url = AppContext.getServiceClient().getServerUrl();
        // The subclass counts login calls. The first call made for reporter1 fails as unavailable;
        // every other call goes to the real login.
        AppContext.setServiceClient(new IxdeTixServiceClient("com.tormemex.reportitee", url, url) {
            @Override
            public void login(LoginListener loginListener, LogoListener logoListener, PropertyChangeListener changeListener)
                    throws WebServiceException {
                if (++logins[0] == 1 && "reporter1".equals(getLogonName())) {
                    throw new WebServiceUnavailableException(R.string.DISABLED_USER_ACCOUNT, null);
                }
                super.login(loginListener, logoListener, changeListener);
            }
        });
        AppContext.getServiceClient().setCredentials("nobody", "wrong");
        LoginTask wrong = new LoginTask();
        // Called directly on the test thread, so the result is ready as soon as the call returns.
        wrong.doInBackground();
        assertEquals(Integer.valueOf(R.string.incorrect_username_or_password), wrong.getResult());
        // Wrong credentials end the task after one login call, with no retry.
        assertEquals(1, logins[0]);

        logins[0] = 0;
        AppContext.getServiceClient().setCredentials("reporter1", "report-pass");
        LoginTask retried = new LoginTask();
        retried.doInBackground();
        // The first call fails as unavailable and the second succeeds. A null result shows that
        // the failure from the first call was not kept.
        assertEquals(2, logins[0]);
        assertEquals(null, retried.getResult());
    }
}
