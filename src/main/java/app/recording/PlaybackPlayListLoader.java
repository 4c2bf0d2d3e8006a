/*
 * Loads the recordings of one playlist, ordered by its items' position column, ascending. For each
 * item it refreshes the grab, then that grab's recording, then the recording's own grab, so the
 * returned recordings carry loaded data. A database error yields an empty list.
 */
package app.recording;

import android.content.Context;

import app.loader.AsyncLoader;

import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackPlayListLoader extends AsyncLoader<List<Recording>> {
    private Integer playListId;

    public PlaybackPlayListLoader(Context context, Integer playListId) {
        super(context);
        this.playListId = playListId;
    }

    @Override
    public List<Recording> loadInBackground() {
        try {
            List<PlayListItem> results = DatabaseHelper.getPlayListItemDao().queryBuilder()
                    .orderBy("position", true)
                    .where()
                    .eq("playlist_id", playListId)
                    .query();
            List<Recording> list = new ArrayList<>();
            for (PlayListItem result : results) {
                // Order matters here. The recording is reached through the grab and its grab
                // through the recording, so each refresh fills the object the next one starts
                // from.
                DatabaseHelper.getGrabDao().refresh(result.getGrab());
                // An item whose grab or recording row is gone has no recording to refresh; it is
                // left out.
                if (DatabaseHelper.getRecordingDao().refresh(result.getGrab().getRecording()) == 0)
                    continue;
                DatabaseHelper.getGrabDao().refresh(result.getGrab().getRecording().getGrab());
                list.add(result.getGrab().getRecording());
            }
            return list;
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
}
