package playback;

import android.os.ParcelFileDescriptor;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.data.entity.Recording;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import app.device.FileUtils;
import app.recording.ImportNewFiles;
import logging.AppLog;

/**
 * Plays the reports of a playlist, one track at a time, through the codec's playback channel
 * (open, start, stop, getPosition), so the playback gain and level meter apply. Its state is
 * STATE_EMPTY with no track, STATE_READY with a track loaded, STATE_PLAYING and STATE_ERROR; each
 * change fires "streamState".
 */
public class StreamController {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_ERROR = 3;

    /**
     * One controller per process, created lazily under the class lock.
     */
    private static StreamController instance;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private List<Recording> playlist = new ArrayList<>();
    /**
     * -1 means no track. After setTrack it may also hold an out-of-range index, with state
     * STATE_EMPTY.
     */
    private int trackIndex = -1;
    private boolean loaded;
    /**
     * Lets setTrack recognise the loaded track after the playlist is replaced, even at another
     * index.
     */
    private String loadedUri;
    private int duration;
    private int state = STATE_EMPTY;

    private StreamController() {
    }

    public static synchronized StreamController getInstance() {
        if (instance == null) {
            instance = new StreamController();
        }
        return instance;
    }

    public synchronized void setPlaylist(List<Recording> recordings) {
        // The list is copied so later changes to the caller's list do not shift indexes. The
        // loaded track is untouched until setTrack.
        playlist = new ArrayList<>(recordings);
    }

    /**
     * Loads the track at index. A track the user chose starts playing at once when a track was
     * playing. The track already loaded stays as it is, playing or not: the playback page sets the
     * track again each time it reloads its list, which it does on every state change.
     */
    public synchronized void setTrack(int index, boolean userChosen) {
        // Matching by URI rather than index lets a reloaded or reordered list keep the current
        // track going.
        if (loaded && index >= 0 && index < playlist.size() && playlist.get(index).getUri().equals(loadedUri)) {
            trackIndex = index;
            return;
        }
        // Read before release, which resets state to STATE_EMPTY.
        boolean wasPlaying = isPlaying();
        release();
        trackIndex = index;
        if (index < 0 || index >= playlist.size()) {
            setState(STATE_EMPTY);
            return;
        }
        String uri = playlist.get(index).getUri();
        // The codec takes over the detached descriptor and reads the WAV file itself.
        ParcelFileDescriptor pfd = FileUtils.openFileDescriptor(uri, "r");
        // Either failure ends in STATE_ERROR with loaded false, while trackIndex still points at
        // the chosen track.
        if (pfd == null || !TormemexCodecAPI.getApi().open(pfd.detachFd())) {
            AppLog.error("Unable to open track %s", uri);
            notifyStreamError();
            return;
        }
        loaded = true;
        loadedUri = uri;
        // A duration of 0 or less makes getPlaybackPercent return 0.
        duration = ImportNewFiles.readWavDuration(FileUtils.getMediaSource(uri));
        setState(STATE_READY);
        // A track set while stopped, or by a list reload, stays in STATE_READY.
        if (userChosen && wasPlaying) {
            play();
        }
    }

    public synchronized void play() {
        // Only STATE_READY can start. Calling play while playing or with no track does nothing.
        if (loaded && state == STATE_READY) {
            TormemexCodecAPI.getApi().start();
            setState(STATE_PLAYING);
        }
    }

    public synchronized void stop() {
        if (loaded && state == STATE_PLAYING) {
            TormemexCodecAPI.getApi().stop();
            setState(STATE_READY);
        }
    }

    public synchronized void release() {
        if (loaded) {
            // Stops the codec whether the track was ready or playing, since both hold an open
            // track.
            TormemexCodecAPI.getApi().stop();
            loaded = false;
        }
        if (state != STATE_EMPTY) {
            setState(STATE_EMPTY);
        }
    }

    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * How far the track has played, 0 to 100.
     */
    public synchronized int getPlaybackPercent() {
        int duration = getDuration();
        // 100L keeps the product in long, because an int product overflows once elapsed passes
        // Integer.MAX_VALUE / 100. Example: 30000 of 120000 gives 25.
        return duration <= 0 ? 0 : (int) (100L * getElapsedTime() / duration);
    }

    public synchronized int getElapsedTime() {
        return loaded ? TormemexCodecAPI.getApi().getPosition() : 0;
    }

    public synchronized int getRemainingTime() {
        return loaded ? getDuration() - getElapsedTime() : 0;
    }

    /**
     * Unlike release, this moves to STATE_ERROR even with nothing loaded.
     */
    public synchronized void notifyStreamError() {
        if (loaded) {
            TormemexCodecAPI.getApi().stop();
            loaded = false;
        }
        setState(STATE_ERROR);
    }

    public void addStateListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener("streamState", listener);
    }

    public void removeStateListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener("streamState", listener);
    }

    private int getDuration() {
        return loaded ? duration : 0;
    }

    /**
     * PropertyChangeSupport drops the event when old and new state are equal. Listeners run inside
     * the caller's synchronized method, holding the controller's lock.
     */
    private void setState(int newState) {
        int oldState = state;
        state = newState;
        changeSupport.firePropertyChange("streamState", oldState, newState);
    }
}
