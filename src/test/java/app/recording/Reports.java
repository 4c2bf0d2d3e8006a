package app.recording;

import static org.junit.Assert.assertTrue;

import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a database of this test's own, report rows made the way the app makes them, WAV
 * files, and waiting for background work.
 */
public class Reports {

    /** DatabaseHelper keeps its helper in statics, which outlive a test; each test opens its own. */
    public static void freshDatabase() throws Exception {
        // These names must match DatabaseHelper's static fields, or getDeclaredField throws.
        // Nulling them makes the next getter build a new helper.
        for (String name : new String[]{"instance", "recordingDao", "grabDao", "playListDao", "playListItemDao"}) {
            Field field = DatabaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The report row is created first so the grab can refer to it, and then it is updated to point
     * back at its grab. durationMs becomes the grab's end time.
     */
    public static Recording add(String title, long startTime, int durationMs, File file) {
        Recording recording = new Recording();
        recording.setTitle(title);
        recording.setStartTime(startTime);
        recording.setDuration(durationMs);
        recording.setUri(file == null ? "file:///none/" + title + ".wav" : android.net.Uri.fromFile(file).toString());
        DatabaseHelper.getRecordingDao().create(recording);
        Grab grab = new Grab(recording);
        grab.setEndTimeMs(durationMs);
        DatabaseHelper.getGrabDao().create(grab);
        recording.setGrab(grab);
        DatabaseHelper.getRecordingDao().update(recording);
        return recording;
    }

    public static PlayList playlist(String title, Recording... recordings) {
        PlayList playList = new PlayList();
        playList.setTitle(title);
        DatabaseHelper.getPlayListDao().create(playList);
        for (int i = 0; i < recordings.length; i++) {
            PlayListItem item = new PlayListItem();
            item.setPlaylist(playList);
            item.setGrab(recordings[i].getGrab());
            // Positions run 0, 1, 2 and so on, in argument order.
            item.setPosition(i);
            DatabaseHelper.getPlayListItemDao().create(item);
        }
        return playList;
    }

    /** A 16-bit mono PCM WAV file of durationMs silence. */
    public static File wav(File dir, String name, int sampleRate, int durationMs) throws IOException {
        // There are two bytes per sample, so 8000 Hz for 1000 ms gives 16,000 bytes. sampleRate *
        // durationMs is int arithmetic and must stay below Integer.MAX_VALUE.
        int dataSize = sampleRate * durationMs / 1000 * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header holds the RIFF size (36 plus the data), a 16-byte PCM fmt chunk for
        // one 16-bit channel with block align 2, and then the data size.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[dataSize]);
        }
        return file;
    }

    /** Runs the main looper until the condition holds; loaders and tasks work on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep plus a 10 ms looper advance, about 5 s of
        // sleeping.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more, so one that becomes true in the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
