/*
 * Drives the report recording screen: a record button that starts or stops the shared
 * RecordingManager, a microphone gain slider tied to call settings, a level meter, and a summary
 * of elapsed time, session size and free storage. onStart wires listeners and timers, and onStop
 * removes the same listeners and cancels the timers, so anything added to one must be added to the
 * other. Recorder status, permission and gain events arrive through propertyChange, and most paths
 * end in scheduleRefresh, which posts refreshUi to the main thread. A 20 ms task polls the codec
 * for meter levels, and while recording a one-second task refreshes the durations.
 */
package com.tormemex.reportit.recording;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import app.context.AppContext;
import app.databinding.AbstractPlaybackCellBinding;
import app.device.TimeFormatter;
import app.recording.DatabaseHelper;
import app.task.TaskActivity;
import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Recording;
import app.audio.AudioFile;
import permissions.PermissionUtils;
import security.PermissionCodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for starting and stopping report recordings.
 */

public class RecordReportFragment extends Fragment implements PropertyChangeListener
{
	private final Application app = Application.getInstance();
	/**
	 * Recording state lives in the manager obtained from Application; the fragment only caches its
	 * recordings and files in the lists below.
	 */
	private final RecordingManager recorder = app.getRecordingManager();
	/**
	 * Main-looper handler that both Timer tasks post through, because views may only be touched on
	 * the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TormemexCodecAPI codecApi = TormemexCodecAPI.getApi();

	private AbstractPlaybackCellBinding binding;

	private Timer levelTimer;
	/**
	 * Non-null while the one-second duration task is scheduled; null tells startTicking it may
	 * schedule a fresh one.
	 */
	private TimerTask tickTask;
	/**
	 * Created in onStart and cancelled in onStop; startTicking schedules on it, so it must only
	 * run between those two calls.
	 */
	private Timer tickTimer;
	private OpenRecordingListener openListener;

	// Array of session recordings and files for current active session
	private ArrayList<Recording> recordings = new ArrayList<>();
	/**
	 * Snapshot of the manager's files taken by startTicking; updateDurations sums their sizes for
	 * the session size.
	 */
	private ArrayList<AudioFile> segments = new ArrayList<>();

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The cast throws ClassCastException if the host does not implement OpenRecordingListener.
		openListener = (OpenRecordingListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.record_report_layout, container, false);
		return binding.getRoot();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		binding.recordButton.setOnClickListener(this::onRecordButtonClicked);

		// Touch start sets the send-gain lock and touch stop clears it, and the current progress
		// is written on both edges as well as on every change.
		binding.includedCell.inputGainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				app.getCallSettings().setSendGainLocked(true);
				app.getCallSettings().setSendGainPercent(seekBar.getProgress(), true);
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				app.getCallSettings().setSendGainLocked(false);
				app.getCallSettings().setSendGainPercent(seekBar.getProgress(), true);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				app.getCallSettings().setSendGainPercent(progress, true);
			}
		});

		binding.summaryReportName.setOnClickListener(this::onRecordingClicked);

		// If this changes the slider, onProgressChanged fires and writes the same value back to
		// call settings.
		binding.includedCell.inputGainSlider.setProgress(app.getCallSettings().getMicMixValue());

		// Start timer to read level meter data
		levelTimer = new Timer();
		// Starts now and repeats every 20 ms, each run sampling codec levels and posting the meter
		// update.
		levelTimer.scheduleAtFixedRate(new LevelMeterTask(), new Date(), 20);

		// Register for notifications
		recorder.addStatusListener("recStatus", this);
		recorder.addStatusListener("recNewFile", this);
		app.addChangeListener("permissionChangeAudio", this);
		app.addChangeListener("permissionChangeLocation", this);
		app.getCallSettings().addPropertyChangeListener("INPUT_GAIN_CHANGE", this);

		tickTimer = new Timer();
		// Coming back to a recording in progress, startTicking reloads the session lists and
		// resumes the per-second updates.
		if (recorder.isRecording()) {
			startTicking();
		}
		else {
			// Not recording: keep only the recordings that still exist in the database
            ArrayList<Recording> temp = new ArrayList<>();
            // Rebuilds the cache from the database, so recordings deleted meanwhile drop out and
            // the rest are re-read, picking up a title changed elsewhere.
            for (int i = 0; i < recordings.size(); i++) {
                if (DatabaseHelper.getRecordingDao().idExists(recordings.get(i).getId()))
                    temp.add(DatabaseHelper.getRecordingDao().queryForId(recordings.get(i).getId()));
            }
            recordings = temp;
		}

		// Posted rather than called, so refreshUi runs on the main thread after onStart returns.
		scheduleRefresh();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Cancelling a Timer ends its thread; both timers are recreated on the next onStart.
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
		// A cancelled task cannot be scheduled again, so the next start makes a new one.
		tickTask = null;

		// Removes exactly the five registrations made in onStart, so no event reaches the fragment
		// while it is stopped.
		recorder.removeStatusListener("recStatus", this);
		recorder.removeStatusListener("recNewFile", this);
		app.removeChangeListener("permissionChangeAudio", this);
		app.removeChangeListener("permissionChangeLocation", this);
		app.getCallSettings().removePropertyChangeListener("INPUT_GAIN_CHANGE", this);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Sets the slider directly, on whatever thread fired the event, instead of going through
		// the handler.
		if (evt.getPropertyName().equals("INPUT_GAIN_CHANGE")) {
			// gain changed
			binding.includedCell.inputGainSlider.setProgress(app.getCallSettings().getMicMixValue());
		}
		else if (evt.getPropertyName().equals("permissionChangeAudio") || evt.getPropertyName().equals("permissionChangeLocation")) {
			scheduleRefresh();
		}
		else if (evt.getPropertyName().equals("recStatus") || evt.getPropertyName().equals("recNewFile")) {
			// recording state changed
			if (recorder.isRecording()) {
				startTicking();
			}
			else if (tickTask != null) {
				tickTask.cancel();
				tickTask = null;
			}
			scheduleRefresh();
		}
	}

	private void onRecordButtonClicked(View view)
	{
		toggleRecording();
	}

	private void onRecordingClicked(View view)
    {
        // Uses the first cached recording, the same one whose title updateRecordingViews shows;
        // that view is visible only while the list is non-empty.
        openListener.openRecording(recordings.get(0).getId());
    }

	/**
	 * Samples send levels on the Timer thread into the two int fields, and updateMeter shows them
	 * on the main thread via the handler.
	 */
	class LevelMeterTask extends TimerTask
    {
        int sendAverage;
        int sendPeak;

        Runnable updateMeter = new Runnable()
        {
            public void run()
            {
                // Show silence while the gain is at zero
                if (binding.includedCell.inputGainSlider.getProgress() == 0) {
                    // -1000 goes into both values so the meter shows silence, and it replaces the
                    // sampled values until the next run.
                    sendAverage = -1000;
                    sendPeak = -1000;
                }
                binding.includedCell.inputPPM.setValue(sendAverage);
                binding.includedCell.inputPPM.setPeakValue(sendPeak);
            }
        };

        public void run()
		{
			// Without microphone permission nothing is read, so the meter keeps its last values.
			if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
				return;
			}
			sendAverage = codecApi.getSendAvgPercentage();
			sendPeak = codecApi.getSendPeakPercentage();
            handler.post(updateMeter);
		}
	}

    /**
     * Picks one of four states in priority order: storage check failed, microphone permission
     * missing, a manager status message present, or normal record or stop. With permission missing
     * the button stays enabled, so a tap reaches toggleRecording, which requests the permission.
     */
    private void updateRecordButton() {
        // Every update helper returns early when isAdded() is false, because refreshUi can be posted
        // after the view is gone.
        if (!isAdded())
            return;
        if (!app.getRecordingManager().checkStorage()) {
            binding.recordButton.setEnabled(false);
            binding.recordButton.setText(getString(R.string.disabled));
            binding.recordButton.setBackgroundResource(R.drawable.disconnect_button_drawable);
            binding.recordReportWarningText.setText(R.string.recording_disabled);
            binding.recordReportWarningText.setVisibility(View.VISIBLE);
        } else
        if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            binding.recordButton.setEnabled(true);
            binding.recordButton.setText(getString(R.string.permission_set_permission));
            binding.recordButton.setBackgroundResource(R.drawable.disconnect_button_drawable);
            binding.recordReportWarningText.setText(R.string.permission_missing_microphone);
            binding.recordReportWarningText.setVisibility(View.VISIBLE);
        } else if (recorder.getStatusMessage() != null) {
            // Locked credentials disable the button, as in the normal state below.
            boolean disabled = app.getCredentialsStore().isLocked();
            binding.recordButton.setEnabled(!disabled);
            binding.recordButton.setText(R.string.record);
            binding.recordButton.setBackgroundResource(R.drawable.connect_button_drawable);
            binding.recordReportWarningText.setVisibility(View.VISIBLE);
            binding.recordReportWarningText.setText(recorder.getStatusMessage());
        } else {
            boolean disabled = app.getCredentialsStore().isLocked();
            // Counts a start in progress as active, so the button already offers stop while
            // starting.
            boolean active = recorder.isActiveOrStarting();
            binding.recordButton.setEnabled(!disabled);
            binding.recordButton.setText(getString(active ? R.string.stop_recording : R.string.record));
            binding.recordButton.setBackgroundResource(active ? R.drawable.disconnect_button_drawable : R.drawable.connect_button_drawable);
            binding.recordReportWarningText.setVisibility(View.GONE);
        }
    }

	private void updateStatusIcon()
	{
		// getContext is checked as well because the drawable lookup needs it.
		if (!isAdded() || getContext() == null)
			return;
		if (recorder != null && recorder.isRecording()) {
			binding.includedCell.recordingIndicatorLED.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recording));
			binding.includedCell.recordingLabel.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.recording));
		} else {
			binding.includedCell.recordingIndicatorLED.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.not_recording));
			binding.includedCell.recordingLabel.setTextColor(ContextCompat.getColor(AppContext.getApplication(), R.color.not_recording));
		}
	}

	private void updateSeekBarEnabled()
	{
		if (!isAdded())
			return;

		boolean disabled = app.getCredentialsStore().isLocked();
		binding.includedCell.inputGainSlider.setEnabled(!disabled);
	}

	private void updateRecordingViews()
	{
		if (!isAdded())
			return;

		// Display recording details only while actually recording
		if (recorder.isRecording()) {
			binding.summaryRecordingSizeLabel.setVisibility(View.VISIBLE);
			binding.summaryRecordingSize.setVisibility(View.VISIBLE);
		} else {
			binding.summaryRecordingSizeLabel.setVisibility(View.GONE);
			binding.summaryRecordingSize.setVisibility(View.GONE);
		}

		// Show title of the current recording while not recording
		if (recordings.size() > 0 && !recorder.isRecording()) {
			binding.summaryReportName.setText(recordings.get(0).getTitle());
			binding.summaryReportName.setVisibility(View.VISIBLE);
			binding.summaryManageReportLabel.setVisibility(View.VISIBLE);
		} else {
			binding.summaryReportName.setVisibility(View.GONE);
			binding.summaryManageReportLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Without permission it only requests it; with permission it stops when active or starting,
	 * and otherwise begins a start. A refresh is posted in every case.
	 */
	private void toggleRecording()
	{
		if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
			// RECORD_AUDIO is a dangerous permission. If it is not permitted
			// with PERMISSION_DENIED, request it from the user
			PermissionUtils.requestPermissions(getActivity(), 0, PermissionCodes.AUDIO);
			Application.permissionsRequested = true;
		}
		else {
			if (recorder.isActiveOrStarting()) {
				// The tick task is cancelled here at once rather than waiting for a status event.
				recorder.requestStop(false);
				if (tickTask != null) {
					tickTask.cancel();
					tickTask = null;
				}
			}
			else {
				recorder.beginStart();
			}
		}
		scheduleRefresh();
	}

	public interface OpenRecordingListener
	{
		void openRecording(int recordingId);
	}

	/**
	 * Runs only through the handler; each helper checks isAdded itself, and the progress indicator
	 * shows while the manager is transitioning.
	 */
	private void refreshUi()
	{
		updateRecordButton();
		updateStatusIcon();
		updateSeekBarEnabled();
		updateRecordingViews();
		updateDurations();
		if (isAdded())
			binding.startStopProgress.setVisibility(recorder.isTransitioning() ? View.VISIBLE : View.GONE);
		// Casting to TaskActivity needs the host to be one; when detached getActivity is null and
		// the menu step is skipped.
		AppCompatActivity activity = (TaskActivity) getActivity();
		if (activity != null)
			activity.invalidateOptionsMenu();
	}

	private void scheduleRefresh()
	{
		// Each call posts its own refreshUi, so several events in a row give several refreshes.
		handler.post(() -> refreshUi());
	}

	/**
	 * Lets other classes in the package ask for the same posted refresh.
	 */
	void refresh()
	{
		scheduleRefresh();
	}

	/**
	 * Every second it posts updateDurations to the main thread; the static helper only forwards
	 * the call to the fragment.
	 */
	class DurationTickTask extends TimerTask
    {
        static private void refreshDurations(RecordReportFragment fragment)
        {
            fragment.updateDurations();
        }

        public void run()
        {
            handler.post(() -> refreshDurations(RecordReportFragment.this));
        }
    }

	private void startTicking()
	{
		// Copies the manager's lists, so later changes reach the screen only on the next status
		// event that calls this again.
		recordings = new ArrayList<>(recorder.getRecordings());
		segments = new ArrayList<>();
		for (DocumentFile file : recorder.getFiles())
			segments.add(AudioFile.fromDocument(file));

		// Keeps one tick task at a time, since status events call this repeatedly while recording.
		if (tickTask == null) {
			tickTask = new DurationTickTask();
			// Start ticking seconds (only while active)
			tickTimer.scheduleAtFixedRate(tickTask, new Date(), 1000);
		}
	}

	/**
	 * Elapsed time runs from the first recording's start to the current clock: a start 10000 ms
	 * ago gives 10000. With no recordings, elapsed stays 0 and the session size is empty.
	 */
	private void updateDurations()
	{
		if (!isAdded())
			return;

		// Update session times
		long elapsed = 0;
		long totalSize = 0;
		String sessionSize;
		String storageRemaining;

		// Null free space is shown as the unknown string instead of a size.
		Long freeSpace = recorder.getFreeSpace();
		if (freeSpace == null) {
			storageRemaining = AppContext.getStringResource(R.string.unknown);
		}
		else {
			storageRemaining = TimeFormatter.formatBytes(freeSpace);
		}

		if (recordings.size() > 0) {

			// Determine total size of all segments in this session
			for (AudioFile segment : segments) {
				totalSize += segment.getSize();
			}

			elapsed = System.currentTimeMillis() - recordings.get(0).getStartTime();

			sessionSize = TimeFormatter.formatBytes(totalSize);
		}
		else {
			sessionSize = "";
		}

		String signedElapsed = TimeFormatter.formatSignedDuration(elapsed);
		binding.recordReportRecordingDuration.setText(signedElapsed);
		binding.summaryRecordingSize.setText(sessionSize);
		binding.summaryStorageLeft.setText(storageRemaining);
	}

}
