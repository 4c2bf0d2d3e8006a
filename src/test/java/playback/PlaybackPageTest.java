package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import app.recording.Reports;

/**
 * NATIVE graphics makes draw() paint real pixels, which the meter check below reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackPageTest {
    private View page;

    @Before
    public void setUp() throws Exception {
        // A fresh database per test keeps recordings and playlists from other tests out of the
        // lists.
        Reports.freshDatabase();
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private List<String> tracks() {
        ListView list = page.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // The list may have no adapter until its first load, so this gives an empty list rather
        // than failing, and await tries again.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Recording) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void choose(int playlist, List<String> expected) throws InterruptedException {
        ((Spinner) page.findViewById(R.id.playlistSpinner)).setSelection(playlist);
        // Selecting loads the tracks asynchronously, so this waits for the titles instead of
        // checking them once.
        Reports.await(() -> tracks().equals(expected));
    }

    @Test
    public void playsTheChosenListThroughTheCodecAndStopsWhenTheCallHangsUp() throws Exception {
        File folder = new File(Application.getInstance().getRecordingDirectory().getUri().getPath());
        long now = System.currentTimeMillis();
        // A is 2 * 86_400_000 ms (two days) old, B one second old, and C new; each is a 3000 ms
        // WAV at 8000 Hz.
        Recording a = Reports.add("A", now - 2 * 86_400_000L, 3000, Reports.wav(folder, "A.wav", 8000, 3000));
        Recording b = Reports.add("B", now - 1000, 3000, Reports.wav(folder, "B.wav", 8000, 3000));
        Recording c = Reports.add("C", now, 3000, Reports.wav(folder, "C.wav", 8000, 3000));
        Reports.playlist("Evening", a, c);
        Reports.playlist("Night", b);

        ActivityController<LiveAudioActivity> screen = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        LiveAudioActivity main = screen.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaybackFragment) {
                page = fragment.getView();
            }
        }
        Spinner spinner = page.findViewById(R.id.playlistSpinner);
        // Two playlists give six entries, and one playlist gives five in the next test. Entries 4
        // and 5 are the playlists in the order they were made: Evening (A, C), then Night (B).
        Reports.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 6);
        choose(1, Arrays.asList("C", "B", "A"));
        // Entry 2 leaves out A, the two-day-old recording.
        choose(2, Arrays.asList("C", "B"));
        choose(3, Arrays.asList("C", "B", "A"));
        choose(5, Arrays.asList("B"));
        choose(4, Arrays.asList("A", "C"));

        // Play: the codec plays the first track; progress, times and the level follow. The audio
        // graph is started as the audio service starts it.
        TormemexCodecAPI.getApi().initialize();
        // The engine starts asynchronously; playing before it runs would test nothing.
        Reports.await(() -> TormemexCodecAPI.getApi().isRunning());
        page.findViewById(R.id.playPauseButton).performClick();
        Reports.await(() -> ((ProgressBar) page.findViewById(R.id.playbackProgressBar)).getProgress() > 0);
        assertTrue(StreamController.getInstance().isPlaying());
        assertFalse(((TextView) page.findViewById(R.id.playbackPlayed)).getText().toString().isEmpty());
        assertTrue(TormemexCodecAPI.getApi().getPlaybackAvgPercentage() > 0);
        ((SeekBar) page.findViewById(R.id.InputGainBar)).setProgress(50);
        // This pins the gain bar's mapping: position 50 gives -18 dB.
        assertEquals(-18f, TormemexCodecAPI.getApi().getPlayBackGain(), 0.01f);

        // Next moves to the second track and keeps playing; the page shows its title.
        page.findViewById(R.id.nextTrackButton).performClick();
        Reports.await(() -> "C".contentEquals(((TextView) page.findViewById(R.id.reportName)).getText()));
        assertTrue(StreamController.getInstance().isPlaying());

        // The Now playing tab shows the title and draws the meter at its level.
        page.findViewById(R.id.nowPlayingButton).performClick();
        Reports.await(() -> page.findViewById(R.id.reportName).getWidth() > 0);
        View meter = page.findViewById(R.id.monitorPPM);
        Bitmap drawn = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(drawn));
        // A fully transparent pixel is 0, so any paint near the meter's foot passes.
        assertNotEquals(0, drawn.getPixel(meter.getWidth() / 2, meter.getHeight() * 9 / 10));

        // Hanging up a call stops playing.
        Application.getInstance().getCallManager().userDisconnect();
        // This is checked with no wait, so hanging up must stop playing synchronously.
        assertFalse(StreamController.getInstance().isPlaying());
        screen.pause().stop();
    }

    /** Pausing and resuming the page while it plays keeps the chosen track and one set of refresh timers. */
    @Test
    public void pauseAndResumeKeepTheChosenTrackAndOneSetOfTimers() throws Exception {
        File folder = new File(Application.getInstance().getRecordingDirectory().getUri().getPath());
        // 60-second tracks keep playback from ending while the test runs.
        Recording a = Reports.add("A", 1000, 60000, Reports.wav(folder, "A.wav", 8000, 60000));
        Recording c = Reports.add("C", 2000, 60000, Reports.wav(folder, "C.wav", 8000, 60000));
        Reports.playlist("Evening", a, c);
        ActivityController<LiveAudioActivity> screen = Robolectric.buildActivity(LiveAudioActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        PlaybackFragment playback = null;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaybackFragment) {
                playback = (PlaybackFragment) fragment;
            }
        }
        page = playback.getView();
        Spinner spinner = page.findViewById(R.id.playlistSpinner);
        Reports.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5);
        choose(4, Arrays.asList("A", "C"));
        ListView list = page.findViewById(android.R.id.list);
        // Position 1 of Evening (A, C) chooses C.
        list.performItemClick(list, 1, list.getItemIdAtPosition(1));
        TextView title = page.findViewById(R.id.reportName);
        assertEquals("C", title.getText().toString());
        TormemexCodecAPI.getApi().initialize();
        Reports.await(() -> TormemexCodecAPI.getApi().isRunning());
        page.findViewById(R.id.playPauseButton).performClick();
        Reports.await(() -> ((ProgressBar) page.findViewById(R.id.playbackProgressBar)).getProgress() > 0);

        List<String> titles = new ArrayList<>();
        // The watcher is added only after play starts, so it records just the title changes caused
        // by pause and resume.
        title.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            public void onTextChanged(CharSequence text, int start, int before, int count) { }
            public void afterTextChanged(Editable text) {
                titles.add(text.toString());
            }
        });
        // TimerTask.cancel() gives false when the task was already cancelled. That shows the pause
        // stopped this timer instead of leaving it beside a new one.
        TimerTask progress = playback.progressTimerTask;
        screen.pause().resume();
        // The spinner's reselection clears the title; the reload that follows names the track.
        Reports.await(() -> titles.contains("") && !titles.get(titles.size() - 1).isEmpty());
        assertEquals("C", titles.get(titles.size() - 1));
        assertTrue(StreamController.getInstance().isPlaying());
        assertFalse("the timer task from before the pause still runs", progress.cancel());
        // Pauses playback before the screen is paused and stopped.
        page.findViewById(R.id.playPauseButton).performClick();
        screen.pause().stop();
    }
}
