/*
 * Holds fixed URIs used as change-notification keys; the recording loaders observe recordingsUri.
 */
package app.recording;

import android.net.Uri;

public class RecordingUris {
    public static final Uri recordingsUri = Uri.parse("sqlite://com.tormemex.reportit.data/recordings");
    public static final Uri playlistsUri = Uri.parse("sqlite://com.tormemex.reportit.data/playlists");
}
