/*
 * Opens content the app refers to by URI string, as an AudioFile, as a ParcelFileDescriptor or as
 * a byte array read in full; two more helpers set a dialog's soft keyboard visibility. The
 * resolving methods log failures and return null, while readUriBytes reports failures by throwing
 * IOException.
 */
package app.device;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Window;
import android.view.WindowManager;

import app.context.AppContext;
import app.audio.AudioFile;
import logging.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils  {

    public static AudioFile getMediaSource(String uriString) {
        if (uriString == null) {
            return null;
        }

        AudioFile audioFile = null;
        try {
            Uri uri = Uri.parse(uriString);

            if (uriString.startsWith("file://")) {
                String path = uri.getPath();
                if (path != null) {
                    audioFile = AudioFile.fromFile(new File(path));
                } else {
                    AppLog.warn("Could not get file for: %s", uriString);
                }

            } else if (uriString.startsWith("content://")) {
                // Content URIs are resolved against the application context from AppContext.
                audioFile = AudioFile.fromUri(AppContext.getApplication(), uri);
            }

        } catch (Exception e) {
            // Any exception, including a parse or decode failure, is logged and null is returned.
            AppLog.error(e, "Could not get file for: %s", uriString);
        }

        return audioFile;
    }

    static public ParcelFileDescriptor openFileDescriptor(String uriString, String mode) {
        if (uriString == null) {
            AppLog.warn("Can not get file for null uri.");
            return null;
        }

        try {
            Uri uri = Uri.parse(uriString);
            // Parse errors here and failures inside the Uri overload both end as null.
            return openFileDescriptor(uri, mode);

        } catch (Exception e) {
            AppLog.error(e, "Could not get pfd for: %s", uriString);
            return null;
        }
    }

    /**
     * The mode string is passed straight to ContentResolver.openFileDescriptor; the caller owns
     * the returned descriptor and must close it.
     */
    static public ParcelFileDescriptor openFileDescriptor(Uri uri, String mode) {
        try {
            ContentResolver contentResolver = AppContext.getApplication().getContentResolver();
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, mode);
            if (pfd != null) {
                return pfd;
            } else {
                // A null descriptor is logged as a missing file or lost permission and returned as
                // null.
                AppLog.warn("File not found or no longer has permission. Pfd null: %s", uri.toString());
                return null;
            }

        } catch (Exception e) {
            AppLog.error(e, "Could not get pfd for: %s", uri.toString());
        }
        return null;
    }


    public static void hideSoftInput(Dialog dialog) {
        final Window window = dialog.getWindow();
        // A dialog without a window is left untouched.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    public static void showSoftInput(Dialog dialog) {
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    // Reads bytes from a uri to byte array
    public static byte[] readUriBytes(Uri imageUri, Context context) throws IOException {

        // Get length of data from cursor
        Cursor cursor = context.getContentResolver().query(imageUri, null, null, null, null);
        if(cursor != null) {
            int len;
            try {
                // The size column gives the buffer length before any byte is read.
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                // A null size is unknown, not zero.
                if (cursor.isNull(sizeIndex))
                    throw new IOException("Unable to check file length of " + imageUri.getPath());
                len = cursor.getInt(sizeIndex);
            } finally {
                // The cursor is closed before the stream is opened, whether or not the size check
                // threw.
                cursor.close();
            }

            // Read in data
            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);

            if (inputStream != null) {
                byte[] pixels = new byte[len];
                long bytesRead = 0;
                int count;
                try {
                    // A single read may return fewer bytes than requested
                    while (bytesRead < len && (count = inputStream.read(pixels, (int) bytesRead, len - (int) bytesRead)) != -1) {
                        bytesRead += count;
                    }
                } finally {
                    inputStream.close();
                }

                // Return data if length matches
                if (len == bytesRead) {
                    return pixels;
                }
                else
                    throw new IOException("Bytes read do not match size of image");
            }
            else
                throw new IOException("Unable to open stream for URI");
        }
        else
            throw new IOException("Unable to check file length of " + imageUri.getPath());
    }



}
