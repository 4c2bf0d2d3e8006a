package com.tormemex.reportit.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import accountservice.AccountService;
import app.ixdetix.service.IxdeTixServiceClient;
import app.recording.DatabaseHelper;
import ftpserver.StandInFtpServer;

@RunWith(RobolectricTestRunner.class)
public class FTPReportActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInFtpServer ftpServer;
    private AccountService accounts;

    /**
     * Both servers are started by logOn, which each test calls first.
     */
    @After
    public void tearDown() {
        ftpServer.stop();
        accounts.stop();
    }

    /**
     * Starts the FTP server as the stand-in account describes it and logs on to that account, its
     * FTP settings pointed at the server's port and given this password.
     */
    private void logOn(String ftpPassword) throws Exception {
        // The same account file describes both the FTP server and the account served to the app.
        File data = new File("stubs/accountservice/accounts.json");
        ftpServer = new StandInFtpServer(data, folder.newFolder("ftp"));
        int port = ftpServer.start(0);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // Only the first account's default FTP settings change. The host gets the local server's
        // port, and the password is the one given, so a wrong one makes the FTP server refuse the
        // login.
        json.getJSONArray("accounts").getJSONObject(0).getJSONObject("account").getJSONObject("defaultFTPSettings")
                .put("host", "ftp://127.0.0.1:" + port).put("password", ftpPassword);
        // The edited JSON goes to a copy in the temporary folder, so the file under stubs stays
        // unchanged for other tests.
        File moved = folder.newFile("accounts.json");
        Files.write(moved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        accounts = new AccountService(moved);
        String url = accounts.start(0);
        IxdeTixServiceClient client = new IxdeTixServiceClient("com.tormemex.reportitee", url, url);
        client.setCredentials("reporter1", "report-pass");
        // Runs on the test thread. The application receives the login result, and the logo and
        // property-change callbacks are ignored.
        client.login(Application.getInstance(), logo -> { }, event -> { });
    }

    /** A recorded report as RecordingManager saves one: a WAV file and its row. */
    private static Recording record(byte[] audio) throws Exception {
        // The file on disk is News1.wav, but the upload name comes from the title: "News 1"
        // becomes "News_1.wav".
        File wav = new File(Application.getInstance().getFilesDir(), "News1.wav");
        Files.write(wav.toPath(), audio);
        Recording rec = new Recording();
        rec.setUri(Uri.fromFile(wav).toString());
        rec.setTitle("News 1");
        // The sidecar's audio DateTime is checked against this start time, written in UTC as
        // +0000.
        rec.setStartTime(1714552200000L);
        rec.setCity("Oslo");
        // These reach the sidecar as signed values with six decimals: 59.91 becomes "+59.910000".
        rec.setLatitude(59.91);
        rec.setLongitude(10.75);
        DatabaseHelper.getRecordingDao().create(rec);
        return rec;
    }

    private static byte[] wav() {
        // 20044 bytes are a 44-byte header followed by 20000 data bytes. Only the RIFF and
        // "WAVEfmt " tags are set, and the rest of the header stays zero.
        byte[] bytes = new byte[20044];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, bytes, 8, 8);
        for (int i = 44; i < bytes.length; i++) {
            // (byte) (i * 31) keeps the low 8 bits, so the data varies and the byte-exact compare
            // below catches truncated or reordered uploads.
            bytes[i] = (byte) (i * 31);
        }
        return bytes;
    }

    /** Opens the upload screen for the report, presses Upload and waits for the status. */
    private static FTPReportActivity upload(Recording rec, int status) throws Exception {
        FTPReportActivity activity = Robolectric.buildActivity(FTPReportActivity.class,
                new Intent(Application.getInstance(), FTPReportActivity.class).putExtra("ReportId", rec.getId())).setup().get();
        assertEquals("News_1.wav", ((TextView) activity.findViewById(R.id.fileNameField)).getText().toString());
        activity.findViewById(R.id.uploadButton).performClick();
        TextView statusText = activity.findViewById(R.id.ftpStatusText);
        String expected = activity.getString(status);
        // Up to 1200 polls of 50 ms, about 60 s. startsWith is used because the status can have a
        // detail such as the server's reply code appended.
        for (int i = 0; i < 1200 && !statusText.getText().toString().startsWith(expected); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(statusText.getText().toString(), statusText.getText().toString().startsWith(expected));
        return activity;
    }

    /** The user-visible FTP log, once it holds the given text. */
    private static String ftpLog(String awaited) throws Exception {
        File log = new File(Application.getInstance().getFilesDir(), "userVisibleFtpLog1.log");
        String text = "";
        // Up to 400 polls of 50 ms, about 20 s. Whatever the log holds is returned even if the
        // text never appears, so the callers' asserts show it.
        for (int i = 0; i < 400 && !text.contains(awaited); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }

    @Test
    public void uploadSendsTheReportAndItsBurliSidecarAndLogsTheSteps() throws Exception {
        logOn("ftp-pass");
        byte[] audio = wav();
        FTPReportActivity activity = upload(record(audio), R.string.ftp_status_complete);

        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.ftpProgressBar)).getProgress());
        assertArrayEquals(audio, Files.readAllBytes(new File(ftpServer.getFolder(), "News_1.wav").toPath()));
        Document sidecar = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(ftpServer.getFolder(), "News_1.xml"));
        XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("News 1", xpath.evaluate("/BurliData/Content/Keyword", sidecar));
        assertEquals("Oslo", xpath.evaluate("/BurliData/Content/DateLine", sidecar));
        assertEquals("reporter1", xpath.evaluate("/BurliData/Content/Reporter", sidecar));
        // The publisher is not set on the recording, so it comes from the account data.
        assertEquals("radio.example", xpath.evaluate("/BurliData/Publisher", sidecar));
        assertEquals("20240501T083000+0000", xpath.evaluate("/BurliData/Content/Component[@type='audio']/DateTime", sidecar));
        assertEquals("+59.910000,+10.750000", xpath.evaluate("/BurliData/Content/Component[@type='audio']/GeoCoordinate", sidecar));
        assertEquals("News_1.wav", xpath.evaluate("/BurliData/Content/Component[@type='audio']/ComponentLink", sidecar));

        String log = ftpLog("complete");
        assertTrue(log, log.contains("Logged in as reporter"));
        assertTrue(log, log.contains("Sent News_1.wav"));
        assertTrue(log, log.contains("Sent News_1.xml"));
        assertTrue(log, log.contains("Upload of News_1.wav complete"));
    }

    @Test
    public void refusedLoginShowsAndLogsTheError() throws Exception {
        logOn("wrong-pass");
        FTPReportActivity activity = upload(record(wav()), R.string.ftp_status_auth_failed);

        assertTrue(((TextView) activity.findViewById(R.id.ftpStatusText)).getText().toString().contains("530"));
        // After a refused login, the Upload button is enabled again.
        assertTrue(activity.findViewById(R.id.uploadButton).isEnabled());
        assertFalse(new File(ftpServer.getFolder(), "News_1.wav").exists());
        String log = ftpLog("[Error]");
        assertTrue(log, log.contains("[Error] " + activity.getString(R.string.ftp_status_auth_failed) + ": 530"));
    }
}
