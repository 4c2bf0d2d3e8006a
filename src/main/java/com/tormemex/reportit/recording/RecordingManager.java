/*
 * Drives audio recording sessions through a status cycle of IDLE, STARTING, ACTIVE and STOPPING.
 * It hands open file descriptors to the native codec and saves each finished file as a Recording
 * with one Grab in the database. Start and stop work is queued on a single-thread executor, so a
 * stop requested during STARTING runs after the start. A once-per-second timer task re-checks free
 * space in the recording directory and stops the session when it runs out. The lists of files,
 * recordings and start times grow together; their last entries describe the file being written,
 * and all three are emptied when a session stops.
 */
package com.tormemex.reportit.recording;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.system.Os;
import android.system.StructStatVfs;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.tormemex.jni.TormemexCodecAPI;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.LiveAudioActivity;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.Recording;
import com.tormemex.reportit.ftp.FTPReportActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.connection.CallConnectionManager;
import app.context.AppContext;
import app.recording.DatabaseHelper;
import app.device.FileUtils;
import app.device.TimeFormatter;
import logging.AppLog;
import permissions.PermissionInfo;
import permissions.PermissionUtils;
import security.PermissionCodes;

public class RecordingManager implements PropertyChangeListener{
	private final Application app;
	private final CallConnectionManager callManager;
	private final PropertyChangeSupport changeSupport;
	/**
	 * files, recordings and startTimes are parallel lists. openNewRecordingFile appends to all
	 * three together, so one index refers to a file, its Recording and its start time in epoch
	 * milliseconds.
	 */
	private final ArrayList<DocumentFile> files;
	private final ArrayList<Recording> recordings;
	private final ArrayList<Long> startTimes;
	/**
	 * Result of the last updateFreeSpace call; listRecordings reads it without refreshing it.
	 */
	private boolean storageAvailable;
	private Status status;
	/**
	 * String resource id giving the reason for the last stop or failed start, or null; beginStart
	 * clears it.
	 */
	private Integer statusMessage;
	/**
	 * Single thread, so doStartRecording and doStopRecording never overlap and run in the order
	 * they were requested.
	 */
	private final ExecutorService executor;
	private final Timer timer;
	/**
	 * The StorageCheckTask of the running session; doStopRecording cancels and clears it.
	 */
	private TimerTask recordingTask;
	/**
	 * Free bytes from the last check, or null when the directory could not be measured.
	 */
	private Long freeSpace;
	/**
	 * Keeps the low-space event to one per session; beginStart resets it.
	 */
	private boolean lowSpaceWarned;
	/**
	 * True from a successful start until the next currentLocationChanged event, so only that first
	 * event updates the current Recording's location.
	 */
	private boolean locationUpdatePending;

	/**
	 * Result of classifyUri; a MAYBE makes nextRecordingNumber try to open the file to decide.
	 */
	private enum FileExistence {
		YES, // File exists
		NO, // File does not exist
		MAYBE // Existence could not be determined from the URI
	}

	private enum Status {
		STARTING, STOPPING, IDLE, ACTIVE
	}

	/**
	 * Registers for location changes and for the codec's audio-graph state, and propertyChange
	 * handles both.
	 */
	public RecordingManager() {
		app = Application.getInstance();
		callManager = app.getCallManager();
		changeSupport = new PropertyChangeSupport(this);
		executor = Executors.newSingleThreadExecutor();
		files = new ArrayList<>();
		recordings = new ArrayList<>();
		startTimes = new ArrayList<>();
		timer = new Timer();
		status = Status.IDLE;
		statusMessage = null;
		storageAvailable = false;
		lowSpaceWarned = false;
		locationUpdatePending = false;
		Application.getInstance().addChangeListener("currentLocationChanged", this);
		TormemexCodecAPI.getApi().addPropertyChangeListener("IS_AUDIO_GRAPH_RUNNING", this);
	}

	/**
	 * Starts only from IDLE or STOPPING; during STOPPING the start is queued on the executor
	 * behind the pending stop. When no call is connected and RecordReportActivity isn't already in
	 * front, it is launched from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void requestStart() {
		if (status == Status.IDLE || status == Status.STOPPING) {
			beginStart();
			AppCompatActivity currentActivity = app.getCurrentActivity();
			if (!callManager.isConnected() && (currentActivity == null || !currentActivity.getClass().equals(RecordReportActivity.class))) {
				Intent i = new Intent(app, RecordReportActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(i);
			}
		}
	}

	/**
	 * Stops an active or starting session when the foreground activity changes; the stop asks for
	 * an FTP report only when the current activity is LiveAudioActivity or RecordReportActivity.
	 */
	public void updateForActivity() {
		if (status == Status.ACTIVE || status == Status.STARTING) {
			AppCompatActivity currentActivity = app.getCurrentActivity();
			boolean report = currentActivity != null
					&& (currentActivity.getClass().equals(LiveAudioActivity.class) || currentActivity.getClass().equals(RecordReportActivity.class));
			requestStop(report);
		}
	}

	/**
	 * Check if there is currently storage available.
	 */
	public boolean checkStorage() {
		updateFreeSpace();
		return storageAvailable;
	}

	/**
	 * Switches to STARTING and notifies listeners on the caller's thread before the real work runs
	 * on the executor; a failed start later reports IDLE with a statusMessage.
	 */
	public void beginStart() {
		status = Status.STARTING;
		statusMessage = null;
		lowSpaceWarned = false;
		changeSupport.firePropertyChange("recStatus", null, status);
		executor.execute(this::doStartRecording);
	}

	public void requestStop(boolean report) {
		// A request made while the session is still STARTING is queued behind the start on the
		// executor, so the recording stops once the start has run.
		if (status != Status.ACTIVE && status != Status.STARTING) {
			AppLog.d("Recording already stopped");
			return;
		}

		// Without RECORD_AUDIO the status is left as it is and nothing is queued.
		if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
			AppLog.w("Permission missing in stopRecording, not doing anything");
			return;
		}

		// Set on the caller's thread so further stop requests return early and requestStart may
		// queue a new start behind this stop.
		status = Status.STOPPING;
		executor.execute(() -> doStopRecording(report));
	}

	/**
	 * Saves the current file as a Recording and opens the next one. The detached descriptor passes
	 * to the caller, who owns it from then on; -1 means no file could be opened, and
	 * openNewRecordingFile has already set the status to IDLE.
	 */
	public int rotateFile() {
		saveCurrentRecording();
		ParcelFileDescriptor pfd = openNewRecordingFile();
		changeSupport.firePropertyChange("recNewFile", null, getCurrentFile());
		return pfd == null ? -1 : pfd.detachFd();
	}

	/**
	 * Runs on the executor. Failed permission or storage checks return to IDLE with a message;
	 * when openNewRecordingFile returns null it has already entered IDLE, so nothing more happens
	 * here.
	 */
	private void doStartRecording() {
		updateFreeSpace();
		if (!PermissionUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
			AppLog.w("Permission missing in startRecording. Not starting recording.");
			status = Status.IDLE;
			statusMessage = R.string.insufficient_permissions;
			changeSupport.firePropertyChange("recStatus", null, status);
			return;
		}
		if (!storageAvailable) {
			AppLog.w("No storage available. Not starting recording.");
			status = Status.IDLE;
			statusMessage = R.string.recording_disabled;
			changeSupport.firePropertyChange("recStatus", null, status);
			return;
		}
		if (!TormemexCodecAPI.getApi().isRunning()) {
			TormemexCodecAPI.getApi().initializeUsingService();
		}

		ParcelFileDescriptor pfd = openNewRecordingFile();
		if (pfd != null) {
			try {
				AppLog.i("Starting Recording");
				// detachFd hands ownership of the descriptor to the codec; the
				// ParcelFileDescriptor no longer closes it.
				TormemexCodecAPI.getApi().startRecording(pfd.detachFd());
				recordingTask = new StorageCheckTask();
				// The first storage check runs at once, then every 1000 ms on the timer thread.
				timer.scheduleAtFixedRate(recordingTask, new Date(), 1000);
				locationUpdatePending = true;
				// Application.retryPending marks a permission request already in progress. While
				// it is set, or once audio and storage permissions are held, the location service
				// starts; otherwise the permissions are requested and the flag is set.
				if (!Application.retryPending) {
					PermissionInfo audio = PermissionCodes.AUDIO;
					PermissionInfo storage = PermissionCodes.STORAGE;
					if (!PermissionUtils.hasPermissions(new PermissionInfo[]{audio, storage})) {
						// Request permission... Retry pending signals we're asking.
						PermissionUtils.requestPermissions(Application.getInstance().getCurrentActivity(), 0, audio, storage);
						Application.retryPending = true;
					} else {
						Application.getInstance().startLocationService();
					}
				} else {
					Application.getInstance().startLocationService();
				}
				status = Status.ACTIVE;
				changeSupport.firePropertyChange("recStatus", null, status);
			} catch (Exception e) {
				AppLog.e(e, "Failed to start initial recording");
				enterIdle(R.string.error);
			}
		}
	}

	/**
	 * Start time of the current file in epoch milliseconds, or 0 when no file is open.
	 */
	private long lastStartTime() {
		if (startTimes.size() == 0)
			return 0;
		return startTimes.get(startTimes.size() - 1);
	}

	/**
	 * Runs on the executor after requestStop. The FTP report is launched before the lists are
	 * cleared because it needs the current Recording's id.
	 */
	private void doStopRecording(boolean report) {
		TormemexCodecAPI.getApi().stopRecording();
		if (recordingTask != null) {
			recordingTask.cancel();
			recordingTask = null;
		}
		saveCurrentRecording();
		// A report is offered only when the caller asked for one and the account settings enable
		// FTP on disconnect.
		if (report && app.getAccountSettings() != null && app.getAccountSettings().isFtpOnDisconnect()
				&& getCurrentRecording() != null) {
			Recording rec = getCurrentRecording();
			Intent i = new Intent(app, FTPReportActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("ReportId", rec.getId());
			app.startActivity(i);
		}
		files.clear();
		recordings.clear();
		startTimes.clear();
		status = Status.IDLE;
		changeSupport.firePropertyChange("recStatus", null, status);
	}

	/**
	 * Persists the current Recording and a Grab that spans the whole file, from 0 to now minus the
	 * file's start time. For example, a file started at 10,000 ms and saved at 70,000 ms gets a
	 * duration and Grab end of 60,000 ms. With no open file it only logs.
	 */
	private void saveCurrentRecording() {
		Recording rec = getCurrentRecording();
		if (rec == null) {
			AppLog.w("Can not update recording and create grabs in database");
			return;
		}

		long startTime = lastStartTime();
		DatabaseHelper.getRecordingDao().create(rec);
		rec.setGrab(new Grab(rec));
		DatabaseHelper.getGrabDao().update(rec.getGrab());
		Grab grab = rec.getGrab();
		long currentTime = System.currentTimeMillis();
		grab.setDateCreated(new Date());
		grab.setDateEdited(new Date());
		// Elapsed milliseconds are narrowed to int.
		grab.setEndTimeMs((int) (currentTime - startTime));
		grab.setRecording(rec);
		grab.setStartTimeMs(0);
		rec.setDuration((int) (currentTime - startTime));
		rec.setGrab(grab);
		DatabaseHelper.getGrabDao().create(rec.getGrab());
		DatabaseHelper.getRecordingDao().update(rec);
	}

	/**
	 * Creates prefix plus number in the recording directory and opens it read-write. The three
	 * lists are appended only once a descriptor is open. A null descriptor or an exception enters
	 * IDLE with a message, and the method then returns null.
	 */
	private ParcelFileDescriptor openNewRecordingFile() {
		ParcelFileDescriptor pfd = null;
		try {
			DocumentFile root = Application.getInstance().getRecordingDirectory();
			int num;
			String prefix;

			prefix = getFilePrefix();
			num = nextRecordingNumber(root, prefix);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("wav");
			DocumentFile file = root.createFile(mimeType != null ? mimeType : "audio/wav", prefix + num);
			if (file == null) {
				AppLog.w("Failed to create new recording file");
			}
			if (file != null) {
				pfd = FileUtils.openFileDescriptor(file.getUri(), "rw");
			}
			if (pfd == null) {
				AppLog.w("Failed open new file to start recording");
				enterIdle(R.string.insufficient_permissions);
			} else {
				Recording rec = new Recording();
				rec.setUri(file.getUri().toString());
				// The title puts a space between prefix and number, while the file name joins
				// them.
				rec.setTitle(prefix + " " + num);
				rec.setCity(app.getLocationName());
				if (app.getLastLocation() != null) {
					rec.setLongitude(app.getLastLocation().getLongitude());
					rec.setLatitude(app.getLastLocation().getLatitude());
				}
				files.add(file);
				recordings.add(rec);
				startTimes.add(System.currentTimeMillis());
				rec.setStartTime(lastStartTime());
				AppLog.i("Next recording: %s", file.getUri().toString());
			}
		} catch (Exception e) {
			AppLog.e(e, "Failed to start next recording");
			enterIdle(R.string.error);
			return null;
		}
		return pfd;
	}

	/**
	 * Shared failure path; listeners see IDLE and can read the reason through getStatusMessage.
	 */
	private void enterIdle(int messageResId) {
		status = Status.IDLE;
		statusMessage = messageResId;
		changeSupport.firePropertyChange("recStatus", null, status);
	}

	/**
	 * When logged in with account settings, uses the account prefix or the default, with
	 * %username% replaced by the username after TimeFormatter.stripDomain. Offline, the default is
	 * used unless the preference turns it off; then the stored prefix is used with %username%
	 * removed, falling back to the default when none is stored.
	 */
	private String getFilePrefix() {
		String prefix;
		if (AppContext.getServiceClient().isLoggedIn() && app.getAccountSettings() != null) {
			prefix = app.getAccountSettings().getRecordingPrefix();
			if (prefix == null) {
				prefix = app.getString(R.string.default_report_prefix);
			}
			prefix = prefix.replace("%username%", TimeFormatter.stripDomain(AppContext.getServiceClient().getUsername()));
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
			if (prefs.getBoolean(app.getString(R.string.offline_use_default_rec_prefix_pref), true)) {
				prefix = app.getString(R.string.default_report_prefix);
			} else {
				prefix = prefs.getString(app.getString(R.string.offline_default_rec_prefix_pref), null);
				if (prefix == null)
					prefix = app.getString(R.string.default_report_prefix);
				else
					prefix = prefix.replace("%username%", "");
			}
		}
		return prefix;
	}

	/**
	 * Walks the stored counter until a name is free. A NO result or an exception ends the loop
	 * with that number, while YES or an openable MAYBE moves on. The counter is saved as num + 1
	 * on every pass, the last included, so it ends past the returned number. With the counter at 5
	 * and prefix5.wav present, pass one stores 6; pass two finds 6 free, stores 7 and returns 6.
	 */
	private int nextRecordingNumber(DocumentFile root, String prefix) throws IOException {
		String uri;
		boolean keepWorking = true;
		int num = 1;
		int maxNum = 100000;
		while (keepWorking) {
			ParcelFileDescriptor pfd = null;
			try {
				num = app.getCallSettings().getNextRecordingNumber();
				uri = root.getUri().toString() + Uri.encode("/" + prefix+ num + ".wav");
				FileExistence existence = classifyUri(Uri.parse(uri));
				if (existence == FileExistence.NO) {
					keepWorking = false;
				} else if (existence == FileExistence.MAYBE) {
					// The MAYBE probe only opens and closes the file; keepWorking stays true, so
					// the next number is tried.
					pfd = Application.getInstance().getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
				}
			} catch (Exception e) {
				keepWorking = false;
			}
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
					AppLog.logException(e);
				}
			}
			// Once the counter passes 100000 the search ends with an IOException, which
			// openNewRecordingFile turns into IDLE with an error.
			if (num > maxNum)
				throw new IOException("Can not determine next rec number");
			app.getCallSettings().setNextRecordingNumber(num + 1);
		}
		return num;
	}

	/**
	 * Measures the file system holding the directory by calling fstatvfs on a read-only descriptor
	 * of it; f_bavail times f_bsize gives the bytes free to unprivileged users. Returns null for a
	 * null root, an unopenable directory or any error, and closes the descriptor in every case.
	 */
	static Long availableSpace(DocumentFile root) {
		ParcelFileDescriptor pfd = null;
		if (root == null)
			return null;
		String path = root.getUri().toString();
		try {
			pfd = FileUtils.openFileDescriptor(root.getUri(), "r");
			if (pfd != null) {
				StructStatVfs stats = Os.fstatvfs(pfd.getFileDescriptor());
				return stats.f_bavail * stats.f_bsize;
			} else  {
				AppLog.w("ParcelFileDescriptor should not be null: %s", path);
			}
		} catch (Exception e) {
			AppLog.e(e, "Error checking storage availability %s", path);
		} finally {
			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
					AppLog.logException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Starts from available and clears it when the space is unknown, is at most 1 MiB (1048576
	 * bytes), or the directory isn't writable; freeSpace keeps the measured value either way.
	 */
	private void updateFreeSpace() {
		storageAvailable = true;
		AppLog.d("External Storage State = %s", Environment.getExternalStorageState());
		DocumentFile root = Application.getInstance().getRecordingDirectory();
		String path = root.getUri().toString();
		AppLog.d("Checking storage of directory = %s", path);
		freeSpace = availableSpace(root);
		if (freeSpace == null) {
			AppLog.w("Could not check the recording directory %s", path);
			storageAvailable = false;
		} else if (freeSpace <= 1048576L) {
			AppLog.w("Not enough space in the recording directory %s", path);
			storageAvailable = false;
		} else if (!root.canWrite()) {
			AppLog.w("Can not write to recording directory %s", path);
			storageAvailable = false;
		} else {
			AppLog.d("Recording directory space left: %s", freeSpace);
		}
	}

	public List<DocumentFile> listRecordings() {
		if (!storageAvailable) {
			return new ArrayList<>();
		}
		ArrayList<DocumentFile> rv = new ArrayList<>();
		DocumentFile root = Application.getInstance().getRecordingDirectory();
		Uri uri = root.getUri();
		AppLog.d("Getting list of recordings in %s", uri.toString());
		if (uri.toString().startsWith("content://")) {
			Cursor cursor = null;
			try {
				cursor = Application.getInstance().getContentResolver().query(
						DocumentsContract.buildChildDocumentsUriUsingTree(
								uri,
								DocumentsContract.getDocumentId(uri)),
						new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME},
						null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String docId = cursor.getString(0);
						String name = cursor.getString(1);
						if (name.endsWith(".wav")) {
							Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(
									uri,
									docId);
							rv.add(DocumentFile.fromSingleUri(Application.getInstance(), fileUri));
						}
					}
				}
			} catch (Exception ex) {
				AppLog.e(ex, "Error getting list of wav files");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			for (DocumentFile child : root.listFiles()) {
				String name = child.getName();
				if (name != null && name.endsWith(".wav")) {
					rv.add(child);
				}
			}
		}
		AppLog.d("Found %d recordings in directory", rv.size());
		return rv;
	}

	/**
	 * Content URIs are YES or NO depending on whether a query returns a row, using _id for
	 * non-document URIs and the document id column for document URIs. File URIs with a path use
	 * File.exists, and any other scheme is MAYBE.
	 */
	private FileExistence classifyUri(Uri uri) {
		FileExistence existence = FileExistence.MAYBE;
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			boolean hasRow;
			if (!DocumentsContract.isDocumentUri(Application.getInstance(), uri)) {
				hasRow = hasIdRow(uri);
			} else {
				hasRow = hasDocumentIdRow(uri);
			}
			existence = hasRow ? FileExistence.YES : FileExistence.NO;
		} else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
			File path = new File(uri.getPath());
			existence = path.exists() ? FileExistence.YES : FileExistence.NO;
		}
		return existence;
	}

	/**
	 * True when the query returns at least one row; a null cursor counts as no row.
	 */
	private boolean hasRow(Uri uri, String column) {
		Cursor cursor = Application.getInstance().getContentResolver().query(uri, new String[]{column}, null, null, null);
		boolean rv = false;
		if (cursor != null) {
			rv = cursor.moveToFirst();
			cursor.close();
		}
		return rv;
	}

	private boolean hasIdRow(Uri uri) {
		return hasRow(uri, "_id");
	}

	private boolean hasDocumentIdRow(Uri uri) {
		return hasRow(uri, DocumentsContract.Document.COLUMN_DOCUMENT_ID);
	}

	/**
	 * Returns the live list, so callers see later appends and the clear on stop.
	 */
	ArrayList<Recording> getRecordings() {
		return recordings;
	}

	public boolean isRecording() {
		return status == Status.ACTIVE;
	}

	public boolean isActiveOrStarting() {
		return status == Status.ACTIVE || status == Status.STARTING;
	}

	public boolean isTransitioning() {
		return status == Status.STARTING || status == Status.STOPPING;
	}

	public void removeStatusListener(String propName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propName, listener);
	}

	public void addStatusListener(String propName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propName, listener);
	}

	Long getFreeSpace() {
		return freeSpace;
	}

	/**
	 * The file being written is the last one opened; null when no session is running.
	 */
	DocumentFile getCurrentFile() {
		return files.size() == 0 ? null : files.get(files.size() - 1);
	}

	Recording getCurrentRecording() {
		return recordings.size() == 0 ? null : recordings.get(recordings.size() - 1);
	}

	ArrayList<DocumentFile> getFiles() {
		return files;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("currentLocationChanged")) {
			Recording rec = getCurrentRecording();
			if (rec != null && locationUpdatePending && status == Status.ACTIVE) {
				rec.setCity(app.getLocationName());
				if (app.getLastLocation() != null) {
					rec.setLongitude(app.getLastLocation().getLongitude());
					rec.setLatitude(app.getLastLocation().getLatitude());
				}
			}
			locationUpdatePending = false;
		} else if (event.getPropertyName().equals("IS_AUDIO_GRAPH_RUNNING")) {
			if (!TormemexCodecAPI.getApi().isRunning()) {
				if (isActiveOrStarting()) {
					statusMessage = R.string.recording_unexpected_audio_loss;
					requestStop(false);
				}
			}
		}
	}

	public Integer getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Runs on the timer thread once per second while recording. Unknown space is ignored, and 1
	 * MiB or less sets recording_disabled and stops without a report. The first time space is 100
	 * MiB (104857600 bytes) or less, listeners get a recNewFile event with values false and true.
	 */
	class StorageCheckTask extends TimerTask {

		@Override
		public void run() {
			updateFreeSpace();
			if (freeSpace == null) {
				// Take no action if space could not be determined
				return;
			}
			if (freeSpace <= 1048576L) {
				statusMessage = R.string.recording_disabled;
				requestStop(false);
			} else if (!lowSpaceWarned) {
				if (freeSpace <= 104857600L) {
					changeSupport.firePropertyChange("recNewFile", false, true);
					lowSpaceWarned = true;
				}
			}
		}
	}
}
