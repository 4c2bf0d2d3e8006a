package app.ixdetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.tormemex.reportit.webservice.UnknownCredentialsException;
import com.tormemex.reportit.webservice.WebServiceException;
import com.tormemex.reportit.webservice.WebServiceUnavailableException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import accountservice.AccountService;
import app.config.AppInfo;
import app.config.DeviceInfo;
import app.config.IxdeTixContact;
import app.config.LoginResult;
import app.context.AppContext;
import app.recording.CheckAppVersion;
import app.context.StringResources;
import contacts.ContactListTask;
import contacts.SipContactListTask;

/**
 * Each test runs against a local AccountService serving the accounts in the stub JSON file, and
 * the expected ids, names and numbers below come from that file.
 */
@RunWith(RobolectricTestRunner.class)
public class IxdeTixServiceClientTest {
    private AccountService service;
    private String url;
    private LoginResult account;
    private Bitmap logo;

    @Before
    public void setUp() throws Exception {
        // AppContext must be initialised before any client or task is made.
        AppContext.init(RuntimeEnvironment.getApplication());
        service = new AccountService(new File("stubs/accountservice/accounts.json"));
        // The returned URL is used as both endpoints of every client that client() builds.
        url = service.start(0);
    }

    @After
    public void tearDown() {
        // This also runs after serviceDownRaisesUnavailableAndFailsTheContactList has already
        // stopped the service, so stop must tolerate a second call.
        service.stop();
    }

    private IxdeTixServiceClient client(String user, String password) {
        IxdeTixServiceClient client = new IxdeTixServiceClient("com.tormemex.reportitee", url, url);
        client.setCredentials(user, password);
        return client;
    }

    private void login(IxdeTixServiceClient client) throws WebServiceException {
        // Keeps the account and logo that the callbacks hand over in fields the tests read. The
        // third callback is ignored.
        client.login(result -> account = result, bitmap -> logo = bitmap, event -> { });
    }

    @Test
    public void loginHandsTheAccountToTheListenerAndFetchesTheLogo() throws Exception {
        IxdeTixServiceClient client = client("reporter1", "report-pass");
        List<Object> updates = new ArrayList<>();
        // Collects every loginUpdate event: one on login carrying the account, and a second on
        // logOut.
        client.addChangeListener("loginUpdate", event -> updates.add(event.getNewValue()));
        login(client);

        assertTrue(client.isLoggedIn());
        assertEquals(Collections.singletonList(account), updates);
        IxdeTixContact contact = account.getDefaultIxdeTixContact();
        assertEquals(Integer.valueOf(11), contact.getId());
        assertTrue(contact.getEndpoint(account.getDefaultIxdeTixContactEndPointId()).getRedundantEnabled());
        assertTrue(account.isCodecLoungeEnabled());
        assertEquals("News", account.getSettings().getRecordingPrefix());
        assertEquals(2121, account.getDefaultFtpSettings().getPort());
        assertEquals("News desk", account.getDefaultSipContact().getContactName());
        assertTrue(client.getEnabledFeatures().contains("TTS_SIP"));
        assertEquals(16, logo.getWidth());
        assertEquals(8, logo.getHeight());

        client.logOut();
        assertFalse(client.isLoggedIn());
        assertEquals(2, updates.size());
    }

    @Test
    public void contactTasksListTheAccountsCodecAndSipContacts() {
        AppContext.setServiceClient(client("reporter1", "report-pass"));
        ContactListTask contacts = new ContactListTask();
        // run() executes the tasks on the test thread, so their results are ready on the next
        // line.
        contacts.run();
        SipContactListTask sipContacts = new SipContactListTask();
        sipContacts.run();

        // isSilent holds when the task succeeded and turns false when the service is down.
        assertTrue(contacts.isSilent());
        List<IxdeTixContact> list = contacts.getResult().getContacts();
        assertEquals(2, list.size());
        assertEquals(Integer.valueOf(12), list.get(1).getId());
        assertTrue(sipContacts.isSilent());
        assertEquals("sip:desk@127.0.0.1", sipContacts.getResult().getSipContacts().get(0).getSipUri());
    }

    @Test
    public void serviceRefusalsRaiseTheExceptionWithTheCodesMessage() {
        IxdeTixServiceClient wrongPassword = client("reporter1", "guess");
        UnknownCredentialsException refused = assertThrows(UnknownCredentialsException.class, () ->
                wrongPassword.login(result -> fail(), bitmap -> fail(), event -> fail()));
        assertEquals(StringResources.INCORRECT_USER_PASSWORD, refused.getMessageResId());
        // The message is the English text of the resource id, not the id itself.
        assertEquals("Incorrect user name or password", refused.getMessage());
        assertFalse(wrongPassword.isLoggedIn());

        assertEquals(StringResources.INVALID_USER_NAME, assertThrows(UnknownCredentialsException.class, () ->
                login(client("nobody", "report-pass"))).getMessageResId());
        // Other codes are not credential errors; LoginTask shows their message.
        assertEquals(StringResources.DISABLED_USER_ACCOUNT, assertThrows(WebServiceUnavailableException.class, () ->
                login(client("former", "former-pass"))).getMessageResId());
    }

    @Test
    public void serviceDownRaisesUnavailableAndFailsTheContactList() {
        // The service is stopped before any client call, so the login reaches no service at all.
        service.stop();
        AppContext.setServiceClient(client("reporter1", "report-pass"));

        WebServiceUnavailableException down = assertThrows(WebServiceUnavailableException.class, () ->
                login(AppContext.getServiceClient()));
        // With no service reachable, the resource is unknown_server_error rather than a credential
        // code.
        assertEquals(StringResources.unknown_server_error, down.getMessageResId());
        ContactListTask contacts = new ContactListTask();
        contacts.run();
        assertFalse(contacts.isSilent());
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
        // The change goes through a client of its own. Later logins use fresh clients, so nothing
        // cached on this one plays a part.
        client("reporter1", "report-pass").changePassword("report-pass", "fresh-pass");

        assertThrows(UnknownCredentialsException.class, () -> login(client("reporter1", "report-pass")));
        login(client("reporter1", "fresh-pass"));
        assertEquals("reporter1", account.getUserTag());
    }

    @Test
    public void appVersionCheckRecordsTheBuildAndRegistersTheDeviceWhenItDiffers() {
        Application app = RuntimeEnvironment.getApplication();
        // The device id is fixed before any DeviceInfo is built, so the one made here and the one
        // CheckAppVersion registers compare equal.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stub-device-1");
        // There are no credentials, so fetchApplication and the version check must work without
        // logging in.
        IxdeTixServiceClient client = client(null, null);
        AppContext.setServiceClient(client);

        AppInfo before = client.fetchApplication(app);
        assertEquals("0", before.getBuild());
        // Before the check the stub holds build "0" and a different device, so both must change
        // for the later assertions to mean anything.
        assertNotEquals(new DeviceInfo(app), before.getDevice());

        new CheckAppVersion().run();
        AppInfo after = client.fetchApplication(app);
        assertEquals("1", after.getBuild());
        assertEquals(new DeviceInfo(app), after.getDevice());
    }
}
