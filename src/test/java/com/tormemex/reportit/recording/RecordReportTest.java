package com.tormemex.reportit.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.recording.DatabaseHelper;
import app.recording.Reports;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordReportTest {
    @Before
    public void setUp() throws Exception {
        Reports.freshDatabase();
        // Recording and writing to the recording folder both need these permissions.
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(RecordReportActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsThroughTheCodecAndSavesTheReport() throws Exception {
        RecordReportActivity screen = ManageReportsTest.openFromMenu(R.id.menuRecordReport, RecordReportActivity.class);
        RecordingManager recorder = Application.getInstance().getRecordingManager();
        screen.findViewById(R.id.recordButton).performClick();
        Reports.await(recorder::isRecording);

        // Elapsed time, size and storage left count while recording.
        Reports.await(() -> text(screen, R.id.recordReportRecordingDuration).equals("00:00:01"));
        String size = text(screen, R.id.summaryRecordingSize);
        Reports.await(() -> text(screen, R.id.recordReportRecordingDuration).equals("00:00:02"));
        assertNotEquals(size, text(screen, R.id.summaryRecordingSize));
        assertTrue(text(screen, R.id.summaryStorageLeft).endsWith("Bytes"));

        // Stop saves the report with its grab; its name opens its details.
        screen.findViewById(R.id.recordButton).performClick();
        // The report is read from the database only after the recorder is idle and the summary is
        // shown.
        Reports.await(() -> !recorder.isActiveOrStarting() && !recorder.isTransitioning() && screen.findViewById(R.id.summaryReportName).isShown());
        List<Recording> saved = DatabaseHelper.getRecordingDao().queryForAll();
        assertEquals(1, saved.size());
        Recording report = saved.get(0);
        assertEquals(text(screen, R.id.summaryReportName), report.getTitle());
        assertNotNull(DatabaseHelper.getGrabDao().queryForId(report.getGrab().getId()));
        // The display had reached 00:00:02 before the stop, so the report holds at least 2000 ms.
        assertTrue(report.getDuration() >= 2000);
        File wav = new File(Uri.parse(report.getUri()).getPath());
        assertEquals(Application.getInstance().getRecordingDirectory().getUri().getPath(), wav.getParent());
        // The file may still be growing. It must exceed the 44-byte header plus 16000 bytes.
        Reports.await(() -> wav.length() > 44 + 2 * 8000);
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] riff = new byte[4];
            in.readFully(riff);
            assertEquals("RIFF", new String(riff));
        }

        screen.findViewById(R.id.summaryReportName).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the id as an int extra under "reportIdExtra". The default of
        // -1 would fail the check.
        assertEquals((int) report.getId(), details.getIntExtra("reportIdExtra", -1));
    }

    /** A stop asked for while the recording is still starting ends it once the start has run. */
    @Test
    public void stopWhileStartingEndsTheRecording() throws Exception {
        RecordingManager recorder = Application.getInstance().getRecordingManager();
        // Reads the private field named "executor" by reflection, so renaming that field breaks
        // this test.
        Field field = RecordingManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(recorder);
        CountDownLatch starting = new CountDownLatch(1);
        // Until the latch opens, this task occupies the executor, so the stop below is asked for
        // while the start's work is still pending.
        executor.execute(() -> {
            try {
                starting.await();
            } catch (InterruptedException ignored) {
            }
        });
        recorder.beginStart();
        recorder.requestStop(false);
        starting.countDown();
        // Waiting up to 20 s for an empty task gives the work queued before it its turn to run.
        executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        assertFalse(recorder.isActiveOrStarting());
        // Even though the stop was asked for during the start, the recording is saved as one row.
        assertEquals(1, DatabaseHelper.getRecordingDao().countOf());
    }

    /**
     * From the start, on the phone's clock: a recorded report is dated today, listed under
     * "Today's reports", and as long as the audio its WAV file holds.
     */
    @Test
    public void reportRecordedFromTheStartIsTodaysAndAsLongAsItsAudio() throws Exception {
        Host host = new Host();
        try {
            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof LiveAudioActivity, 20000));
            shadowOf(host.top()).clickMenuItem(R.id.menuRecordReport);
            assertTrue(host.runUntil(() -> host.top() instanceof RecordReportActivity, 5000));
            RecordingManager recorder = Application.getInstance().getRecordingManager();
            host.top().findViewById(R.id.recordButton).performClick();
            assertTrue(host.runUntil(recorder::isRecording, 5000));
            // Records for 2500 ms of host time before the stop.
            host.run(2500);
            host.top().findViewById(R.id.recordButton).performClick();
            assertTrue(host.runUntil(() -> !recorder.isActiveOrStarting() && !recorder.isTransitioning()
                    && host.top().findViewById(R.id.summaryReportName).isShown(), 5000));
            Recording report = DatabaseHelper.getRecordingDao().queryForAll().get(0);
            ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(Uri.parse(report.getUri()).getPath()).toPath()))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // The WAV header is little-endian, with the data size in bytes at offset 40 and the
            // sample rate at offset 24. Halving the size assumes 2 bytes per sample. For example,
            // 40000 bytes at 8000 Hz gives 20000 samples, which is 2500 ms, allowed to differ by
            // 300 ms.
            assertEquals(wav.getInt(40) / 2 * 1000L / wav.getInt(24), report.getDuration(), 300);

            host.top().finish();
            assertTrue(host.runUntil(() -> host.top() instanceof LiveAudioActivity, 5000));
            shadowOf(host.top()).clickMenuItem(R.id.menuManageReports);
            assertTrue(host.runUntil(() -> host.top() instanceof ManageReportsActivity, 5000));
            ManageReportsActivity reports = (ManageReportsActivity) host.top();
            ((Spinner) reports.findViewById(R.id.reportsSpinner)).setSelection(1);
            assertTrue(host.runUntil(() -> ManageReportsTest.titles(reports).equals(Arrays.asList(report.getTitle())), 5000));
            ListView list = ManageReportsTest.shownList(reports.getWindow().getDecorView());
            // The row is built through the adapter so its details text can be read directly.
            String details = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.reportDetails)).getText().toString();
            // The details start with the date in dd/MM/yy form, taken from the phone's clock at
            // the time of the check.
            assertTrue(details, details.startsWith(DateFormat.format("dd/MM/yy", System.currentTimeMillis()).toString()));
        } finally {
            host.close();
        }
    }
}
