/*
 * Stores figures from the previous session in the private SessionHistory preferences file; reads
 * return 0 when a value is missing.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;

import app.context.AppContext;

public class SessionHistory {
    /**
     * Opened when the object is built, so the application from AppContext must already exist.
     */
    private SharedPreferences preferences = AppContext.getApplication().getSharedPreferences("SessionHistory", Activity.MODE_PRIVATE);

    SessionHistory() {
    }

    public int getDataSentRecv() {
        return preferences.getInt("DataSentRecv", 0);
    }

    public long getPreviousSessionLength() {
        return preferences.getLong("PreviousSessionLength", 0);
    }

    public void setDataSentRecv(int previous_session_sent_recv) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putInt("DataSentRecv", previous_session_sent_recv).apply();
    }

    public void setPreviousSessionLength(long previous_session_length) {
        preferences.edit().putLong("PreviousSessionLength", previous_session_length).apply();
    }
}
