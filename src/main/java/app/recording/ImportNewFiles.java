/*
 * Brings audio files found in recording storage into the database. The background task collects
 * the URIs already stored in the Recording table, lists the files that storage holds, and passes
 * each URI not yet stored to importFile. importFile builds a Recording with a title and a
 * duration, saves it, saves one Grab that spans the whole file, then updates the recording to
 * point at that grab. It returns the new id, or null when any step fails.
 */
package app.recording;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import app.audio.AudioFile;
import app.audio2.WavFile;
import app.device.FileUtils;
import logging.AppLog;
import app.task.BackgroundTask;

import com.j256.ormlite.dao.GenericRawResults;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.audio.wavfile.WavFileFormatException;
import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.Recording;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportNewFiles extends BackgroundTask<Void> {

    /**
     * Each save step is checked by the row count it returns. A failure after the recording row is
     * created returns null but leaves the rows already written in place.
     */
    public static Integer importFile(String fileUri) {
        AudioFile mediaSource = FileUtils.getMediaSource(fileUri);
        if(mediaSource == null) {
            AppLog.warn("Could not convert to DocumentFile: %s", fileUri);
            return null;
        }

        Recording recording = new Recording();
        recording.setUri(fileUri);
        Uri uri = Uri.parse(fileUri);
        String filename = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = Application.getInstance().getContentResolver();
            // The display name comes from the content provider; any failure here only logs and
            // falls back to the URI below.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                filename = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            AppLog.error(e, "Failed to get imported report name.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fallback when the provider gave no name: the text after the last slash of the last path
        // segment, so a segment such as Recordings/talk.wav yields talk.wav. When the URI has no
        // path, the unknown string is used.
        if(filename == null) {
            String lastPathSegment = uri.getLastPathSegment();
            if(lastPathSegment == null) {
                filename = Application.getInstance().getString(R.string.unknown);
            } else {
                int lastIdx = lastPathSegment.lastIndexOf("/");
                if(lastIdx != -1) {
                    filename = lastPathSegment.substring(lastIdx + 1);
                } else {
                    filename = lastPathSegment;
                }
            }
        }
        // Only a lowercase .wav suffix is stripped, so talk.wav becomes the title talk while
        // talk.WAV is kept as is.
        if(filename.endsWith(".wav")) {
            filename = filename.substring(0, filename.length() - 4);
        }
        recording.setTitle(filename);

        // A known duration is kept; an unknown one (0) falls through to the metadata read and
        // then the WAV header read.
        Integer duration = mediaSource.getDuration() != 0 ? mediaSource.getDuration() : null;
        if(duration == null)
            duration = readDurationMetadata(uri);
        // readWavDuration returns an int, so from here duration is never null; it is 0 when the
        // header could not be read.
        if(duration == null)
            duration = readWavDuration(mediaSource);
        recording.setDuration(duration);
        recording.setStartTime(mediaSource.getStartTime());

       int recordingsAdded =  DatabaseHelper.getRecordingDao().create(recording);
       if(recordingsAdded == 0) {
           AppLog.warn("Failed to create recording: %s", fileUri);
           return null;
       }

        Grab grab = new Grab(recording);
        grab.setEndTimeMs(duration);
        grab.setStartTimeMs(0);
        int grabsAdded = DatabaseHelper.getGrabDao().create(grab);
        if(grabsAdded == 0) {
            AppLog.warn("Failed to create grab: %s", fileUri);
            return null;
        }

        // The recording row exists before the grab is created from it, so its link to the grab is
        // stored by a second write.
        recording.setGrab(grab);
        int recordingsUpdated = DatabaseHelper.getRecordingDao().update(recording);
        if(recordingsUpdated == 0) {
            AppLog.warn("Failed to update recording: %s", fileUri);
            return null;
        }

        return recording.getId();
    }

    /**
     * Asks the platform metadata retriever for the duration in milliseconds. Returns null when the
     * descriptor cannot be opened, the key is missing or anything throws, and in every case closes
     * the descriptor and releases the retriever.
     */
    public static Integer readDurationMetadata(Uri uri) {
        ParcelFileDescriptor fileDescriptor = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            fileDescriptor = FileUtils.openFileDescriptor(uri, "r");
            if(fileDescriptor != null) {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor());
                String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if(durationStr != null) {
                    return Integer.parseInt(durationStr);
                }
            }
        } catch (Exception e) {
            AppLog.error(e, "Unable to check using MediaMetadataRetriever: %s", uri.toString());
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    AppLog.logException(e);
                }
            }
            if(mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    AppLog.error(e, "Failed to release MediaMetadataRetriever");
                }
            }
        }
        return null;
    }

    public static int readWavDuration(AudioFile wavAudioFile) {
        int duration = 0;
        WavFile wavFile = null;
        try {
            wavFile = new WavFile(wavAudioFile);
            wavFile.open();
            // Duration in ms is data bytes over 2 bytes per sample over the sample rate, times
            // 1000. For example, 88200 bytes at 44100 Hz gives 44100 samples, which is 1.0 s or
            // 1000 ms. The int cast truncates any fraction.
            double dataSize = wavFile.getDataSize();
            int sampleSize = 2;
            int samplesPerSecond = wavFile.getSampleRate();
            double durationInSeconds = (dataSize / sampleSize) / samplesPerSecond;
            duration = (int) (durationInSeconds * 1000);
            return duration;
        } catch (WavFileFormatException e) {
            AppLog.error(e, "Unable to import file, check the wav file format: %s", wavAudioFile.getUri().toString());
        } catch (IOException e) {
            AppLog.error(e, "Unable to import file: %s", wavAudioFile.getUri().toString());
        } finally {
            if (wavFile != null) {
                wavFile.close(false);
            }
        }
        return duration;
    }

    @Override
    public void doInBackground() {
        // Without storage, nothing is listed or imported.
        if (!Application.getInstance().getRecordingManager().checkStorage()) {
            AppLog.warn("No storage available");
            return;
        }

        List<String> dbUris = new ArrayList<>();
        List<String> fileUris = new ArrayList<>();
        GenericRawResults<String[]> results = DatabaseHelper.getRecordingDao().queryRaw("select uri from Recording");
        for (String[] strings : results) {
            dbUris.add(strings[0]);
        }

        for (DocumentFile audioFile : Application.getInstance().getRecordingManager().listRecordings()) {
            fileUris.add(audioFile.getUri().toString());
        }

        for (String uri : fileUris) {
            // Files whose URI string is already stored are skipped, so a later run does not import
            // the same file again. The id that importFile returns is not used here.
            if(!dbUris.contains(uri)) {
                importFile(uri);
            }
        }
    }
}
