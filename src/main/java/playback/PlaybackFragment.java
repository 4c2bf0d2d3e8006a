/*
 * Drives an audio playback screen. A spinner of playlists starts a loader that fills a list of
 * recordings, and a two-page pager switches between that list and a now-playing page with a level
 * meter, a gain slider and elapsed and remaining times. The chosen playlist id is persisted in the
 * activity preferences, and the current track is kept both by id (trackId) and by list position
 * (trackIndex), so each reload can find the same track again. Playback goes through the
 * StreamController singleton, and two TimerTasks post meter and progress refreshes to a
 * main-thread handler that exists only between onResume and onPause. updateControls recomputes the
 * transport buttons after each change, and propertyChange reacts to permission, connection and
 * player events.
 */
package playback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.Recording;

import app.recording.AllRecordingsLoader;
import app.recording.PlaybackPlayListLoader;
import app.recording.PlayListsViewModel;
import app.recording.RecentRecordingsLoader;
import app.recording.RecordingAdapter;
import app.recording.TodayRecordingsLoader;

import app.databinding.AbstractPlaybackBinding;
import app.databinding.AbstractPlaylistBinding;
import app.databinding.AbstractReportBinding;

import app.audio.VolumeScale;
import app.connection.CallConnectionManager;
import app.device.TimeFormatter;

import permissions.PermissionUtils;
import security.PermissionCodes;
import logging.AppLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackFragment extends Fragment implements PropertyChangeListener {
    /**
     * Now-playing page with the title, times, level meter and gain slider; it is pager page 1.
     */
    private AbstractReportBinding currentBinding;
    /**
     * Main-thread handler, set in onResume and cleared in onPause; the timers, track clicks and
     * permission events post to it only while it is non-null.
     */
    private Handler handler;
    private AbstractPlaylistBinding playlistBinding;
    private RecordingAdapter recordingAdapter;
    /**
     * Id of the current recording, or -1. It survives adapter rebuilds, and onLoadFinished uses it
     * to find the track again after each load.
     */
    private long trackId = -1L;
    TimerTask levelTimerTask;
    TimerTask progressTimerTask;
    private AbstractPlaybackBinding topBinding;
    private static enum ViewMode { PLAYLIST, NOW_PLAYING }

    private ViewMode viewMode = ViewMode.PLAYLIST;
    /**
     * Spinner item id of the chosen list: -4 none, -1 all, -2 today's, -3 most recent, otherwise a
     * stored playlist id (see PlaylistAdapter.getItemId).
     */
    private int selectedPlaylistId = -1;
    /**
     * Position of the current track in recordingAdapter, or -1 when there is none; the next and
     * previous buttons move it by one.
     */
    private int trackIndex = -1;
    /**
     * One timer thread runs both tasks. stopTimers cancels the tasks but not the timer, and
     * startTimers builds new tasks because a cancelled TimerTask cannot be scheduled again.
     */
    private final Timer timer = new Timer();

    /**
     * Runs on the main thread, posted every 50 ms by levelTimerTask; the isAdded check skips the
     * update once the fragment is detached.
     */
    Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            if (PlaybackFragment.this.isAdded()) {
                int level = TormemexCodecAPI.getApi().getPlaybackAvgPercentage();
                currentBinding.playbackCell.monitorPPM.setValue(level);
            }
        }
    };

    /**
     * Posted every 500 ms by progressTimerTask and once after each track click; refreshes the bar
     * and the times, and handles the end of a track.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (PlaybackFragment.this.isAdded()) {
                topBinding.audioControlBar.playbackProgressBar.setProgress(StreamController.getInstance().getPlaybackPercent());
                int elapsed = StreamController.getInstance().getElapsedTime();
                int remaining = StreamController.getInstance().getRemainingTime();
                currentBinding.playbackPlayed.setText(TimeFormatter.formatDurationWithTenths(elapsed));
                currentBinding.playbackToGo.setText(TimeFormatter.formatDurationWithTenths(-remaining));

                // Read back from the bar rather than from the controller, so the end test uses the
                // value the bar actually holds after setProgress.
                int progress = topBinding.audioControlBar.playbackProgressBar.getProgress();
                AppLog.debug("Playback Position = %d", progress);
                if (progress == 100) {
                    StreamController.getInstance().stop();
                    // Move on to the next track when the current one has finished
                    if (trackIndex + 1 < recordingAdapter.getCount()) {
                        playlistBinding.playlistList.setSelection(trackIndex + 1);
                        // performItemClick runs trackClickListener, which sets the title, the
                        // player track, trackId and trackIndex just as a tap would.
                        playlistBinding.playlistList.performItemClick(playlistBinding.playlistList.getChildAt(trackIndex + 1), trackIndex + 1, recordingAdapter.getItemId(trackIndex + 1));
                    }
                    // The timers stop whether or not a next track exists, and updateControls then
                    // sets the icon and the enabled buttons for the new position.
                    PlaybackFragment.this.stopTimers();
                    PlaybackFragment.this.updateControls();
                }
            }
        }
    };

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any other view, the now-playing button in this layout, shows page 1.
            if (view.getId() == R.id.showPlaylistButton) {
                topBinding.playbackPager.setCurrentItem(0, true);
            } else {
                topBinding.playbackPager.setCurrentItem(1, true);
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // The pager's current item decides the mode: page 0 is the playlist (see
            // TabPagerAdapter) and any other page is now-playing.
            if (topBinding.playbackPager.getCurrentItem() == 0) {
                viewMode = ViewMode.PLAYLIST;
            } else {
                viewMode = ViewMode.NOW_PLAYING;
            }
            PlaybackFragment.this.updateTabs();
        }
    };

    LoaderManager.LoaderCallbacks<List<Recording>> recordingsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Recording>>() {
        @Override
        public void onLoadFinished(Loader<List<Recording>> loader, List<Recording> items) {

            // A new adapter is built for each load, so positions and trackIndex refer to the list
            // just delivered.
            recordingAdapter = new RecordingAdapter(getActivity(), items);
            playlistBinding.playlistList.setAdapter(recordingAdapter);
            trackIndex = -1;
            Recording item = null;

            // Looks up the remembered trackId. For example, trackId 42 at position 3 gives
            // trackIndex 3, while trackId -1 or an id not in the list leaves trackIndex at -1.
            for (int position = 0; position < recordingAdapter.getCount(); position++) {
                item = recordingAdapter.getItem(position);
                if (item != null && trackId == item.getId()) {
                    trackIndex = position;
                    break;
                }
            }

            // Falls back to the first row when the remembered track is absent. For an empty list,
            // trackIndex stays -1, item stays null and the title is cleared.
            if (trackIndex == -1 && recordingAdapter.getCount() > 0) {
                trackIndex = 0;
                item = recordingAdapter.getItem(0);
            }
            currentBinding.reportName.setText(item == null ? "" : item.getTitle());
            // The player gets the same list and position the adapter shows, so list positions and
            // player tracks line up.
            StreamController.getInstance().setPlaylist(items);
            StreamController.getInstance().setTrack(trackIndex, false);
            // Marks the row of the chosen recording, or no row (-1) for an empty list.
            recordingAdapter.setPlayingId(item == null ? -1L : item.getId());
            playlistBinding.playlistList.setSelection(trackIndex);
            PlaybackFragment.this.updateControls();
        }

        @Override
        public Loader<List<Recording>> onCreateLoader(int id, Bundle args) {
            // Loader ids match the spinner ids: -3, -2 and -1 are the built-in lists. Any other id
            // loads the playlist named in args, so args must be non-null there; both callers pass
            // id 0 with a bundle.
            if (id == -3) {
                return new RecentRecordingsLoader(PlaybackFragment.this.getActivity());
            } else if (id == -2) {
                return new TodayRecordingsLoader(PlaybackFragment.this.getActivity());
            } else if (id == -1) {
                return new AllRecordingsLoader(PlaybackFragment.this.getActivity());
            } else {
                return new PlaybackPlayListLoader(PlaybackFragment.this.getActivity(), args.getInt("PLAYLIST_ID", -1));
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Recording>> loader) {
        }
    };

    AdapterView.OnItemSelectedListener playlistSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Records the choice, persists it for onResume, and clears the track when the choice
        // changes, so the next load picks its default. Reselecting the saved playlist on resume
        // or restore keeps the saved track.
        private void selectPlaylist(AdapterView<?> parent, int playlistId) {
            boolean changed = PlaybackFragment.this.selectedPlaylistId != playlistId;
            PlaybackFragment.this.selectedPlaylistId = playlistId;
            ((PlaylistAdapter) parent.getAdapter()).notifyDataSetChanged();
            TextView title = PlaybackFragment.this.currentBinding.reportName;
            title.setText("");
            // The spinner can report a selection from inside its measure pass, after the title
            // was measured; the layout that follows drops the title's new measure, so it is asked
            // for again. Otherwise the title keeps its old width (0) for every later text.
            title.post(title::requestLayout);
            if (PlaybackFragment.this.getActivity() != null) {
                // The value is read back in onResume.
                PlaybackFragment.this.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("currentPlaylist", PlaybackFragment.this.selectedPlaylistId).apply();
            }
            if (changed) {
                PlaybackFragment.this.trackIndex = -1;
                PlaybackFragment.this.trackId = -1;
            }
            PlaybackFragment.this.updateControls();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The id comes from PlaylistAdapter.getItemId, so positions 0 to 3 arrive as -4, -1,
            // -2 and -3 and the rest as stored playlist ids.
            int playlistId = (int) id;
            switch (playlistId) {
                case -4:
                    // No list chosen: the recordings list is emptied and no loader runs.
                    PlaybackFragment.this.playlistBinding.playlistList.setAdapter(null);
                    break;
                case -3:
                    // forceLoad starts a fresh query rather than reusing what the restarted loader
                    // may already hold.
                    PlaybackFragment.this.getLoaderManager().restartLoader(-3, null, PlaybackFragment.this.recordingsLoaderCallbacks).forceLoad();
                    break;
                case -2:
                    PlaybackFragment.this.getLoaderManager().restartLoader(-2, null, PlaybackFragment.this.recordingsLoaderCallbacks).forceLoad();
                    break;
                case -1:
                    PlaybackFragment.this.getLoaderManager().restartLoader(-1, null, PlaybackFragment.this.recordingsLoaderCallbacks).forceLoad();
                    break;
                default:
                    Bundle args = new Bundle();
                    args.putInt("PLAYLIST_ID", playlistId);
                    // restartLoader, so loader 0 loads the playlist now chosen.
                    PlaybackFragment.this.getLoaderManager().restartLoader(0, args, PlaybackFragment.this.recordingsLoaderCallbacks).forceLoad();
                    break;
            }
            // Runs after the load has been started but before it can finish on the main thread, so
            // a trackId cleared here is what onLoadFinished looks for.
            selectPlaylist(parent, playlistId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Stores -4 as the selection, so the closed spinner shows its prompt and onResume
            // later loads no list.
            selectPlaylist(parent, -4);
        }
    };

    private final AdapterView.OnItemClickListener trackClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlights the row by recording id before notifyDataSetChanged redraws the rows.
            recordingAdapter.setPlayingId((int) id);
            recordingAdapter.notifyDataSetChanged();
            Recording item = recordingAdapter.getItem(position);
            if (item != null) {
                PlaybackFragment.this.currentBinding.reportName.setText(item.getTitle());
            }
            StreamController.getInstance().setTrack(position, true);
            // Kept by id, so the reload that each player state change brings keeps this track.
            PlaybackFragment.this.trackId = id;
            // Reset before updateControls, which disables play while the bar sits at 100;
            // otherwise a finished track's full bar would block the new one.
            topBinding.audioControlBar.playbackProgressBar.setProgress(0);
            PlaybackFragment.this.trackIndex = position;
            PlaybackFragment.this.updateControls();
            if (PlaybackFragment.this.handler != null) {
                // One immediate refresh, so the bar and times show the new track without waiting
                // for a timer tick; skipped while paused.
                PlaybackFragment.this.handler.post(PlaybackFragment.this.progressUpdater);
            }
        }
    };

    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While playing, this stops the stream and halts the meter and progress ticks;
            // otherwise it plays and starts them.
            if (StreamController.getInstance().isPlaying()) {
                StreamController.getInstance().stop();
                PlaybackFragment.this.updateControls();
                PlaybackFragment.this.stopTimers();
                return;
            }
            StreamController.getInstance().play();
            PlaybackFragment.this.updateControls();
            PlaybackFragment.this.startTimers();
        }
    };

    private final View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moves back one row by simulating a click, so trackClickListener does the work. The
            // button is enabled only when trackIndex > 0 (see updateControls), so the new index
            // stays at 0 or above.
            PlaybackFragment.this.playlistBinding.playlistList.performItemClick(PlaybackFragment.this.playlistBinding.playlistList, --PlaybackFragment.this.trackIndex, PlaybackFragment.this.playlistBinding.playlistList.getItemIdAtPosition(PlaybackFragment.this.trackIndex));
            PlaybackFragment.this.playlistBinding.playlistList.setSelection(PlaybackFragment.this.trackIndex);
        }
    };
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as previous, forward; the button is enabled only while trackIndex is below the
            // last position.
            PlaybackFragment.this.playlistBinding.playlistList.performItemClick(PlaybackFragment.this.playlistBinding.playlistList, ++PlaybackFragment.this.trackIndex, PlaybackFragment.this.playlistBinding.playlistList.getItemIdAtPosition(PlaybackFragment.this.trackIndex));
            PlaybackFragment.this.playlistBinding.playlistList.setSelection(PlaybackFragment.this.trackIndex);
        }
    };
    SeekBar.OnSeekBarChangeListener gainChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The raw slider value is stored, and only the dB value goes to the codec.
            Application.getInstance().getCallSettings().setPlaybackGain(progress);
            // Slider percentage mapped onto the gain range, starting at -48 dB
            double gain = progress / 100.0 * VolumeScale.RANGE + -48.0;
            AppLog.info("Playback reports slider: %d - Gain: %s dB", progress, gain);
            // For example, progress 0 sends -48 dB, progress 100 sends VolumeScale.RANGE - 48 dB,
            // and values in between scale linearly.
            TormemexCodecAPI.getApi().setPlayBackGain((float) gain);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Spinner adapter over four built-in entries followed by the stored playlists. For the first
     * four, the ids come from getItemId, not from the items.
     */
    private class PlaylistAdapter extends ArrayAdapter<PlayList> {
        PlaylistAdapter(List<PlayList> items) {
            super(PlaybackFragment.this.getActivity(), R.layout.playlist_selection_dropdown, R.id.text1, items);
        }

        /**
         * Linear search by item id. An unknown id gives position 0, the prompt entry, so the
         * spinner falls back to no list.
         */
        int positionOfId(int id) {
            for (int i = 0; i < getCount(); i++) {
                if (getItemId(i) == id) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Dropdown rows show each entry's own title, the prompt entry included; only the
            // closed view in getView swaps in the prompt.
            View view = super.getView(position, convertView, parent);
            PlayList playList = getItem(position);
            if (playList != null) {
                ((TextView) view.findViewById(R.id.text1)).setText(playList.getTitle());
            }
            return view;
        }

        // The first four entries are built-in lists with fixed negative ids
        @Override
        public long getItemId(int position) {
            // Position 0, or a stored playlist that is null at its position, yields -4. Positions
            // 1, 2 and 3 give -1, -2 and -3, matching the all, today's and most-recent entries
            // added by populatePlaylists.
            long longValue = -4;
            if (position != 0) {
                if (position != 1) {
                    if (position != 2) {
                        if (position != 3) {
                            PlayList playList = getItem(position);
                            if (playList != null) {
                                return playList.getId();
                            }
                        } else {
                            longValue = -3;
                        }
                    } else {
                        longValue = -2;
                    }
                } else {
                    longValue = -1;
                }
            }
            return longValue;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(R.id.text1);
            PlayList playList = getItem(position);
            // The closed spinner shows the prompt while no list is chosen, whatever position it
            // sits on; selectPlaylist calls notifyDataSetChanged so this is redrawn after each
            // choice.
            if (PlaybackFragment.this.selectedPlaylistId == -4 || playList == null) {
                textView.setText(PlaybackFragment.this.getString(R.string.select_play_list));
            } else {
                textView.setText(playList.getTitle());
            }
            return view;
        }
    }

    /**
     * Two fixed pages built from the bindings inflated in onCreateView: index 1 is the now-playing
     * view and any other index is the playlist view.
     */
    private class TabPagerAdapter extends PagerAdapter {
        private TabPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup view, int index) {
            if (index != 1) {
                view.addView(PlaybackFragment.this.playlistBinding.getRoot(), 0);
                // The page root itself is the key, which is why isViewFromObject compares by
                // identity.
                return PlaybackFragment.this.playlistBinding.getRoot();
            }
            view.addView(PlaybackFragment.this.currentBinding.getRoot(), 0);
            return PlaybackFragment.this.currentBinding.getRoot();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private PlayListsViewModel viewModel;

    private void updateTabs() {
        if (viewMode == ViewMode.PLAYLIST) {
            topBinding.showPlaylistButton.setSelected(true);
            topBinding.nowPlayingButton.setSelected(false);
            return;
        }
        topBinding.showPlaylistButton.setSelected(false);
        topBinding.nowPlayingButton.setSelected(true);
    }

    /**
     * Turns trackIndex back into a recording id while the adapter still matches it; an
     * out-of-range index leaves the previous trackId in place. It is called before a pause or a
     * disconnect, so the next load restores the same track.
     */
    private void saveCurrentTrackId() {
        if (recordingAdapter != null) {
            if (recordingAdapter.getCount() > this.trackIndex && this.trackIndex >= 0) {
                trackId = recordingAdapter.getItemId(this.trackIndex);
            }
        }
    }

    private void startTimers() {
        levelTimerTask = new TimerTask() {
            @Override
            public void run() {
                // handler is null after onPause, so ticks while paused do nothing. It is read
                // once, as onPause may clear it on the main thread between check and post.
                Handler handler = PlaybackFragment.this.handler;
                if (handler != null) {
                    handler.post(PlaybackFragment.this.levelUpdater);
                }
            }
        };
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                Handler handler = PlaybackFragment.this.handler;
                if (handler != null) {
                    handler.post(PlaybackFragment.this.progressUpdater);
                }
            }
        };
        // Level ticks every 50 ms and progress ticks every 500 ms, both starting at once; for
        // example, a 10-second track gets about 20 progress refreshes.
        this.timer.scheduleAtFixedRate(levelTimerTask, 0, 50);
        this.timer.scheduleAtFixedRate(progressTimerTask, 0, 500);
    }

    /**
     * Also zeroes the meter, so a stopped screen shows no level; it relies on currentBinding,
     * which onCreateView sets.
     */
    private void stopTimers() {
        if (levelTimerTask != null) {
            levelTimerTask.cancel();
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
        currentBinding.playbackCell.monitorPPM.setValue(0);
    }

    private void updateControls() {

        // Posted tasks and listeners can reach this when no view exists, and every binding touched
        // below belongs to the view.
        if (getView() == null) {
            return;
        }

        topBinding.audioControlBar.playPauseButton.setImageResource(StreamController.getInstance().isPlaying() ? R.drawable.pause_button_drawable : R.drawable.play_button_drawable);
        boolean playEnabled = false;
        boolean nextEnabled = false;
        boolean previousEnabled = false;
        // Play needs the credentials store unlocked and the AUDIO permission granted, and the next
        // two checks repeat the same test; without both, all three transport buttons stay
        // disabled.
        if (!Application.getInstance().getCredentialsStore().isLocked() && PermissionUtils.isGranted(PermissionCodes.AUDIO)) {
            if (StreamController.getInstance().isPlaying()) {
                // While playing, play stays enabled so it can stop the stream.
                playEnabled = true;
            } else if (!(recordingAdapter == null || recordingAdapter.getCount() <= 0 || trackIndex < 0)) {
                // Play needs a selected track, a non-empty player state, and a slider short of
                // the end.
                playEnabled = StreamController.getInstance().getState() != StreamController.STATE_EMPTY && topBinding.audioControlBar.playbackProgressBar.getProgress() < 100;
            }
        }

        // For example, with 3 tracks, trackIndex 0 enables next only, 1 enables both and 2 enables
        // previous only; a single-track list enables neither.
        if (!Application.getInstance().getCredentialsStore().isLocked() && PermissionUtils.isGranted(PermissionCodes.AUDIO) && recordingAdapter != null && recordingAdapter.getCount() > 1 && trackIndex < recordingAdapter.getCount() - 1) {
            nextEnabled = true;
        }
        if (!Application.getInstance().getCredentialsStore().isLocked() && PermissionUtils.isGranted(PermissionCodes.AUDIO) && recordingAdapter != null && recordingAdapter.getCount() > 1 && trackIndex > 0) {
            previousEnabled = true;
        }
        // The gain slider and the playlist spinner depend only on the lock, not on the permission.
        currentBinding.playbackCell.inputGainBar.setEnabled(!Application.getInstance().getCredentialsStore().isLocked());
        playlistBinding.playlistSpinner.setEnabled(!Application.getInstance().getCredentialsStore().isLocked());
        topBinding.audioControlBar.playPauseButton.setEnabled(playEnabled);
        topBinding.audioControlBar.nextTrackButton.setEnabled(nextEnabled);
        topBinding.audioControlBar.previousTrackButton.setEnabled(previousEnabled);
    }

    private void populatePlaylists(List<PlayList> playlists) {
        // Four built-in entries come first, in the order whose positions PlaylistAdapter.getItemId
        // maps to -4, -1, -2 and -3; their ids are left unset because getItemId supplies them.
        List<PlayList> playLists = new ArrayList<>();
        PlayList playList = new PlayList();
        playList.setSystem(true);
        playList.setTitle(getString(R.string.select_play_list));
        playLists.add(playList);
        PlayList playList2 = new PlayList();
        playList2.setSystem(true);
        playList2.setTitle(getString(R.string.all_reports));
        playLists.add(playList2);
        playList2 = new PlayList();
        playList2.setSystem(true);
        playList2.setTitle(getString(R.string.todays_reports));
        playLists.add(playList2);
        playList2 = new PlayList();
        playList2.setSystem(true);
        playList2.setTitle(getString(R.string.most_recent_10_reports));
        playLists.add(playList2);
        playLists.addAll(playlists);
        PlaylistAdapter adapter = new PlaylistAdapter(playLists);
        playlistBinding.playlistSpinner.setAdapter(adapter);
        // The spinner reports the restored choice to this listener, which loads that list and
        // persists the choice.
        playlistBinding.playlistSpinner.setOnItemSelectedListener(playlistSelectedListener);
        // Restores the saved playlist; if it no longer exists, position 0 selects no list.
        playlistBinding.playlistSpinner.setSelection(adapter.positionOfId(selectedPlaylistId));
    }

    /**
     * Starts the load for a spinner id the same way onItemSelected does, but without persisting
     * the choice or clearing the track, so the current trackId picks the track after the load.
     */
    private void loadPlaylist(int playlistId) {

        // propertyChange can call this for player events, and without a view there is no list to
        // fill.
        if (getView() == null) {
            return;
        }
        switch (playlistId) {
            case -4:
                // Also records the -4 selection, which the closed spinner uses to show its prompt.
                selectedPlaylistId = -4;
                playlistBinding.playlistList.setAdapter(null);
                return;
            case -3:
                getLoaderManager().restartLoader(-3, null, recordingsLoaderCallbacks).forceLoad();
                return;

            case -2:
                getLoaderManager().restartLoader(-2, null, recordingsLoaderCallbacks).forceLoad();
                return;

            case -1:
                getLoaderManager().restartLoader(-1, null, recordingsLoaderCallbacks).forceLoad();
                return;

            default:
                Bundle args = new Bundle();
                args.putInt("PLAYLIST_ID", playlistId);
                // restartLoader, so loader 0 loads this playlist rather than the one it was made for.
                getLoaderManager().restartLoader(0, args, recordingsLoaderCallbacks).forceLoad();
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Public entry point that re-evaluates the button states and redraws the recording rows.
     */
    public void refreshUi() {
        updateControls();

        if (recordingAdapter != null) {
            recordingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment; onResume calls loadPlayListsAsync on it, and onActivityCreated
        // runs before onResume.
        viewModel = new ViewModelProvider(this).get(PlayListsViewModel.class);
        // Each emitted list of playlists rebuilds the spinner through populatePlaylists while the
        // fragment's lifecycle is active.
        viewModel.getPlayLists().observe(this, this::populatePlaylists);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the track id saved by onSaveInstanceState; onViewStateRestored reads the
            // same key again later.
            trackId = savedInstanceState.getLong("current_track_id", -1L);
        }

        // All three layouts are inflated unattached; the pager adapter adds the playlist and
        // now-playing roots as its pages, and only the top root is returned.
        topBinding = DataBindingUtil.inflate(inflater, R.layout.playback_report_toplevel_fragment, container, false);
        playlistBinding = DataBindingUtil.inflate(inflater, R.layout.playlist_listview_fragment, container, false);
        currentBinding = DataBindingUtil.inflate(inflater, R.layout.current_playing_report_fragment, container, false);
        topBinding.showPlaylistButton.setOnClickListener(tabClickListener);
        topBinding.nowPlayingButton.setOnClickListener(tabClickListener);
        topBinding.audioControlBar.playPauseButton.setOnClickListener(playPauseListener);
        topBinding.audioControlBar.previousTrackButton.setOnClickListener(previousListener);
        topBinding.audioControlBar.nextTrackButton.setOnClickListener(nextListener);
        // The stored gain is applied before the listener is attached, so restoring the slider
        // sends no gain change to the codec.
        currentBinding.playbackCell.inputGainBar.setProgress(Application.getInstance().getCallSettings().getPlaybackGain());
        currentBinding.playbackCell.inputGainBar.setOnSeekBarChangeListener(gainChangeListener);
        TabPagerAdapter adapter = new TabPagerAdapter();
        topBinding.playbackPager.setAdapter(adapter);
        topBinding.playbackPager.addOnPageChangeListener(pageChangeListener);
        currentBinding.playbackCell.monitorPPM.setValue(0);
        // An empty adapter, so recordingAdapter is non-null before the first load replaces it in
        // onLoadFinished.
        recordingAdapter = new RecordingAdapter(getActivity(), new ArrayList<>());
        playlistBinding.playlistList.setAdapter(recordingAdapter);
        playlistBinding.playlistList.setOnItemClickListener(trackClickListener);
        // One row can be checked at a time.
        playlistBinding.playlistList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return topBinding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so posts from the timers and listeners stop while paused. The timers are
        // stopped too; onResume starts them again if the stream is still playing.
        handler = null;
        stopTimers();
        StreamController.getInstance().removeStateListener(this);
        Application.getInstance().getCallManager().removeListener("cxnStateUpdate", this);
        Application.getInstance().removeChangeListener("permissionChangeAudio", this);
        // Runs last, so the track id is current when onResume reloads the list.
        saveCurrentTrackId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler re-enables posts from the timers, track clicks and permission events.
        handler = new Handler(Looper.getMainLooper());
        // These listeners mirror the ones removed in onPause, under the same event names.
        StreamController.getInstance().addStateListener(this);
        Application.getInstance().getCallManager().addListener("cxnStateUpdate", this);
        Application.getInstance().addChangeListener("permissionChangeAudio", this);
        if (getActivity() != null) {
            // Restores the playlist persisted by selectPlaylist, or -4 (no list) when nothing is
            // stored.
            selectedPlaylistId = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("currentPlaylist", -4);
        }
        loadPlaylist(selectedPlaylistId);
        updateControls();
        updateTabs();
        // Meter and progress ticks resume only if the stream kept playing while paused.
        if (StreamController.getInstance().isPlaying()) {
            startTimers();
        }
        // Refreshes the spinner's playlists; the observer set in onActivityCreated then calls
        // populatePlaylists.
        viewModel.loadPlayListsAsync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id of the row at trackIndex, or -1 when no track is chosen, under the key that
        // onCreateView and onViewStateRestored read.
        if (trackIndex != -1) {
            if (recordingAdapter != null) {
                outState.putLong("current_track_id", recordingAdapter.getItemId(this.trackIndex));
                return;
            }
        }
        outState.putLong("current_track_id", -1);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreateView, so this is the value the first load after a restore looks
            // for.
            trackId = savedInstanceState.getLong("current_track_id", -1);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The refresh is posted to the main-thread handler so the views are touched there; while
        // paused the handler is null and the event is ignored.
        if (event.getPropertyName().equals("permissionChangeAudio")) {

            if (this.handler != null) {
                this.handler.post(this::updateControls);
            }

        } else if (event.getPropertyName().equals("cxnStateUpdate")) {

            // On a user disconnect, the track id is saved and the player is reset to position 0; a
            // running stream is also stopped and released, and the timers are halted.
            if (event.getNewValue() == CallConnectionManager.ConnectionState.USER_DISCONNECTING) {

                saveCurrentTrackId();
                StreamController.getInstance().setTrack(0, false);

                if (StreamController.getInstance().isPlaying()) {
                    StreamController.getInstance().stop();
                    StreamController.getInstance().release();
                    updateControls();
                    stopTimers();
                }
            }
        } else {

            // Any other event name, player state changes included, reloads the selected list;
            // onLoadFinished then finds the track again through trackId.
            loadPlaylist(selectedPlaylistId);
        }
    }
}
