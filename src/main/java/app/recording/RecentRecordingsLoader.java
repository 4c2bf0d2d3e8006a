/*
 * Loads the ten newest recordings or fewer, by startTime descending, and refreshes each one's grab
 * from the database.
 */
package app.recording;

import android.content.Context;

import com.tormemex.reportit.data.entity.Recording;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import app.loader.AsyncLoader;

public class RecentRecordingsLoader extends AsyncLoader<List<Recording>> {

    private final ChangeObserver observer = new ChangeObserver();

    public RecentRecordingsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Recording> loadInBackground() {
        List<Recording> recordings;
        try {
            recordings = DatabaseHelper.getRecordingDao()
                    .queryBuilder()
                    .orderBy("startTime", false)
                    .limit(10L)
                    .query();
            for (Recording recording : recordings) {
                DatabaseHelper.getGrabDao().refresh(recording.getGrab());
            }
            // Removing the observer before registering keeps one registration on recordingsUri
            // across repeated loads; a failed query leaves any earlier registration as it was.
            getContext().getContentResolver().unregisterContentObserver(observer);
            getContext().getContentResolver().registerContentObserver(RecordingUris.recordingsUri, false, observer);
        } catch (SQLException e) {
            e.printStackTrace();
            // This list cannot be modified, unlike the list a successful query returns.
            recordings = Collections.emptyList();
        }
        return recordings;
    }
}
