package app.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.audio.AudioFile;
import app.audio2.WavFile;
import app.loader.AsyncLoader;

@RunWith(RobolectricTestRunner.class)
public class RecordingsDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Reports.freshDatabase();
    }

    private static List<String> titles(List<Recording> recordings) {
        List<String> titles = new ArrayList<>();
        for (Recording recording : recordings) {
            titles.add(recording.getTitle());
        }
        return titles;
    }

    @Test
    public void loadersSelectAllTodayAndTheRecentTenNewestFirst() {
        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // There is one report per day back, twelve in all, so the recent loader has more than ten
        // rows to cut from.
        for (int day = 12; day >= 1; day--) {
            Reports.add("day-" + day, now - day * 86_400_000L, 1000, null);
        }
        // MILLISECOND keeps its current value, so midnight may be up to 999 ms late. The extra
        // second keeps early inside today.
        Reports.add("early", midnight.getTimeInMillis() + 1000, 1000, null);
        Reports.add("late", now, 1000, null);

        // Only rows from today's midnight on are returned, newest first.
        assertEquals(Arrays.asList("late", "early"), titles(new TodayRecordingsLoader(context).loadInBackground()));
        // The ten newest of the fourteen are kept, so day-9 to day-12 drop out.
        assertEquals(Arrays.asList("late", "early", "day-1", "day-2", "day-3", "day-4", "day-5", "day-6", "day-7", "day-8"),
                titles(new RecentRecordingsLoader(context).loadInBackground()));
        List<String> all = titles(new AllRecordingsLoader(context).loadInBackground());
        assertEquals(14, all.size());
        assertEquals("late", all.get(0));
        assertEquals("day-12", all.get(13));
    }

    @Test
    public void playlistLoadsInPositionOrderAndDropsItemsWhoseGrabIsGone() {
        Recording a = Reports.add("a", 1, 1000, null);
        Recording b = Reports.add("b", 2, 1000, null);
        Recording c = Reports.add("c", 3, 1000, null);
        // Positions follow argument order, so the expected play order is c, a, b, not insertion
        // order.
        PlayList playList = Reports.playlist("Mine", c, a, b);
        assertEquals(Arrays.asList("c", "a", "b"), titles(new PlayListRecordingsLoader(context, playList.getId()).loadInBackground()));

        DatabaseHelper.getGrabDao().delete(a.getGrab());
        assertEquals(Arrays.asList("c", "b"), titles(new PlayListRecordingsLoader(context, playList.getId()).loadInBackground()));
        // Three items were made and two remain, so the item pointing at the deleted grab is gone
        // from the table too.
        assertEquals(2, DatabaseHelper.getPlayListItemDao().queryForEq("playlist_id", playList.getId()).size());
    }

    @Test
    public void playbackPlaylistLeavesOutItemsWhoseGrabOrRecordingIsGone() {
        Recording a = Reports.add("a", 1, 1000, null);
        Recording b = Reports.add("b", 2, 1000, null);
        Recording c = Reports.add("c", 3, 1000, null);
        PlayList playList = Reports.playlist("Mine", c, a, b);
        // One item loses its grab and another its recording, and each must drop out on its own.
        DatabaseHelper.getGrabDao().delete(a.getGrab());
        DatabaseHelper.getRecordingDao().delete(b);
        assertEquals(Arrays.asList("c"), titles(new PlaybackPlayListLoader(context, playList.getId()).loadInBackground()));
    }

    @Test
    public void eachLoaderWatchesForChangesOnceHoweverOftenItLoads() {
        Reports.add("a", 1, 1000, null);
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Counts are taken first because other observers may already be registered.
        int recordings = resolver.getContentObservers(RecordingUris.recordingsUri).size();
        int playlists = resolver.getContentObservers(RecordingUris.playlistsUri).size();
        for (AsyncLoader<?> loader : Arrays.<AsyncLoader<?>>asList(new AllRecordingsLoader(context),
                new TodayRecordingsLoader(context), new RecentRecordingsLoader(context), new PlayListsLoader(context))) {
            loader.loadInBackground();
            loader.loadInBackground();
        }
        // Each loader loads twice. The three recording loaders add one observer each and
        // PlayListsLoader adds one, while second loads add none.
        assertEquals(recordings + 3, resolver.getContentObservers(RecordingUris.recordingsUri).size());
        assertEquals(playlists + 1, resolver.getContentObservers(RecordingUris.playlistsUri).size());
    }

    @Test
    public void deleteRecordingRemovesItsPlaylistItemsThenItsGrabThenItsRow() {
        Recording a = Reports.add("a", 1, 1000, null);
        Recording b = Reports.add("b", 2, 1000, null);
        Reports.playlist("Mine", a, b);

        assertTrue(DatabaseHelper.deleteRecording(a));
        assertNull(DatabaseHelper.getRecordingDao().queryForId(a.getId()));
        assertNull(DatabaseHelper.getGrabDao().queryForId(a.getGrab().getId()));
        List<PlayListItem> items = DatabaseHelper.getPlayListItemDao().queryForAll();
        assertEquals(1, items.size());
        assertEquals(b.getGrab().getId(), items.get(0).getGrab().getId());
        // A second delete of a recording already gone returns false.
        assertFalse(DatabaseHelper.deleteRecording(a));
    }

    @Test
    public void wavDurationComesFromTheHeaderAndIsZeroForOtherFiles() throws Exception {
        File dir = context.getFilesDir();
        // 8000 Hz for 1500 ms makes a 24,000-byte data chunk, which reads back as 1500.
        assertEquals(1500, ImportNewFiles.readWavDuration(AudioFile.fromFile(Reports.wav(dir, "a.wav", 8000, 1500))));
        File text = new File(dir, "b.wav");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not audio at all, just some words".getBytes());
        }
        // A non-audio file with a .wav name yields 0 rather than an exception.
        assertEquals(0, ImportNewFiles.readWavDuration(AudioFile.fromFile(text)));
    }

    /** A broadcast file reads back past its bext chunk, whose time reference counts samples since midnight. */
    @Test
    public void broadcastFileReadsBackAndCountsItsTimeReferenceFromMidnight() throws Exception {
        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.MARCH, 5, 1, 0, 30);
        date.set(Calendar.MILLISECOND, 500);
        HashMap<String, Object> item = new HashMap<>();
        item.put("Date", date.getTime());
        WavFile wav = WavFile.createBroadcastFile(44100, item);
        wav.openForWriting();
        // At 44100 Hz, 88200 bytes read back as 1000 ms, which is two bytes per sample frame.
        wav.write(new byte[88200], 0, 88200);
        wav.close(true);

        assertEquals(1000, ImportNewFiles.readWavDuration(wav.getSource()));
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(wav.getSource().getUri().getPath()).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // 01:00:30.500 is 3,630,500 ms after midnight. At 44100 Hz that is 160,105,050 samples,
        // the long stored at byte 382.
        assertEquals(3_630_500L * 44100 / 1000, header.getLong(382));
    }

    @Test
    public void upgradeFromVersionOneKeepsTheRowsUnderTheUriColumnAndAsksToWarn() throws Exception {
        Reports.add("old", 1, 1000, new File("/sdcard/old.wav"));
        // The helper is closed before the file is edited directly. freshDatabase then clears its
        // statics, so the next DAO call reopens the database and upgrades it.
        DatabaseHelper.getHelper().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("reportit-db.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Renaming uri to fileName and setting version 1 brings back the version-one layout, so
        // reopening runs the upgrade.
        db.execSQL("ALTER TABLE recording RENAME COLUMN uri TO fileName");
        db.setVersion(1);
        db.close();
        Reports.freshDatabase();

        List<Recording> recordings = DatabaseHelper.getRecordingDao().queryForAll();
        assertEquals("file:///sdcard/old.wav", recordings.get(0).getUri());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showUpgradeWarningV1ToV2", false));
    }
}
