package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.util.Log;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * AppLog keeps its trees in static state, so each test here uproots them before planting and again
 * in tearDown. Otherwise a tree from one test would get the next test's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLoggingTreeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        AppLog.uprootAll();
    }

    /**
     * Reads the whole file as UTF-8 so the tests can search it with contains().
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits until the writer thread has handled everything logged so far. */
    private static void drain(FileLoggingTree tree) throws InterruptedException {
        // A Handler runs posted work in order, so when this runnable runs, every line posted
        // before it has been written.
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) tree.handler).post(done::countDown);
        // The 5-second bound makes a stuck writer fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void writesRotatesAndClearsItsFiles() throws Exception {
        String dir = folder.getRoot().getPath();
        FileLoggingTree tree = new FileLoggingTree(dir, "fileLog", 100, 3, Log.INFO);
        AppLog.uprootAll();
        AppLog.plant(tree);
        AppLog.debug("dropped below INFO");
        AppLog.info("first line %d", 1);
        drain(tree);
        File first = new File(dir, "fileLog1.log");
        String text = read(first);
        assertTrue(text.contains("FileLoggingTreeTest: first line 1"));
        assertFalse(text.contains("dropped"));

        for (int i = 0; i < 4; i++) {
            AppLog.warn("filler line number %d to pass the size limit", i);
        }
        drain(tree);
        // Past 100 bytes the files move up one number; the oldest lines are in the last one.
        assertTrue(read(new File(dir, "fileLog3.log")).contains("first line 1"));
        assertTrue(read(first).contains("filler line number 3"));

        tree.clearLogs();
        assertFalse(first.exists());
        assertFalse(new File(dir, "fileLog3.log").exists());
    }

    @Test
    public void writesAgainAfterAFailedWrite() throws Exception {
        String dir = folder.getRoot().getPath();
        File first = new File(dir, "fileLog1.log");
        // The log file lies on a full disk for one message.
        Files.createSymbolicLink(first.toPath(), new File("/dev/full").toPath());
        FileLoggingTree tree = new FileLoggingTree(dir, "fileLog", 1000, 3, Log.INFO);
        AppLog.uprootAll();
        AppLog.plant(tree);
        AppLog.info("lost on the full disk");
        drain(tree);
        // This deletes only the link, so the next write has to create a real fileLog1.log.
        assertTrue(first.delete());

        AppLog.info("written after it");
        drain(tree);
        // The file only comes back if the tree recovers from the failed write.
        assertTrue(first.exists());
        assertTrue(read(first).contains("written after it"));
    }

    @Test
    public void minPriorityTreeDropsVerbose() {
        AppLog.uprootAll();
        // ShadowLog keeps what android.util.Log was given; clearing it leaves only this test's
        // lines to count.
        ShadowLog.clear();
        AppLog.plant(new MinPriorityTree());
        AppLog.verbose("not shown");
        AppLog.d("shown");
        assertEquals(1, ShadowLog.getLogs().size());
        assertEquals("shown", ShadowLog.getLogs().get(0).msg);
        // The tag is the simple name of the class that logged.
        assertEquals("FileLoggingTreeTest", ShadowLog.getLogs().get(0).tag);
    }
}
