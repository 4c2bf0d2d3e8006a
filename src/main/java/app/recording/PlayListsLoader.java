/*
 * Loads every playlist row on a background thread. Returns an empty list when the query or the
 * observer setup throws.
 */
package app.recording;

import android.content.ContentResolver;
import android.content.Context;

import app.loader.AsyncLoader;
import logging.AppLog;

import com.tormemex.reportit.data.entity.PlayList;

import java.util.ArrayList;
import java.util.List;

public class PlayListsLoader extends AsyncLoader<List<PlayList>> {
    private final ChangeObserver changeObserver = new ChangeObserver();

    public PlayListsLoader(Context context) {
        super(context);
    }

    @Override
    public List<PlayList> loadInBackground() {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            // The observer is unregistered before it is registered again, so repeated loads keep
            // one registration on the playlists URI instead of stacking them.
            resolver.unregisterContentObserver(changeObserver);
            resolver.registerContentObserver(RecordingUris.playlistsUri, false, changeObserver);
            return DatabaseHelper.getPlayListDao().queryForAll();
        } catch (Exception e) {
            AppLog.logError(e, "Error loading play lists");
            return new ArrayList<>();
        }
    }
}
