package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.AppContext;
import app.json.ConfigNode;
import sip.config.SipAuthCredentials;

@RunWith(RobolectricTestRunner.class)
public class LoginResultTest {

    @Before
    public void setUp() {
        // Each test puts the Robolectric application in AppContext before anything is parsed.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static ConfigNode endpoint(int id, String address, int port) {
        // tcpSessionPort is always port + 1, so 5004 gives 5005. The redundant fallback check
        // depends on this.
        return new ConfigNode().addProperty("id", String.valueOf(id)).addProperty("codecAddress", address)
                .addProperty("udpAudioPort", String.valueOf(port)).addProperty("tcpSessionPort", String.valueOf(port + 1))
                .addProperty("via", "VIA_WIFI_ONLY");
    }

    private static ConfigNode reply() {
        ConfigNode codec = new ConfigNode().addProperty("id", "7").addProperty("name", "Studio A").addProperty("platform", "TLR5200")
                .addProperty("authorizationMode", "AUTHORIZATION_REQUIRED")
                .addProperty("user", new ConfigNode().addProperty("id", "3").addProperty("userName", "studio"));
        // The redundant ports are "0", which the parser treats as unset, so they fall back to the
        // primary's ports.
        ConfigNode contact = new ConfigNode().addProperty("id", "11").addProperty("contactName", "Studio A")
                .addProperty("defaultEndpoint", endpoint(21, "10.0.0.5", 5004)
                        .addProperty("redundantEnabled", "true").addProperty("redundantCodecAddress", "10.0.1.5")
                        .addProperty("redundantUdpAudioPort", "0").addProperty("redundantTcpSessionPort", "0"))
                .addProperty("codec", codec)
                .addProperty("additionalEndpoints", endpoint(23, "10.0.0.7", 6004).addProperty("weight", "2"))
                .addProperty("additionalEndpoints", endpoint(22, "10.0.0.6", 7004).addProperty("weight", "1"));
        ConfigNode settings = new ConfigNode().addProperty("id", "5").addProperty("initialAudioBitrate", "64000")
                .addProperty("returnChannel", "true").addProperty("recordingPrefix", "News")
                .addProperty("txFecRatio", "2").addProperty("answerMode", "ANSWER_MODE_AUTO");
        ConfigNode ftp = new ConfigNode().addProperty("id", "9").addProperty("host", "ftp://127.0.0.1:2121")
                .addProperty("userName", "reporter").addProperty("password", "secret").addProperty("directory", "reports")
                .addProperty("encryption", "FTPES");
        ConfigNode sip = new ConfigNode().addProperty("id", "4").addProperty("contactName", "Desk").addProperty("sipURI", "sip:desk@127.0.0.1");
        // defaultIxdeTixContactEndPointId 21 matches the id of the contact's default endpoint.
        return new ConfigNode().addProperty("sessionKeepAliveInterval", "30").addProperty("accountType", "USER_IXDETIX_ACCOUNT")
                .addProperty("userTag", "reporter1").addProperty("defaultIxdeTixContactEndPointId", "21")
                .addProperty("defaultIxdeTixContact", contact).addProperty("defaultFTPSettings", ftp)
                .addProperty("settings", settings).addProperty("sipEnabled", "true").addProperty("defaultSIPContact", sip);
    }

    @Test
    public void fromElementBuildsTheAccount() {
        LoginResult result = LoginResult.fromElement(reply());

        assertEquals(IxdetixAccountType.USER_IXDETIX_ACCOUNT, result.getAccountType());
        IxdeTixContact contact = result.getDefaultIxdeTixContact();
        assertEquals(Integer.valueOf(11), contact.getId());
        // Endpoint 21 is the default endpoint built in reply.
        IxdeTixContactEndPoint primary = contact.getEndpoint(result.getDefaultIxdeTixContactEndPointId());
        assertEquals("10.0.0.5", primary.getCodecAddress());
        assertTrue(primary.getRedundantEnabled());
        assertEquals("10.0.1.5", primary.getRedundantCodecAddress());
        // Unset redundant ports and via fall back to the primary path's.
        assertEquals(Integer.valueOf(5005), primary.getRedundantTcpSessionPort());
        // The default endpoint sets no redundantVia, so it takes the primary's via.
        assertEquals(ViaMode.VIA_WIFI_ONLY, primary.getRedundantVia());
        // Additional endpoints are ordered by weight.
        assertEquals(Integer.valueOf(22), contact.getAdditionalEndpoints().get(0).getId());
        assertTrue(contact.getCodec().isPlatformTlr5200());

        IxdeTixSettings settings = result.getSettings();
        assertEquals(64000, settings.getInitialAudioBitrate());
        assertEquals("News", settings.getRecordingPrefix());
        // txFecRatio "2" is read as a code, through FecMode.fromCode.
        assertEquals(FecMode.fromCode(2), settings.getTxFecRatio());
        assertEquals(AnswerMode.ANSWER_MODE_AUTO, settings.getAnswerMode());

        FtpSettings ftp = result.getDefaultFtpSettings();
        assertEquals("127.0.0.1", ftp.getHost());
        assertEquals(2121, ftp.getPort());
        assertEquals(FtpSettings.EncryptionMode.FTPES, ftp.getEncryption());
        assertEquals("Desk", result.getDefaultSipContact().getContactName());
    }

    @Test
    public void contactWhoseCodecNamesNoAuthorizationModeLoads() {
        // The codec has an alias but no name, platform or authorizationMode, and parsing must
        // still succeed.
        ConfigNode codec = new ConfigNode().addProperty("id", "8").addProperty("alias", "Studio B")
                .addProperty("user", new ConfigNode().addProperty("id", "3").addProperty("userName", "studio"));
        IxdeTixContact contact = IxdeTixContact.parse(new ConfigNode().addProperty("id", "12")
                .addProperty("defaultEndpoint", endpoint(31, "10.0.0.8", 5004)).addProperty("codec", codec));
        assertEquals("Studio B", contact.getCodec().getAlias());
    }

    @Test
    public void ftpPasswordIsEncryptedOnLoadAndDecryptsBack() {
        FtpSettings ftp = LoginResult.fromElement(reply()).getDefaultFtpSettings();
        // The stored password differs from the plain text, and only decrypt recovers it.
        assertNotEquals("secret", ftp.getPassword());
        assertEquals("secret", PasswordCrypto.decrypt(ftp.getPassword()));
        // A host with no port in it gets port 21.
        assertEquals(21, FtpSettings.fromConfig(new ConfigNode().addProperty("id", "1").addProperty("host", "ftp.example")).getPort());
    }

    @Test
    public void sipPasswordEncryptedWithTheCodesKeyDecrypts() {
        // Encrypted with the key SipAuthCredentials decrypts with, then Base64-encoded as the
        // encryptedData field holds it.
        String encrypted = Base64.encodeToString(AesCrypto.encrypt("YOUR_ENCRYPTION_KEY", "sip-pass"), Base64.DEFAULT);
        SipAuthCredentials creds = SipAuthCredentials.parse(new ConfigNode().addProperty("username", "desk")
                .addProperty("encryptedData", encrypted));
        assertEquals("sip-pass", creds.getDecryptedData());
        // With no realm in the config, the credentials use "*".
        assertEquals("*", creds.getRealm());
    }
}
