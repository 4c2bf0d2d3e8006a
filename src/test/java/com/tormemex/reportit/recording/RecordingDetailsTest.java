package com.tormemex.reportit.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormemex.reportit.Application;
import com.tormemex.reportit.R;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.device.TimeFormatter;
import app.recording.DatabaseHelper;
import app.recording.Reports;
import playback.StreamController;

@RunWith(RobolectricTestRunner.class)
public class RecordingDetailsTest {
    @Before
    public void setUp() throws Exception {
        // Starts each test from a fresh database, so reports and playlists from earlier tests do
        // not show up in the lists checked below.
        Reports.freshDatabase();
    }

    private static String text(RecordingDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEditsPlaysAndAddsToAPlaylist() throws Exception {
        Application app = Application.getInstance();
        // The 1500 given to add is the duration the details screen must show, checked against
        // formatDurationWithTenths(1500) below.
        File file = Reports.wav(new File(app.getRecordingDirectory().getUri().getPath()), "Desk.wav", 8000, 1500);
        Recording recording = Reports.add("Desk", System.currentTimeMillis(), 1500, file);
        PlayList morning = Reports.playlist("Morning");

        // A tap on the report in the reports list opens its details.
        ManageReportsActivity reports = ManageReportsTest.openFromMenu(R.id.menuManageReports, ManageReportsActivity.class);
        // The list fills in after opening; wait until it holds exactly the one report before
        // clicking its first row.
        Reports.await(() -> ManageReportsTest.titles(reports).equals(Arrays.asList("Desk")));
        ListView list = ManageReportsTest.shownList(reports.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The started intent is taken from the shadow and the details activity is built from it by
        // hand, with the same extras the list put in.
        Intent open = shadowOf(reports).getNextStartedActivity();
        ActivityController<RecordingDetailsActivity> controller = Robolectric.buildActivity(RecordingDetailsActivity.class, open).setup();
        RecordingDetailsActivity details = controller.get();
        assertEquals("Desk", text(details, R.id.fixedReportName));
        assertEquals(TimeFormatter.formatDurationWithTenths(1500), text(details, R.id.duration));
        // Only the end is compared, since the size text may hold more before the formatted byte
        // count.
        assertTrue(text(details, R.id.size).endsWith(TimeFormatter.formatBytes(file.length())));

        // Rename: tap the name, edit it, tick the box.
        details.findViewById(R.id.nameViewCell).performClick();
        ((EditText) details.findViewById(R.id.reportName)).setText("Desk, take 2");
        // The new name reaches the label and the database only after the check is tapped.
        details.findViewById(R.id.check).performClick();
        assertEquals("Desk, take 2", text(details, R.id.fixedReportName));
        assertEquals("Desk, take 2", DatabaseHelper.getRecordingDao().queryForId(recording.getId()).getTitle());

        details.findViewById(R.id.play).performClick();
        assertTrue(StreamController.getInstance().isPlaying());
        // Releases the player so playback does not carry into later tests.
        StreamController.getInstance().release();

        details.findViewById(R.id.playlist).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 is "Morning", the one playlist this test created.
        choose.getListView().performItemClick(null, 0, 0);
        List<PlayListItem> items = DatabaseHelper.getPlayListItemDao().queryForEq("playlist_id", morning.getId());
        // The playlist item points at the recording's grab, so the grab ids are compared.
        assertEquals(recording.getGrab().getId(), items.get(0).getGrab().getId());

        // The location button fills in the last location; city and description are saved on leaving.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location("gps");
        location.setLatitude(59.91);
        location.setLongitude(10.75);
        // Gives the app a last location and city; the granted permissions let the location button
        // use them.
        app.onLocationUpdate(location, "Oslo");
        details.findViewById(R.id.locationButton).performClick();
        ((EditText) details.findViewById(R.id.description)).setText("Traffic on the ring road");
        // Pausing is what stores city, description and position; read before this, the database
        // would still hold the old values.
        controller.pause();
        Recording saved = DatabaseHelper.getRecordingDao().queryForId(recording.getId());
        assertEquals("Oslo", saved.getCity());
        assertEquals("Traffic on the ring road", saved.getDescription());
        assertEquals(59.91, saved.getLatitude(), 0.0001);
    }
}
