package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tormemex.reportit.R;
import com.tormemex.reportit.components.TouchListView;
import com.tormemex.reportit.data.entity.PlayList;
import com.tormemex.reportit.data.entity.PlayListItem;
import com.tormemex.reportit.data.entity.Recording;
import com.tormemex.reportit.recording.ManageReportsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.recording.DatabaseHelper;
import app.recording.Reports;

@RunWith(RobolectricTestRunner.class)
public class PlayListEditorTest {
    @Before
    public void setUp() throws Exception {
        Reports.freshDatabase();
    }

    private static List<String> saved() throws Exception {
        List<String> titles = new ArrayList<>();
        // Throws while no playlist exists yet, and savedAs turns that into false.
        PlayList playList = DatabaseHelper.getPlayListDao().queryForAll().get(0);
        List<PlayListItem> items = DatabaseHelper.getPlayListItemDao().queryBuilder().orderBy("position", true)
                .where().eq("playlist_id", playList.getId()).query();
        for (PlayListItem item : items) {
            // The item's grab holds only its id until it is refreshed, and the refresh loads its
            // recording reference.
            DatabaseHelper.getGrabDao().refresh(item.getGrab());
            titles.add(DatabaseHelper.getRecordingDao().queryForId(item.getGrab().getRecording().getId()).getTitle());
        }
        return titles;
    }

    private static boolean savedAs(List<String> titles) {
        try {
            return saved().equals(titles);
        } catch (Exception e) {
            // A save is still rewriting the items.
            return false;
        }
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth-first and returns the first EditText found, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(TouchListView list, int action, View grabber, View row) {
        // Aims at the middle of the grabber icon horizontally and at the middle of the given row
        // vertically, so the list sees the touch on the icon.
        float x = grabber.getLeft() + grabber.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void createAddDragRenameAndRemove() throws Exception {
        long now = System.currentTimeMillis();
        Reports.add("A", now - 3000, 1000, null);
        Reports.add("B", now - 2000, 1000, null);
        Reports.add("C", now - 1000, 1000, null);
        // The reports are 3, 2 and 1 s old, so newest first is C, B, A.
        ManageReportsActivity screen = Robolectric.buildActivity(ManageReportsActivity.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.newPlaylistItem);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(create.getWindow().getDecorView()).setText("Morning news");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posted before the database is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Morning news", DatabaseHelper.getPlayListDao().queryForAll().get(0).getTitle());
        // The new playlist is shown for editing.
        Reports.await(() -> screen.getSupportFragmentManager().findFragmentByTag("playlist") instanceof PlayListFragment
                && screen.getSupportFragmentManager().findFragmentByTag("playlist").isResumed());

        // Add: the picker lists the reports newest first; all three are ticked.
        shadowOf(screen).clickMenuItem(R.id.addMenuItem);
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            // Ticks positions 0 to 2, which are C, B and A.
            picker.getListView().performItemClick(null, i, i);
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Reports.await(() -> savedAs(Arrays.asList("C", "B", "A")));

        // Edit: drag the first row by its icon below the last, rename, Done.
        shadowOf(screen).clickMenuItem(R.id.editMenuItem);
        // Gives edit mode time to lay out the rows whose positions the drag reads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TouchListView list = screen.getSupportFragmentManager().findFragmentByTag("playlist").getView().findViewById(android.R.id.list);
        View first = list.getChildAt(0);
        View grabber = first.findViewById(R.id.icon);
        // Goes down on the first row's icon, then moves and lifts over the third row. C goes last,
        // leaving B, A, C.
        touch(list, MotionEvent.ACTION_DOWN, grabber, first);
        touch(list, MotionEvent.ACTION_MOVE, grabber, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, grabber, list.getChildAt(2));
        ((EditText) screen.findViewById(R.id.playListNameEditor)).setText("Morning");
        shadowOf(screen).clickMenuItem(R.id.doneMenuIter);
        Reports.await(() -> savedAs(Arrays.asList("B", "A", "C"))
                && "Morning".equals(DatabaseHelper.getPlayListDao().queryForAll().get(0).getTitle()));

        // Remove: tick the second and confirm.
        shadowOf(screen).clickMenuItem(R.id.deleteMenuItem);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Row 1 is A after the drag, so B and C should remain.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(screen).clickMenuItem(R.id.removeConfirmItem);
        Reports.await(() -> savedAs(Arrays.asList("B", "C")));
    }
}
