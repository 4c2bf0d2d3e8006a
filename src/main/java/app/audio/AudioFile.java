package app.audio;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * An audio file of the recording folder, on the file system or behind a content URI.
 */
public class AudioFile {
    private final DocumentFile file;

    private AudioFile(DocumentFile file) {
        this.file = file;
    }

    public static AudioFile fromFile(File file) {
        return new AudioFile(DocumentFile.fromFile(file));
    }

    public static AudioFile fromUri(Context context, Uri uri) {
        return new AudioFile(DocumentFile.fromSingleUri(context, uri));
    }

    public static AudioFile fromDocument(DocumentFile file) {
        return new AudioFile(file);
    }

    /**
     * Accessors delegate straight to the DocumentFile, whichever factory made it.
     */
    public Uri getUri() {
        return file.getUri();
    }

    public long length() {
        return file.length();
    }

    /**
     * Same value as length(): the size in bytes, which DocumentFile gives as 0 when unknown.
     */
    public long getSize() {
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean isAvailable() {
        // A file that exists but cannot be read counts as unavailable.
        return file.exists() && file.canRead();
    }

    /**
     * The length in milliseconds when the file says it without being read; 0 when unknown.
     */
    public int getDuration() {
        return 0;
    }

    /**
     * When the file was last written, in milliseconds since the epoch.
     */
    public long getStartTime() {
        // DocumentFile gives 0 when the time is unknown, so the start time is then the epoch.
        return file.lastModified();
    }
}
