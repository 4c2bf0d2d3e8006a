/*
 * Opens the app's SQLite database through ORMLite as one lazily created helper. It hands out
 * cached runtime-exception DAOs for recordings, grabs, playlists and playlist items. Every static
 * getter is synchronized on the class, so the helper and each DAO are built once. An upgrade from
 * version 1 or below renames a column. A downgrade drops and recreates all four tables, and so
 * does a failed upgrade. deleteRecording removes a recording with its grab and the playlist items
 * that point at that grab.
 */
package app.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.tormemex.reportit.Application;
import com.tormemex.reportit.data.entity.Grab;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import java.sql.SQLException;

import logging.AppLog;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "reportit-db.db";

    /**
     * A stored database with a lower version runs onUpgrade; one with a higher version runs
     * onDowngrade, which empties all four tables.
     */
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper instance;

    private static RuntimeExceptionDao<Recording, Integer> recordingDao;

    private static RuntimeExceptionDao<Grab, Integer> grabDao;

    private static RuntimeExceptionDao<PlayList, Integer> playListDao;

    private static RuntimeExceptionDao<PlayListItem, Integer> playListItemDao;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * An SQLException is only logged, and the tables after the one that failed are not created.
     */
    private void createTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Recording.class);
            TableUtils.createTable(connectionSource, Grab.class);
            TableUtils.createTable(connectionSource, PlayList.class);
            TableUtils.createTable(connectionSource, PlayListItem.class);
        } catch (SQLException e) {
            AppLog.error(e, "Error creating database");
        }
    }

    /**
     * Rows go child first: playlist items with the recording's grab id, then the grab, then the
     * recording. Returns false if no recording row was deleted or an SQLException is thrown;
     * deletions made before that point stay in place.
     */
    public static synchronized boolean deleteRecording(Recording recording) {
        try {
            DeleteBuilder<PlayListItem, Integer> itemDelete = DatabaseHelper.getPlayListItemDao().deleteBuilder();
            // With no grab, only the recording row is deleted.
            if (recording.getGrab() != null) {
                Integer grabId = recording.getGrab().getId();
                itemDelete.where().eq("grab_id", grabId);
                DatabaseHelper.getPlayListItemDao().delete(itemDelete.prepare());
                DatabaseHelper.getGrabDao().deleteById(grabId);
            }
            if (DatabaseHelper.getRecordingDao().delete(recording) == 0) {
                AppLog.warn("Failed to delete recording %s", recording.getUri());
                return false;
            }
            return true;
        } catch (SQLException e) {
            AppLog.warn("Failed to delete recording %s", recording.getUri());
            return false;
        }
    }

    /**
     * Each drop has its own try so one failure does not stop the rest, and the true flag ignores
     * errors such as a table that does not exist.
     */
    private void dropTables(ConnectionSource connectionSource) {
        try {
            TableUtils.dropTable(connectionSource, Recording.class, true);
        } catch (SQLException e) {
            AppLog.error(e, "Error removing Recording");
        }
        try {
            TableUtils.dropTable(connectionSource, Grab.class, true);
        } catch (SQLException e) {
            AppLog.error(e, "Error removing Grab");
        }
        try {
            TableUtils.dropTable(connectionSource, PlayList.class, true);
        } catch (SQLException e) {
            AppLog.error(e, "Error removing PlayList");
        }
        try {
            TableUtils.dropTable(connectionSource, PlayListItem.class, true);
        } catch (SQLException e) {
            AppLog.error(e, "Error removing PlayListItem");
        }
    }

    /**
     * The DAO is made once from the shared helper, and later calls reuse it.
     */
    public static synchronized RuntimeExceptionDao<Grab, Integer> getGrabDao() {
        if (grabDao == null) {
            grabDao = getHelper().getRuntimeExceptionDao(Grab.class);
        }
        return grabDao;
    }

    /**
     * The first call needs Application.getInstance() to return the application, since its context
     * opens the database.
     */
    public static synchronized DatabaseHelper getHelper() {
        if (instance == null) {
            instance = new DatabaseHelper(Application.getInstance().getApplicationContext());
            AppLog.info("Report-IT database version %s", DATABASE_VERSION);
        }
        return instance;
    }

    public static synchronized RuntimeExceptionDao<PlayList, Integer> getPlayListDao() {
        if (playListDao == null) {
            playListDao = DatabaseHelper.getHelper().getRuntimeExceptionDao(PlayList.class);
        }
        return playListDao;
    }

    public static synchronized RuntimeExceptionDao<PlayListItem, Integer> getPlayListItemDao() {
        if (playListItemDao == null) {
            playListItemDao = DatabaseHelper.getHelper().getRuntimeExceptionDao(PlayListItem.class);
        }
        return playListItemDao;
    }

    public static synchronized RuntimeExceptionDao<Recording, Integer> getRecordingDao() {
        if (recordingDao == null) {
            recordingDao = DatabaseHelper.getHelper().getRuntimeExceptionDao(Recording.class);
        }
        return recordingDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        AppLog.info("Creating new database %s", DATABASE_NAME);
        createTables(connectionSource);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        AppLog.info("Downgrading database from %s to %s", oldVersion, newVersion);
        // The raw database is wrapped and saved as the special connection so the table drops and
        // creates run on it.
        ConnectionSource connectionSource = getConnectionSource();
        DatabaseConnection databaseConnection = connectionSource.getSpecialConnection();
        // If a special connection is already saved, nothing is dropped or recreated.
        if (databaseConnection == null) {
            databaseConnection = new AndroidDatabaseConnection(sqLiteDatabase, true);
            boolean saved = false;
            try {
                connectionSource.saveSpecialConnection(databaseConnection);
                saved = true;
                dropTables(connectionSource);
                createTables(connectionSource);
            } catch (SQLException e) {
                AppLog.error(e, "Failed to downgrade database. Could not get connection");
            } finally {
                // Cleared only if saving succeeded, so a failed save leaves nothing to clear.
                if (saved) {
                    connectionSource.clearSpecialConnection(databaseConnection);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        AppLog.info("Upgrading database from %s to %s", oldVersion, newVersion);
        // From version 1 or below, the recording table's fileName column is renamed to uri.
        if (oldVersion <= 1) {
            try {
                getRecordingDao().executeRaw("ALTER TABLE `recording` RENAME COLUMN `fileName` TO `uri`;");
                // showUpgradeWarningV1ToV2 is set only when at least one recording row exists; an
                // empty table sets nothing.
                if (getRecordingDao().countOf() > 0L) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("showUpgradeWarningV1ToV2", true);
                    editor.apply();
                }
            } catch (Exception e) {
                AppLog.logException(e, "Upgrade failed. Resetting database");
                dropTables(connectionSource);
                createTables(connectionSource);
            }
        }
    }
}
