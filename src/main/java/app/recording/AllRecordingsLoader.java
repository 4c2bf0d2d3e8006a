package app.recording;

import android.content.Context;

import com.tormemex.reportit.data.entity.Recording;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.loader.AsyncLoader;

/**
 * Loads every recording, newest start time first, with each grab refreshed so its fields are
 * filled.
 */
public class AllRecordingsLoader extends AsyncLoader<List<Recording>> {

    private final ChangeObserver observer = new ChangeObserver();

    public AllRecordingsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Recording> loadInBackground() {
        List<Recording> recordings;
        try {
            recordings = DatabaseHelper.getRecordingDao()
                    .queryBuilder()
                    .orderBy("startTime", false)
                    .query();
            for (Recording recording : recordings) {
                DatabaseHelper.getGrabDao().refresh(recording.getGrab());
            }
            // Registered only after a successful query, so a failed load does not watch for
            // changes. The last load's registration is dropped first, so only one stays.
            getContext().getContentResolver().unregisterContentObserver(observer);
            getContext().getContentResolver().registerContentObserver(RecordingUris.recordingsUri, false, observer);
        } catch (SQLException e) {
            // A failed query yields an empty list, not null.
            recordings = new ArrayList<>();
        }
        return recordings;
    }
}
