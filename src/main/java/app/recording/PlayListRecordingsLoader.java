/*
 * Loads the recordings of one playlist in ascending item position. Each item is resolved through
 * its grab to the grab's recording. Items whose grab has no recording are deleted from the
 * playlist rather than returned. An SQLException is logged and gives an empty list.
 */
package app.recording;

import android.content.Context;

import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.loader.AsyncLoader;
import logging.AppLog;

public class PlayListRecordingsLoader extends AsyncLoader<List<Recording>> {

    private Integer playListId;

    public PlayListRecordingsLoader(Context context, Integer playlistId) {
        super(context);
        this.playListId = playlistId;
    }

    @Override
    public List<Recording> loadInBackground() {
        try {
            List<PlayListItem> plItems = DatabaseHelper.getPlayListItemDao()
                    .queryBuilder()
                    .orderBy("position", true)
                    .where()
                    .eq("playlist_id", playListId)
                    .query();
            List<Recording> recordings = new ArrayList<>();
            // The item, its grab and the recording are refreshed in that order, so each is read
            // from its row before the next reference is followed.
            for (PlayListItem item : plItems) {
                DatabaseHelper.getPlayListItemDao().refresh(item);
                Grab grab = item.getGrab();
                DatabaseHelper.getGrabDao().refresh(grab);
                DatabaseHelper.getRecordingDao().refresh(grab.getRecording());
                if (grab.getRecording() == null) {
                    AppLog.info("Removing Playlist Item %s", item);
                    // Only the stored row is removed; the list being iterated is not changed, so
                    // the loop continues safely.
                    DatabaseHelper.getPlayListItemDao().delete(item);
                } else {
                    recordings.add(grab.getRecording());
                }
            }
            return recordings;
        } catch (SQLException e) {
            AppLog.logException(e, "Error loading playlist");
        }
        return new ArrayList<>();
    }
}
