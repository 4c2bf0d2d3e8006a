package app.recording;

import android.content.ContentResolver;
import android.content.Context;

import app.loader.AsyncLoader;

import com.tormemex.reportit.data.entity.Recording;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodayRecordingsLoader extends AsyncLoader<List<Recording>> {
    private final ChangeObserver changeObserver = new ChangeObserver();

    public TodayRecordingsLoader(Context context) {
        super(context);
    }

    /**
     * Keeps the recordings whose start time falls on the current local calendar day, newest first.
     * The observer is registered again on every load, in place of the last load's registration,
     * so later changes to recordings trigger one reload.
     */
    @Override
    public List<Recording> loadInBackground() {
        List<Recording> list = new ArrayList<>();
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH);
        int day = current.get(Calendar.DAY_OF_MONTH);

        Calendar cal = Calendar.getInstance();
        for (Recording recording : DatabaseHelper.getRecordingDao().queryForAll()) {
            // One Calendar instance is reused for every row to avoid allocating one per recording.
            // The comparison uses the default time zone.
            cal.setTimeInMillis(recording.getStartTime());
            if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                list.add(recording);
                DatabaseHelper.getGrabDao().refresh(recording.getGrab());
            }
        }

        Collections.sort(list, new Comparator<Recording>() {
            @Override
            public int compare(Recording lhs, Recording rhs) {
                // The operands are reversed (rhs against lhs) to sort in descending order.
                return ((Long) rhs.getStartTime()).compareTo(lhs.getStartTime());
            }
        });
        ContentResolver resolver = getContext().getContentResolver();
        resolver.unregisterContentObserver(changeObserver);
        resolver.registerContentObserver(RecordingUris.recordingsUri, false, changeObserver);
        return list;
    }
}
