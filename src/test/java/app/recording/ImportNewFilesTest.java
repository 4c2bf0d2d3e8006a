package app.recording;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.SplashScreenActivity;
import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ImportNewFilesTest {
    @Before
    public void setUp() throws Exception {
        Reports.freshDatabase();
    }

    /** The report's length, which its grab (what playlists play) spans too. */
    private static int duration(String title) {
        Recording recording = DatabaseHelper.getRecordingDao().queryForEq("title", title).get(0);
        Grab grab = DatabaseHelper.getGrabDao().queryForId(recording.getGrab().getId());
        assertEquals(recording.getDuration(), grab.getEndTimeMs() - grab.getStartTimeMs());
        return recording.getDuration();
    }

    @Test
    public void startAddsTheFolderRecordingsTheDatabaseLacksWithTheirLengths() throws Exception {
        // The files go into the directory the app takes recordings from.
        File folder = new File(Application.getInstance().getRecordingDirectory().getUri().getPath());
        // Known is already in the database with its file, so the import must leave it as it is.
        // notes.txt is not a WAV and must be skipped.
        Reports.add("Known", 1, 1000, Reports.wav(folder, "Known.wav", 8000, 1000));
        // Street and Studio differ in sample rate, so their lengths only come out right if each is
        // read from its own header.
        Reports.wav(folder, "Street.wav", 16000, 2500);
        Reports.wav(folder, "Studio.wav", 8000, 4000);
        try (FileWriter notes = new FileWriter(new File(folder, "notes.txt"))) {
            notes.write("not a recording");
        }

        // Starting the splash screen is what runs the import. The three expected rows are Known,
        // Street and Studio.
        Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Each import saves its report, then its grab, then the report again with the grab.
        Reports.await(() -> DatabaseHelper.getRecordingDao().queryForAll().stream().filter(r -> r.getGrab() != null).count() == 3);
        assertEquals(2500, duration("Street"));
        assertEquals(4000, duration("Studio"));
        assertEquals(1000, duration("Known"));
    }
}
