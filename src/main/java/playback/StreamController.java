package playback;

import android.media.MediaPlayer;
import android.net.Uri;

import com.tormemex.reportit.data.entity.Recording;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import logging.AppLog;

/**
 * Plays the reports of a playlist, one track at a time. Its state is STATE_EMPTY with no track,
 * STATE_READY with a track loaded, STATE_PLAYING and STATE_ERROR; each change fires
 * "streamState".
 */
public class StreamController {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_ERROR = 3;

    private static StreamController instance;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private List<Recording> playlist = new ArrayList<>();
    private int trackIndex = -1;
    private MediaPlayer player;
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
        playlist = new ArrayList<>(recordings);
    }

    /**
     * Loads the track at index. A track the user chose starts playing at once when a track was
     * playing.
     */
    public synchronized void setTrack(int index, boolean userChosen) {
        boolean wasPlaying = isPlaying();
        release();
        trackIndex = index;
        if (index < 0 || index >= playlist.size()) {
            setState(STATE_EMPTY);
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(AppContext.getApplication(), Uri.parse(playlist.get(index).getUri()));
            player.setOnCompletionListener(mp -> setState(STATE_READY));
            player.prepare();
            setState(STATE_READY);
            if (userChosen && wasPlaying) {
                play();
            }
        } catch (IOException | RuntimeException e) {
            AppLog.error(e, "Unable to open track %s", playlist.get(index).getUri());
            notifyStreamError();
        }
    }

    public synchronized void play() {
        if (player != null && state == STATE_READY) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public synchronized void stop() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_READY);
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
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
        return duration <= 0 ? 0 : (int) (100L * getElapsedTime() / duration);
    }

    public synchronized int getElapsedTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public synchronized int getRemainingTime() {
        return player == null ? 0 : getDuration() - getElapsedTime();
    }

    public synchronized void notifyStreamError() {
        if (player != null) {
            player.release();
            player = null;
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
        return player == null ? 0 : player.getDuration();
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        changeSupport.firePropertyChange("streamState", oldState, newState);
    }
}
