/*
 * Wraps a file on disk as a named attachment for a Crashlytics report. buildEntry calls
 * readCompressed, which reads the file through openStream and gzips it entirely in memory, then
 * puts those bytes into a FilesPayload.File under the given name. When the file is missing, is not
 * a regular file or fails to read, buildEntry returns null instead of an entry.
 */
package app.resource;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

class FileResource implements Resource {

    private final File file;
    private final String name;
    private final String label;

    FileResource(final String name, final String label, final File file) {
        this.name = name;
        this.label = label;
        this.file = file;
    }

    /**
     * Returns the gzip bytes of the whole file, or null when openStream gives null or any stream
     * operation throws an IOException.
     */
    private byte[] readCompressed() {
        int n;
        final byte[] buffer = new byte[8192];
        try (final InputStream is = openStream();
             final ByteArrayOutputStream bos = new ByteArrayOutputStream();
             final GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            // The try-with-resources block still closes the buffer and gzip streams on this early
            // return.
            if (is == null) return null;
            while ((n = is.read(buffer)) > 0) {
                gz.write(buffer, 0, n);
            }

            // Call the finish method to indicate that the GZIP stream is now complete
            gz.finish();

            // Read the compressed data from the ByteArrayOutputStream
            return bos.toByteArray();
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    public InputStream openStream() {
        // Directories and missing paths give null, and so does a file that disappears between this
        // check and the open.
        if (file.exists() && file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ignored) {
            }
        }
        return null;
    }

    @Override
    public CrashlyticsReport.FilesPayload.File buildEntry() {
        final byte[] contents = readCompressed();
        // The entry's filename comes from name, while label is only exposed through getLabel.
        return contents != null
                ? CrashlyticsReport.FilesPayload.File.builder()
                .setContents(contents)
                .setFilename(name)
                .build()
                : null;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
